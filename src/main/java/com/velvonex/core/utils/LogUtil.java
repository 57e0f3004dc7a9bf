/*
 * Wraps android.util.Log under one fixed tag with a global switch. Debug, info and warning output
 * is dropped while the switch is off, but error output is always written.
 */
package com.velvonex.core.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "UnionSDK";
    /**
     * A shared static switch that stays on until disableLog is called.
     */
    private static boolean sEnable = true;

    public static void enableLog() {
        sEnable = true;
    }

    public static void disableLog() {
        sEnable = false;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnable) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (sEnable) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (sEnable) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
