/*
 * Logs through XLog to both logcat and daily files once initialised, and through android.util.Log
 * otherwise. realInitLog sets the static sIsXLogInit flag only after XLog.init succeeds, and every
 * logging method reads that flag to choose a route. The file folder comes from
 * getAvailableLogPath, which prefers a shared external folder when storage access is granted and
 * otherwise uses app-private storage. onStoragePermissionGranted runs the same setup again so
 * later logs can move to the external folder.
 */
package cn.com.torromex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cn.com.torromex.BaseService;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;

import java.io.File;

/**
 * 日志工具类
 * 使用 XLog 库实现
 * Android 11+ 有所有文件访问权限、Android 10 及以下有存储权限时使用外部存储，否则使用私有目录
 */
public class LogUtils {

    private static final String LOG_FOLDER_NAME = "SccaLog";
    /**
     * 30*24*60*60 fits in an int, and multiplying by 1000L makes the product a long, so
     * 2,592,000,000 ms does not overflow.
     */
    private static final long LOG_SAVE_DURATION = 30 * 24 * 60 * 60 * 1000L; // 保存最近30天的日志
    /**
     * Stays false until XLog.init returns and after any failed setup; every logging method reads
     * it.
     */
    private static boolean sIsXLogInit = false;

    /**
     * 初始化日志系统
     */
    public static void initLog() {
        realInitLog();
    }

    /**
     * 初始化 XLog，同时输出到控制台和日志文件；失败时退回使用 android.util.Log
     */
    private static void realInitLog() {
        // Cleared first so that if setup throws, callers keep using android.util.Log.
        sIsXLogInit = false;
        try {
            // The package name is the default tag both for XLog and for the fallback logs.
            String tag = BaseService.getInstance().getContext().getPackageName();

            // 创建全局配置
            LogConfiguration logConfig = new LogConfiguration.Builder()
                    .logLevel(LogLevel.ALL)  // 指定日志级别
                    .tag(tag)  // 指定打印 TAG
                    .build();

            // 创建终端打印器
            AndroidPrinter androidPrinter = new AndroidPrinter(true);

            // 创建文件打印器，获取可用的日志路径
            String logPath = getAvailableLogPath(BaseService.getInstance().getContext());
            // Files are cleaned by last-modified age once they are older than LOG_SAVE_DURATION;
            // NeverBackupStrategy means a file is never rotated out because of its size.
            FilePrinter filePrinter = new FilePrinter.Builder(logPath)
                    .fileNameGenerator(new DateFileNameGenerator())  // 每天一个新文件
                    .backupStrategy(new NeverBackupStrategy())  // 永不备份
                    .cleanStrategy(new FileLastModifiedCleanStrategy(LOG_SAVE_DURATION))  // 清理策略
                    .flattener(new ClassicFlattener())  // 指定输出格式
                    .build();

            // 初始化 XLog
            XLog.init(logConfig, androidPrinter, filePrinter);

            // Set only after init succeeds, so an exception before this point leaves logging on
            // android.util.Log.
            sIsXLogInit = true;
            Log.i(BaseService.getInstance().getContext().getPackageName(), "XLog 初始化成功，日志路径：" + logPath);

        } catch (Exception e) {
            Log.e(BaseService.getInstance().getContext().getPackageName(), "XLog 初始化失败", e);
            sIsXLogInit = false;
        }
    }

    /**
     * 存储权限授予后重新初始化 XLog
     */
    public static void onStoragePermissionGranted() {
        // Runs the whole setup again, so getAvailableLogPath is checked anew and XLog is
        // reinitialised with the external path if permission now allows it.
        realInitLog();
    }

