/*
 * Only finishes RestoreFileActivity; nothing here touches the restore service.
 */
package com.sollevex.activitys;

import android.view.View;

/**
 * 取消按钮：关闭界面，恢复在后台继续(进度显示在通知栏)
 */
public class RestoreButtonListener implements View.OnClickListener {
	private RestoreFileActivity mActivity;

	public RestoreButtonListener(RestoreFileActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		mActivity.finish();
	}
}
