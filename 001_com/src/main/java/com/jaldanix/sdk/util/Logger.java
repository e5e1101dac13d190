package com.jaldanix.sdk.util;

import android.util.Log;

/**
 * Static wrapper of android.util.Log. Nothing is logged until setDebugEnabled(true) is called.
 */
public class Logger {

    private static final String DEFAULT_TAG = "JaldaNixSDK";

    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void v(String tag, String msg) {
        if (debugEnabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (debugEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    /**
     * Debug message under the SDK's default tag.
     */
    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }
}
