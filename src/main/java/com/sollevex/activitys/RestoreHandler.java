/*
 * Handler where the restore screen's updates land. Each message, whatever it holds, pulls fresh
 * state from the bound service when one is connected, then redraws.
 */
package com.sollevex.activitys;

import android.os.Handler;
import android.os.Message;

/**
 * 从绑定的RestoreFileService取进度并刷新界面
 */
public class RestoreHandler extends Handler {
	private RestoreFileActivity mActivity;

	public RestoreHandler(RestoreFileActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// restoreService is null before binding finishes and after disconnection; the screen
		// redraws in either case.
		if (mActivity.restoreService != null) {
			RestoreFileActivity.refreshFromService(mActivity);
		}
		mActivity.refresh();
	}
}
