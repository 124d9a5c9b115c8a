package com.jaldanix.sdk.util;

import android.util.Log;

/**
 * Log wrapper: nothing is written unless debug mode is on. log and debug use the default tag.
 * com.jaldanix.pay.util.Logger delegates here, so both modules share one switch.
 */
public class Logger {

    private static final String DEFAULT_TAG = "JaldaNixSDK";

    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void v(String tag, String msg) {
        if (debugMode)
            Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (debugMode)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (debugMode)
            Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (debugMode)
            Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (debugMode)
            Log.e(tag, msg, tr);
    }

    public static void debug(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void log(String msg) {
        i(DEFAULT_TAG, msg);
    }
}
