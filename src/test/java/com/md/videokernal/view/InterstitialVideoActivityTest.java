/*
 * Plays interstitial ads one after another through InterstitialVideoActivity and checks that each
 * ends by opening ApkDetailActivity for its task. playToEnd builds a new activity and checks that
 * it plays the task's downloaded file, consumes back and counts a second play after a pause and
 * resume cycle. It then fires the video's completion listener and returns the intent started. The
 * test plays tasks 101, 102 and 104 in order. Once no ad is left, a new activity closes itself and
 * sets no_adplay, and a second pull reaches the server.
 */
package com.md.videokernal.view;

import static com.md.videokernal.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.md.videokernal.TestSupport;
import com.md.videokernal.db.SharePreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.AdServer;

/** The interstitial plays the ads in play order and hands over to the detail page. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialVideoActivityTest {

	private AdServer server;
	private TestSupport host;

	@Before
	public void setUp() throws Exception {
		resetSdk();
		server = startServer();
		host = new TestSupport().initAndPull();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Plays the next ad to its end; the intent it opens. */
	private Intent playToEnd(int taskId) {
		ActivityController<InterstitialVideoActivity> controller = Robolectric
				.buildActivity(InterstitialVideoActivity.class).setup();
		InterstitialVideoActivity activity = controller.get();
		VideoView video = (VideoView) activity.findViewById(activity.getResources().getIdentifier("video_view", "id",
				activity.getPackageName()));
		assertEquals(value("select video_download_path from video_item where video_task_id=?", "" + taskId),
				shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		// Returning true means back is consumed, so the video keeps playing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		controller.pause().stop().restart().start().resume();
		// playToEnd runs once per task, so the second play is counted by the resume cycle just
		// above.
		assertEquals("2", value("select video_play_count from video_item where video_task_id=?", "" + taskId));

		// The listener is called directly with a null player, so no real playback is needed to
		// reach the end.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void playsAdsInOrderThenClosesWhenNoneIsLeft() throws Exception {
		Intent detail = playToEnd(101);
		assertEquals(ApkDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(101, detail.getIntExtra("task_id", 0));
		assertEquals("1", value("select video_play_finish from video_item where video_task_id=101"));
		// Finishing task 101 adds a row with id 1 to played.
		assertEquals(1, count("select * from played where id=1"));
		assertEquals(1, host.playFinish);

		playToEnd(102);
		install("com.example.runner");
		playToEnd(104);
		// playFinish counts one finish per ad played: three here.
		assertEquals(3, host.playFinish);

		// Only create() is run, because the activity must finish while being created.
		InterstitialVideoActivity empty = Robolectric.buildActivity(InterstitialVideoActivity.class).create().get();
		assertTrue(empty.isFinishing());
		assertEquals(1, SharePreferenceHelper.getInstance(app()).getValueByIntName("no_adplay"));
		// setUp made the first pull, so a count of 2 means running out of ads led to a new pull.
		await("a new pull", () -> server.pullCount() == 2);
	}
}
