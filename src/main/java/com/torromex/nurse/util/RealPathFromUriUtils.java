/*
 * Turns a Uri from a picker into a local file path the app can read. File Uris and Uris without a
 * scheme give their path directly. Content Uris first try the MediaStore DATA column, and when
 * that path is missing or unreadable the stream is copied into cache/uri under a random name that
 * keeps the original extension. Other schemes and each failure give null.
 */
package com.torromex.nurse.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 相册等返回的 Uri 转成可读的本地文件路径
 */
public class RealPathFromUriUtils {

    /**
     * file:// 直接取路径；content:// 先查 MediaStore 的 DATA 列，文件不可读时复制到缓存目录
     *
     * @return 文件路径，取不到时为 null
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = queryData(context, uri);
        // The DATA path is used only if the file can actually be read; otherwise the content is
        // copied.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String queryData(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Providers without a DATA column either throw, which is caught below, or give index -1;
        // both lead to null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        File dir = new File(context.getCacheDir(), "uri");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // A random UUID name means repeated calls never overwrite each other, and each call leaves
        // a new copy in the cache.
        File file = new File(dir, UUID.randomUUID().toString() + suffix(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            // A partly written copy is deleted so no truncated file is returned.
            file.delete();
            return null;
        }
    }

    /**
     * 原文件名的扩展名（如 ".jpg"），没有时为空串
     */
    private static String suffix(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (name != null && name.lastIndexOf('.') >= 0) {
                    // Takes everything from the last dot, e.g. "scan.v2.pdf" gives ".pdf"; a name
                    // without a dot such as "notes" gives "".
                    return name.substring(name.lastIndexOf('.'));
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
