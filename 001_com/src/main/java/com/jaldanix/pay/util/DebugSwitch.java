/*
 * Wraps android.util.Log behind one static flag shared by the whole process. Every call is dropped
 * while the flag is false, which is its starting value.
 */
package com.jaldanix.pay.util;

import android.util.Log;

/**
 * Log switch for the pay module. Nothing is logged until setDebug(true) is called.
 */
public class DebugSwitch {

    private static final String TAG = "JaldaNixPay";

    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * Logs at Info level under the module's own tag.
     */
    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }
    }

    /**
     * Short alias of verbose.
     */
    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    /**
     * Short alias of debug.
     */
    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * Like the others, this logs nothing unless debug is on, errors included.
     */
    public static void error(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }
}
