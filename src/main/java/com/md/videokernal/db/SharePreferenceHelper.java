/*
 * Wraps one private preferences file, "videokernal", shared by all callers through one lazily
 * built instance on the application context.
 */
package com.md.videokernal.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences: "" and 0 for a name never set.
 */
public class SharePreferenceHelper {

	private static SharePreferenceHelper sInstance = null;

	private SharedPreferences mPreferences;

	private SharePreferenceHelper(Context context) {
		mPreferences = context.getSharedPreferences("videokernal", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two first callers cannot build two instances.
	 */
	public static synchronized SharePreferenceHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SharePreferenceHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	public String getValueByStringName(String name) {
		return mPreferences.getString(name, "");
	}

	public void setVauleByString(String name, String value) {
		// commit writes to disk before returning, so the value is stored once the call ends, but
		// the calling thread blocks until then.
		mPreferences.edit().putString(name, value).commit();
	}

	public int getValueByIntName(String name) {
		return mPreferences.getInt(name, 0);
	}

	public void setVauleByInt(String name, int value) {
		mPreferences.edit().putInt(name, value).commit();
	}
}
