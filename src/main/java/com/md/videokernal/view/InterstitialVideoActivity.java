/*
 * Shows a full-screen interstitial video by handing all work to an InterstitialVideoControler
 * created in onCreate. setFullScreen runs before the activity_interstitial_video layout is
 * inflated from TransactionProcessor resources, and the controller's onCreate runs only after the
 * views exist. The activity closes itself when no task item was loaded. The remaining lifecycle
 * callbacks forward to the controller: resume records a show, and destroy releases the media
 * player.
 */
package com.md.videokernal.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.md.videokernal.controler.InterstitialVideoControler;
import com.md.videokernal.interfaces.IInterstitialVideoControler;
import com.md.videokernal.transaction.TransactionProcessor;

/**
 * 普通插屏播放控制类
 */
public class InterstitialVideoActivity extends Activity  {
	
	private IInterstitialVideoControler iInterstitialVideoControler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iInterstitialVideoControler = new InterstitialVideoControler(this);
		iInterstitialVideoControler.setFullScreen();
		setContentView(TransactionProcessor.getInstance(this).getJmediaRes().inflate("activity_interstitial_video"));
		iInterstitialVideoControler.onCreate();
		if (iInterstitialVideoControler.getTaskItem() == null) {
			// Calling finish inside onCreate skips onResume and goes on to onDestroy, so no show
			// is counted, but releaseMediaPlayer still runs.
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including a return from the background, so one instance can
		// count several shows.
		iInterstitialVideoControler.saveVideoShowCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		iInterstitialVideoControler.releaseMediaPlayer();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		iInterstitialVideoControler.onRestart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so pressing back does not close this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
