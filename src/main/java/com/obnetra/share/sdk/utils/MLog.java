package com.obnetra.share.sdk.utils;

import android.util.Log;

public class MLog {

    private static final String TAG = "MShare";

    /**
     * Set through MConfigure.debug; d() logs only when it is true.
     */
    public static boolean DEBUG = false;

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
