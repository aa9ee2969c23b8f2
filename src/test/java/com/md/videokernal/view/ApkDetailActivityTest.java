/*
 * Drives ApkDetailActivity under Robolectric against a local AdServer, after the SDK is reset and
 * the host initialised, and checks four things: the page's rendering, the download-then-install
 * flow, the screenshot viewer and the questionnaire. Each test opens the page through open(),
 * which keeps the controller in last so a later step can destroy it. Views are found by resource
 * name through view() and text(). Image loads, the APK download and uploads finish asynchronously,
 * so the tests wait for them with await. Where a posted step must run first, the main looper is
 * idled before asserting. The server is stopped after every test, so each test gets its own.
 */
package com.md.videokernal.view;

import static com.md.videokernal.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.md.videokernal.Consts;
import com.md.videokernal.TestSupport;
import com.md.videokernal.db.SharePreferenceHelper;
import com.md.videokernal.download.FileDownloadManager;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.utils.FileUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import stubs.AdServer;

/** The detail page, the download and install, the screenshot viewer and the questionnaire. */
@RunWith(RobolectricTestRunner.class)
public class ApkDetailActivityTest {

	/**
	 * The local server; the tests read lastUpload and pullCount to see what the SDK sent.
	 */
	private AdServer server;
	/**
	 * Its downloadAction and playFinish fields are read as counts the tests compare against.
	 */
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

	/**
	 * Controller of the most recently opened page; every open() replaces it, so only the latest
	 * page can be destroyed through it.
	 */
	private ActivityController<ApkDetailActivity> last;

	/**
	 * setup() runs create, start and resume, so the views are filled before the activity is
	 * returned; the task id travels as the "task_id" int extra.
	 */
	private ApkDetailActivity open(int taskId) {
		last = Robolectric.buildActivity(ApkDetailActivity.class,
				new Intent(app(), ApkDetailActivity.class).putExtra("task_id", taskId)).setup();
		return last.get();
	}

