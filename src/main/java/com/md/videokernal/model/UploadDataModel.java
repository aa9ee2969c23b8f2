/*
 * Presents a task's counters under the names the upload uses, reading them from the held
 * TaskItemModel on each call.
 */
package com.md.videokernal.model;

/**
 * The counters of one task that the upload reports.
 */
public class UploadDataModel {

	private TaskItemModel item;

	public UploadDataModel(TaskItemModel item) {
		this.item = item;
	}

	public int getVideo_task_id() {
		return item.getVideo_task_id();
	}

	public int getVideo_cp_id() {
		return item.getVideo_cp_id();
	}

	/**
	 * The show count is the video_play_count column, which saveVideoShowCount raises.
	 */
	public int getVideo_show_count() {
		return item.getVideo_play_count();
	}

	public int getVideo_play_finish_count() {
		return item.getVideo_play_finish();
	}

	public int getApk_download_click_count() {
		return item.getApk_download_click_count();
	}

	public int getApk_download_count() {
		return item.getApk_download_count();
	}

	/**
	 * Reads the apk_install column as the install count.
	 */
	public int getApk_install_count() {
		return item.getApk_install();
	}

	public int getVideo_close_count() {
		return item.getVideo_close_count();
	}
}
