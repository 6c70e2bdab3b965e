/*
 * Thin wrapper over android.util.Log that writes info and warning messages under one fixed tag.
 */
package cn.com.torromex.mobile.shield.sdk.utils;

import android.util.Log;

public class LogUtils {

    private static final String LOG_TAG = "scca-shield-sdk";

    public static void info(String msg) {
        Log.i(LOG_TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(LOG_TAG, msg);
    }

    public static void warn(String msg, Throwable throwable) {
        Log.w(LOG_TAG, msg, throwable);
    }

}
