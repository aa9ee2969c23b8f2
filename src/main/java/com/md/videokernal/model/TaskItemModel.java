/*
 * Holds every video_item column of one ad task. Both constructors pass read a ValueReader over
 * their source, so the column list is kept in one place. Each field is read as text, and toInt
 * converts it where the field is numeric. Absent or null values end up as "" or 0, so the string
 * fields are never null and a partial row still builds.
 */
package com.md.videokernal.model;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * One row of video_item. Built from a cursor or from a task of the pull response; both name
 * their fields by the video_item column names.
 */
public class TaskItemModel {

	/** Reads one named value as text, "" when absent. */
	private interface ValueReader {
		/**
		 * Must not return null, because read stores the text as is in the string fields.
		 */
		String read(String name);
	}

	/**
	 * The row's own key, which setPlayStatus and setDownloadVideoFinishById use and setId can
	 * change.
	 */
	private int id;
	/**
	 * The task key used by the counters, the upload and the detail page's task_id extra.
	 */
	private int video_task_id;
	private int video_cp_id;
	private int video_type;
	private int video_show_pos;
	private int video_action;
	private String video_download_url = "";
	private String video_img_url = "";
	/**
	 * The local file path, filled once startDownloadVideo has fetched the video; the interstitial
	 * plays from it.
	 */
	private String video_download_path = "";
	/**
	 * These counter fields and the apk counters below hold the database's counts, which
	 * UploadDataModel reports.
	 */
	private int video_play_count;
	private int video_play_finish;
	private int video_close_count;
	private String video_preview_img = "";
	private String video_voiceurl = "";
	private int apk_download_click_count;
	private String apk_pkg_name = "";
	private String apk_name = "";
	private String apk_topimg = "";
	private String apk_bgcolor = "";
	private String apk_color = "";
	private String apk_download_url = "";
	private String apk_ico_url = "";
	private String apk_notification_url = "";
	private String apk_desc = "";
	private String apk_size = "";
	private String apk_slogan = "";
	private int apk_down_auto;
	private int apk_download_count;
	private int apk_install;
	private int apk_type;
	private int apk_is_install;
	private int apk_is_open;
	private int task_max_show_count;
	private int task_level;
	private int task_enable;

	public TaskItemModel(final Cursor cursor) {
		read(new ValueReader() {
			@Override
			public String read(String name) {
				int index = cursor.getColumnIndex(name);
				// A column the cursor lacks has index -1, and getString gives null for a SQL NULL.
				// Both read as "", so a query need not select every column.
				return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
			}
		});
	}

	public TaskItemModel(final JSONObject json) {
		read(new ValueReader() {
			@Override
			public String read(String name) {
				// The fallback "" covers keys the task object lacks; a number in the JSON comes
				// back as its text, which toInt parses again.
				return json.optString(name, "");
			}
		});
	}

	/**
	 * Each field reads the value with its video_item name, so adding a column means adding one
	 * line here and a getter below.
	 */
	private void read(ValueReader r) {
		id = toInt(r.read("id"));
		video_task_id = toInt(r.read("video_task_id"));
		video_cp_id = toInt(r.read("video_cp_id"));
		video_type = toInt(r.read("video_type"));
		video_show_pos = toInt(r.read("video_show_pos"));
		video_action = toInt(r.read("video_action"));
		video_download_url = r.read("video_download_url");
		video_img_url = r.read("video_img_url");
		video_download_path = r.read("video_download_path");
		video_play_count = toInt(r.read("video_play_count"));
		video_play_finish = toInt(r.read("video_play_finish"));
		video_close_count = toInt(r.read("video_close_count"));
		video_preview_img = r.read("video_preview_img");
		video_voiceurl = r.read("video_voiceurl");
		apk_download_click_count = toInt(r.read("apk_download_click_count"));
		apk_pkg_name = r.read("apk_pkg_name");
		apk_name = r.read("apk_name");
		apk_topimg = r.read("apk_topimg");
		apk_bgcolor = r.read("apk_bgcolor");
		apk_color = r.read("apk_color");
		apk_download_url = r.read("apk_download_url");
		apk_ico_url = r.read("apk_ico_url");
		apk_notification_url = r.read("apk_notification_url");
		apk_desc = r.read("apk_desc");
		apk_size = r.read("apk_size");
		apk_slogan = r.read("apk_slogan");
		apk_down_auto = toInt(r.read("apk_down_auto"));
		apk_download_count = toInt(r.read("apk_download_count"));
		apk_install = toInt(r.read("apk_install"));
		apk_type = toInt(r.read("apk_type"));
		apk_is_install = toInt(r.read("apk_is_install"));
		apk_is_open = toInt(r.read("apk_is_open"));
		task_max_show_count = toInt(r.read("task_max_show_count"));
		task_level = toInt(r.read("task_level"));
		task_enable = toInt(r.read("task_enable"));
	}

	private static int toInt(String value) {
		try {
			// Trims before parsing, so " 12 " gives 12. "", "abc", "3.5" or a value beyond the int
			// range give 0 instead of throwing.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getId() {
		return id;
	}

	/**
	 * The only setter; every other field is fixed once read runs.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getVideo_task_id() {
		return video_task_id;
	}

	public int getVideo_cp_id() {
		return video_cp_id;
	}

	public int getVideo_type() {
		return video_type;
	}

	public int getVideo_show_pos() {
		return video_show_pos;
	}

	public int getVideo_action() {
		return video_action;
	}

	public String getVideo_download_url() {
		return video_download_url;
	}

	public String getVideo_img_url() {
		return video_img_url;
	}

	public String getVideo_download_path() {
		return video_download_path;
	}

	public int getVideo_play_count() {
		return video_play_count;
	}

	public int getVideo_play_finish() {
		return video_play_finish;
	}

	public int getVideo_close_count() {
		return video_close_count;
	}

	public String getVideo_preview_img() {
		return video_preview_img;
	}

	public String getVideo_voiceurl() {
		return video_voiceurl;
	}

	public int getApk_download_click_count() {
		return apk_download_click_count;
	}

	public String getApk_pkg_name() {
		return apk_pkg_name;
	}

	public String getApk_name() {
		return apk_name;
	}

	public String getApk_topimg() {
		return apk_topimg;
	}

	public String getApk_bgcolor() {
		return apk_bgcolor;
	}

	public String getApk_color() {
		return apk_color;
	}

	public String getApk_download_url() {
		return apk_download_url;
	}

	public String getApk_ico_url() {
		return apk_ico_url;
	}

	public String getApk_notification_url() {
		return apk_notification_url;
	}

	public String getApk_desc() {
		return apk_desc;
	}

	public String getApk_size() {
		return apk_size;
	}

	public String getApk_slogan() {
		return apk_slogan;
	}

	public int getApk_down_auto() {
		return apk_down_auto;
	}

	public int getApk_download_count() {
		return apk_download_count;
	}

	public int getApk_install() {
		return apk_install;
	}

	public int getApk_type() {
		return apk_type;
	}

	public int getApk_is_install() {
		return apk_is_install;
	}

	public int getApk_is_open() {
		return apk_is_open;
	}

	public int getTask_max_show_count() {
		return task_max_show_count;
	}

	public int getTask_level() {
		return task_level;
	}

	public int getTask_enable() {
		return task_enable;
	}
}
