/*
 * Static helpers that write info and warning messages, with an optional throwable, to Android's
 * log under one fixed tag.
 */
package cn.com.torromex.camera2.util;

import android.util.Log;

public class LogUtils {

    private static final String LOG_TAG = "scca-camera2-sdk";

    public static void info(String msg) {
        Log.i(LOG_TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(LOG_TAG, msg);
    }

    public static void warn(String msg, Throwable e) {
        Log.w(LOG_TAG, msg, e);
    }
}
