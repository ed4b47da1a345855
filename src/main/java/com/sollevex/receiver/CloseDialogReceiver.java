/*
 * Forwards broadcasts whose action is exactly "EMAIL_VERIFICATION_RECEIVER" to the CloseDialog
 * passed in at construction by calling its refresh(), and ignores any other action.
 */
package com.sollevex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CloseDialogReceiver extends BroadcastReceiver {
	private CloseDialog mCloseDialog;
	public CloseDialogReceiver(CloseDialog closeDialog){
		mCloseDialog=closeDialog;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		if(action.equals("EMAIL_VERIFICATION_RECEIVER")){
			mCloseDialog.refresh();
		}
	}
	public static interface CloseDialog{
		void refresh();
	}

}
