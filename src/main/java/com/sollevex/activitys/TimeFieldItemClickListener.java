/*
 * A tap flips the row's isOpen flag, clears every open flag through updateISOpen(0), saves the
 * row, and refreshes the list.
 */
package com.sollevex.activitys;

import android.view.View;
import android.widget.AdapterView;

import com.sollevex.common.domain.TimeFieldNote;

/**
 * 点一行切换该时间段的开关；同一时间只开一个时间段，先全部关闭再保存这一行
 */
class TimeFieldItemClickListener implements AdapterView.OnItemClickListener {
	private CallMsgTimeFieldListActivity activity;

	TimeFieldItemClickListener(CallMsgTimeFieldListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TimeFieldNote timeField = (TimeFieldNote) parent.getItemAtPosition(position);
		timeField.setIsOpen(timeField.getIsOpen() == 1 ? 0 : 1);
		// The clearing must come before update, or it would also close the row just saved. Turning
		// a row off leaves no time field open.
		activity.timeFieldRepository.updateISOpen(0);
		activity.timeFieldRepository.update(timeField);
		activity.refresh();
	}
}
