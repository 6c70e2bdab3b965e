/*
 * Builds folder paths under the app's internal cache directory, with one subfolder each for
 * images, video, audio and PDFs, plus random file names inside them. Every getter recomputes its
 * path from the given Context and passes it to FileUtil.createFolder. A path is therefore ready on
 * first call with no separate setup. The static fields only hold the last computed values.
 */
package cn.com.torromex.mobileshielduikit.util;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class CacheUtil {
    /**
     * APP缓存路径
     */
    private static String APP = "";

    /**
     * 图片路径
     */
    private static String IMAGE = "";

    /**
     * 视频路径
     */
    private static String VIDEO = "";

    /**
     * 音频路径
     */
    private static String AUDIO = "";

    /**
     * pdf路径
     */
    private static String PDF = "";

    public static String getImageCache(Context mContext) {
        // getCacheDir is private to the app, and the value is reassigned on every call rather than
        // cached.
        APP = mContext.getCacheDir().getPath();
        IMAGE = APP + File.separator + "image";
        FileUtil.createFolder(IMAGE);
        return IMAGE;
    }

    public static String getVideoCache(Context mContext) {
        APP = mContext.getCacheDir().getPath();
        VIDEO = APP + File.separator + "video";
        FileUtil.createFolder(VIDEO);
        return VIDEO;
    }

    public static String getAudioCache(Context mContext) {
        APP = mContext.getCacheDir().getPath();
        AUDIO = APP + File.separator + "audio";
        FileUtil.createFolder(AUDIO);
        return AUDIO;
    }

    public static String getPdfCache(Context mContext) {
        APP = mContext.getCacheDir().getPath();
        PDF = APP + File.separator + "pdf";
        FileUtil.createFolder(PDF);
        return PDF;
    }

    public static String getAppCache(Context mContext) {
        APP = mContext.getCacheDir().getPath();
        FileUtil.createFolder(APP);
        return APP;
    }

    public static String getImageRandomPath(Context mContext) {
        // Only the name is generated; no file is created. The result has the form
        // cacheDir/image/random-UUID.jpg, so separate calls practically never collide.
        return getImageCache(mContext) + File.separator + UUID.randomUUID().toString() + ".jpg";
    }

    public static String getAudioRandomPath(Context mContext) {
        return getAudioCache(mContext) + File.separator + UUID.randomUUID().toString() + ".aac";
    }

    public static String getPdfRandomPath(Context mContext) {
        return getPdfCache(mContext) + File.separator + UUID.randomUUID().toString() + ".pdf";
    }

    public static String getVideoRandomPath(Context mContext) {
        // Concatenation calls the UUID's toString implicitly, giving the same form as the other
        // random paths.
        return getVideoCache(mContext) + File.separator + UUID.randomUUID() + ".mp4";
    }
}
