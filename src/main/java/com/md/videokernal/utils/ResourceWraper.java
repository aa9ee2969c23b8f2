/*
 * Resolves resource names to ids of type "id" or "drawable" in the context's own package through
 * Resources.getIdentifier, so both methods follow the same name-to-id rule.
 */
package com.md.videokernal.utils;

import android.content.Context;

/**
 * Resource ids by name: 0 for a name the package does not hold.
 */
public class ResourceWraper {

	private Context mContext;

	public ResourceWraper(Context context) {
		mContext = context;
	}

	public int getId(String name) {
		return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
	}

	public int getDrawable(String name) {
		return mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
	}
}
