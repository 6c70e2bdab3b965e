/*
 * Builds subdirectories under the app's internal cache directory and hands out fresh unique file
 * paths inside them. Each directory getter reads context.getCacheDir(), appends a fixed folder
 * name, asks FileUtil.createFolder to make it if absent, and returns the path. The random-path
 * methods call those getters and append a random UUID plus an extension. The static fields only
 * hold the most recently computed paths; every call overwrites them, so nothing is reused between
 * calls.
 */
package com.torromex.nurse.util;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/**
 * 文件缓存处理工具类
 */
public class CacheUtil {
    /**
     * Each getter reassigns these from the context before reading them, so their earlier contents
     * never affect a result.
     */
    private static String APP = "";
    private static String IMAGE = "";
    private static String AUDIO = "";
    private static String PDF = "";
    private static String VIDEO = "";

    /**
     * 得到图片缓存的目录
     * @param context
     * @return
     */
    public static String getImageCache(Context context) {
        APP = context.getCacheDir().getPath();
        IMAGE = APP + File.separator + "image";
        // createFolder also makes missing parent directories; its outcome is not checked here, so
        // the path is returned either way.
        FileUtil.createFolder(IMAGE);
        return IMAGE;
    }

    /**
     * 得到视频缓存的目录
     * @param context
     * @return
     */
    public static String getVideoCache(Context context) {
        APP = context.getCacheDir().getPath();
        VIDEO = APP + File.separator + "video";
        FileUtil.createFolder(VIDEO);
        return VIDEO;
    }

    /**
     * 得到录音缓存的目录
     * @param context
     * @return
     */
    public static String getAudioCache(Context context) {
        APP = context.getCacheDir().getPath();
        AUDIO = APP + File.separator + "audio";
        FileUtil.createFolder(AUDIO);
        return AUDIO;
    }

    /**
     * 得到pdf缓存的目录
     * @param context
     * @return
     */
    public static String getPdfCache(Context context) {
        APP = context.getCacheDir().getPath();
        PDF = APP + File.separator + "pdf";
        FileUtil.createFolder(PDF);
        return PDF;
    }

    /**
     * 得到本app的缓存目录
     * @param context
     * @return
     */
    public static String getAppCache(Context context) {
        APP = context.getCacheDir().getPath();
        FileUtil.createFolder(APP);
        return APP;
    }

    /**
     * 返回一个随机的jpg图片缓存路径
     *
     * @param context
     * @return
     */
    public static String getImageRandomPath(Context context) {
        // Only the folder is created, not the file; for example a cache directory of <cache>
        // yields <cache>/image/<uuid>.jpg, and a new UUID per call keeps repeated calls from
        // colliding.
        return getImageCache(context) + File.separator + UUID.randomUUID().toString() + ".jpg";
    }

    /**
     * 返回一个随机的aac音频缓存路径
     *
     * @param context
     * @return
     */
    public static String getAudioRandomPath(Context context) {
        return getAudioCache(context) + File.separator + UUID.randomUUID().toString() + ".aac";
    }

    /**
     * 返回一个随机的pdf缓存路径
     *
     * @param context
     * @return
     */
    public static String getPdfRandomPath(Context context) {
        return getPdfCache(context) + File.separator + UUID.randomUUID().toString() + ".pdf";
    }

    /**
     * 生成随机视频缓存路径
     *
     * @param context
     * @return
     */
    public static String getVideoRandomPath(Context context) {
        // The UUID is concatenated without toString(), which gives the same text through implicit
        // string conversion.
        return getVideoCache(context) + File.separator + UUID.randomUUID() + ".mp4";
    }
}
