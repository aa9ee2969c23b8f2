/*
 * Keeps one DbHelper for the whole process, built on the application context, with its tables
 * created once. The other methods are shortcuts that forward to it, mostly for counters and the
 * detail page's lookups.
 */
package com.md.videokernal.db;

import android.content.Context;

import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.model.UploadDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The process's one DbHelper, with its tables made.
 */
public class DbManager {

	private static DbManager sInstance = null;

	private DbHelper mDbHelper;

	private DbManager(Context context) {
		mDbHelper = new DbHelper(context);
		mDbHelper.createTable();
	}

	/**
	 * Synchronized so that two threads asking first cannot build two helpers; any context passed
	 * after the first is ignored.
	 */
	public static synchronized DbManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DbManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public DbHelper getDbHelper() {
		return mDbHelper;
	}

	public String getSettingValue(String keyName) {
		return mDbHelper.getSettingValue(keyName);
	}

	public ArrayList<UploadDataModel> getUplaodData() {
		return mDbHelper.getUploadData();
	}

	public TaskItemModel getShowVideoTaskById(int id) {
		return mDbHelper.getShowVideoTaskById(id);
	}

	public List<TaskItemModel> getMoreApkList(String pkgName) {
		return mDbHelper.getRecommendTask(pkgName);
	}

	public void setClickTag(int video_task_id) {
		mDbHelper.setClickTag(video_task_id);
	}

	/**
	 * Both counters go through setCount keyed by video_task_id; these are the same counters the
	 * upload later reports.
	 */
	public void AddDownloadClickCount(int video_task_id) {
		mDbHelper.setCount("apk_download_click_count", video_task_id);
	}

	public void AddDownloadFinishCount(int video_task_id) {
		mDbHelper.setCount("apk_download_count", video_task_id);
	}

	// 记录APK的下载路径
	public void setDownloadFinish(int video_task_id, String path) {
		try {
			// Changes every video_item row with this video_task_id; a failure is printed and
			// dropped, and the path stays unset.
			mDbHelper.getWritableDatabase().execSQL(
					"update video_item set apk_download_path=? where video_task_id=?",
					new Object[] { path, video_task_id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