    /**
     * 获取可用的日志路径
     * 优先使用外部存储，如果没有权限则使用私有目录
     *
     * @param context 应用上下文
     * @return 日志文件路径
     */
    public static String getAvailableLogPath(Context context) {
        // The external path is <external storage>/SccaLog/<package> and the private path is <files
        // dir>/SccaLog. An exception while preparing the external folder falls through to the
        // private one.
        try {
            // On Android 11 (API R) and above only all-files access counts; below that, both the
            // read and the write storage permissions are required.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+ 检查是否有"所有文件访问权限"
                if (Environment.isExternalStorageManager()) {
                    File sccaLogDir = new File(Environment.getExternalStorageDirectory(), LOG_FOLDER_NAME);
                    File targetDir = new File(sccaLogDir, context.getPackageName());
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                    return targetDir.getAbsolutePath();
                }
            } else {
                // Android 10 及以下检查传统存储权限
                if (checkPermission(context)) {
                    File sccaLogDir = new File(Environment.getExternalStorageDirectory(), LOG_FOLDER_NAME);
                    File targetDir = new File(sccaLogDir, context.getPackageName());
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                    return targetDir.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            Log.e(BaseService.getInstance().getContext().getPackageName(), "外部目录创建失败，使用私有目录", e);
        }

        // 使用应用私有目录
        File privateLogRoot = new File(context.getFilesDir(), LOG_FOLDER_NAME);
        if (!privateLogRoot.exists()) {
            privateLogRoot.mkdirs();
        }
        return privateLogRoot.getAbsolutePath();
    }

    /**
     * 检查传统存储权限
     *
     * @param context 应用上下文
     * @return 是否有权限
     */
    private static boolean checkPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Every logging method uses XLog when it is initialised. Otherwise it uses android.util.Log
     * with the package name as tag, or with the given tag when that tag is non-empty.
     */
    public static void info(String message) {
        if (sIsXLogInit) {
            XLog.i(message);
        } else {
            Log.i(BaseService.getInstance().getContext().getPackageName(), getSafeMsg(message));
        }
    }

    public static void info(String tag, String message) {
        if (sIsXLogInit) {
            // XLog receives the tag exactly as passed, while the fallback replaces an empty tag
            // with the package name.
            XLog.tag(tag).i(message);
        } else {
            Log.i(TextUtils.isEmpty(tag) ? BaseService.getInstance().getContext().getPackageName() : tag, getSafeMsg(message));
        }
    }

    public static void debug(String message) {
        if (sIsXLogInit) {
            XLog.d(message);
        } else {
            Log.d(BaseService.getInstance().getContext().getPackageName(), getSafeMsg(message));
        }
    }

    public static void debug(String tag, String message) {
        if (sIsXLogInit) {
            XLog.tag(tag).d(message);
        } else {
            Log.d(TextUtils.isEmpty(tag) ? BaseService.getInstance().getContext().getPackageName() : tag, getSafeMsg(message));
        }
    }

    /**
     * The Throwable overloads pass the exception along so its stack trace is logged with the
     * message.
     */
    public static void debug(String message, Throwable throwable) {
        if (sIsXLogInit) {
            XLog.d(message, throwable);
        } else {
            Log.d(BaseService.getInstance().getContext().getPackageName(), getSafeMsg(message), throwable);
        }
    }

    public static void debug(String tag, String message, Throwable throwable) {
        if (sIsXLogInit) {
            XLog.tag(tag).d(message, throwable);
        } else {
            Log.d(TextUtils.isEmpty(tag) ? BaseService.getInstance().getContext().getPackageName() : tag,getSafeMsg(message), throwable);
        }
    }

    public static void warn(String message) {
        if (sIsXLogInit) {
            XLog.w(message);
        } else {
            Log.w(BaseService.getInstance().getContext().getPackageName(), getSafeMsg(message));
        }
    }

    public static void warn(String tag, String message) {
        if (sIsXLogInit) {
            XLog.tag(tag).w(message);
        } else {
            Log.w(TextUtils.isEmpty(tag) ? BaseService.getInstance().getContext().getPackageName() : tag, getSafeMsg(message));
        }
    }

    public static void warn(String message, Throwable throwable) {
        if (sIsXLogInit) {
            XLog.w(message, throwable);
        } else {
            Log.w(BaseService.getInstance().getContext().getPackageName(), getSafeMsg(message), throwable);
        }
    }

    public static void warn(String tag, String message, Throwable throwable) {
        if (sIsXLogInit) {
            XLog.tag(tag).w(message, throwable);
        } else {
            Log.w(TextUtils.isEmpty(tag) ? BaseService.getInstance().getContext().getPackageName() : tag, getSafeMsg(message), throwable);
        }
    }

    public static void error(String message) {
        if (sIsXLogInit) {
            XLog.e(message);
        } else {
            Log.e(BaseService.getInstance().getContext().getPackageName(), getSafeMsg(message));
        }
    }

    public static void error(String tag, String message) {
        if (sIsXLogInit) {
            XLog.tag(tag).e(message);
        } else {
            Log.e(TextUtils.isEmpty(tag) ? BaseService.getInstance().getContext().getPackageName() : tag, getSafeMsg(message));
        }
    }

    public static void error(String message, Throwable throwable) {
        if (sIsXLogInit) {
            XLog.e(message, throwable);
        } else {
            Log.e(BaseService.getInstance().getContext().getPackageName(), getSafeMsg(message), throwable);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (sIsXLogInit) {
            XLog.tag(tag).e(message, throwable);
        } else {
            Log.e(TextUtils.isEmpty(tag) ? BaseService.getInstance().getContext().getPackageName() : tag, getSafeMsg(message), throwable);
        }
    }

    /**
     * Null and empty messages both become the text "null", so the fallback never logs an empty
     * message.
     */
    private static String getSafeMsg(String message) {
        return TextUtils.isEmpty(message) ? "null" : message;
    }
}
