/*
 * Builds the detail page from the layout "activity_apk_detail" and hands its views to
 * ViewInstanceManager. One ApkContentTextManager then handles the page: clicks, scrolling and the
 * "show_install_action" broadcast all call into it. The receiver is registered in onCreate and
 * unregistered in onDestroy, where the manager's download progress is also stopped.
 */
package com.md.videokernal.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.md.videokernal.model.ApkContentTextManager;
import com.md.videokernal.model.ViewInstanceManager;
import com.md.videokernal.transaction.TransactionProcessor;

/**
 * The advertised app's detail page, opened after its ad with the extra "task_id".
 */
public class ApkDetailActivity extends Activity {

	private ApkContentTextManager mApkContentTextManager = null;

	// 商店按钮发出的安装广播
	private BroadcastReceiver mInstallReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast passes true and the install button passes false. The receiver is
			// registered only after mApkContentTextManager is assigned, so it is never null here.
			mApkContentTextManager.downLoadApkToInstall(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TransactionProcessor.getInstance(this).getJmediaRes().inflate("activity_apk_detail"));

		ViewInstanceManager viewInstanceManager = new ViewInstanceManager(this);
		viewInstanceManager.initView();
		mApkContentTextManager = new ApkContentTextManager(viewInstanceManager);
		mApkContentTextManager.bindData();

		viewInstanceManager.getTextViewMoreContent().setOnClickListener(mApkContentTextManager);
		viewInstanceManager.getTvApkDetailsClose().setOnClickListener(mApkContentTextManager);
		viewInstanceManager.getTextViewApkInstall().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mApkContentTextManager.downLoadApkToInstall(false);
			}
		});
		// View.OnScrollChangeListener exists from API level 23 on.
		viewInstanceManager.getScrollview().setOnScrollChangeListener(new View.OnScrollChangeListener() {

			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				mApkContentTextManager.showApkTitleByScroll();
			}
		});
		registerReceiver(mInstallReceiver, new IntentFilter("show_install_action"));

		// Runs last, after every listener and the receiver are in place.
		mApkContentTextManager.openQuestionnaire();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mInstallReceiver);
		mApkContentTextManager.stopDownLoadProgress();
	}
}
