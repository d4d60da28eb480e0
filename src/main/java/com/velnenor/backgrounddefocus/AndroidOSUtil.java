package com.velnenor.backgrounddefocus;

import android.os.Build;

/**
 * AndroidOS related functions.
 */
public class AndroidOSUtil {
    /**
     * Returns true if the OS version needs a runtime permission check.
     *
     * @return true if the OS version is Android M (API 23) or later.
     */
    public static boolean needRuntimePermissionCheck() {
        // Before M, permissions are granted at install time, so no runtime check applies.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
