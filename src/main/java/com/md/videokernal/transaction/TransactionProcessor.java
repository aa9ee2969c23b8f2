/*
 * getInstance builds a new processor on every call and keeps no shared state. Each getJmediaRes
 * call builds a new JMediaResources on the same context.
 */
package com.md.videokernal.transaction;

import android.content.Context;

import com.md.videokernal.utils.JMediaResources;

/**
 * Hands the SDK's screens their resources, for the context that asks.
 */
public class TransactionProcessor {

	private Context mContext;

	private TransactionProcessor(Context context) {
		mContext = context;
	}

	public static TransactionProcessor getInstance(Context context) {
		return new TransactionProcessor(context);
	}

	public JMediaResources getJmediaRes() {
		return new JMediaResources(mContext);
	}
}
