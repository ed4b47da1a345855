package com.sollevex.upgrade;

import android.view.View;

/**
 * 取消按钮：关闭新版本说明界面
 */
public class CancelClickListener implements View.OnClickListener {
	private NewVersionDetailActivity mActivity;

	public CancelClickListener(NewVersionDetailActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		mActivity.finish();
	}
}
