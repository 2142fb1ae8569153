/*
 * File helpers over external storage: hasSdcard checks the mount state, while getPath and getFile
 * try to create any missing directories before handing back a directory path or a file.
 */
package com.obdera.util;

import android.os.Environment;

import java.io.File;

/**
 *	SD卡/文件工具类
 */
public class SDUtils {

	/**
	 * 是否有可用的SD卡（外部存储已挂载）
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 返回目录路径，目录不存在时创建
	 */
	public static String getPath(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists())
			dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * 返回文件，父目录不存在时创建
	 */
	public static File getFile(String filePath) {
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		return file;
	}

}
