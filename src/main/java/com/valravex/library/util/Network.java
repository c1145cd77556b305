package com.valravex.library.util;

import android.content.Context;

/**
 * Another name for NetworkUtil's connectivity check.
 */
public class Network {

    public static boolean isConnected(Context context) {
        return NetworkUtil.isConnected(context);
    }
}
