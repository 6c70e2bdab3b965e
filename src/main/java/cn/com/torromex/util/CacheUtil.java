/*
 * Builds folders for each media type under the app's cache directory and random file names inside
 * them. Each getter reads the cache path from BaseService's context, creates the folder, stores it
 * in a static field and returns it. The random-path methods call those getters, so the folder
 * exists but the file itself is not created.
 */
package cn.com.torromex.util;

import cn.com.torromex.BaseService;

import java.io.File;
import java.util.UUID;

public class CacheUtil {
    private static String APP = "";
    private static String IMAGE = "";
    private static String VIDEO = "";
    private static String AUDIO = "";
    private static String PDF = "";

    /**
     * The path is recomputed on every call, so the static fields only hold the most recent value
     * and are set before each use.
     */
    public static String getImageCache() {
        APP = BaseService.getInstance().getContext().getCacheDir().getPath();
        IMAGE = APP + File.separator + "image";
        FileUtil.createFolder(IMAGE);
        return IMAGE;
    }

    public static String getVideoCache() {
        APP = BaseService.getInstance().getContext().getCacheDir().getPath();
        VIDEO = APP + File.separator + "video";
        FileUtil.createFolder(VIDEO);
        return VIDEO;
    }

    public static String getAudioCache() {
        APP = BaseService.getInstance().getContext().getCacheDir().getPath();
        AUDIO = APP + File.separator + "audio";
        FileUtil.createFolder(AUDIO);
        return AUDIO;
    }

    public static String getPdfCache() {
        APP = BaseService.getInstance().getContext().getCacheDir().getPath();
        PDF = APP + File.separator + "pdf";
        FileUtil.createFolder(PDF);
        return PDF;
    }

    public static String getAppCache() {
        APP = BaseService.getInstance().getContext().getCacheDir().getPath();
        FileUtil.createFolder(APP);
        return APP;
    }

    /**
     * A fresh UUID on each call keeps names from colliding; the four random-path methods differ
     * only in folder and extension.
     */
    public static String getImageRandomPath() {
        return getImageCache() + File.separator + UUID.randomUUID().toString() + ".jpg";
    }

    public static String getAudioRandomPath() {
        return getAudioCache() + File.separator + UUID.randomUUID().toString() + ".aac";
    }

    public static String getPdfRandomPath() {
        return getPdfCache() + File.separator + UUID.randomUUID().toString() + ".pdf";
    }

    public static String getVideoRandomPath() {
        return getVideoCache() + File.separator + UUID.randomUUID() + ".mp4";
    }
}
