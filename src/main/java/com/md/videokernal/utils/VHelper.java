/*
 * Looks up views in one activity by id; an id not found gives null.
 */
package com.md.videokernal.utils;

import android.app.Activity;
import android.view.View;

/**
 * Finds the views of an activity's content.
 */
public class VHelper {

	private Activity mActivity;

	public VHelper(Activity activity) {
		mActivity = activity;
	}

	public View getView(int id) {
		return mActivity.findViewById(id);
	}
}
