package com.valravex.library.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts through one shared Toast, so a new message replaces the one on screen
 * instead of queueing behind it.
 */
public class Toastor {

    private static Toast toast;
    private static Context toastContext;

    private final Context context;

    public Toastor(Context context) {
        this.context = context.getApplicationContext();
    }

    public void showSingletonToast(int resId) {
        showSingletonToast(context.getString(resId));
    }

    public void showSingletonToast(String text) {
        if (toast == null || toastContext != context) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toastContext = context;
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
