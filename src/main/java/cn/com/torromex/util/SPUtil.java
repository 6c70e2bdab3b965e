package cn.com.torromex.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.torromex.BaseService;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

/**
 * 描述:SharePreference帮助类
 */
public class SPUtil {
    private static final String FILE_NAME = "share_data";

    /**
     * 添加键值
     *
     * @param key   键
     * @param value 值
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Every value is stored as JSON text, including strings and numbers, so they must be read
        // back through get() or getList() and not through raw SharedPreferences getters.
        editor.putString(key, JSON.toJSONString(value));
        //提交
        editor.commit();
    }

    /**
     * 获取对象值
     *
     * @param key 键
     * @param cls Class
     * @param <T> 类型
     * @return 对象 or null
     */
    public static <T> T get(String key, Class<T> cls) {
        // A missing key gives an empty string, which fastjson parses to null.
        String json = getSharedPreferences().getString(key, "");
        return JSON.parseObject(json, cls);
    }

    public static <T> List<T> getList(String key, Class<T> cls) {
        String json = getSharedPreferences().getString(key, "");
        // A missing key parses to null, not to an empty list.
        return JSON.parseArray(json, cls);
    }

    /**
     * 移除
     *
     * @param key 键
     */
    public static void remove(String key) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        //提交
        editor.commit();
    }

    /**
     * 清除全部
     */
    public static void clear() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.clear();
        //提交
        editor.commit();
    }

    /**
     * 包含某个键
     *
     * @param key 键
     * @return 存在返回true
     */
    public static boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    /**
     * 所有键值
     *
     * @return map
     */
    public static Map<String, ?> getAll() {
        // Values come back as raw JSON strings.
        return getSharedPreferences().getAll();
    }

    private static SharedPreferences getSharedPreferences() {
        // Depends on BaseService already holding a context; all keys live in the private file
        // "share_data".
        Context application = BaseService.getInstance().getContext();
        return application.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
