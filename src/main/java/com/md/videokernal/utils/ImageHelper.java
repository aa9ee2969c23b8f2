/*
 * Shows remote images in ImageViews through a file cache. A cached file is decoded and set at
 * once; otherwise a background thread downloads it through FileDownloadManager to the same cache
 * path and posts the result to the main thread. The file name comes only from the URL's last
 * segment, so two URLs ending alike share one file.
 */
package com.md.videokernal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.md.videokernal.download.FileDownloadManager;

import java.io.File;

/**
 * Shows images by URL, cached under ext/play/img by the URL's last segment.
 */
public class ImageHelper {

	private static ImageHelper sInstance = null;

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageHelper(Context context) {
		mContext = context;
	}

	public static synchronized ImageHelper getInstance(Context context) {
		if (sInstance == null) {
			// Keeps the application context so the singleton does not hold an activity.
			sInstance = new ImageHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	private File getImgFile(String url) {
		return FileUtil.getPlayDir("img/" + url.substring(url.lastIndexOf('/') + 1));
	}

	/**
	 * The cached bitmap, or null when it is not downloaded yet.
	 */
	public Bitmap getBitmap(String url) {
		File file = getImgFile(url);
		// A file that does not decode also gives null.
		return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	/**
	 * Sets the cached image at once, else downloads it and sets it on the main thread.
	 */
	public void displayImage(final String url, final ImageView imageView) {
		Bitmap bitmap = getBitmap(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// On a failed download nothing is posted and the view keeps its image.
				if (FileDownloadManager.getInstance(mContext).download(url, getImgFile(url), null)) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							imageView.setImageBitmap(getBitmap(url));
						}
					});
				}
			}
		}).start();
	}
}
