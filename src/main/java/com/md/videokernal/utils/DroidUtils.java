/*
 * Gathers helpers that read the manifest, the package manager and the display, and that hand APK
 * files to the system installer; none keeps state.
 */
package com.md.videokernal.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.md.videokernal.model.TaskItemModel;

import java.io.File;
import java.util.HashMap;

/**
 * Facts of the app and the device that the SDK asks for.
 */
public class DroidUtils {

	/**
	 * A meta-data value of the manifest's application, "" when absent.
	 */
	public static String getMetaData(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// String.valueOf turns number or boolean meta-data into text; any lookup failure falls
			// through to "".
			if (metaData != null && metaData.get(name) != null) {
				return String.valueOf(metaData.get(name));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getApplicationName(Context context) {
		return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
	}

	/**
	 * Returns both sizes in pixels, under "width" and "height".
	 */
	public static HashMap<String, Integer> getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		HashMap<String, Integer> screen = new HashMap<String, Integer>();
		screen.put("width", dm.widthPixels);
		screen.put("height", dm.heightPixels);
		return screen;
	}

	public static boolean isInstalled(Context context, String pkgName) {
		try {
			// An unknown package throws NameNotFoundException, which is read as false.
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * An installed app whose APK is at least sizeMb: its package and name, "" each when none is.
	 */
	public static String[] getLargeSizeApp(Context context, int sizeMb) {
		PackageManager pm = context.getPackageManager();
		// Returns the first match in the package manager's order, not the largest.
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			// The byte limit is computed in long, e.g. 50 MB is 52,428,800 bytes.
			if (info.sourceDir != null && new File(info.sourceDir).length() >= sizeMb * 1024L * 1024L) {
				return new String[] { info.packageName, String.valueOf(pm.getApplicationLabel(info)) };
			}
		}
		return new String[] { "", "" };
	}

	// 调用系统安装器
	public static void installAPk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from a non-activity context such as the application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isApkDownload(Context context, TaskItemModel item) {
		return FileHelper.isApkExist(context, item);
	}

	/**
	 * True when the file is an APK; info gets its package, version name and version code.
	 */
	public static boolean apkInfo(String path, Context context, String[] info) {
		// A file that does not parse as a package gives null, and the method returns false.
		PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
		if (packageInfo == null) {
			return false;
		}
		// info must hold at least three slots and is left untouched when false is returned.
		info[0] = packageInfo.packageName;
		info[1] = packageInfo.versionName;
		// versionCode is stored as decimal text.
		info[2] = String.valueOf(packageInfo.versionCode);
		return true;
	}
}
