/*
 * Stores values as JSON text in a private preferences file of the UI kit. put serializes with
 * fastjson, and get parses the text back into the requested class. Every write uses commit, so it
 * is on disk before the call returns.
 */
package cn.com.torromex.mobileshielduikit.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * H5 页面缓存（SAVE/READ/REMOVE/CLEAR_CACHE_CA、PIN 缓存）使用的 SharePreference 帮助类。
 * 使用手机盾 UI 库自己的文件，H5 清空缓存时不会清掉 App 的 share_data。
 */
public class SPUtil {
    private static final String FILE_NAME = "mobileshield_uikit_data";

    /**
     * 添加键值，值以 JSON 文本保存
     */
    public static void put(Context context, String key, Object value) {
        // Even a String is stored as JSON, with quotes, so read it back through get rather than
        // reading the raw preference.
        getSharedPreferences(context).edit().putString(key, JSON.toJSONString(value)).commit();
    }

    /**
     * 获取对象值，不存在时返回 null
     */
    public static <T> T get(Context context, String key, Class<T> cls) {
        String json = getSharedPreferences(context).getString(key, "");
        return JSON.parseObject(json, cls);
    }

    /**
     * 包含某个键
     */
    public static boolean contains(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    /**
     * 移除
     */
    public static void remove(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).commit();
    }

    /**
     * 清除全部
     */
    public static void clear(Context context) {
        getSharedPreferences(context).edit().clear().commit();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Going through the application context means any Activity or Service context hits the
        // same file.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
