package com.sollevex.remind.view;

import android.view.View;

import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.domain.Reminder;
import com.sollevex.remind.control.ClockControl;

import java.util.List;

/**
 * 稍后提醒: 把响铃的提醒推迟5分钟再响, 然后关闭闹钟界面
 */
class SnoozeClickListener implements View.OnClickListener {
	private AlarmStartActivity activity;

	SnoozeClickListener(AlarmStartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		List<Reminder> remList = new RemindDao(activity).seleteByDateAndTime(activity.reminderTime);
		if (!remList.isEmpty()) {
			new ClockControl(activity).setContinueClockAndUpdateDB(activity.reminderTime,
					Integer.toString(remList.get(0).getId()));
		}
		activity.finish();
	}
}
