/*
 * Keeps app-wide objects in memory under String keys, using an LruCache that counts each entry as
 * 1; with the default size of 50, adding a 51st key drops the least recently used one. getInstance
 * creates the single instance. put skips null keys and null values, and get(key, cls) returns null
 * when the stored object is not of that class.
 */
package cn.com.torromex.util;

import android.util.LruCache;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 描述:内存存储帮助类
 */
public class MemoryUtil {
    private static MemoryUtil instance;
    private LruCache<String, Object> cache;

    private MemoryUtil() {
        this(50);
    }

    private MemoryUtil(int maxSize) {
        cache = new LruCache<>(maxSize);
    }

    public void resize(int maxSize) {
        // A size of zero or less is ignored, and the current cache stays as it is.
        if (maxSize <= 0) {
            return;
        }
        synchronized (MemoryUtil.class) {
            LruCache<String, Object> backCache = new LruCache<>(maxSize);

            // The snapshot lists entries from least to most recently used, and copying in that
            // order keeps it; shrinking 50 entries to 20 evicts the 30 oldest during the copy.
            Map<String, Object> map = cache.snapshot();
            Set<String> keys = map.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String k = iterator.next();
                Object o = cache.get(k);
                if (o != null) {
                    backCache.put(k, o);
                }
            }
            this.cache = backCache;
        }

    }

    public static MemoryUtil getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops a second
        // thread from creating another one.
        if (instance == null) {
            synchronized (MemoryUtil.class) {
                if (instance == null) {
                    instance = new MemoryUtil();
                }
            }
        }
        return instance;
    }

    public void put(String key, Object o) {
        if (key == null || o == null) {
            return;
        }
        cache.put(key, o);
    }

    public Object get(String key) {
        return key != null ? cache.get(key) : null;
    }

    public <T> T get(String key, Class<T> cls) {
        Object o = get(key);
        if (o != null && cls.isInstance(o)) {
            return (T) o;
        }
        return null;
    }

    public void remove(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    public void clear() {
        cache.evictAll();
    }

    public int size() {
        return cache.size();
    }
}
