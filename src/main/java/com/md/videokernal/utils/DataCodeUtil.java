/*
 * For example, "ab" becomes Base64 "YWI=", then "YWI%3D". NO_WRAP keeps line breaks out, and any
 * failure yields "" instead.
 */
package com.md.videokernal.utils;

import android.util.Base64;

import java.net.URLEncoder;

/**
 * The request encoding: Base64 of the UTF-8 text, URL-encoded for a form body.
 */
public class DataCodeUtil {

	public static String dataEncode(String data) {
		try {
			return URLEncoder.encode(Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
