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
public class ReminderCalendarByMonth extends BaseActivity {
	/**
	 * Month key from the "yearAndMonth" extra, assigned in setupAdapter. refreshView slices it, so
	 * setupAdapter must run before refreshView.
	 */
	String selectMonth;
	private BroadcastReceiver broadcastReceiver = new MonthReceiver(this);
	private Bundle bundle;
	private Button backBtn;
	private LinearLayout selBar2Options;
	private ListView reminderList;
	ReminderDatabase remindDb;
	CalendarSelectionState remindDelInfo;
	private BaseAdapter adapter;
	private IntentFilter filter;
	private ImageButton home;
	private ImageButton moreFeature;
	Handler handler = new MonthHandler(this);
	ImageView ivEarpicesMode;
	CallRecordLoader loaderView;

	// hands the reminder over to the list adapter through a broadcast
	static void broadcastReminderToAdapter(ReminderCalendarByMonth month, Reminder reminder) {
		Intent intent = new Intent();
		// This action is not in the filter registered in onCreate, so MonthReceiver never gets
		// this broadcast.
		intent.setAction("REMIND_ADAPTERRE_RECEIVER");
		Bundle bundle = new Bundle();
		bundle.putSerializable("reminder", reminder);
		intent.putExtras(bundle);
		month.sendBroadcast(intent);
	}

	@Override
	protected final void initViews() {
		// Same layout resource as ReminderCalendarByDay, so both screens depend on the same view
		// ids.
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
		// Shows the month as YYYY.MM using the first 6 characters, so "123456" becomes "1234.56".
		// selectMonth needs at least 6 characters.
		remindDelInfo.titleText.setText(selectMonth.toString().substring(0, 4)+"."+selectMonth.toString().substring(4, 6));
		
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
		
		// Counts only the selected month, so select-all compares against that month's rows.
		remindDelInfo.totalCount = remindDb.countRemindersInMonth(selectMonth);
		
		if (remindDelInfo.selectMode) {
			remindDelInfo.titleText.setText(String.format(getString(2131296911), remindDelInfo.selectedCount));
		}
		
		// With >=, an empty month (0 of 0) already shows the all-selected label.
		if (remindDelInfo.selectedCount >= remindDelInfo.totalCount) {
			remindDelInfo.selectAllButton.setText(getString(2131296912));
		}else{
			remindDelInfo.selectAllButton.setText(getString(2131296633));
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected final void bindListeners(){

		backBtn.setOnClickListener(new MonthBackClickListener(this));
		home.setOnClickListener(new MonthHomeClickListener(this));
		moreFeature.setOnClickListener(new MonthMenuClickListener(this));
		remindDelInfo.deleteButton.setOnClickListener(new MonthConfirmClickListener(this));
		remindDelInfo.selectAllButton.setOnClickListener(new MonthCancelClickListener(this));
	
	}
	
	@Override
	protected final void setupAdapter() {
		// Reads from the extras captured in onCreate; this is where selectMonth is first assigned.
		selectMonth = bundle.getString("yearAndMonth");
		adapter = new ReminderAdapter(this, remindDb.getRemindersByMonth(selectMonth, 0, 10), reminderList, selectMonth, remindDelInfo);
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
		
			// BACK in select mode clears the selection and keeps the screen open. Any other key,
			// or BACK outside select mode, goes to super.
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
