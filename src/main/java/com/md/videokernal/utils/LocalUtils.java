/*
 * Reads the SIM's subscriber id and the device id from TelephonyManager into a caller's array of
 * at least two slots.
 */
package com.md.videokernal.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM's imsi and the phone's imei, as far as the device gives them.
 */
public class LocalUtils {

	private TelephonyManager mTelephonyManager;

	public LocalUtils(Context context) {
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * codes[0] gets the imsi and codes[1] the imei; a slot the device refuses keeps its value.
	 */
	public void getImsiAndImeiCode(String[] codes) {
		// Each read has its own try, so a SecurityException on the imsi still lets the imei be
		// read.
		try {
			String imsi = mTelephonyManager.getSubscriberId();
			if (imsi != null) {
				codes[0] = imsi;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String imei = mTelephonyManager.getDeviceId();
			if (imei != null) {
				codes[1] = imei;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
