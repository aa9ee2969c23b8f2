/*
 * Builds paths under play/ in external storage and appends crash text to play/crash.log there.
 */
package com.md.videokernal.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

/**
 * The SDK's files under ext/play.
 */
public class FileUtil {

	public static File getPlayDir(String name) {
		return new File(Environment.getExternalStorageDirectory(), "play/" + name);
	}

	// name is a URL's last segment, with or without its leading "/"
	public static boolean isImgExist(String name) {
		return new File(getPlayDir("img"), name).isFile();
	}

	public static void saveCrashInfo2File(String text) {
		File file = getPlayDir("crash.log");
		// Creates play/ first, since FileWriter cannot create missing parent directories.
		file.getParentFile().mkdirs();
		// Append mode keeps earlier reports; write errors are printed, never thrown.
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
