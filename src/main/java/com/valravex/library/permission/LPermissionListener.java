package com.valravex.library.permission;

/**
 * Result of a runtime permission request made through LPermissionUtils.
 */
public interface LPermissionListener {

    /** All requested permissions are granted. */
    void onSucceed(int requestCode);

    /** At least one requested permission was denied. */
    void onFailed(int requestCode);
}
