/*
 * Leaves CallMsgActivity's batch-selection mode by resetting its mode flags, its count and both
 * selection collections, then asks the activity to redraw.
 */
package com.sollevex.activitys;

import android.view.View;

/**
 * 退出批量选择模式并清空已选
 */
class CancelClickListener implements View.OnClickListener {
	private CallMsgActivity activity;

	CancelClickListener(CallMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectionMode = false;
		activity.selectAll = false;
		activity.selectedCount = 0;
		activity.selectedRecords.clear();
		activity.selectedNumbers.clear();
		activity.refresh();
	}
}
