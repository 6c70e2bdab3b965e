/*
 * Checks that the app can use external storage and then starts a server-side update check, either
 * one that may show an upgrade dialog or one that only reports to a callback whether a new version
 * exists. Callers reach it through a single lazily created shared instance. Both checkAppUpdate
 * variants run the same permission test and then call startUpdate, which builds and executes a
 * CheckUpdateTask. hasNewApp starts a HasNewAppTask with no permission test.
 */
package cn.com.torromex.app_upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cn.com.torromex.app_upgrade.conf.CA_UPDATE;
import cn.com.torromex.app_upgrade.listener.UpdateCallBack;

public class AppUpgrade {

    public static AppUpgrade instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards; because the
     * field is public, code elsewhere can also replace it.
     */
    public static AppUpgrade getInstance() {
        if (instance == null) {
            instance = new AppUpgrade();
        }
        return instance;
    }

    /**
     * 版本升级
     */
    @Deprecated
    public void checkAppUpdate(Context context, String url) {
        boolean isHasPermiss = false;
        // From API 30 (R) onward permission means all-files access; below it, both the read and
        // write external storage runtime permissions must be granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            isHasPermiss = Environment.isExternalStorageManager() ? true : false;//具备储存管理的权限
        } else {
            int write = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
            int read = ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE");
            if (write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED) {//判断读写权限是否开启
                isHasPermiss = true;
            }
        }

        // Without permission no task starts, and the only trace is a debug log entry.
        if (isHasPermiss) {
            startUpdate(context, url, CA_UPDATE.CAUpdate_Defalut);
        } else {
            Log.d("AppUpgrade", "请开启对应的权限");
        }
    }

    /**
     * The NotUpdate mode returns before any task is built, and exceptions thrown while building or
     * starting the task are printed, so they never reach the caller.
     */
    public final void startUpdate(Context context, String url, CA_UPDATE ca_update) {
        try {
            if (CA_UPDATE.CAUpdate_NotUpdate == ca_update) {
                Log.d("AppUpgrade", "本地配置不更新,不再弹窗");
                return;
            }
            // The same context is passed both as the base task's context and as the stored
            // context.
            CheckUpdateTask checkUpdateTask = new CheckUpdateTask(context, url, context, ca_update);
            checkUpdateTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 版本升级
     */
    public void checkAppUpdate(Context context, String url, CA_UPDATE ca_update) {
        // Same permission gate as the deprecated overload, but it forwards the caller's mode
        // instead of the default one.
        boolean isHasPermiss = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            isHasPermiss = Environment.isExternalStorageManager() ? true : false;//具备储存管理的权限
        } else {
            int write = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
            int read = ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE");
            if (write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED) {//判断读写权限是否开启
                isHasPermiss = true;
            }
        }

        if (isHasPermiss) {
            startUpdate(context, url, ca_update);
        } else {
            Log.d("AppUpgrade", "请开启对应的权限");
        }
    }

    public void hasNewApp(Context context, String url, UpdateCallBack callback) {
        try {
            // Unlike checkAppUpdate, this path runs with no storage permission check.
            HasNewAppTask hasNewAppTask = new HasNewAppTask(context, url, context, callback);
            hasNewAppTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
