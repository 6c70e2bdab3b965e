/*
 * Provides a per-installation device ID and a network check, both using the context held by
 * BaseService. getDeviceID caches its answer in a static field and otherwise reads the preferences
 * file. Only when that is empty does it call createDeviceId and write the result back.
 */
package cn.com.torromex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import cn.com.torromex.BaseService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * 设备工具：设备 ID、网络状态（Context 取自 BaseService）
 */
public class DeviceUtil {
    private static final String FILE_NAME = "device_info";
    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * 部分旧设备共用的 ANDROID_ID，不能用来区分设备
     */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    /**
     * In-memory copy of the stored ID, filled on the first getDeviceID call and reused afterwards.
     */
    private static String sDeviceId;

    /**
     * 设备 ID：首次由 MD5(ANDROID_ID + 包名) 生成（没有 ANDROID_ID 时用随机 UUID），
     * 之后保存在本地，同一安装内始终不变
     */
    public static synchronized String getDeviceID() {
        // synchronized together with this check keeps two threads from each creating and storing a
        // different ID.
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        Context context = BaseService.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = createDeviceId(context);
            // commit writes synchronously, so the ID is on disk before it is cached and returned.
            sp.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        sDeviceId = id;
        return id;
    }

    /**
     * 是否有可用网络
     */
    public static boolean isNetworkConnected() {
        Context context = BaseService.getInstance().getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @SuppressLint("HardwareIds")
    private static String createDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId) || BAD_ANDROID_ID.equals(androidId)) {
            // The fallback is 32 hex chars, the same length as the MD5 form below.
            return UUID.randomUUID().toString().replace("-", "");
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Adding the package name makes the ID differ between apps on the same device.
            byte[] digest = md5.digest((androidId + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0 to 255 gives two lowercase hex digits per byte, so 16 digest bytes
                // give 32 chars.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return UUID.randomUUID().toString().replace("-", "");
        }
    }
}
