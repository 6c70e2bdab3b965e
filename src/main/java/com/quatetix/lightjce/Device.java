/*
 * Loads the JNI library bundled inside the jar that holds Device. initialize opens that jar as a
 * zip file and asks JARLibUtil for the entry name. loadLib then copies the entry into a fresh
 * temporary directory, marks it executable and loads it with System.load. Finally it deletes the
 * file and its directory.
 */
package com.quatetix.lightjce;

import com.quatetix.util.JARLibUtil;
import com.quatetix.util.JarUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipFile;

public class Device {
    public Device()
    {
    }

    // 释放jar包中的库文件到临时目录,并完成动态链接库的加载
    private static void loadLib(ZipFile zipFile, String libName) {
        try {
            final String tmpdir = Files.createTempDirectory("lightjce").toString();
            // Keeps the part of the entry name after its last slash and before its last
            // underscore; lib/x/libfoo.so_linux gives libfoo.so. If the name has no underscore,
            // substring throws, and the catch below turns that into a RuntimeException.
            String szlib = tmpdir + "/" + libName.substring(libName.lastIndexOf("/") + 1,
                    libName.lastIndexOf("_"));
            File dstLib = new File(szlib);
            if (!dstLib.exists()) {
                InputStream src = zipFile.getInputStream(zipFile.getEntry(libName));
                FileOutputStream dst = new FileOutputStream(dstLib);

                int len = 0;
                byte[] b = new byte[1024];
                while ((len = src.read(b)) > 0)
                    dst.write(b, 0, len);
                src.close();
                dst.close();
                JARLibUtil.addExec(dstLib.getAbsolutePath());
            }

            System.load(dstLib.getAbsolutePath());
            dstLib.delete();
            dstLib.getParentFile().delete();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static void initialize() {
        try {
            JarUtil jar = new JarUtil(Device.class);
            ZipFile zipFile = new ZipFile(jar.getJarPath() + "/" + jar.getJarName());
            loadLib(zipFile, JARLibUtil.getJniLibName());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed and rethrown as UnsatisfiedLinkError, which carries only the
            // original message.
            throw new UnsatisfiedLinkError(e.getMessage());
        }
    }

}
