/*
 * Logs the action of each broadcast it receives under its tag. It changes no state and starts no
 * other work.
 */
package com.sollevex.move;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollevex.common.util.LogManager;

/**
 * use to receive package replaced, and log the action
 * 
 */
public class PackageReplacedReceiver extends BroadcastReceiver{
	
	private static final String TAG = "PackageReplacedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action is logged as the text "null" through string concatenation.
		String action = intent.getAction();
		LogManager.i(TAG,"Action is "+action);
	}
}
