/*
 * Edits a single reminder. onCreate builds it from the intent before BaseActivity's setup: a new
 * Reminder for a just-recorded file (type "0") or a stored row loaded by id (type "1"). refresh
 * formats the set time into the date row and mirrors repeatType into the radio buttons.
 * addListeners wires the radio group, the save button, the date row and the playback controls,
 * which play the reminder's file path. Picking a date and time opens two dialogs whose result goes
 * straight into onActivityResult under request 100, which writes it to the reminder.
 * SaveEditListener then checks the time, stores the reminder, broadcasts so the list screens
 * reload, and closes.
 */
package com.sollevex.activitys;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.domain.Reminder;
import com.sollevex.R;
import com.sollevex.remind.Listener.PauseOnClickListener;
import com.sollevex.remind.Listener.PlayOnClickListener;
import com.sollevex.remind.Listener.RemindSeekBarListener;
import com.sollevex.remind.control.MediaControl;
import com.sollevex.remind.control.SetRemindAlarm;
import com.sollevex.view.calendar.TimeUtil;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemindEditActivity extends BaseActivity {
	private LinearLayout  typeBar;
	private RadioGroup    onceDailyRadioGroup;
	private LinearLayout  cbBar;
	private LinearLayout  dateBar;
	private Button        remind_save;
	EditText      remind_content;
	EditText      remind_title;		
	private TextView      dateText;
	private SeekBar       playSeekBar;
	private Button        playButton;
	private Button        stopButton;
	
	Reminder   reminder;
	
	String remindType;
	RadioButton once;
	RadioButton daily;
	// 程序里的提醒只响一次, 不保存重复方式; 单选框的选择只记在这里
	String repeatType = "0";
	
	private PlayOnClickListener playListener; 
	
	@Override
	protected final void findViews() {
		setContentView(R.layout.remind_edit);
		
		// show contents of the reminders
		typeBar      = (LinearLayout)findViewById(R.id.weekOnceDailyBar);
		onceDailyRadioGroup   = (RadioGroup)findViewById(R.id.rg_verigy_type);
		cbBar        = (LinearLayout)findViewById(R.id.cbBar);
		dateBar      = (LinearLayout)findViewById(R.id.dateBar);
		remind_save  = (Button)  findViewById(R.id.remind_save);
		remind_content  = (EditText)  findViewById(R.id.remind_content);
		remind_title  = (EditText)  findViewById(R.id.remind_time);
		dateText     = (TextView) findViewById(R.id.dateText);
		playSeekBar  = (SeekBar) findViewById(R.id.seek_play_progress);
		playButton   = (Button)  findViewById(R.id.btn_play);
		stopButton   = (Button)  findViewById(R.id.btn_stop);
		once         = (RadioButton) findViewById(R.id.radio_once);
		daily        = (RadioButton) findViewById(R.id.radio_daily);
		
		
		// Only an existing reminder fills the inputs in advance; a new one starts with both fields
		// empty.
		if(remindType.equals("1")) {
			remind_content.setText(reminder.getContent());
			remind_title.setText(reminder.getTitle());
		}
	}
			
	@Override
	protected final void refresh() {
		
		if(remindType.equals("0")) {
			// For a new reminder the type bar is hidden and the row gets the disabled background.
			// The date text stays empty until a time is picked.
			typeBar.setVisibility(View.GONE);
			cbBar.setBackgroundResource(R.drawable.remind_bar_disabled);
			remind_save.setText(getString(R.string.remind_save));
		}else if(remindType.equals("1")){
			// The set time holds 8 date digits followed by the time, so a 12-digit value splits
			// as 8 + 4.
			String date = reminder.getSetTime().substring(0, 8);
			String time = reminder.getSetTime().substring(8);
			String fmDate = TimeUtil.transToDate(date);
			String fmTime = TimeUtil.transToReminderTime(time);
			dateText.setText(fmDate + " " + fmTime);
			
			// On the first refresh repeatType still holds its initial "0", so "once" is checked.
			if (repeatType.equals("0")) {
				once.setChecked(true);
				daily.setChecked(false);
			}
			else {
				once.setChecked(false);
				daily.setChecked(true);
			}
		}
		
		// These four views are shown for both types.
		dateBar.setVisibility(View.VISIBLE);
		remind_save.setVisibility(View.VISIBLE);
		remind_content.setVisibility(View.VISIBLE);
		remind_title.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected final void addListeners() {
		// when create or edit a remind, update the repeat status
		onceDailyRadioGroup.setOnCheckedChangeListener(new RepeatCheckListener(this));
		// save the remind settings
		remind_save.setOnClickListener(new SaveEditListener(this));
		// choose a day
		dateBar.setOnClickListener(new DateRowClickListener(this));
		
		playSeekBar.setMax(100);
		
		// The bar's max of 100, set just above, is passed to both listeners as their range, so the
		// setMax call must stay ahead of these constructors.
		playListener = new PlayOnClickListener(playSeekBar, reminder.getFilePath(), playButton, stopButton, null, playSeekBar.getMax(), this, 4);
		
		playSeekBar.setOnSeekBarChangeListener(new RemindSeekBarListener(
				false, null, playButton, stopButton, null, playSeekBar.getMax(), reminder.getFilePath(), playListener, this));
		
		playButton.setOnClickListener(playListener);
		
		stopButton.setOnClickListener(new PauseOnClickListener(playButton, stopButton));
	}

	@Override
	protected final void initViews() {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The date-row dialogs call this method with RESULT_CANCELED and request 100, so that pair
		// carries a picked value. The 8-digit day and 4-digit time are joined into a 12-digit set
		// time, which refresh later splits as 8 + 4.
		if (resultCode == Activity.RESULT_CANCELED) {
			if (requestCode == 100) {
				Bundle bundle = data.getExtras();
				String selectedDate = bundle.getString("reminderDay");
				String selectedTime = bundle.getString("reminderTime");
				reminder.setSetTime(selectedDate+selectedTime);
       		 	String fmDate = TimeUtil.transToDate(bundle.getString("reminderDay"));
       		 	String fmTime = TimeUtil.transToReminderTime(bundle.getString("reminderTime"));
				dateText.setText(fmDate + " " + fmTime);
			}
		}
		
		// super is skipped only for result code 1 on request 100, so the dialogs' own call still
		// reaches the superclass.
		if(!(resultCode == 1 && requestCode == 100)){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Intent intent = getIntent();
		Bundle bundle=intent.getExtras();
		//type0代表点击添加语音备忘,type1代表修改语音备忘
		remindType=bundle.getString("type");
		if (remindType.equals("0")) {
			String remindName = bundle.getString("fileName");
			// The recording time comes as an int extra, separate from the remind time parsed from
			// the name below.
			int remindTime = bundle.getInt("remindTime");
			reminder = new Reminder();
			reminder.setState("0");
			reminder.setRemindTimes(remindTime);
			// New reminders start in state "0" with no set time; the save button refuses them
			// until a date and time are picked.
			reminder.setFilePath(remindName);
			// Takes the date and time from the file name: 8 digits, a slash, 6 digits, optional
			// further digits, then exactly four final characters. "x/12345678/123456789.abc" gives
			// date "12345678" and time "123456", the recording time. With no match, it stays unset.
			Pattern pattern = Pattern.compile(".*(\\d{8})/(\\d{6})(\\d+)?(.{4})");
			Matcher matcher = pattern.matcher(remindName);
			if (matcher.matches()) {
				String date=matcher.group(1);
				String time=matcher.group(2);
				reminder.setRemindTime(date+time);
			}
			
		} else if (remindType.equals("1")) {
			int id=bundle.getInt("remindId");
			// For type "1" the reminder comes from the database by id, so its set time is already
			// filled in.
			RemindDao remindDb = new RemindDao(this);
			reminder = remindDb.seleteById(id);
		}
		
		
		
		// Kept last: findViews, refresh and addListeners read remindType and reminder.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// getInstance can return null here, so it is checked before playback is stopped.
		MediaControl service = MediaControl.getInstance();
		if (service != null) {
			service.stopMedia();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 单选框选了"一次"(0)还是"每天"(1)
	 */
	static class RepeatCheckListener implements RadioGroup.OnCheckedChangeListener {
		private RemindEditActivity activity;

		RepeatCheckListener(RemindEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any checked id other than radio_daily counts as "once" ("0").
			activity.repeatType = (checkedId == R.id.radio_daily) ? "1" : "0";
		}
	}

	/**
	 * 保存: 内容和标题取自两个输入框. 提醒时间改过(或新建)时经SetRemindAlarm重设闹钟,
	 * 否则只更新库里的那一行. 然后通知列表重读并关闭页面.
	 */
	static class SaveEditListener implements View.OnClickListener {
		private RemindEditActivity activity;

		SaveEditListener(RemindEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Reminder reminder = activity.reminder;
			// A new reminder has no set time until the date row is used, so saving without picking
			// one shows a prompt and stops here.
			if (reminder.getSetTime() == null) {
				Toast.makeText(activity, activity.getString(R.string.pleaseDay_TimeSelect), Toast.LENGTH_LONG).show();
				return;
			}
			reminder.setContent(activity.remind_content.getText().toString());
			reminder.setTitle(activity.remind_title.getText().toString());
			RemindDao remindDao = new RemindDao(activity);
			// If the stored row's set time equals the edited one, only the row is updated and no
			// alarm call is made. If no stored row comes back (new reminder) or the time changed,
			// the alarm path runs.
			Reminder stored = remindDao.seleteById(reminder.getId());
			if (stored != null && reminder.getSetTime().equals(stored.getSetTime())) {
				remindDao.update(reminder);
			} else {
				String nowTime = TimeUtil.createNowDay() + TimeUtil.createNowTime();
				// Both values are strings of digits compared as longs, so the picked time must be
				// strictly later than now. A set time equal to now is rejected.
				if (Long.parseLong(nowTime) >= Long.parseLong(reminder.getSetTime())) {
					Toast.makeText(activity, activity.getString(R.string.cannontSelect_TimeSelect), Toast.LENGTH_LONG).show();
					return;
				}
				// Reset to "0", as for a new reminder in onCreate, before SetRemindAlarm takes it.
				reminder.setState("0");
				new SetRemindAlarm(activity).setReminAlarm(reminder);
			}
			// RemindActivity listens for both actions, but the day and month screens listen only
			// for REMIND_SENDER_RECEIVER, so both are sent to reach all three.
			activity.sendBroadcast(new Intent("REMIND_RECEIVER"));
			activity.sendBroadcast(new Intent("REMIND_SENDER_RECEIVER"));
			activity.finish();
		}
	}

	/**
	 * 点日期行: 先选日期再选时间, 选好的reminderDay(yyyyMMdd)和reminderTime(HHmm)
	 * 按请求100的结果交给onActivityResult
	 */
	static class DateRowClickListener implements View.OnClickListener {
		private RemindEditActivity activity;

		DateRowClickListener(RemindEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Both dialogs start at the current date and time; the zero-based month from the
			// picker goes to createReminderDay unchanged.
			final Calendar c = Calendar.getInstance();
			new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
					final String reminderDay = TimeUtil.createReminderDay(year, month, day);
					new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(android.widget.TimePicker view, int hour, int minute) {
							Intent data = new Intent();
							data.putExtra("reminderDay", reminderDay);
							data.putExtra("reminderTime", TimeUtil.createReminderTime(hour, minute));
							// Delivers the pick by calling onActivityResult directly, with the
							// same request code and result code that method checks for.
							activity.onActivityResult(100, Activity.RESULT_CANCELED, data);
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}
	}
}
