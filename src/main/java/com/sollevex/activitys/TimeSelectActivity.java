/*
 * Lets the user pick a date and then a time for the Reminder passed in the "reminder" extra. On
 * confirm it schedules the reminder through SetRemindAlarm and broadcasts the "REMIND_RECEIVER"
 * action. Date and time come from managed picker dialogs built in onCreateDialog and are kept as
 * strings in reminderDay and reminderTime, where an empty string means not chosen yet. The time
 * button and confirm both refuse to go on without a day, and confirm also needs a time. A choice
 * is checked by joining day and time into one string, parsing it as a long and comparing it with
 * the current moment, which TimeUtil builds the same way.
 */
package com.sollevex.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.domain.Reminder;
import com.sollevex.main.R;
import com.sollevex.remind.control.SetRemindAlarm;
import com.sollevex.view.calendar.TimeUtil;

import java.util.Calendar;

public class TimeSelectActivity extends Activity {

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int date_dialog = 0;
	private static final int time_dialog = 1;
	
	private ImageButton mBtnBack;

	private Button datebtn, timebtn; // 日期确定钮，时间确定钮
	private RadioButton close, open; // 开启状态
	private RadioGroup state;// 单选组
	private ImageButton confirm; // 确定修改钮

	private Calendar c = null; // 日历
	private Reminder mReminder;
	/**
	 * Empty until a date is set in the picker; the time and confirm handlers test for this.
	 */
	private String reminderDay = "";
	/**
	 * Cleared back to empty whenever a picked time is rejected, so confirm asks for a time again.
	 */
	private String reminderTime = "";
	
	
	protected void onCreate(Bundle savedInstanceState) {
		// The reminder is read from the intent first; it is the object that confirm fills in and
		// schedules.
		this.mReminder = (Reminder)(this.getIntent().getExtras().getSerializable("reminder"));
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timeselectnostate);
		datebtn = (Button) findViewById(R.id.datebtn_selectnostate);
		timebtn = (Button) findViewById(R.id.timebtn_selectnostate);
		confirm = (ImageButton) findViewById(R.id.confrimbtn_selectnostate);
		mBtnBack = (ImageButton)findViewById(R.id.btnBack);

			datebtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(date_dialog);
				}
			});

			timebtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A time is only checked together with a day, so the time picker is not opened
					// until a day is chosen.
					if ("".equals(reminderDay)) {
						Toast toast = Toast.makeText(getApplicationContext(),
								getString(R.string.pleaseDay_TimeSelect), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						showDialog(time_dialog);
					}
				}
			});

			confirm.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// 获得时间和日期并设置闹钟
					if ("".equals(reminderDay)) {
						Toast toast = Toast.makeText(getApplicationContext(),
								getString(R.string.pleaseDay_TimeSelect), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if ("".equals(reminderTime)) {
						Toast toast = Toast.makeText(getApplicationContext(),
								getString(R.string.pleaseTime_TimeSelect), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// The set time is the day string followed by the time string, the same
						// joined form used for the past-time check.
						mReminder.setSetTime(reminderDay + reminderTime);
						mReminder.setState("0");
						// The state is set to "0" just above, so this check runs on every confirm:
						// a time not later than now is refused, equal included.
						if (mReminder.getState().equals("0")) {
							String nowTime = TimeUtil.createNowDay() + TimeUtil.createNowTime();
							if (Long.parseLong(nowTime) >= Long.parseLong(mReminder.getSetTime())) {
								Toast.makeText(TimeSelectActivity.this.getApplicationContext(), getString(R.string.cannontSelect_TimeSelect),
									Toast.LENGTH_LONG).show();
								return;
							}
						}
						RemindDao remindDao = new RemindDao(TimeSelectActivity.this);
						// A reminder already stored for exactly the same set time blocks this one.
						if (remindDao.seleteByDateAndTime(mReminder.getSetTime()).size() > 0) {
							Toast.makeText(TimeSelectActivity.this, getString(R.string.yourSelectNot_TimeSelect),
									Toast.LENGTH_LONG).show();
							return;
						}
						// 为其添加闹钟
						SetRemindAlarm setRemindAlarm = new SetRemindAlarm(TimeSelectActivity.this);
						setRemindAlarm.setReminAlarm(mReminder);
						Intent intent = new Intent();
						intent.setAction("REMIND_RECEIVER");
						TimeSelectActivity.this.sendBroadcast(intent);
						finish();
					}

				}
			});
			mBtnBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}

	@Override
	protected Dialog onCreateDialog(int id) {  
		AlertDialog dialog = null;
		switch (id) {
		case date_dialog:
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// DatePicker months start at 0, so 1 is added for display; for
							// example, March arrives as 2 and shows as 03, while reminderDay below
							// gets the month unadjusted.
							datebtn.setText(year + "." + formatDateTime(monthOfYear + 1) 
									+ "." + formatDateTime(dayOfMonth));
							reminderDay = TimeUtil.createReminderDay(year, monthOfYear, dayOfMonth);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
							.get(Calendar.DAY_OF_MONTH));
			break;
		case time_dialog:
			c = Calendar.getInstance();
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {

						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							reminderTime = TimeUtil.createReminderTime(hourOfDay, minute);

							if ("".equals(reminderDay)) {
								reminderTime = "";
								Toast toast = Toast.makeText(getApplicationContext(),
										getString(R.string.pleaseDay_TimeSelect), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								String nowTime = TimeUtil.createNowDay() + TimeUtil.createNowTime();
								// A time on the chosen day that is not after now is rejected and
								// reminderTime cleared, leaving the button text as it was.
								if (Long.parseLong(nowTime) >= Long.parseLong(reminderDay + reminderTime)) {
									reminderTime = "";
									Toast.makeText(TimeSelectActivity.this,
											getString(R.string.cannontSelect_TimeSelect),
											Toast.LENGTH_LONG).show();
								} else {
									timebtn.setText(formatDateTime(hourOfDay) + ":" +
											formatDateTime(minute));
								}
							}
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					true);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// The back key sets result code 1 before closing and is consumed; every other key
			// returns false without calling the superclass.
			setResult(1, new Intent());
			finish();
			return true;
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * 格式化日期和时间
	 */
	private String formatDateTime(int value) {
		// Pads to two digits; for example, 7 gives "07" and 12 gives "12".
		if (value < 10) {
			return "0" + value;
		} else {
			return value + "";
		}
	}
	
	public void onResume() {
		super.onResume();
	}
	
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
