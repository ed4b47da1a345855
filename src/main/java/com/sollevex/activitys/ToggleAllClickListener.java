/*
 * Flips the record list between all selected and none selected. It rebuilds the activity's
 * selectedRecords and selectedNumbers maps, then redraws the list.
 */
package com.sollevex.activitys;

import android.view.View;

import com.sollevex.common.domain.Record;

/**
 * 全选/全不选：已选数不少于总数时全部取消，否则选中列表里的全部记录
 */
class ToggleAllClickListener implements View.OnClickListener {
	private CallMsgActivity activity;

	ToggleAllClickListener(CallMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Both maps are emptied on either path, so select-all always starts from nothing.
		activity.selectedRecords.clear();
		activity.selectedNumbers.clear();
		// Using >= also clears a count that went past the total. For example, 5 of 5 selected
		// clears everything, while 3 of 5 selects all.
		if (activity.selectedCount >= activity.totalCount) {
			activity.selectAll = false;
			activity.selectedCount = 0;
		} else {
			activity.selectAll = true;
			for (Record record : activity.listAdapter.getRecords()) {
				activity.selectedRecords.put(record.getId(), record);
				activity.selectedNumbers.put(record.getPhoneNumber(), true);
			}
			activity.selectedCount = activity.totalCount;
		}
		activity.refresh();
	}
}
