/*
 * Sends info, debug and warning messages to Android's Log under one fixed tag, so all output
 * filters by that tag.
 */
package com.torromex.nurse.util;

import android.util.Log;

/**
 * 包装log日志打印，打印使用日志操作
 */
public class LogUtils {

    private static final String LOG_TAG = "scca-nurse";

    public static void info(String msg) {
        Log.i(LOG_TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(LOG_TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(LOG_TAG, msg);
    }

    public static void warn(String msg, Throwable tx) {
        // Passing the throwable makes Log append its stack trace.
        Log.w(LOG_TAG, msg, tx);
    }

}
