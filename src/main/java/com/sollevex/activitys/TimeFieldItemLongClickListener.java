/*
 * A long press on a time field row opens a two-item menu from item_select_action. One item reopens
 * the editor with that row; the other deletes the row by id and refreshes the list.
 */
package com.sollevex.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.sollevex.common.domain.TimeFieldNote;
import com.sollevex.main.R;

/**
 * 长按一行弹出菜单：0 编辑该时间段，1 删除
 */
class TimeFieldItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private CallMsgTimeFieldListActivity activity;

	TimeFieldItemLongClickListener(CallMsgTimeFieldListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// This is final so the anonymous dialog listener can read it after onItemLongClick
		// returns.
		final TimeFieldNote timeField = (TimeFieldNote) parent.getItemAtPosition(position);
		new AlertDialog.Builder(activity).setItems(R.array.item_select_action,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice is the item index in R.array.item_select_action; any index
						// other than 0 or 1 only dismisses the dialog.
						if (which == 0) {
							CallMsgTimeFieldListActivity.openTimeFieldEditor(activity, timeField);
						} else if (which == 1) {
							activity.timeFieldRepository.delete(timeField.getId());
							activity.refresh();
						}
						dialog.dismiss();
					}
				}).create().show();
		// Returning true consumes the long press, so the item click toggle does not also run for
		// the same touch.
		return true;
	}
}
