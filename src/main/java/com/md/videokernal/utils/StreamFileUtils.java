/*
 * Renames a file, reporting failure as false rather than throwing an exception.
 */
package com.md.videokernal.utils;

import java.io.File;

public class StreamFileUtils {

	public static boolean renameFile(File from, File to) {
		return from.renameTo(to);
	}
}
