// Stand-in for DLog of the maker's utility library com.common.utils (no registry serves it): logs through android.util.Log.
package com.common.utils;

import android.util.Log;

public class DLog {

    private static final String TAG = "DLog";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Exception e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
