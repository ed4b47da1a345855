/*
 * Confirms the time field editor. A valid range is handed back to the list page and the editor
 * closes; an invalid range shows an error toast and the editor stays open.
 */
package com.sollevex.callmessage;

import android.view.View;

import com.sollevex.common.util.LogManager;
import com.sollevex.main.R;

/**
 * 时间段编辑页的确定：结束时间晚于开始时间才把时间段交回列表页并关闭，否则提示时间段错误
 */
class ConfirmClickListener implements View.OnClickListener {
	private CallMsgSelectTimeActivity activity;

	ConfirmClickListener(CallMsgSelectTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.timeField.checkAvailable()) {
			// 一天都没选只是提醒，时间段照样返回
			if (!activity.timeField.isOpenOneDay()) {
				activity.toast.setText(R.string.time_field_warnning);
				activity.toast.show();
			}
			// The result must be set before finish(), or Android would not deliver it to the list
			// page.
			activity.setTimeFieldResult();
			activity.finish();
		} else {
			LogManager.e("CallMsgSelectTimeActivity", "Invaild Time Field!");
			activity.toast.setText(R.string.time_field_error);
			activity.toast.show();
		}
	}
}
