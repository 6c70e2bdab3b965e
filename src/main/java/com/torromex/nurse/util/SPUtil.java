/*
 * Persists values in a private SharedPreferences file by serialising each value to a JSON string
 * with fastjson and parsing it back on read. Every write uses commit(), which writes synchronously
 * and blocks the calling thread until stored.
 */
package com.torromex.nurse.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.App;

import java.util.List;
import java.util.Map;

/**
 * SPUtil.java，用于保存共享配置
 */
public class SPUtil {
    // 配置文件名
    private static final String FILE_NAME = "share_data";

    /**
     * 共享配置实例
     */
    private static SharedPreferences mSP = App.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

    /**
     * 存储对象
     *
     * @param key
     * @param value
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = mSP.edit();
        // Every value, even a plain string or number, is stored as JSON text, so reads must go
        // through get or getList to recover it.
        editor.putString(key, JSON.toJSONString(value));
        editor.commit();
    }

    public static <T> T get(String key, Class<T> clasx) {
        // A missing key is parsed from the empty-string default.
        return JSON.parseObject(mSP.getString(key, ""), clasx);
    }

    public static <T> List<T> getList(String key, Class<T> clasx){
        // Expects the stored text to be a JSON array, as written by put with a List.
        return JSON.parseArray(mSP.getString(key,""), clasx);
    }

    /**
     * 移除某个key值已经对应的值
     *
     * @param key
     */
    public static void remove(String key) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 清除所有数据
     */
    public static void clear() {
        SharedPreferences.Editor editor = mSP.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 查询某个key是否已经存在
     *
     * @param key
     * @return
     */
    public static boolean contains(String key) {
        return mSP.contains(key);
    }

    /**
     * 返回所有的键值对
     *
     * @return
     */
    public static Map<String, ?> getAll() {
        // Values come back as the raw stored JSON strings, not parsed objects.
        return mSP.getAll();
    }

}
