package com.valravex.library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests runtime permissions for an activity. The system hands the result to the activity's
 * onRequestPermissionsResult, which passes it to a new instance, so waiting listeners are kept in
 * a static map by request code.
 */
public class LPermissionUtils {

    /**
     * Keyed by request code. A second request with the same code replaces the waiting listener,
     * and the first one is never called.
     */
    private static final Map<Integer, LPermissionListener> PENDING = new HashMap<>();

    /**
     * Calls onSucceed at once when every permission is already granted; otherwise asks the user
     * for the missing ones. context must be an Activity for the request to be made.
     */
    public void requestPermissions(Context context, int requestCode, String[] permissions, LPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        // Nothing is left to ask for, so the listener is answered before requestPermissions
        // returns.
        if (missing.isEmpty()) {
            listener.onSucceed(requestCode);
        } else if (!(context instanceof Activity)) {
            // Only an Activity can show the system dialog, so without one the request fails at
            // once.
            listener.onFailed(requestCode);
        } else {
            // The listener is stored before the request is sent, so a result that comes back
            // quickly still finds it.
            synchronized (PENDING) {
                PENDING.put(requestCode, listener);
            }
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), requestCode);
        }
    }

    /** Reports the user's answer to the listener waiting on requestCode, if any. */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        LPermissionListener listener;
        synchronized (PENDING) {
            // Removing the entry means each listener is answered at most once. A result for an
            // unknown or already answered code is ignored.
            listener = PENDING.remove(requestCode);
        }
        if (listener == null) {
            return;
        }
        // An empty or null result array counts as a denial.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            listener.onSucceed(requestCode);
        } else {
            listener.onFailed(requestCode);
        }
    }
}
