/*
 * Builds its view tree in code: a black HorizontalScrollView holding a horizontal LinearLayout
 * with one ImageView per URL. ImageHelper fills each view from cache or by download.
 */
package com.md.videokernal.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.md.videokernal.utils.ImageHelper;

/**
 * The screenshots of the extra "imgUrl" (comma-separated) at full size; a tap closes them.
 */
public class ShowImageActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HorizontalScrollView scrollView = new HorizontalScrollView(this);
		scrollView.setBackgroundColor(Color.BLACK);
		LinearLayout container = new LinearLayout(this);
		scrollView.addView(container);
		// The extra must be present; "a,b" gives two image views in that order.
		for (String url : getIntent().getStringExtra("imgUrl").split(",")) {
			ImageView imageView = new ImageView(this);
			imageView.setAdjustViewBounds(true);
			imageView.setOnClickListener(this);
			// Full height with wrap width and adjustViewBounds keeps each image's aspect ratio.
			container.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			ImageHelper.getInstance(this).displayImage(url, imageView);
		}
		// Taps on the images and on the scroll view both reach onClick and close the page.
		scrollView.setOnClickListener(this);
		setContentView(scrollView);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
