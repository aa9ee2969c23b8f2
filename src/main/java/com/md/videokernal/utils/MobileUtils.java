/*
 * Gathers device facts from Build, ActivityManager, /proc/cpuinfo and the cpu0 cpufreq file. Each
 * file read falls back to a default rather than throwing.
 */
package com.md.videokernal.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The phone's model, memory and CPU.
 */
public class MobileUtils {

	public static String getMobileDetail() {
		// Joined with '/' as maker/model/release version.
		return Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE;
	}

	public static long getTotalMemory(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		// totalMem is in bytes.
		return info.totalMem;
	}

	// CPU型号, "" when /proc/cpuinfo names none
	public static String getCpuName() {
		String line;
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Hardware") || line.startsWith("model name")) {
					// Text after the first ':' is returned trimmed, so "Hardware\t: X" gives "X".
					// A line with no ':' is returned whole, since indexOf gives -1.
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// 最高频率 in kHz, 0 when unknown
	public static long getMaxCpuFreq() {
		try (BufferedReader reader = new BufferedReader(new FileReader(
				"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
			// A missing file, an empty file (readLine gives null) or a non-number all reach the
			// catch and give 0.
			return Long.parseLong(reader.readLine().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getNumCores() {
		return Runtime.getRuntime().availableProcessors();
	}
}
