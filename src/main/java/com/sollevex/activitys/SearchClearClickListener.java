/*
 * Empties CallMsgActivity's search box; any text listener on that box reacts to the change.
 */
package com.sollevex.activitys;

import android.view.View;

/**
 * 清空搜索框，列表随之回到全部记录
 */
class SearchClearClickListener implements View.OnClickListener {
	private CallMsgActivity activity;

	SearchClearClickListener(CallMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.searchEdit.setText("");
	}
}
