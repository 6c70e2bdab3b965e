/*
 * Picks the JNI library file name for the running platform from the JVM's os.name and
 * sun.arch.data.model properties. Only 64-bit Windows and 64-bit Linux are supported; every other
 * case throws a RuntimeException naming the property value. On Linux or AIX, it can also mark a
 * file executable with chmod.
 */
package com.quatetix.util;

import java.io.IOException;

/**
 * jar 库工具类
 */
public class JARLibUtil {
	
	/**
	 * 获取JNI动态库名称(不含路径)
	 * 如果jar中不包含对应动态库，需要修改此方法
	 * @return 库名，如果库名修改需要修改此方法
	 */
	public static String getJniLibName() {
		String libName; //库名，如果库名修改需要修改此方法
		// If the property is absent, parseInt throws NumberFormatException before any OS check
		// runs.
		int arch = Integer.parseInt(System.getProperty("sun.arch.data.model"));
		if (isWindowsOS()) {
			if (arch == 64)
				libName = "libswsoft_engine.dll_64";
			else {
				//不支持的平台
				throw new RuntimeException("Unsupported virtual machine architecture" + "(System.getProperty(\"sun.arch.data.model\") = " + arch + ")");
			}
		} else if (isLinuxOS()) {
			if (arch == 64) {
				libName = "libswsoft_engine.so_64";
			}
			else {
				//不支持的平台
				throw new RuntimeException("Unsupported virtual machine architecture" + "(System.getProperty(\"sun.arch.data.model\") = " + arch + ")");
			}
		}
		else {
			//不支持的平台
			throw new RuntimeException("Unsupported Operating System" + "(System.getProperty(\"os.name\") = " + System.getProperty("os.name") + ")");
		}
		return libName;
	}

	/**
	 * 判断操作系统是否是Windows
	 * 
	 * @return
	 */
	private static boolean isWindowsOS() {
		// Matches case-insensitively on the prefix of os.name, so "Windows 10" qualifies.
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}
	
	/**
	 * 判断操作系统是否是Linux
	 * 
	 * @return
	 */
	private static boolean isLinuxOS() {
		return System.getProperty("os.name").toLowerCase().startsWith("linux");
	}

	/**
	 * 判断操作系统是否是Aix
	 * 
	 * @return
	 */
	private static boolean isAixOS() {
		return System.getProperty("os.name").toLowerCase().startsWith("aix");
	}

	/**
	 * 添加可执行权限
	 * 
	 * @param path
	 * @throws IOException
	 */
	public static void addExec(String path) throws IOException {
		// Does nothing on any other OS.
		if (JARLibUtil.isLinuxOS() || JARLibUtil.isAixOS()) {
			String[] cmd = {"chmod", "a+x", path};
			// exec starts chmod and returns at once, without waiting for it or checking its exit
			// status.
			Runtime.getRuntime().exec(cmd);
		}
	}
}
