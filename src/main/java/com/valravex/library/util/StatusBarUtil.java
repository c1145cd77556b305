package com.valravex.library.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon shade for an activity's window.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Dark (true) or light status bar icons; dark icons come on a white bar so they stay
     * readable.
     */
    public static void setStatusBarFontDark(Activity activity, boolean dark) {
        if (dark) {
            setStatusBarColor(activity, Color.WHITE);
        }
        setUiFlag(activity, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, dark);
    }

    /**
     * For screens whose header image runs under the status bar: the bar turns transparent, the
     * content is laid out from the top of the screen, and the icons are dark (true) or light.
     */
    public static void setTransparentStatusBarFontDark(Activity activity, boolean dark) {
        setStatusBarColor(activity, Color.TRANSPARENT);
        setUiFlag(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
        setUiFlag(activity, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, dark);
    }

    private static void setUiFlag(Activity activity, int flag, boolean on) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
