/*
 * Closes the editor without calling setResult, so a caller that started it for a result gets
 * RESULT_CANCELED by Android's default.
 */
package com.sollevex.callmessage;

import android.app.Activity;
import android.view.View;

/**
 * 取消：不返回时间段，直接关闭编辑页
 */
class CancelClickListener implements View.OnClickListener {
	private Activity activity;

	CancelClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
