package com.sollevex.activitys;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.R;
import com.sollevex.analytics.Analytics;
import com.sollevex.data.db.sqlite.ReminderDatabase;
import com.sollevex.data.model.Reminder;
import com.sollevex.logic.CalendarSelectionState;
import com.sollevex.view.CallRecordLoader;

import java.util.HashMap;

/**
 * 此类中显示添加语音备忘
 */
public class ReminderCalendarByDay extends BaseActivity {
	private BroadcastReceiver broadcastReceiver = new DayReceiver(this);
	private Bundle bundle;
	private Button backBtn;
	private LinearLayout selBar2Options;
	private BaseAdapter adapter;
	private IntentFilter filter;
	private ImageButton home;
	private ImageButton moreFeature;
	/**
	 * Day key from the "exactDay" extra, assigned in setupAdapter. refreshView slices it, so
	 * setupAdapter must run before refreshView.
	 */
	String selectDate;
	private ListView reminderList;
	ReminderDatabase remindDb;
	CalendarSelectionState remindDelInfo;
	CallRecordLoader loaderView;
	
	Handler handler = new DayHandler(this);
	ImageView ivEarpicesMode;

	// hands the reminder over to the list adapter through a broadcast
	static void broadcastReminderToAdapter(ReminderCalendarByDay day, Reminder reminder) {
		Intent intent = new Intent();
		// This action is not in the filter registered in onCreate, so DayReceiver never gets this
		// broadcast.
		intent.setAction("REMIND_ADAPTERRE_RECEIVER");
		Bundle bundle = new Bundle();
		bundle.putSerializable("reminder", reminder);
		intent.putExtras(bundle);
		day.sendBroadcast(intent);
	}

	@Override
	protected final void initViews() {
		setContentView(2130903139);
		reminderList = (ListView) findViewById(R.id.remindlist);
		backBtn = (Button) findViewById(R.id.btn_back);
		
		

		home = (ImageButton) findViewById(R.id.imgbtn_home);
		moreFeature = (ImageButton) findViewById(R.id.imgbtn_feature_more);
		ivEarpicesMode = (ImageView) findViewById(R.id.earpieces_mode);
		selBar2Options=(LinearLayout)findViewById(R.id.sel_bar_2_options);
		remindDelInfo.selectAllButton = (Button) findViewById(R.id.unselect_all);
		remindDelInfo.deleteButton = (Button) findViewById(R.id.confirm_delete);
		remindDelInfo.headerBar=(LinearLayout)findViewById(R.id.list_header);
		remindDelInfo.titleText = (TextView) findViewById(R.id.top_str);
		
	}
	
	@Override
	protected final void refreshView() {
		// Shows the day as YYYY.MM.DD using the first 8 characters, so "12345678" becomes
		// "1234.56.78". selectDate needs at least 8 characters.
		remindDelInfo.titleText.setText(selectDate.toString().substring(0, 4)+"."+selectDate.toString().substring(4, 6)+"."
				+selectDate.toString().substring(6, 8));

		if (getPrefInt("PKEY_INT_EARPICEC_MODE", 0) == 0) {
			ivEarpicesMode.setVisibility(View.GONE);
			disableEarpieceMode();
		} else{
			ivEarpicesMode.setVisibility(View.VISIBLE);
			enableEarpieceMode();
		}
		
		if (remindDelInfo.selectMode) {
			selBar2Options.setVisibility(View.VISIBLE);
			remindDelInfo.headerBar.setVisibility(View.GONE);
		}else{
			selBar2Options.setVisibility(View.GONE);
			remindDelInfo.headerBar.setVisibility(View.VISIBLE);
		}
		
		// Counts only the selected day, so select-all compares against that day's rows, not all
		// reminders.
		remindDelInfo.totalCount = remindDb.countRemindersOnDay(selectDate);
		
		if (remindDelInfo.selectMode) {
			remindDelInfo.titleText.setText(String.format(getString(2131296911), remindDelInfo.selectedCount));
		}
		
		// With >=, an empty day (0 of 0) already shows the all-selected label.
		if (remindDelInfo.selectedCount >= remindDelInfo.totalCount) {
			remindDelInfo.selectAllButton.setText(getString(2131296912));
		}else{
			remindDelInfo.selectAllButton.setText(getString(2131296633));
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected final void bindListeners(){
		
		backBtn.setOnClickListener(new DayBackClickListener(this));
		home.setOnClickListener(new DayHomeClickListener(this));
		moreFeature.setOnClickListener(new DayMenuClickListener(this));
		remindDelInfo.deleteButton.setOnClickListener(new DayConfirmClickListener(this));
		remindDelInfo.selectAllButton.setOnClickListener(new DayCancelClickListener(this));

	}
	
	@Override
	protected final void setupAdapter() {
		// Reads from the extras captured in onCreate; this is where selectDate is first assigned.
		selectDate = bundle.getString("exactDay");
		adapter = new ReminderAdapter(this, remindDb.getRemindersByDay(selectDate, 0, 10), reminderList, selectDate, remindDelInfo);
		reminderList.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set up ahead of super.onCreate because the view and adapter steps use remindDb,
		// remindDelInfo and bundle without null checks.
		remindDb = new ReminderDatabase(this);
		filter = new IntentFilter();
		filter.addAction("REMIND_SENDER_RECEIVER");
		// Only REMIND_SENDER_RECEIVER is listened for here, not REMIND_RECEIVER.
		registerReceiver(broadcastReceiver, filter);
		
		remindDelInfo = new CalendarSelectionState();
		remindDelInfo.selectedItems = new HashMap<>();
		remindDelInfo.selectedNames = new HashMap<>();
		bundle = this.getIntent().getExtras();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		((ReminderAdapter)adapter).release();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		
		// BACK in select mode clears the selection and keeps the screen open. Any other key, or
		// BACK outside select mode, goes to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && remindDelInfo.selectMode) {
			remindDelInfo.selectedCount = 0;
			remindDelInfo.selectMode = false;
			remindDelInfo.allSelected = false;
			remindDelInfo.selectedItems.clear();
			remindDelInfo.selectedNames.clear();
			refreshView();
			handled = true;
		}
		else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		releaseResources();
		Analytics.flush();
	}
}
