/*
 * Calendar screen for talk records: choosing a day or a month opens TalkRecordActivity with flag 2
 * or 3 and the key in param, and setHash fills hash with per-day record counts for the displayed
 * month.
 */
package com.sollevex.activitys;

import android.content.Intent;

import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.interf.IRecordDao;
import com.sollevex.common.domain.Record;
import com.sollevex.view.calendar.CalendarActivity;

import java.util.Calendar;
import java.util.List;

public class TalkRecordCalendarActivity extends CalendarActivity {

	@Override
	protected final void toDisplayByDay(String day) {
		Intent intent = new Intent(this, TalkRecordActivity.class);
		intent.putExtra("flag", 2);
		intent.putExtra("param", day);
		startActivity(intent);
	}
	

	@Override
	protected final void displayByMonth(String month) {
		Intent intent = new Intent(this, TalkRecordActivity.class);
		intent.putExtra("flag", 3);
		intent.putExtra("param", month);
		startActivity(intent);
	}

	@Override
	protected final void setHash(Calendar calendar) {
		IRecordDao dao = new RecordDao(context);
		String month = getMonth(calendar);
		List<Record> records = dao.selectTalkRecordByMonth(month);
		// i runs from 0 to 31 inclusive, so 32 keys are written, including day 00.
		for (int i = 0; i <= 31; i++) {
			String day;
			if (i < 10) {
				day = month + "0" + i;
			} else {
				day = month + "" + i;
			}
			int dayCount = 0;
			for (int j = 0; j < records.size(); j++) {
				// A record counts for a key when the first eight characters of its set time match;
				// for example, i = 5 gives the month followed by 05.
				if (day.equals(records.get(j).getSetTime()
						.substring(0, 8))) {
					dayCount++;
				}
			}
			hash.put(day, dayCount);
		}
	}

	

	@Override
	protected final void initViews() {
		
	}

	
}
