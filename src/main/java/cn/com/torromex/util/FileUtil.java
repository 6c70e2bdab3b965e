/*
 * Saves bytes, text or streams to files, and reads, checks, deletes and Base64-encodes files by
 * path. Failures are printed and reported as false or null rather than thrown. Only the
 * InputStream save creates the parent folder; the byte and text saves expect it to exist already.
 * getBase64 and delete build on readFileBytes and isExist.
 */
package cn.com.torromex.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Joins parent and name with the platform separator and hands off to the byte-array overload.
     */
    public static boolean save2File(String parent, String fileName, byte[] buffer) {
        return save2File(parent + File.separator + fileName, buffer);
    }

    /**
     * Overwrites any existing file, and returns false when the stream cannot be opened or written.
     */
    public static boolean save2File(String filePath, byte[] buffer) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            out.write(buffer);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean save2File(String parent, String fileName, String text) {
        try {
            OutputStream out = new FileOutputStream(new File(parent, fileName));
            // getBytes() without a charset uses the platform default encoding.
            out.write(text.getBytes());
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the stream in 8 KB chunks until read returns -1, then closes both streams in finally.
     * The caller's stream is therefore consumed and closed whatever the outcome.
     */
    public static boolean save2File(String filePath, InputStream is) {
        File file = new File(filePath);
        // Creates any missing parent folders first so the output stream can open.
        createFolder(file.getParentFile().getAbsolutePath());
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length = -1;
            while ((length = is.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (out != null)
                    out.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static boolean save2File(String parent, String fileName, InputStream is) {
        return save2File(parent + File.separator + fileName, is);
    }

    /**
     * mkdirs also creates missing ancestors, and an existing directory is left alone.
     */
    public static void createFolder(String filepath) {
        File file = new File(filepath);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
    }

    /**
     * Null or empty paths count as missing instead of being turned into a File.
     */
    public static boolean isExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    public static void delete(String filePath) {
        if (isExist(filePath)) {
            File file = new File(filePath);
            file.delete();
        }
    }

    /**
     * Returns null for a missing file or any read error; the buffer is sized to the file length.
     */
    public static byte[] readFileBytes(String filePath) {
        if (!isExist(filePath)) {
            return null;
        }
        try {
            File file = new File(filePath);
            byte[] buffer = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            in.read(buffer);
            in.close();
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getBase64(String path) {
        byte[] uploadCfg = readFileBytes(path);
        // A missing file makes readFileBytes return null, which is reported as null here.
        if (uploadCfg == null) {
            return null;
        }
        String base64 = Base64.encodeToString(uploadCfg, Base64.NO_WRAP);
        return base64;
    }

    public static byte[] base64Bytes(String base64) {
        // NO_WRAP matches the encoding that getBase64 produces.
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    /**
     * A missing file has length 0, so it counts as large only when size is negative.
     */
    public static boolean isLarge(String file, long size) {
        File f = new File(file);
        long len = f.length();
        if (len > size) {
            return true;
        } else {
            return false;
        }
    }
}
