/*
 * Checks the bodies ParaDataUtils builds, each "param=" followed by URL-encoded Base64 JSON. The
 * pull body carries device facts, the developer key and channel, and the first-connect and stamp
 * settings. The upload body carries one counter string per counted task, plus the questionnaire
 * answer, totals and a base block.
 */
package com.md.videokernal.utils;

import static com.md.videokernal.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.md.videokernal.Entry;
import com.md.videokernal.db.SharePreferenceHelper;
import com.md.videokernal.model.SettingModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pull and upload bodies. */
@RunWith(RobolectricTestRunner.class)
public class ParaDataUtilsTest {

	@Before
	public void setUp() throws Exception {
		resetSdk();
		// ANDROID_ID is set before init, so ukey starts as "id-1".
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "id-1");
		// no server runs: the pull that init starts fails and changes nothing
		Entry.init(app(), "key-entry", "channel-entry", null);
	}

	private static JSONObject pull() throws Exception {
		String body = ParaDataUtils.getPullPataData(app());
		assertTrue(body.startsWith("param="));
		return new JSONObject(decodeBody(body));
	}

	@Test
	public void pullBodyCarriesDeviceAndDeveloperFacts() throws Exception {
		// With no firstconnect or stamps setting yet, msg is "first" and stamps is "0".
		JSONObject first = pull();
		assertEquals("first", first.getString("msg"));
		assertEquals("0", first.getString("stamps"));
		assertEquals("key-entry", first.getString("jmediakey"));
		assertEquals("channel-entry", first.getString("channel"));
		DisplayMetrics dm = app().getResources().getDisplayMetrics();
		// Height comes before width, as in 800X480.
		assertEquals(dm.heightPixels + "X" + dm.widthPixels, first.getString("ratio"));
		assertTrue(first.getString("cpu").matches(Runtime.getRuntime().availableProcessors() + "_\\d+\\.\\d+"));
		assertEquals(app().getPackageName(), first.getString("package"));

		assertEquals("id-1", first.getString("ukey"));
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "id-2");
		db().setOrUpdateSetting(new SettingModel("firstconnect", "1", 1));
		db().setOrUpdateSetting(new SettingModel("stamps", "20261215", 1));
		// The meta-data is changed in place in Robolectric's package info, so the next pull reads
		// it.
		Bundle metaData = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
				.applicationInfo.metaData;
		metaData.putString("MD_KEY", "key-manifest");
		metaData.putString("MD_CHANNEL", "channel-manifest");
		JSONObject later = pull();
		// Once firstconnect is 1, msg is empty and stamps echoes the setting.
		assertEquals("", later.getString("msg"));
		assertEquals("20261215", later.getString("stamps"));
		// The manifest's MD_KEY and MD_CHANNEL win over the values given to init.
		assertEquals("key-manifest", later.getString("jmediakey"));
		assertEquals("channel-manifest", later.getString("channel"));
		// ukey stays "id-1" after ANDROID_ID changes, so the first value is kept.
		assertEquals("id-1", later.getString("ukey"));
	}

	@Test
	public void uploadBodyReportsEachCountedTaskInFixedOrder() throws Exception {
		addTask(7, 1, "p7", "http://h/v7.mp4");
		addTask(8, 1, "p8", "http://h/v8.mp4");
		addTask(9, 1, "p9", "http://h/v9.mp4");
		// On task 7, the play count is raised twice, then finish, click, download and install once
		// each.
		String[] columns = { "video_play_count", "video_play_count", "video_play_finish", "apk_download_click_count",
				"apk_download_count", "apk_install" };
		for (String column : columns) {
			db().setCount(column, 7);
		}
		// Task 8 gets one click; task 9 gets nothing, so it is left out.
		db().setCount("apk_download_click_count", 8);
		SharePreferenceHelper preferences = SharePreferenceHelper.getInstance(app());
		preferences.setVauleByString("developkey", "key-pref");
		preferences.setVauleByInt("no_adplay", 2);
		db().setOrUpdateSetting(new SettingModel("quest_result", "一般", 1));

		JSONObject upload = new JSONObject(decodeBody(ParaDataUtils.getUploadData(app())));
		assertEquals(2, upload.getJSONArray("taskdata").length());
		// After id 7 and cp id 17 come play 2, finish 1, click 1, download 1, install 1 and a last
		// field of 0; task 8's line shows only its click.
		assertEquals("7,17,2,1,1,1,1,0", upload.getJSONArray("taskdata").getJSONObject(0).getString("rpt"));
		assertEquals("8,18,0,0,1,0,0,0", upload.getJSONArray("taskdata").getJSONObject(1).getString("rpt"));
		assertEquals("一般", upload.getString("questdata"));
		assertEquals(0, upload.getInt("totalfinish"));
		assertEquals(2, upload.getInt("no_adplay"));
		JSONObject base = upload.getJSONObject("basedata");
		// The "developkey" preference wins over the init key here, while the channel still comes
		// from init.
		assertEquals("key-pref", base.getString("jmediakey"));
		assertEquals("channel-entry", base.getString("channel"));
		assertEquals("id-1", base.getString("ukey"));
	}
}
