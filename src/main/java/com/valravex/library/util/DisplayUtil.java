package com.valravex.library.util;

import android.app.Activity;
import android.content.Context;

/**
 * dp to pixel conversion and screen-derived sizes.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Height in pixels of the home banner: the screen width less marginDp (both sides together)
     * at a 5:2 width to height ratio.
     */
    public static int getHomeBanner(Activity activity, int marginDp) {
        int width = activity.getResources().getDisplayMetrics().widthPixels - dip2px(activity, marginDp);
        return width * 2 / 5;
    }
}
