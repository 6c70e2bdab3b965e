/*
 * Thin wrappers over android.util.Log that fix one tag for every SDK message. The second warn
 * passes a throwable so its stack trace is logged.
 */
package cn.com.torromex.mobileshielduikit.util;

import android.util.Log;

/**
 * 日志工具类，用于统一管理SDK日志输出
 *
 */
public class LogUtils {
    private static final String LOG_TAG = "mobileshielduikit";

    public static void info(String msg) {
        Log.i(LOG_TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(LOG_TAG, msg);
    }

    public static void error(String msg) {
        Log.e(LOG_TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(LOG_TAG, msg);
    }

    public static void warn(String msg, Throwable throwable) {
        Log.w(LOG_TAG, msg, throwable);
    }
}
