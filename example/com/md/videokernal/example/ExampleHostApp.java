/*
 * Runs the SDK end to end the way a host app would. init starts the ad pull and the video download
 * on background threads, and the loop then polls the database until a video is stored. The
 * interstitial is built next, and its playback end is fired by hand through the VideoView shadow.
 * The detail page it launches is built from the captured intent, and its texts are printed. The
 * class passes itself as the OnPlayListenner, so the SDK's callbacks print here.
 */
package com.md.videokernal.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.md.videokernal.Entry;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.interfaces.OnPlayListenner;
import com.md.videokernal.view.ApkDetailActivity;
import com.md.videokernal.view.InterstitialVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A host app's part, run under Robolectric against the stand-in ad server (see README): start the
 * SDK, wait for its videos, show the interstitial. Robolectric's VideoView shadow stands in for
 * the device playing the video to its end. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp implements OnPlayListenner {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Entry.init(app, "demo-key", "demo-channel", this);
		// Waits at most 100 × 100 ms, about 10 s, for the background download to store a video; it
		// goes on either way, and the next line prints whether one arrived.
		for (int i = 0; i < 100 && !DbManager.getInstance(app).getDbHelper().isExistVideo(); i++) {
			Thread.sleep(100);
		}
		System.out.println("SDK: ads pulled, videos downloaded: " + DbManager.getInstance(app).getDbHelper().isExistVideo());

		Activity video = Robolectric.buildActivity(InterstitialVideoActivity.class).setup().get();
		VideoView videoView = video.findViewById(id(video, "video_view"));
		System.out.println("Interstitial plays: " + shadowOf(videoView).getVideoPath());
		// Calling the registered listener runs the controller's onCompletion, which counts the
		// finish and starts the detail page.
		shadowOf(videoView).getOnCompletionListener().onCompletion(null);

		Intent next = shadowOf(video).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(ApkDetailActivity.class, next).setup().get();
		// Runs the main looper's queued work so the page's views are filled before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Detail page: " + text(page, "tvApkTitle") + " " + text(page, "textViewApkSize") + " "
				+ text(page, "textViewApkDownLoadCount1"));
		System.out.println("  slogan: " + text(page, "textViewApkSlogan"));
		System.out.println("  description: " + text(page, "textViewDescriptionContent"));
		System.out.println("  button: " + text(page, "textViewApkInstall"));
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and text then fails with a NullPointerException
	 * on the missing view.
	 */
	private static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	private static String text(Activity activity, String name) {
		return ((TextView) activity.findViewById(id(activity, name))).getText().toString();
	}

	@Override
	public void onPlayFinish() {
		System.out.println("Host: onPlayFinish");
	}

	@Override
	public void onDownloadAction() {
		System.out.println("Host: onDownloadAction");
	}
}
