/*
 * Reads the app's version name from its own package info. It returns an empty string when the name
 * is absent or the package lookup fails, and logs the failure.
 */
package cn.com.torromex.mobileshielduikit.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public class AppUtil {

    /**
     * 获取应用版本名称（versionName），取不到时返回空字符串
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.warn("getVersion", e);
            return "";
        }
    }
}
