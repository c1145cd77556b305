package com.beltario.zxhq.utils;

import android.content.Context;

import com.valravex.library.util.NetworkUtil;

/**
 * The app's name for the library's connectivity check.
 */
public class NetworkUtils {

    public static boolean isNetAvailable(Context context) {
        // Only forwards to the library; no check of its own.
        return NetworkUtil.isConnected(context);
    }
}
