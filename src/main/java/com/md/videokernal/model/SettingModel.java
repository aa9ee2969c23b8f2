/*
 * Carries a named setting with its value and enabled flag, built either directly or from a
 * pull-response object.
 */
package com.md.videokernal.model;

import org.json.JSONObject;

/**
 * One row of global_setting: a named value that counts only while enabled.
 */
public class SettingModel {

	private String key_name;
	private String key_value;
	private int enable;

	public SettingModel(String key_name, String key_value, int enable) {
		this.key_name = key_name;
		this.key_value = key_value;
		this.enable = enable;
	}

	public SettingModel(JSONObject json) {
		// Missing JSON fields become "" for the name and value and 0 for enable.
		this(json.optString("key_name"), json.optString("key_value"), json.optInt("enable"));
	}

	public String getKey_name() {
		return key_name;
	}

	public String getKey_value() {
		return key_value;
	}

	public int getEnbale() {
		return enable;
	}
}
