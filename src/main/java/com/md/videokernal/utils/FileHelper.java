/*
 * Checks whether a task's downloaded APK is on disk, at play/apk/<package name>.apk under external
 * storage.
 */
package com.md.videokernal.utils;

import android.content.Context;

import com.md.videokernal.model.TaskItemModel;

/**
 * The downloaded APKs.
 */
public class FileHelper {

	// 下载完成的APK: ext/play/apk/<pkg>.apk
	public static boolean isApkExist(Context context, TaskItemModel item) {
		return FileUtil.getPlayDir("apk/" + item.getApk_pkg_name() + ".apk").exists();
	}
}
