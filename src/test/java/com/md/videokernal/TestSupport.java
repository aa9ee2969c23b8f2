/*
 * Helpers shared by the Robolectric tests. They clear the SDK's singletons, start AdServer, poll
 * with the main looper drained, run raw queries on the SDK's database, decode request bodies, and
 * seed tasks, play orders and installed packages. An instance also serves as the OnPlayListenner
 * passed to Entry.init and counts its callbacks.
 */
package com.md.videokernal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;

import com.md.videokernal.db.DbHelper;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.db.SharePreferenceHelper;
import com.md.videokernal.download.FileDownloadManager;
import com.md.videokernal.http.HttpManager;
import com.md.videokernal.interfaces.OnPlayListenner;
import com.md.videokernal.model.PlayOrderModel;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.utils.ImageHelper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.concurrent.Callable;

import stubs.AdServer;

/** Shared steps: a fresh SDK per test, the stand-in server on MD_SERVER's port, waiting. */
public class TestSupport implements OnPlayListenner {

	public int playFinish, downloadAction;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Drops the singletons a previous test left, since Robolectric keeps statics. */
	public static void resetSdk() throws Exception {
		for (Class<?> c : new Class<?>[] { DbManager.class, SharePreferenceHelper.class, HttpManager.class,
				FileDownloadManager.class, ImageHelper.class }) {
			// Each listed class must declare a static field named sInstance, or getDeclaredField
			// throws NoSuchFieldException. Setting it to null lets the next getInstance create a
			// new instance, as ImageHelper's does.
			Field f = c.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	public static AdServer startServer() throws Exception {
		return AdServer.start(18321, "stubs");
	}

	public static DbHelper db() {
		return DbManager.getInstance(app()).getDbHelper();
	}

	public static void await(String what, Callable<Boolean> condition) throws Exception {
		// Runs up to 200 rounds 50 ms apart, about ten seconds. Each round first runs the main
		// looper's queued work, since Robolectric's paused main looper does not run Handler posts
		// from background threads by itself.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		// Checks once more after the loop; a failure message names what was awaited.
		assertTrue("timed out waiting for " + what, condition.call());
	}

	/** Entry.init against the running stand-in, back once all four videos are on disk. */
	public TestSupport initAndPull() throws Exception {
		Entry.init(app(), "key-entry", "channel-entry", this);
		// Waits until four rows are marked downloaded, so callers start from a fully pulled state.
		await("videos", () -> count("select * from video_item where video_download_finish=1") == 4);
		return this;
	}

	public static int count(String sql, String... args) {
		// Values in args bind to the '?' placeholders in order.
		Cursor c = db().getReadableDatabase().rawQuery(sql, args);
		int n = c.getCount();
		c.close();
		return n;
	}

	public static String value(String sql, String... args) {
		Cursor c = db().getReadableDatabase().rawQuery(sql, args);
		// Gives null when no row matches; an SQL NULL also gives null from getString.
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	/** The JSON text of a "param=" body. */
	public static String decodeBody(String body) throws Exception {
		// substring(6) drops "param="; the rest is URL-decoded, Base64-decoded and read as UTF-8.
		return new String(Base64.getDecoder().decode(URLDecoder.decode(body.substring(6), "UTF-8")), "UTF-8");
	}

	public static void addTask(int id, int type, String pkg, String videoUrl) throws Exception {
		db().insertOrUpdateTaskData(new TaskItemModel(new JSONObject().put("video_task_id", id)
				.put("video_cp_id", id + 10).put("video_type", type).put("apk_pkg_name", pkg)
				.put("video_download_url", videoUrl).put("video_preview_img", "http://h/p" + id + ".png")
				.put("task_level", id)));
	}

	public static void addOrder(int id, int playId, int taskId) throws Exception {
		db().insertOrUpdatePlayOrder(new PlayOrderModel(new JSONObject().put("id", id).put("play_id", playId)
				.put("task_id", taskId)));
	}

	public static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// Registers the package with Robolectric's PackageManager so installed-package checks find
		// it.
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	@Override
	public void onPlayFinish() {
		playFinish++;
	}

	@Override
	public void onDownloadAction() {
		downloadAction++;
	}
}
