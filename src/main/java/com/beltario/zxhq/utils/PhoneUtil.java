package com.beltario.zxhq.utils;

import android.os.Build;

/**
 * Describes the device for crash reports.
 */
public class PhoneUtil {

    /** Brand, model and Android version, e.g. "Xiaomi MI 8, Android 9 (API 28)". */
    public static String getPhoneInformation() {
        // The API level goes with the release name, e.g. "9" with 28.
        return Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
