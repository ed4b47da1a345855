/*
 * Turns every progress callback from RestoreInitViewReceiver into an empty message on the
 * activity's handler, so the refresh runs in RestoreHandler on that handler's thread. The
 * callback's arguments are not used.
 */
package com.sollevex.activitys;

import com.sollevex.receiver.RestoreInitViewReceiver;

/**
 * RestoreFileService的进度广播：交给RestoreHandler刷新界面
 */
public class RestoreInitReceiver implements RestoreInitViewReceiver.RestoreView {
	private RestoreFileActivity mActivity;

	public RestoreInitReceiver(RestoreFileActivity activity) {
		mActivity = activity;
	}

	@Override
	public void refresh(String filePath, String fileName, String recordType, String isCompleteType) {
		mActivity.handler.sendEmptyMessage(0);
	}
}
