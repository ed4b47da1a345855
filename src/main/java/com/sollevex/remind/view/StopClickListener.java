package com.sollevex.remind.view;

import android.view.View;

import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.domain.Reminder;
import com.sollevex.remind.control.ClockControl;

import java.util.List;

/**
 * 停止提醒: 取消闹钟, 提醒状态置为已停止, 然后关闭闹钟界面
 */
class StopClickListener implements View.OnClickListener {
	private AlarmStartActivity activity;

	StopClickListener(AlarmStartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		List<Reminder> remList = new RemindDao(activity).seleteByDateAndTime(activity.reminderTime);
		if (!remList.isEmpty()) {
			new ClockControl(activity).cancelClockAndUpdateDB(activity.reminderTime,
					Integer.toString(remList.get(0).getId()));
		}
		activity.finish();
	}
}