	/**
	 * Ids are resolved by name at runtime. The generic return lets a caller assign the result to
	 * any View type without a cast, and a wrong type fails with ClassCastException at that
	 * assignment.
	 */
	private static <T extends View> T view(Activity activity, String name) {
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	private static String text(Activity activity, String name) {
		return ((TextView) view(activity, name)).getText().toString();
	}

	/**
	 * The shadow records the resource id a drawable was built from, so the star images are
	 * compared by resource id, not by pixels.
	 */
	private static int drawableOf(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pageShowsTheAdvertisedApp() throws Exception {
		ApkDetailActivity page = open(101);

		assertEquals("星际冒险", text(page, "tvApkTitle"));
		assertEquals("星际冒险", text(page, "textViewTopApkTitle"));
		assertEquals("18.5M |", text(page, "textViewApkSize"));
		assertEquals("探索无尽星海", text(page, "textViewApkSlogan"));
		// The download count varies, so only its shape is checked: five digits between the fixed
		// prefix and suffix.
		assertTrue(text(page, "textViewApkDownLoadCount1").matches("\\| 下载 \\d{5} 次"));
		// The rating shows four full stars (11 to 14) and a half star in the fifth slot.
		int full = page.getResources().getIdentifier("star_full", "drawable", page.getPackageName());
		for (int i = 11; i <= 14; i++) {
			assertEquals(full, drawableOf(view(page, "imageViewStar" + i)));
		}
		assertEquals(page.getResources().getIdentifier("star_half", "drawable", page.getPackageName()),
				drawableOf(view(page, "imageViewStar15")));

		TextView more = view(page, "textViewMoreContent");
		assertEquals(View.VISIBLE, more.getVisibility());
		// Clicking "more" hides the link itself and lifts the description's line limit to 100.
		more.performClick();
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(100, ((TextView) view(page, "textViewDescriptionContent")).getMaxLines());

		// The screenshots sit in the first child of imanger_container; task 101 has three of them.
		ViewGroup shots = (ViewGroup) ((ViewGroup) view(page, "imanger_container")).getChildAt(0);
		assertEquals(3, shots.getChildCount());
		// Images load off the main thread, so the test waits until the last of the three has a
		// drawable.
		await("screenshots", () -> ((ImageView) shots.getChildAt(2)).getDrawable() != null);

		GridView grid = view(page, "gridViewMoreApk");
		assertTrue(grid.getAdapter().getCount() > 0);
		// Every recommended item must be task 102 or 104, so the page never lists its own task
		// 101.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			assertTrue(Arrays.asList(102, 104).contains(((TaskItemModel) grid.getAdapter()
					.getItem(i)).getVideo_task_id()));
		}
		ViewGroup comments = view(page, "pinglun_container");
		// Three to five comments are shown, each with a text taken from Consts.comments.
		assertTrue(comments.getChildCount() >= 3 && comments.getChildCount() <= 5);
		TextView comment = comments.getChildAt(0).findViewById(page.getResources().getIdentifier("item_text", "id",
				page.getPackageName()));
		assertTrue(Arrays.asList(Consts.comments).contains(comment.getText().toString()));

		// The top title bar is hidden at scroll 0, appears after scrolling to 5000 and hides again
		// back at 0.
		View title = view(page, "rlApkTitle");
		assertEquals(View.GONE, title.getVisibility());
		view(page, "ScrollViewContent").scrollTo(0, 5000);
		assertEquals(View.VISIBLE, title.getVisibility());
		view(page, "ScrollViewContent").scrollTo(0, 0);
		assertEquals(View.GONE, title.getVisibility());

		view(page, "tvApkDetailsBack").performClick();
		assertTrue(page.isFinishing());

		// six screenshots for the page's five views: the first five show
		String urls = value("select video_img_url from video_item where video_task_id=101");
		// Joining the three comma-separated URLs with a comma gives six; a fresh open(101) reads
		// the updated row.
		db().getWritableDatabase().execSQL("update video_item set video_img_url=? where video_task_id=101",
				new Object[] { urls + "," + urls });
		assertEquals(5, ((ViewGroup) ((ViewGroup) view(open(101), "imanger_container")).getChildAt(0)).getChildCount());
	}

	@Test
	public void installButtonDownloadsTheApkThenInstallsIt() throws Exception {
		ApkDetailActivity page = open(104);
		// Task 104 starts without a downloaded APK, so this click starts the download.
		view(page, "textViewApkInstall").performClick();

		// The click hides the button, shows the progress bar and sets the status text. It also
		// raises host.downloadAction to 1 and sets both the click count and the click tag of row
		// 104 to 1.
		assertEquals(View.GONE, view(page, "textViewApkInstall").getVisibility());
		assertEquals(View.VISIBLE, view(page, "proBarDownLoad").getVisibility());
		assertEquals("正在下载", text(page, "tvPercent3"));
		assertEquals(1, host.downloadAction);
		assertEquals("1", value("select apk_download_click_count from video_item where video_task_id=104"));
		assertEquals("1", value("select apk_click_tag from video_item where video_task_id=104"));
		// While downloading, the file is named "<task id>_<package>.apk": task 104 with
		// com.example.chess gives 104_com.example.chess.apk. That path is kept under lastApkTemp.
		File temp = FileUtil.getPlayDir("apk/104_com.example.chess.apk");
		assertEquals(temp.getAbsolutePath(), SharePreferenceHelper.getInstance(app()).getValueByStringName("lastApkTemp"));
		await("the APK", () -> FileDownloadManager.getInstance(app()).getDownloadProgress(104) == 100);
		// Idling the main looper for a second lets the posted progress update and the animation
		// run before they are asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(100, ((ProgressBar) view(page, "proBarDownLoad")).getProgress());
		assertNotNull(((View) view(page, "ScrollViewContent").getParent()).getAnimation());
		// Finishing the download leads to an upload to the server.
		await("the upload", () -> server.lastUpload() != null);

		// opened again: the whole APK is renamed, counted and offered for install
		page = open(104);
		File apk = FileUtil.getPlayDir("apk/com.example.chess.apk");
		assertTrue(apk.isFile() && !temp.exists());
		assertEquals("1", value("select apk_download_count from video_item where video_task_id=104"));
		assertEquals(apk.getAbsolutePath(), value("select apk_download_path from video_item where video_task_id=104"));
		assertEquals("立即安装 获得游戏奖励", text(page, "textViewApkInstall"));
		view(page, "textViewApkInstall").performClick();
		// getNextStartedActivity removes the intent from the queue, so the later check sees only
		// the intent the broadcast starts.
		Intent installer = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
		assertTrue(page.isFinishing());

		// the store views' broadcast installs too, and tells the host
		last.destroy();
		page = open(104);
		view(page, "store").performClick();
		// The broadcast is delivered on the main looper, so idling runs it before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());
		assertEquals(1, host.playFinish);
		assertTrue(page.isFinishing());
	}

	@Test
	public void tappingAScreenshotShowsThemAllUntilTapped() throws Exception {
		ApkDetailActivity page = open(102);
		ViewGroup shots = (ViewGroup) ((ViewGroup) view(page, "imanger_container")).getChildAt(0);
		// Tapping the first screenshot starts ShowImageActivity instead of enlarging it in place.
		shots.getChildAt(0).performClick();

		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), intent.getComponent().getClassName());
		// The viewer is built from the very intent the page started, so it gets whatever extras
		// the page put there.
		ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
		ViewGroup images = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup row = (ViewGroup) images.getChildAt(0);
		// Task 102 has two images, shown side by side in one row.
		assertEquals(2, row.getChildCount());
		await("full-size images", () -> ((ImageView) row.getChildAt(1)).getDrawable() != null);
		// Tapping any full-size image finishes the viewer.
		row.getChildAt(1).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void questionnaireFollowsType1AdsUntilAnsweredThreeTimes() throws Exception {
		ApkDetailActivity page = open(101);
		// Opening task 101 starts the questionnaire at once.
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(QuestionnaireActivity.class.getName(), intent.getComponent().getClassName());
		QuestionnaireActivity quest = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
		((RadioButton) view(quest, "quest_answer2")).setChecked(true);
		view(quest, "quest_submit").performClick();
		assertTrue(quest.isFinishing());
		assertEquals("一般", db().getSettingValue("quest_result"));
		assertEquals(1, SharePreferenceHelper.getInstance(app()).getValueByIntName("quest"));

		// Task 104 starts nothing on open.
		assertNull(shadowOf(open(104)).getNextStartedActivity());
		// With "quest" at 3, task 101 no longer starts the questionnaire either.
		SharePreferenceHelper.getInstance(app()).setVauleByInt("quest", 3);
		assertNull(shadowOf(open(101)).getNextStartedActivity());

		// The next upload, triggered by this broadcast, carries the stored answer as questdata.
		db().setCount("video_play_count", 101);
		app().sendBroadcast(new Intent("update_data_action"));
		await("the upload", () -> server.lastUpload() != null);
		assertEquals("一般", new JSONObject(server.lastUpload()).getString("questdata"));
	}
}
