package com.sollevex.upgrade;

import android.view.View;

/**
 * 更新按钮：安装已下载的新版本
 */
public class UpdateClickListener implements View.OnClickListener {
	private NewVersionDetailActivity mActivity;

	public UpdateClickListener(NewVersionDetailActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		mActivity.installApk();
	}
}
