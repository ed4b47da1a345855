package com.sollevex.activitys;

import android.app.Activity;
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

import com.sollevex.R;
import com.sollevex.data.db.sqlite.ReminderDatabase;
import com.sollevex.data.model.Reminder;
import com.sollevex.data.notification.ReminderNotifier;
import com.sollevex.remind.playback.ReminderButtonListener;
import com.sollevex.remind.playback.ReminderSeekHandler;
import com.sollevex.remind.playback.ReminderSeekListener;
import com.sollevex.remind.service.ReminderService;
import com.sollevex.view.calendar.CalendarFormatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One screen for both adding (type "0") and editing (type "1") a voice reminder. reminder and
 * remindType are set in onCreate before super.onCreate, and every later step reads them.
 */
public class RemindEditActivity extends BaseActivity {
	private LinearLayout  typeBar;
	private RadioGroup    onceDailyRadioGroup;
	private LinearLayout  cbBar;
	private LinearLayout  dateBar;
	private Button        remind_save;
	EditText      remind_content;
	EditText      remind_time;		
	private TextView      dateText;
	private SeekBar       playSeekBar;
	private Button        playButton;
	private Button        stopButton;
	
	Reminder   reminder;
	
	String remindType;
	RadioButton once;
	RadioButton daily;
	
	private ReminderSeekHandler seekHandler; 
	
	@Override
	protected final void initViews() {
		setContentView(2130903085);
		
		// show contents of the reminders
		typeBar      = (LinearLayout)findViewById(R.id.weekOnceDailyBar);
		onceDailyRadioGroup   = (RadioGroup)findViewById(R.id.rg_verigy_type);
		cbBar        = (LinearLayout)findViewById(R.id.cbBar);
		dateBar      = (LinearLayout)findViewById(R.id.dateBar);
		remind_save  = (Button)  findViewById(R.id.remind_save);
		remind_content  = (EditText)  findViewById(R.id.remind_content);
		remind_time  = (EditText)  findViewById(R.id.remind_time);
		dateText     = (TextView) findViewById(R.id.dateText);
		playSeekBar  = (SeekBar) findViewById(R.id.seek_play_progress);
		playButton   = (Button)  findViewById(R.id.btn_play);
		stopButton   = (Button)  findViewById(R.id.btn_stop);
		once         = (RadioButton) findViewById(R.id.radio_once);
		daily        = (RadioButton) findViewById(R.id.radio_daily);
		
		
		// Only an existing reminder has content and a time to preload.
		if(remindType.equals("1")) {
			remind_content.setText(reminder.getContent());
			remind_time.setText(reminder.getTime());
		}
	}
			
	@Override
	protected final void refreshView() {
		
		if(remindType.equals("0")) {
			typeBar.setVisibility(View.GONE);
			cbBar.setBackgroundResource(2130837851);
			remind_save.setText(getString(2131296658));
		}else if(remindType.equals("1")){
			// The date-time text holds 8 date digits followed by the time, so a 14-digit value
			// splits as 8 + 6.
			String date = reminder.getDateTimeText().substring(0, 8);
			String time = reminder.getDateTimeText().substring(8);
			String fmDate = CalendarFormatter.formatDate(date);
			String fmTime = CalendarFormatter.formatTime(time);
			dateText.setText(fmDate + " " + fmTime);
			
			// Repeat type "0" checks once; any other value checks daily.
			if (reminder.getRepeatType().equals("0")) {
				once.setChecked(true);
				daily.setChecked(false);
			}
			else {
				once.setChecked(false);
				daily.setChecked(true);
			}
		}
		
		dateBar.setVisibility(View.VISIBLE);
		remind_save.setVisibility(View.VISIBLE);
		remind_content.setVisibility(View.VISIBLE);
		remind_time.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected final void bindListeners() {
		// Paired with stopEditing on the BACK key in onKeyDown, which is the only place this
		// screen ends it.
		ReminderNotifier.startEditing(reminder.getId());
		
		// when create or edit a remind, update the repeat status
		onceDailyRadioGroup.setOnCheckedChangeListener(new RepeatCheckListener(this));
		// save the remind settings
		remind_save.setOnClickListener(new SaveEditListener2(this));
		// choose a day
		dateBar.setOnClickListener(new DateRowClickListener(this));
		
		// The same max is handed to both the seek handler and the seek listener, so both scale
		// progress to 0–100.
		playSeekBar.setMax(100);
		
		// Created before the seek listener because the listener is given this handler.
		seekHandler = new ReminderSeekHandler(playSeekBar, reminder.getId(), playButton, stopButton, null, playSeekBar.getMax(), this, 4);
		
		playSeekBar.setOnSeekBarChangeListener(new ReminderSeekListener(
				false, null, playButton, stopButton, null, playSeekBar.getMax(), reminder.getId(), seekHandler, this));
		
		playButton.setOnClickListener(seekHandler);
		
		stopButton.setOnClickListener(new ReminderButtonListener(playButton, stopButton));
	}

	@Override
	protected final void setupAdapter() {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request 100 arrives with RESULT_CANCELED. Its reminderDay and reminderTime
		// extras are joined into the reminder's date-time and shown formatted.
		if (resultCode == Activity.RESULT_CANCELED) {
			if (requestCode == 100) {
				Bundle bundle = data.getExtras();
				String selectedDate = bundle.getString("reminderDay");
				String selectedTime = bundle.getString("reminderTime");
				reminder.updateDateTime(selectedDate+selectedTime);
       		 	String fmDate = CalendarFormatter.formatDate(bundle.getString("reminderDay"));
       		 	String fmTime = CalendarFormatter.formatTime(bundle.getString("reminderTime"));
				dateText.setText(fmDate + " " + fmTime);
			}
		}
		
		// super receives every result except resultCode 1 for request 100, including the
		// RESULT_CANCELED one handled above.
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
			int remindTime = bundle.getInt("remindTime");
			reminder = new Reminder();
			reminder.setType("0");
			reminder.setRemindTime(remindTime);
			reminder.setFileName(remindName);
			// Takes the date and time from the file name: 8 digits, a slash, 6 digits, optional
			// further digits, then exactly four final characters. "x/12345678/123456789.abc" gives
			// date "12345678" and time "123456". With no match, the date-time stays unset.
			Pattern pattern = Pattern.compile(".*(\\d{8})/(\\d{6})(\\d+)?(.{4})");
			Matcher matcher = pattern.matcher(remindName);
			if (matcher.matches()) {
				String date=matcher.group(1);
				String time=matcher.group(2);
				reminder.setDateTime(date+time);
			}
			
		} else if (remindType.equals("1")) {
			int id=bundle.getInt("remindId");
			ReminderDatabase remindDb = new ReminderDatabase(this);
			reminder = remindDb.getReminder(id);
		}
		
		
		
		// Kept last: initViews, refreshView and bindListeners read remindType and reminder.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Playback stops together with the screen; the null check covers the case where no service
		// instance exists.
		ReminderService service = ReminderService.getInstance();
		if (service != null) {
			service.stop();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ReminderNotifier.stopEditing(reminder.getId());
		}
		return super.onKeyDown(keyCode, event);
	}
}
