/*
 * Converts dp values to pixels through DisplayUtil and writes them into a view's existing margin
 * params.
 */
package com.valravex.library.recyclerview.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valravex.library.util.DisplayUtil;

/**
 * Sets a view's margins given in dp.
 */
public class TransformDipUtil {

    public static void setMarginsTop(Context context, View view, int topDp) {
        // Views whose layout params carry no margins are left untouched, with no error.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = DisplayUtil.dip2px(context, topDp);
            // Changing the params object in place does not trigger layout by itself, so a new pass
            // is requested.
            view.requestLayout();
        }
    }

    /**
     * Sets all four margins at once, each converted from dp separately.
     */
    public static void setMargins(Context context, View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(DisplayUtil.dip2px(context, left),
                    DisplayUtil.dip2px(context, top), DisplayUtil.dip2px(context, right), DisplayUtil.dip2px(context, bottom));
            view.requestLayout();
        }
    }
}
