/*
 * Backs InterstitialVideoActivity. onCreate picks the next task from the database and plays its
 * downloaded video in the layout's video_view. When the video ends, the controller records the
 * finish, tells the host, opens the detail page for the same task and closes the interstitial.
 * When no task is found the view stays null, so releaseMediaPlayer and onRestart do nothing and no
 * completion ever fires.
 */
package com.md.videokernal.controler;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.md.videokernal.Consts;
import com.md.videokernal.Entry;
import com.md.videokernal.db.DbHelper;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.db.SharePreferenceHelper;
import com.md.videokernal.interfaces.IInterstitialVideoControler;
import com.md.videokernal.interfaces.OnPlayListenner;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.transaction.TransactionProcessor;

/**
 * Plays the next ad in play order and, at its end, opens the advertised app's detail page.
 */
public class InterstitialVideoControler implements IInterstitialVideoControler, MediaPlayer.OnCompletionListener {

	private Activity mActivity;
	private DbHelper mDbHelper;
	private TaskItemModel mTaskItem = null;
	private VideoView mVideoView = null;

	public InterstitialVideoControler(Activity activity) {
		mActivity = activity;
		mDbHelper = DbManager.getInstance(activity).getDbHelper();
	}

	@Override
	public void setFullScreen() {
		// Window features must be requested before the activity sets its content, so this has to
		// run before setContentView.
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onCreate() {
		// The task_id extra is 0 when the intent carries none.
		mTaskItem = mDbHelper.getShowVideoTask(0, mActivity.getIntent().getIntExtra("task_id", 0));
		if (mTaskItem == null) {
			// 无广告可播
			SharePreferenceHelper preferences = SharePreferenceHelper.getInstance(mActivity);
			// Counts a failed show in preferences by adding one to the stored value, which is 0
			// when never set.
			preferences.setVauleByInt("no_adplay", preferences.getValueByIntName("no_adplay") + 1);
			return;
		}
		mVideoView = (VideoView) mActivity.findViewById(TransactionProcessor.getInstance(mActivity).getJmediaRes()
				.getResourceWraper().getId("video_view"));
		mVideoView.setOnCompletionListener(this);
		mVideoView.setVideoPath(mTaskItem.getVideo_download_path());
		mVideoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only reached after onCreate found a task, because the listener is set only then, so
		// mTaskItem is not null here.
		mDbHelper.setCount("video_play_finish", mTaskItem.getVideo_task_id());
		mDbHelper.setPlayStatus(mTaskItem.getId());
		OnPlayListenner listener = Entry.getmListener();
		if (listener != null) {
			listener.onPlayFinish();
		}
		try {
			// Index 2 of the split list is the detail page, because slot 1 is empty. The new page
			// gets video_task_id, not the row id, as its task_id.
			Intent intent = new Intent(mActivity, Class.forName(Consts.ACTIVITY_CLASS_NAME.split(";")[2]));
			intent.putExtra("task_id", mTaskItem.getVideo_task_id());
			mActivity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// The interstitial closes even when the class lookup fails.
		mActivity.finish();
	}

	@Override
	public TaskItemModel getTaskItem() {
		return mTaskItem;
	}

	@Override
	public void saveVideoShowCount() {
		if (mTaskItem != null) {
			mDbHelper.setCount("video_play_count", mTaskItem.getVideo_task_id());
		}
	}

	@Override
	public void releaseMediaPlayer() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
	}

	@Override
	public void onRestart() {
		if (mVideoView != null) {
			mVideoView.start();
		}
	}
}
