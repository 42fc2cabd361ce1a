/*
 * Returns the external cache directory when storage is set up and it is not null, otherwise the
 * internal one.
 */
package com.norverio.hanyoyo.utils;

import android.content.Context;

import java.io.File;

public class StorageUtil {

	/**
	 * 缓存目录：SD卡可用时用外部缓存目录，否则用内部缓存目录
	 */
	public static File getCacheDirectory(Context context) {
		File dir = null;
		if (FileUtil.isSDCardSetup()) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir;
	}
}
