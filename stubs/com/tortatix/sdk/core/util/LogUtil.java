/*
 * Stands in for the host SDK framework com.tortatix.sdk.core (not in this project): its log helper.
 */
package com.tortatix.sdk.core.util;

import android.util.Log;

/**
 * Framework log helper; writes to the Android log.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
