package com.valravex.library.recyclerview.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a view's margins given in dp.
 */
public class TransformDipUtil {

    public static void setMarginsTop(Context context, View view, int topDp) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = dip2px(context, topDp);
            view.requestLayout();
        }
    }

    public static void setMargins(Context context, View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(dip2px(context, left),
                    dip2px(context, top), dip2px(context, right), dip2px(context, bottom));
            view.requestLayout();
        }
    }

    private static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
