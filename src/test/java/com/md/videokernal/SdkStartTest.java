/*
 * Runs Entry.init against an AdServer on a local port and checks what the pull writes to the
 * database and the files. It also checks that a second pull updates rows in place, that the
 * "update_data_action" broadcast uploads and then clears the counters, and that a failed pull or
 * upload changes nothing. Each test resets the SDK singletons and starts a new server; tearDown
 * stops it.
 */
package com.md.videokernal;

import static com.md.videokernal.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.md.videokernal.http.HttpManager;
import com.md.videokernal.utils.FileUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

/** The SDK's start and ad pull, and the stats upload. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

	private AdServer server;

	@Before
	public void setUp() throws Exception {
		resetSdk();
		server = startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void initPullsTasksOrdersSettingsAndVideos() throws Exception {
		new TestSupport().initAndPull();

		assertEquals(4, count("select * from video_item"));
		assertEquals(4, count("select * from play_order"));
		assertEquals("20261215", db().getSettingValue("stamps"));
		assertEquals("1", db().getSettingValue("firstconnect"));
		// 101 and 102 share ad1.mp4: one file, both marked
		String path = FileUtil.getPlayDir("video/ad1.mp4").getAbsolutePath();
		assertEquals(2, count("select * from video_item where video_download_path=? and video_download_finish=1", path));
		assertTrue(FileUtil.getPlayDir("video/ad3.mp4").isFile());
		assertEquals("key-entry", new JSONObject(server.lastPull()).getString("jmediakey"));

		// Changing apk_name first shows that the second pull rewrote the row; the unchanged counts
		// show that no row was added.
		db().execSql("update video_item set apk_name='old' where video_task_id=101");
		HttpManager.getInstance(app()).pullAdData();
		await("second pull", () -> server.pullCount() == 2 && "星际冒险".equals(
				value("select apk_name from video_item where video_task_id=101")));
		assertEquals(4, count("select * from video_item"));
		assertEquals(4, count("select * from play_order"));
	}

	@Test
	public void updateBroadcastUploadsCountersAndClearsThem() throws Exception {
		new TestSupport().initAndPull();
		// Two calls count two plays for task 104, the 2 in the expected rpt.
		db().setCount("video_play_count", 104);
		db().setCount("video_play_count", 104);

		app().sendBroadcast(new Intent("update_data_action"));
		await("upload cleared", () -> server.lastUpload() != null
				&& "0".equals(value("select video_play_count from video_item where video_task_id=104")));
		JSONObject upload = new JSONObject(server.lastUpload());
		assertEquals("104,14,2,0,0,0,0,0", upload.getJSONArray("taskdata").getJSONObject(0).getString("rpt"));
		// After the upload, the play count is 0 and the aggregate holds the 2.
		assertEquals("2", value("select video_play_count_aggr from video_item where video_task_id=104"));
	}

	@Test
	public void unreachableServerLeavesDatabaseAsItWas() throws Exception {
		new TestSupport().initAndPull();
		db().setCount("video_play_count", 104);
		server.stop();
		db().execSql("update video_item set apk_name='kept' where video_task_id=101");

		HttpManager.getInstance(app()).pullAdData();
		app().sendBroadcast(new Intent("update_data_action"));
		// There is no condition to await for "nothing changed", so the main looper is drained and
		// background work gets a second to fail.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000);
		assertEquals("kept", value("select apk_name from video_item where video_task_id=101"));
		assertEquals("1", value("select video_play_count from video_item where video_task_id=104"));
		// A fresh server gives tearDown a running one to stop.
		server = startServer();
	}
}
