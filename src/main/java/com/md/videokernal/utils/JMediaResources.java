/*
 * Inflates layouts and looks up resources by name through the given context's Resources. It also
 * hands out a ResourceWraper over the same context for ids and drawables.
 */
package com.md.videokernal.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The SDK's resources, found by name in the package they are merged into.
 */
public class JMediaResources {

	private Context mContext;
	private ResourceWraper mResourceWraper;

	public JMediaResources(Context context) {
		mContext = context;
		mResourceWraper = new ResourceWraper(context);
	}

	public View inflate(String layoutName) {
		// getIdentifier returns 0 for an unknown layout name, and inflating id 0 throws
		// Resources.NotFoundException.
		int id = getResources().getIdentifier(layoutName, "layout", mContext.getPackageName());
		return LayoutInflater.from(mContext).inflate(id, null);
	}

	public ResourceWraper getResourceWraper() {
		return mResourceWraper;
	}

	public Resources getResources() {
		return mContext.getResources();
	}
}
