/*
 * Builds app cache and download directory paths, using app-specific external storage first and
 * internal storage when the external directory is null.
 */
package com.obdera.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/**
	 * 获取缓存目录
	 * @param context	上下文语境
	 * @return			缓存目录路径
	 */
	public static String getCachePath(Context context){
		File cacheFile = context.getExternalCacheDir();
		// getExternalCacheDir returns null when shared storage is unavailable.
		if (cacheFile == null) {
			cacheFile = context.getCacheDir();
		}
		return cacheFile.getPath();
	}

	/**
	 * 获取图片信息缓存目录
	 */
	public static String getImgCachePath(Context context){
		File cacheFile = context.getExternalCacheDir();
		if (cacheFile == null)
			cacheFile = context.getCacheDir();
		// The img subfolder is only named here; it is not created.
		return cacheFile.getPath() + "/img/";
	}

	/**
	 * 下载App的路径
	 * 先考虑外存，再内存
	 */
	public static String getAppDownloadPath(Context context){
		File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (file == null) { // 外存不可用
			file = new File(context.getFilesDir().getPath() + "/download"); // 内存对应的路径
			// Only the internal fallback folder is created; the path always ends in "/" so a file
			// name can be appended.
			if (!file.exists()) file.mkdir();
		}
		return file.getPath() + "/";
	}

}
