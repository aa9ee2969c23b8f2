/*
 * Exercises DbHelper and DbManager on a fresh database per test. It covers settings, task upsert
 * by task id, the play-order walk, counter upload and folding, recommendations, and the remaining
 * public queries with files placed in the play directories.
 */
package com.md.videokernal.db;

import static com.md.videokernal.TestSupport.*;
import static org.junit.Assert.*;

import com.md.videokernal.model.SettingModel;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.model.UploadDataModel;
import com.md.videokernal.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The data layer, on a database made the way the SDK makes it. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

	@Before
	public void setUp() throws Exception {
		resetSdk();
	}

	@Test
	public void settingIsUpdatedInPlaceAndReadOnlyWhileEnabled() {
		db().setOrUpdateSetting(new SettingModel("stamps", "1", 1));
		db().setOrUpdateSetting(new SettingModel("stamps", "2", 1));
		// A setting stored with flag 0 reads back as "", like a missing key, while "stamps" keeps
		// one row holding the last value.
		db().setOrUpdateSetting(new SettingModel("off", "x", 0));

		assertEquals("2", DbManager.getInstance(app()).getSettingValue("stamps"));
		assertEquals(2, db().getIntSettingValue("stamps"));
		assertEquals(1, count("select * from global_setting where key_name='stamps'"));
		assertEquals("", db().getSettingValue("off"));
		assertEquals("", db().getSettingValue("missing"));
	}

	@Test
	public void taskIsUpdatedByTaskIdNotDuplicated() throws Exception {
		addTask(101, 1, "a.pkg", "http://h/v1.mp4");
		// The same task id again replaces the row rather than adding one, taking the later type
		// and package.
		addTask(101, 3, "b.pkg", "http://h/v1.mp4");

		assertEquals(1, count("select * from video_item"));
		assertEquals("b.pkg", value("select apk_pkg_name from video_item where video_task_id=101"));
		assertEquals("3", value("select video_type from video_item where video_task_id=101"));
	}

	@Test
	public void showTaskWalksPlayOrderSkippingUndownloadedPlayedAndInstalled() throws Exception {
		// Tasks 1 to 4 exist, but only 1 to 3 are marked downloaded, and order 5 points at task 4.
		for (int i = 1; i <= 4; i++) {
			addTask(i, 1, "p" + i, "http://h/v" + i + ".mp4");
		}
		for (int i = 1; i <= 3; i++) {
			db().setDownloadVideoFinishById(i, "/v" + i, 1);
		}
		addOrder(5, 0, 4);
		addOrder(10, 1, 1);
		addOrder(20, 2, 2);
		addOrder(30, 3, 3);

		// Order 5 is passed over because task 4 is not downloaded, so the first result is task 1
		// with order id 10.
		TaskItemModel first = db().getShowVideoTask(0, 0);
		assertEquals(1, first.getVideo_task_id());
		assertEquals(10, first.getId());
		db().setPlayStatus(first.getId());
		install("p2");
		// Order 20 is passed over once p2 is installed, leaving order 30.
		assertEquals(30, db().getShowVideoTask(0, 0).getId());
		db().setPlayStatus(30);
		// With every downloaded order played or installed, nothing is left to show.
		assertNull(db().getShowVideoTask(0, 0));
		assertEquals(1, SharePreferenceHelper.getInstance(app()).getValueByIntName("total_finish"));
	}

	@Test
	public void countersAreReportedThenFoldedIntoTheAggregate() throws Exception {
		addTask(1, 1, "p1", "http://h/v1.mp4");
		addTask(2, 1, "p2", "http://h/v2.mp4");
		addTask(3, 1, "p3", "http://h/v3.mp4");
		db().setCount("video_play_count", 1);
		db().setCount("video_play_count", 1);
		// Task 2 gets one click and one finished download; task 3 gets nothing, so only tasks 1
		// and 2 are reported.
		DbManager.getInstance(app()).AddDownloadClickCount(2);
		DbManager.getInstance(app()).AddDownloadFinishCount(2);

		List<UploadDataModel> rows = DbManager.getInstance(app()).getUplaodData();
		assertEquals(2, rows.size());
		// No row order is asserted, so task 2 is picked by id.
		UploadDataModel second = rows.get(0).getVideo_task_id() == 2 ? rows.get(0) : rows.get(1);
		assertEquals(1, second.getApk_download_click_count());
		assertEquals(1, second.getApk_download_count());

		db().clearStatistData();
		db().setCount("video_play_count", 1);
		// Each clear adds the counts to the aggregate and zeroes them, so task 1 has 2, then 2 + 1
		// = 3.
		db().clearStatistData();
		assertEquals("3", value("select video_play_count_aggr from video_item where video_task_id=1"));
		assertEquals("0", value("select video_play_count from video_item where video_task_id=1"));
		assertTrue(db().getUploadData().isEmpty());
	}

	@Test
	public void recommendationsLeaveOutCurrentPackageAndType2() throws Exception {
		addTask(1, 1, "cur", "http://h/v1.mp4");
		addTask(2, 2, "update", "http://h/v2.mp4");
		addTask(3, 3, "other", "http://h/v3.mp4");

		// Of three tasks, "cur" is the current package and "update" has type 2, so only "other"
		// remains.
		List<TaskItemModel> more = DbManager.getInstance(app()).getMoreApkList("cur");
		assertEquals(1, more.size());
		assertEquals("other", more.get(0).getApk_pkg_name());
	}

	@Test
	public void otherPublicCallsRun() throws Exception {
		// False on the fresh database, and true once all five downloads are marked below.
		assertFalse(db().isExistDb());
		for (int i = 1; i <= 4; i++) {
			addTask(i, 1, "p" + i, "http://h/v" + i + ".mp4");
			addOrder(i, i, i);
		}
		// Task 5 reuses task 1's video URL, so both ids come back, each followed by a comma.
		addTask(5, 1, "p5", "http://h/v1.mp4");
		assertEquals("1,5,", db().getAllIdByDownloadUrl("http://h/v1.mp4"));
		// Four are expected for five undownloaded tasks, two of which share a URL.
		assertEquals(4, db().getNeedDownloadTask().size());
		assertFalse(db().isExistVideo());
		assertFalse(db().getIsNextAdReady());
		for (int i = 1; i <= 5; i++) {
			db().setDownloadVideoFinishById(i, "/v", 1);
		}
		assertTrue(db().isExistDb());
		assertTrue(db().isExistVideo());
		assertTrue(db().getIsNextAdReady());
		assertTrue(db().isExistTaskByPkg("p2"));
		assertEquals(5, db().getAllViewItem().size());
		assertEquals(3, db().getTaskListByType(0, 2).size());
		assertEquals(1, db().getTaskListByType(0, 1).get(0).getVideo_task_id());
		assertEquals(5, db().getAllTask().size());

		db().setClickTag(2);
		// An id with no row reads as 0.
		assertEquals(1, db().getClickTagById(2));
		assertEquals(0, db().getClickTagById(99));
		// Sets apk_install to 1 on the row for package p3.
		db().setCountByKeyName("apk_install", "p3", true);
		assertEquals("1", value("select apk_install from video_item where video_task_id=3"));

		// an APK on disk and preview images in the cache
		File apk = FileUtil.getPlayDir("apk/p4.apk");
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		FileUtil.getPlayDir("img").mkdirs();
		for (int i = 1; i <= 3; i++) {
			// These names match the last segments of the preview URLs that addTask gives tasks 1
			// to 3.
			FileUtil.getPlayDir("img/p" + i + ".png").createNewFile();
		}
		// Task 4 is the task whose APK file exists.
		assertEquals(4, db().getNeedShowInstall(5).get(0).getVideo_task_id());
		assertEquals(4, db().getInteruptPlayTask());
		db().setIsInterupt(0, "p4");
		assertEquals(0, db().getInteruptPlayTask());
		assertEquals(2, db().getApkAutoDownload(0, 5).size());
		// Three preview images are cached, for tasks 1 to 3, and 3 showable videos are expected.
		assertEquals(3, db().getCanShowVideoCount());
		assertEquals(3, db().getShowVideoList().size());
		assertEquals(2, db().getShowVideoTaskById(2).getVideo_task_id());

		// Deleting task 5 and the whole play-order table leaves four tasks and no orders.
		db().deleVideoItemById(5);
		db().delePlayOrderTable();
		assertEquals(4, count("select * from video_item"));
		assertEquals(0, count("select * from play_order"));
	}
}
