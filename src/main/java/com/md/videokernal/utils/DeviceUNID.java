/*
 * Uses the Android ID. When it is null or empty, every call makes a new random UUID, so the key is
 * not kept between calls.
 */
package com.md.videokernal.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's unique key.
 */
public class DeviceUNID {

	public static String getUNKey(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null || androidId.equals("")) {
			return UUID.randomUUID().toString();
		}
		return androidId;
	}
}
