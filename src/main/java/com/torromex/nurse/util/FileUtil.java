/*
 * Wraps java.io file writes, reads, existence checks and deletion, plus Base64 conversion through
 * android.util.Base64 with NO_WRAP. The save and read helpers catch every exception, print its
 * stack trace and report failure as false or null instead of throwing. readFileBytes depends on
 * isExist, and getBase64 depends on readFileBytes.
 */
package com.torromex.nurse.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件操作类
 */
public class FileUtil {

    public static boolean save2File(String path, String fileName, byte[] bytes) {
        // Joins directory and name with the platform separator and delegates to the two-argument
        // overload.
        return save2File(path + File.separator + fileName, bytes);
    }

    public static boolean save2File(String filePath, byte[] bytes) {
        try {
            // Replaces any existing file; if the parent directory is missing the constructor
            // throws, which is caught and turned into false.
            FileOutputStream fos = new FileOutputStream(new File(filePath));
            fos.write(bytes);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean save2File(String path, String filename, String data) {
        try {
            FileOutputStream fos = new FileOutputStream(new File(path, filename));
            // getBytes() encodes with the platform default charset.
            fos.write(data.getBytes());
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 如果文件夹不存在创建文件夹
     *
     * @param path
     */
    public static void createFolder(String path) {
        File file = new File(path);
        // Also triggers when a plain file occupies the path, but mkdirs cannot replace that file,
        // so no directory results.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
    }

    /**
     * 判断文件是否存在
     *
     * @return
     */
    public static boolean isExist(String filePath) {
        // Rejecting null or empty first keeps new File(null) from throwing.
        if (TextUtils.isEmpty(filePath))
            return false;
        File file = new File(filePath);
        return file.exists();
    }

    public static void delete(String path) {
        if (isExist(path)) {
            File file = new File(path);
            // A directory that still has contents is not removed, and the result is ignored.
            file.delete();
        }
    }

    public static byte[] readFileBytes(String path) {
        if (!isExist(path)) {
            return null;
        }
        try {
            File file = new File(path);
            // The buffer is sized from the file length at read time.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream inputStream = new FileInputStream(file);
            inputStream.read(bytes);
            inputStream.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getBase64(String path) {
        // A missing file yields null here, and null is returned.
        byte[] bytes = readFileBytes(path);
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] base642Bytes(String Base64Str) {
        // Throws IllegalArgumentException when the input is not valid Base64.
        return Base64.decode(Base64Str, Base64.NO_WRAP);
    }

}
