/*
 * Fills the calendar base class with per-day reminder counts for a month and sends taps on the
 * calendar to the month or day list screens. setHash queries the month's reminders once and stores
 * a count for each day key in hash. displayByMonth and toDisplayByDay pass the chosen key as the
 * "yearAndMonth" or "exactDay" extra, which ReminderCalendarByMonth and ReminderCalendarByDay read
 * back under the same names.
 */
package com.sollevex.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.dao.interf.IRemindDao;
import com.sollevex.common.domain.Reminder;
import com.sollevex.view.calendar.CalendarActivity;

import java.util.Calendar;
import java.util.List;

/**
 * 此类用于显示日历
 */
public class RemindCalendarActivity extends CalendarActivity {
	private IRemindDao store;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		store = new RemindDao(this);
	}
	
	@Override
	protected final void initViews(){
	}

	@Override
	protected final void setHash(Calendar calendar) {
		RemindDao reminderDb = new RemindDao(context);
		String yearMonth = getMonth(calendar);
		List<Reminder> list = reminderDb.selectByMonth(yearMonth);
		// Keys run from yearMonth+"00" to yearMonth+"31", with values below 10 padded with a zero,
		// so every key is yearMonth plus two digits. A reminder counts toward a key when the first
		// eight characters of its remind time equal it. Every key gets an entry, including zero
		// counts.
		for (int i = 0; i <= 31; i++) {
			String day="";
			if(i<10){
				day=yearMonth+"0"+i;
			}else{
			     day=yearMonth+i;
			}
			int count=0;
			for(int k = 0; k < list.size();k++){
				if(day.equals(list.get(k).getRemindTime().substring(0, 8))){
					count++;
				}
			}
			hash.put(day, count);
		}
	}
	
	@Override
	protected final void displayByMonth(String yearMonth){
		Bundle bundle=new Bundle();
		bundle.putString("yearAndMonth", yearMonth);
		Intent intent=new Intent(context,ReminderCalendarByMonth.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	
	@Override
	protected final void toDisplayByDay(String exactDay){
		Bundle bundle=new Bundle();
		bundle.putString("exactDay", exactDay);
		Intent intent=new Intent(context,ReminderCalendarByDay.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
