/*
 * Lets the interstitial activity hand its window setup, playback, show counting and release to a
 * controller.
 */
package com.md.videokernal.interfaces;

import com.md.videokernal.model.TaskItemModel;

/**
 * What InterstitialVideoActivity asks of its controller.
 */
public interface IInterstitialVideoControler {

	void setFullScreen();

	void onCreate();

	TaskItemModel getTaskItem();

	void saveVideoShowCount();

	void releaseMediaPlayer();

	void onRestart();
}
