/*
 * Locates and maintains on-device storage folders: one under external storage for downloaded
 * packages, and image, head-image and small-picture folders inside the cache directory that
 * StorageUtil returns. Each cache subfolder falls back to the cache directory itself when it
 * cannot be made. The size and clear helpers walk that same cache root recursively.
 */
package com.norverio.hanyoyo.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;

public class FileUtil {
	/**
	 * 判断SDCard是否可用
	 * 
	 * @return
	 */
	public static boolean isSDCardSetup() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 
	 * 获取保存apk的缓存文件夹
	 * 
	 * @return
	 * @throws FileNotFoundException
	 */
	public static File getApkFileDir() throws FileNotFoundException {
		String apkcache = File.separator + "e_daiwei" + File.separator + "files";
		File dir = new File(Environment.getExternalStorageDirectory(), apkcache);
		// The mkdirs result is ignored; the check below decides, throwing if the path is still
		// missing or is a plain file.
		if (!dir.exists())
			dir.mkdirs();
		if (!dir.exists() || !dir.isDirectory()) {
			throw new FileNotFoundException("Can not find directory.");
		}
		return dir;
	}

	/**
	 * 获取保存图片的缓存文件夹
	 * 
	 * @param context
	 * @return
	 */
	public static File getImageCacheDir(Context context) {
		String imgcache = File.separator + "images";
		File cacheDir = StorageUtil.getCacheDirectory(context);
		File dir = new File(cacheDir, imgcache);
		// mkdir makes only the last level, so this relies on the cache directory existing; on
		// failure images go straight into the cache root.
		if (!dir.exists() && !dir.mkdir()) {
			dir = cacheDir;
		}
		return dir;
	}

	/**
	 * 获取保存头像的缓存文件夹
	 * 
	 * @param context
	 * @return
	 */
	public static File getHeadImageDir(Context context) {
		String headImgCache = File.separator + "headImage";
		File cacheDir = StorageUtil.getCacheDirectory(context);
		File dir = new File(cacheDir, headImgCache);
		if (!dir.exists() && !dir.mkdir()) {
			dir = cacheDir;
		}
		return dir;
	}

	/**
	 * 获取保存小图的缓存文件夹
	 * 
	 * @param context
	 * @return
	 */
	public static File getSmallpicDir(Context context) {
		String smallpicCache = File.separator + "smallpic";
		File cacheDir = StorageUtil.getCacheDirectory(context);
		File dir = new File(cacheDir, smallpicCache);
		if (!dir.exists() && !dir.mkdir()) {
			dir = cacheDir;
		}
		return dir;
	}

	/**
	 * 返回 cache目录大小
	 * 
	 * @param context
	 * @return
	 */
	public static long getCahceSize(Context context) {
		File cacheDir = StorageUtil.getCacheDirectory(context);
		// Integer division truncates to whole megabytes: 3,500,000 bytes gives 3,500,000/1024 =
		// 3417, then 3417/1024 = 3.
		return getFileSize(cacheDir) / 1024 / 1024;
	}

	/**
	 * 递归 计算 file的大小
	 * 
	 * @param file
	 * @return
	 */
	private static long getFileSize(File file) {
		long size = 0;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null when the directory cannot be read; such folders count as zero
			// bytes.
			if (files != null) {
				for (File sonFile : files) {
					size += getFileSize(sonFile);
				}
			}
		} else {
			size += file.length();
		}
		return size;
	}

	/**
	 * 清空cache目录
	 * 
	 * @param context
	 */
	public static void clearCache(Context context) {
		File cacheDir = StorageUtil.getCacheDirectory(context);
		deleteFile(cacheDir);
	}

	/**
	 * 递归删除
	 * 
	 * @param file
	 */
	private static void deleteFile(File file) {
		// Only files are deleted; the directories themselves, including the cache root, are left
		// in place, empty.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File sonFile : files) {
					deleteFile(sonFile);
				}
			}
		} else {
			file.delete();
		}
	}
	
}
