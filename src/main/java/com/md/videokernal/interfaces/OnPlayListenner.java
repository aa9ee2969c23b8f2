package com.md.videokernal.interfaces;

/**
 * The host app's callbacks.
 */
public interface OnPlayListenner {

	// 视频播放完成
	void onPlayFinish();

	// 用户点击下载推荐的APP
	void onDownloadAction();
}
