/*
 * Measures and empties the app's cache directories. The internal cache is always included, and the
 * external cache only when FileUtil.isSDCardSetup returns true. Sizes are added up recursively and
 * formatted with one decimal place in B, KB, MB or GB. Deletion removes the contents but keeps the
 * cache directories themselves.
 */
package com.norverio.hanyoyo.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class DataCleanManager {

	/**
	 * 缓存大小（内部和外部缓存目录）
	 */
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		if (FileUtil.isSDCardSetup()) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/**
	 * 清除内部和外部缓存；不动 shared_prefs 和 databases
	 */
	public static void cleanApplicationData(Context context, String... filepaths) {
		deleteFilesByDirectory(context.getCacheDir());
		if (FileUtil.isSDCardSetup()) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	private static void deleteFilesByDirectory(File directory) {
		// Null covers an external cache that is not available. A plain file is not deleted here;
		// the caller's loop deletes it.
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				// The children are emptied first, because File.delete removes a directory only
				// when it is empty.
				deleteFilesByDirectory(file);
				file.delete();
			}
		}
	}

	private static long getFolderSize(File file) {
		long size = 0;
		if (file == null) {
			return 0;
		}
		File[] files = file.listFiles();
		// listFiles returns null for a plain file, so the size is that file's own length.
		if (files == null) {
			return file.length();
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	private static String getFormatSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// Example: 1536 bytes gives 1.5KB. Locale.US keeps the decimal separator a dot.
			return String.format(Locale.US, "%.1fKB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", size / 1024.0 / 1024.0);
		}
		return String.format(Locale.US, "%.1fGB", size / 1024.0 / 1024.0 / 1024.0);
	}
}
