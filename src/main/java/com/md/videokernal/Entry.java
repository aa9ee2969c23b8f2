/*
 * Starts the SDK for a host app. init stores the developer key, channel and listener, creates the
 * database tables, ties counter uploads to a broadcast and begins the ad pull on a background
 * thread. The getters hand the stored values to the rest of the SDK.
 */
package com.md.videokernal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.md.videokernal.db.DbManager;
import com.md.videokernal.db.SharePreferenceHelper;
import com.md.videokernal.http.HttpManager;
import com.md.videokernal.interfaces.OnPlayListenner;

/**
 * The host app's start for the SDK.
 */
public class Entry {

	private static String mDevelopKey = "";
	private static String mChannelId = "";
	/**
	 * Null until init runs, so callers check it before use.
	 */
	private static OnPlayListenner mListener = null;

	/**
	 * Keeps the developer's key, channel and listener, opens the database, listens for
	 * "update_data_action" to upload the counters, and pulls the ads.
	 */
	public static void init(Context context, String developKey, String channelId, OnPlayListenner listener) {
		final Context appContext = context.getApplicationContext();
		mDevelopKey = developKey;
		mChannelId = channelId;
		mListener = listener;

		// The key and channel also go to preferences, which outlive the process, whereas these
		// static fields start empty again.
		SharePreferenceHelper preferences = SharePreferenceHelper.getInstance(appContext);
		preferences.setVauleByString("developkey", developKey);
		preferences.setVauleByString("developchannel", channelId);

		// Creates the tables now, before the pull thread writes rows.
		DbManager.getInstance(appContext);

		// Each init call registers one more receiver, and each registered receiver starts its own
		// upload per broadcast.
		appContext.registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				HttpManager.getInstance(appContext).uploadData();
			}
		}, new IntentFilter("update_data_action"));

		HttpManager.getInstance(appContext).pullAdData();
	}

	public static String getDevelopKey() {
		return mDevelopKey;
	}

	public static String getChannelId() {
		return mChannelId;
	}

	public static OnPlayListenner getmListener() {
		return mListener;
	}
}
