/*
 * Switches CallMsgActivity between normal and batch-selection mode. In both directions it resets
 * select-all, the count and both selection collections, then has the activity redraw.
 */
package com.sollevex.activitys;

import android.view.View;

/**
 * 进入或退出批量选择模式，切换时清空已选
 */
class ModeToggleClickListener implements View.OnClickListener {
	private CallMsgActivity activity;

	ModeToggleClickListener(CallMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectionMode = !activity.selectionMode;
		activity.selectAll = false;
		activity.selectedCount = 0;
		activity.selectedRecords.clear();
		activity.selectedNumbers.clear();
		activity.refresh();
	}
}
