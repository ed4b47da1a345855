package com.sollevex.activitys;

import android.content.Intent;

import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.interf.IRecordDao;
import com.sollevex.common.domain.Record;
import com.sollevex.view.calendar.CalendarActivity;

import java.util.Calendar;
import java.util.List;

public class CallMsgCalendarActivity extends CalendarActivity{

	@Override
	protected final void initViews() {
		;
	}

	@Override
	protected final void displayByMonth(String monthString) {
		Intent intent = new Intent(this, CallMsgActivity.class);
		intent.putExtra("param", monthString);
		// 3 opens CallMsgActivity in month mode and 2 in day mode; these values must match its
		// openMode checks.
		intent.putExtra("flag", 3);
		startActivity(intent);
	}

	/**
	 * Fills hash with record counts keyed by month string plus a two-digit day. Keys 00 to 31
	 * are written for every month whatever its length. Each record's getSetTime needs at least
	 * 8 chars, and the list is scanned once per day.
	 */
	@Override
	protected final void setHash(Calendar calendar) {
		//获取这个月的记录
		IRecordDao callRecordRepository = new RecordDao(context);
		String mStr = getMonth(calendar);
		List<Record> list = callRecordRepository.selectCallMsgByMonth(mStr);
		for (int i = 0; i <= 31; i++) {
			String dStr = mStr;
			if (i < 10) {
				dStr += "0" + i;
			}else{
				dStr += i;
			}
			int counter = 0;
			for (int j = 0; j < list.size(); j++) {
				Record callRecord = list.get(j);
				if (dStr.equals(callRecord.getSetTime().substring(0, 8))) {
					counter ++;
				}
			}
			hash.put(dStr, counter);
		}
	}
	
	@Override
	protected final void toDisplayByDay(String day) {
		Intent intent = new Intent(this, CallMsgActivity.class);
		intent.putExtra("param", day);
		intent.putExtra("flag", 2);
		startActivity(intent);
	}
}
