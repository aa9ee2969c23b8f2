/*
 * Sends form-encoded POSTs, each on a new thread, to the server whose base URL comes from the
 * MD_SERVER meta-data. pullAdData stores the settings, tasks and play order from the answer, and
 * only then starts the video downloads, which read the stored tasks. uploadData sends the counters
 * and clears them only after the server answers with HTTP 200.
 */
package com.md.videokernal.http;

import android.content.Context;

import com.md.videokernal.db.DbHelper;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.download.FileDownloadManager;
import com.md.videokernal.model.PlayOrderModel;
import com.md.videokernal.model.SettingModel;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.utils.DroidUtils;
import com.md.videokernal.utils.ParaDataUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the ad server named by the manifest's MD_SERVER meta-data.
 */
public class HttpManager {

	private static HttpManager sInstance = null;

	private Context mContext;

	private HttpManager(Context context) {
		mContext = context;
	}

	public static synchronized HttpManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HttpManager(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Pulls the ad tasks, their play order and the settings into the database, then downloads
	 * the videos.
	 */
	public void pullAdData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String answer = post("pull", ParaDataUtils.getPullPataData(mContext));
				if (answer == null) {
					return;
				}
				try {
					JSONObject json = new JSONObject(answer);
					DbHelper dbHelper = DbManager.getInstance(mContext).getDbHelper();
					// getJSONArray throws when a key is missing, ending the pull there; rows
					// already written stay, and no video download starts.
					JSONArray settings = json.getJSONArray("settings");
					for (int i = 0; i < settings.length(); i++) {
						dbHelper.setOrUpdateSetting(new SettingModel(settings.getJSONObject(i)));
					}
					JSONArray tasks = json.getJSONArray("tasks");
					for (int i = 0; i < tasks.length(); i++) {
						dbHelper.insertOrUpdateTaskData(new TaskItemModel(tasks.getJSONObject(i)));
					}
					JSONArray orders = json.getJSONArray("orders");
					for (int i = 0; i < orders.length(); i++) {
						dbHelper.insertOrUpdatePlayOrder(new PlayOrderModel(orders.getJSONObject(i)));
					}
					// Written last, so it is present only once all three lists were stored.
					dbHelper.setOrUpdateSetting(new SettingModel("firstconnect", "1", 1));
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				FileDownloadManager.getInstance(mContext).startDownloadVideo();
			}
		}).start();
	}

	/**
	 * Sends the counters; once the server has them, they start again from 0.
	 */
	public void uploadData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A failed post keeps the counters, so they go out with the next upload broadcast.
				if (post("upload", ParaDataUtils.getUploadData(mContext)) != null) {
					DbManager.getInstance(mContext).getDbHelper().clearStatistData();
				}
			}
		}).start();
	}

	// POST a form body; the answer's text on HTTP 200, else null
	private String post(String path, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(DroidUtils.getMetaData(mContext, "MD_SERVER")
					+ path).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as failure, so the caller gets null and changes
			// nothing.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((count = in.read(buffer)) > 0) {
				answer.write(buffer, 0, count);
			}
			in.close();
			return answer.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
