/*
 * Reports whether the user is logged in by checking that a string read from the ACache store is
 * non-empty. Any exception during the lookup counts as logged out.
 */
package com.beltario.zxhq.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valravex.library.util.ACache;

public class NotLoggedUtils {

    public static boolean isLogin(Context mContext) {
        boolean isLogin = false;
        try {
            String auth = ACache.get(mContext).getAsString("");
            if (!TextUtils.isEmpty(auth)) {
                isLogin = true;
            }
        } catch (Exception e) {
            isLogin = false;
        }
        return isLogin;
    }
}
