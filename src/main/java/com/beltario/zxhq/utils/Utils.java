package com.beltario.zxhq.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

/**
 * Small app helpers: phone number check, "yyyy-MM-dd HH:mm:ss" time strings, the HTML page around
 * a goods description, and placing a phone call.
 */
public class Utils {
    /** True for an 11-digit mainland mobile number (the library's check). */
    public static boolean isMobile(String phone) {
        return com.valravex.library.util.Utils.isMobile(phone);
    }

    public static String getCurrentTime() {
        return addCurrentTime(0);
    }

    /** Now plus the given minutes. */
    public static String addCurrentTime(int minutes) {
        // Calendar.add carries over: 23:50 plus 30 minutes gives 00:20 of the next day. Negative
        // minutes go back.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        return com.valravex.library.util.Utils.dateFormat.format(calendar.getTime());
    }

    /** Wraps an HTML fragment into a page whose images are scaled to the screen width. */
    public static String accumulateContext(String html) {
        // Width 100% with height auto keeps each picture's aspect ratio.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
                + "<style>body{margin:0;padding:0;} img{width:100%;height:auto;}</style></head><body>"
                + html + "</body></html>";
    }

    /** Dials the number directly; the caller holds the CALL_PHONE permission. */
    public static void callPhone(Activity activity, String number) {
        // ACTION_CALL dials without the dialer's confirmation; without the permission
        // startActivity throws SecurityException.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }
}
