package com.sollevex.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.sollevex.data.db.dao.ReminderStore;
import com.sollevex.data.db.sqlite.ReminderDatabase;
import com.sollevex.data.model.Reminder;
import com.sollevex.view.calendar.CalendarActivity;

import java.util.Calendar;
import java.util.List;

/**
 * 此类用于显示日历
 */
public class RemindCalendarActivity extends CalendarActivity {
	private ReminderStore store;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		store = new ReminderDatabase(this);
	}
	
	@Override
	protected final void onCalendarReady(){
	}

	@Override
	protected final void countDayReminders(Calendar calendar) {
		ReminderDatabase reminderDb = new ReminderDatabase(context);
		String yearMonth = formatYearMonth(calendar);
		List<Reminder> list = reminderDb.getRemindersForMonth(yearMonth);
		for (int i = 0; i <= 31; i++) {
			String day="";
			if(i<10){
				day=yearMonth+"0"+i;
			}else{
			     day=yearMonth+i;
			}
			int count=0;
			for(int k = 0; k < list.size();k++){
				if(day.equals(list.get(k).getRemindDateTime().substring(0, 8))){
					count++;
				}
			}
			dayCounts.put(day, count);
		}
	}
	
	@Override
	protected final void openMonthView(String yearMonth){
		Bundle bundle=new Bundle();
		bundle.putString("yearAndMonth", yearMonth);
		Intent intent=new Intent(context,ReminderCalendarByMonth.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	
	@Override
	protected final void openDayView(String exactDay){
		Bundle bundle=new Bundle();
		bundle.putString("exactDay", exactDay);
		Intent intent=new Intent(context,ReminderCalendarByDay.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
