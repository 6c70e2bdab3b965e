/*
 * Checks a set of runtime permissions through ContextCompat and reports whether any of them is
 * denied, logging which way it went.
 */
package com.torromex.nurse.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /** 判断是否缺少权限 */
    private static boolean lacksPermission(Context mContexts, String permission) {
        return ContextCompat.checkSelfPermission(mContexts, permission) == PackageManager.PERMISSION_DENIED;
    }

    public static boolean lacksPermissions(Context mContexts, String[] permission) {
        // Returns true at the first denied permission without checking the rest; an empty array
        // returns false.
        for (String p : permission) {
            if (lacksPermission(mContexts, p)) {
                LogUtils.info("没有开启权限");
                return true;
            }
        }
        LogUtils.info("权限已开启");
        return false;
    }
}
