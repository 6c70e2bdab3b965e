/*
 * Static file helpers for writing bytes, strings or streams to disk, reading files back as bytes
 * or Base64, and checking existence and size. The save2File overloads that take a directory and a
 * name join them and pass the result to the byte or stream writer. Write failures print a stack
 * trace and return false rather than throwing. Reads check isExist first, so a null, empty or
 * missing path gives null.
 */
package cn.com.torromex.mobileshielduikit.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * The second argument becomes the last path component. For example, ("/data/x", "a.bin")
     * writes "/data/x/a.bin".
     */
    public static boolean save2File(String fileName, String prefix, byte[] data) {
        String path = fileName + File.separator + prefix;
        return save2File(path, data);
    }

    
    /**
     * No parent folder is created here, so a missing directory makes the open fail and the method
     * return false.
     */
    public static boolean save2File(String fileName, byte[] data) {
    	try {
            FileOutputStream fos = new FileOutputStream(fileName);
            fos.write(data);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean save2File(String filePath, String fileName, String value) {
        try {
            FileOutputStream fos = new FileOutputStream(new File(filePath, fileName));
            // The string is encoded with the platform default charset.
            fos.write(value.getBytes());
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * dir is the full target file path. Its parent folders are created first, so the open below
     * does not fail on a missing directory.
     */
    public static boolean save2File(String dir, InputStream inputStream) {
        boolean result = false;
        InputStream src = inputStream;
        OutputStream dest = null;

        File file = new File(dir);
        createFolder(file.getParentFile().getAbsolutePath());
        try {
            dest = new FileOutputStream(file);
            // Each pass writes only the n bytes just read, so the last partial chunk is not padded
            // out to 8 KiB.
            byte[] bts = new byte[1024 * 8];
            int n;
            while ((n = src.read(bts)) != -1) {
                dest.write(bts, 0, n);
            }
            dest.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The caller's input stream is closed here as well, so it cannot be reused after this
            // call.
            try {
                if (src != null) {
                    src.close();
                }
                if (dest != null) {
                    dest.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static boolean save2File(String pathname, String filename, InputStream inputStream) {
        String name = pathname + File.separator + filename;
        return save2File(name, inputStream);
    }


    public static void createFolder(String dir) {
        File newfile = new File(dir);
        // An existing directory returns early. mkdirs creates any missing parents, and its result
        // is not checked.
        if (newfile.exists() && newfile.isDirectory()) {
            return;
        }
        newfile.mkdirs();
    }

    public static boolean isExist(String name) {
        // A null or empty name is treated as missing without touching the file system.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        File file = new File(name);
        return file.exists();
    }


    public static void delete(String name) {
        // A missing path does nothing; the result of delete is ignored.
        if (isExist(name)) {
            File file = new File(name);
            file.delete();
        }
    }

    public static byte[] readFileBytes(String name) {
        if (!isExist(name)) {
            return null;
        }

        byte[] buffer = null;

        try {
            File file = new File(name);
            // The buffer size comes from the file length cast to int, and one read call fills it.
            buffer = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(buffer);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        return buffer;
    }

    public static String getBase64(String name) {
        // A missing file gives null bytes here, and null is returned.
        byte[] bytes = readFileBytes(name);
        if (bytes == null) {
            return null;
        }
        // NO_WRAP gives one line with no inserted newlines, matching the flag base64Bytes uses to
        // decode.
        String res = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return res;
    }


    /**
     * 将base64转成byte
     */
    public static byte[] base64Bytes(String base64) {
        // Input that is not valid Base64 makes the Android decoder throw IllegalArgumentException.
        return Base64.decode(base64, Base64.NO_WRAP);
    }



    /**
     * 判断文件大小
     *
     * @param filePath 文件路径
     * @param size     文件大小，单位字节
     * @return 是否大于该大小
     */
    public static boolean isLarge(String filePath, long size) {
        File file = new File(filePath);
        // File.length returns 0 for a missing file, so a missing path gives false for any size of
        // zero or more.
        return file.length() > size;
    }

}
