package com.valravex.library.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared small helpers: the server's date format, phone number check, screen size and ID masking.
 */
public class Utils {

    /** The server's time format, e.g. "2024-05-01 12:30:00". */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /** Screen size in pixels, set by initScreenSize. */
    public static int screenWidth;
    public static int screenHeight;

    /** A mainland mobile number: 11 digits, starting 13 to 19. */
    public static boolean isMobile(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    public static void initScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Masks an ID number, keeping its first 4 and last 4 characters, e.g.
     * "110101199003071234" becomes "1101**********1234". Shorter input is returned as it is.
     */
    public static String hideId(String id) {
        if (id == null || id.length() <= 8) {
            return id;
        }
        StringBuilder sb = new StringBuilder(id.substring(0, 4));
        for (int i = 8; i < id.length(); i++) {
            sb.append('*');
        }
        return sb.append(id.substring(id.length() - 4)).toString();
    }
}
