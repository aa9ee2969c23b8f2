/*
 * Runs each download on a new thread, using one routine that streams a URL into a file. A finished
 * video download records its saved path on every task row that shares the URL. APK downloads
 * publish their progress in a map keyed by video_task_id, which callers poll through
 * isDownloadingApk and getDownloadProgress. A map value reaches 100 whenever a download ends,
 * whole or failed.
 */
package com.md.videokernal.download;

import android.content.Context;

import com.md.videokernal.db.DbHelper;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads the ad videos and the advertised APKs, with a percentage per task id.
 */
public class FileDownloadManager {

	private static FileDownloadManager sInstance = null;

	private Context mContext;
	/**
	 * Concurrent because download threads write to it while other threads read it; an id that was
	 * never started is absent and reads as 0 progress.
	 */
	private Map<Integer, Integer> mProgress = new ConcurrentHashMap<Integer, Integer>();

	private FileDownloadManager(Context context) {
		mContext = context;
	}

	public static synchronized FileDownloadManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FileDownloadManager(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Downloads the videos that the play order still waits for into ext/play/video, and marks
	 * every task sharing a video as downloaded.
	 */
	public void startDownloadVideo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				DbHelper dbHelper = DbManager.getInstance(mContext).getDbHelper();
				ArrayList<TaskItemModel> tasks = dbHelper.getNeedDownloadTask();
				if (tasks == null) {
					return;
				}
				for (TaskItemModel item : tasks) {
					String url = item.getVideo_download_url();
					File file = FileUtil.getPlayDir("video/" + url.substring(url.lastIndexOf('/') + 1));
					if (download(url, file, null)) {
						// The ids come as one comma-separated string. Empty pieces are skipped,
						// such as the single "" that split gives for an empty string.
						for (String id : dbHelper.getAllIdByDownloadUrl(url).split(",")) {
							if (!id.equals("")) {
								dbHelper.setDownloadVideoFinishById(Integer.parseInt(id), file.getAbsolutePath(), 1);
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Downloads the task's APK to ext/play/apk/<video_task_id>_<pkg>.apk, the name the detail
	 * page checks and renames once it is whole.
	 */
	public void startDownloadApk(final TaskItemModel item) {
		// Set before the thread starts, so isDownloadingApk reports true at once, even on a second
		// tap.
		mProgress.put(item.getVideo_task_id(), 0);
		new Thread(new Runnable() {

			@Override
			public void run() {
				File file = FileUtil.getPlayDir("apk/" + item.getVideo_task_id() + "_" + item.getApk_pkg_name() + ".apk");
				if (!download(item.getApk_download_url(), file, item.getVideo_task_id())) {
					// a failed download ends too: the page closes and offers it again next time
					file.delete();
					mProgress.put(item.getVideo_task_id(), 100);
				}
			}
		}).start();
	}

	public boolean isDownloadingApk(TaskItemModel item) {
		Integer progress = mProgress.get(item.getVideo_task_id());
		// True only between start and end; an absent value or 100 means nothing is downloading.
		return progress != null && progress < 100;
	}

	public int getDownloadProgress(int taskId) {
		Integer progress = mProgress.get(taskId);
		return progress == null ? 0 : progress;
	}

	/**
	 * Fetches url into file, tracking the percentage under taskId unless it is null; true when
	 * the file is whole.
	 */
	public boolean download(String url, File file, Integer taskId) {
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength is -1 when the server sends no length. Progress then stays at its
			// last value until the end sets 100.
			long length = connection.getContentLength();
			long done = 0;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
				done += count;
				if (taskId != null && length > 0) {
					// Held at 99 until the stream ends, so 100 always means ended; e.g. 5,000 of
					// 10,000 bytes gives 50. The product is computed in long, so large files
					// cannot overflow it.
					mProgress.put(taskId, (int) Math.min(99, done * 100 / length));
				}
			}
			out.close();
			in.close();
			if (taskId != null) {
				mProgress.put(taskId, 100);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
