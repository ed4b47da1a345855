/*
 * The title-bar add button calls the same editor entry as the long-click edit path, but passes
 * null instead of an existing TimeFieldNote.
 */
package com.sollevex.activitys;

import android.view.View;

/**
 * 标题栏：新建一个时间段
 */
class TimeFieldAddClickListener implements View.OnClickListener {
	private CallMsgTimeFieldListActivity activity;

	TimeFieldAddClickListener(CallMsgTimeFieldListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		CallMsgTimeFieldListActivity.openTimeFieldEditor(activity, null);
	}
}
