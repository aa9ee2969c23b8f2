/*
 * An ImageView with only the constructor the layout inflater calls for XML.
 */
package com.md.videokernal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One screenshot of the detail page.
 */
public class Image3DView extends ImageView {

	public Image3DView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
