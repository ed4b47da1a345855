/*
 * Lists the reminders of one day, with the same selection-mode deletion as the main list. onCreate
 * prepares the DAO, the shared RecordDeleteInfo and the intent extras, and registers for
 * REMIND_SENDER_RECEIVER. initViews reads the "exactDay" key and builds the adapter over that
 * day's first ten rows. refresh shows the key as a dotted title and recomputes the bars and labels
 * against the day's count. DayReceiver posts to DayHandler, which reloads the adapter and calls
 * refresh on the main thread; each click listener calls refresh after its change.
 */
package com.sollevex.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.analytics.Analytics;
import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.domain.Reminder;
import com.sollevex.R;
import com.sollevex.main.Voice360;
import com.sollevex.record.RecordDeleteInfo;

import java.util.HashMap;

/**
 * 此类中显示添加语音备忘
 */
public class ReminderCalendarByDay extends BaseActivity {
	/**
	 * Created at field initialisation and bound to this activity, so onCreate can register it
	 * before the views exist.
	 */
	private BroadcastReceiver broadcastReceiver = new DayReceiver(this);
	private Bundle bundle;
	private Button backBtn;
	private LinearLayout selBar2Options;
	private ReminderAdapter adapter;
	private IntentFilter filter;
	private ImageButton home;
	private ImageButton moreFeature;
	/**
	 * Day key from the "exactDay" extra, assigned in initViews. refresh slices it, so
	 * initViews must run before refresh.
	 */
	String selectDate;
	private ListView reminderList;
	RemindDao remindDb;
	RecordDeleteInfo remindDelInfo;
	
	/**
	 * Bound to the main looper, so a reload posted by the receiver touches views on the UI thread.
	 */
	Handler handler = new DayHandler(this);
	ImageView ivEarpicesMode;

	// hands the reminder over to the list adapter through a broadcast
	static void broadcastReminderToAdapter(ReminderCalendarByDay day, Reminder reminder) {
		// The reminder travels serialized in the "reminder" extra under REMIND_ADAPTERRE_RECEIVER,
		// an action this screen's filter does not include.
		Intent intent = new Intent();
		intent.setAction("REMIND_ADAPTERRE_RECEIVER");
		Bundle bundle = new Bundle();
		bundle.putSerializable("reminder", reminder);
		intent.putExtras(bundle);
		day.sendBroadcast(intent);
	}

	@Override
	protected final void findViews() {
		setContentView(R.layout.remind_calendar_list);
		reminderList = (ListView) findViewById(R.id.remindlist);
		backBtn = (Button) findViewById(R.id.btn_back);
		
		

		home = (ImageButton) findViewById(R.id.imgbtn_home);
		moreFeature = (ImageButton) findViewById(R.id.imgbtn_feature_more);
		ivEarpicesMode = (ImageView) findViewById(R.id.earpieces_mode);
		selBar2Options=(LinearLayout)findViewById(R.id.sel_bar_2_options);
		// Stored on RecordDeleteInfo, so the widgets travel with the object handed to the adapter
		// in initViews.
		remindDelInfo.mBtnChoose = (Button) findViewById(R.id.unselect_all);
		remindDelInfo.mBtnDeleteAll = (Button) findViewById(R.id.confirm_delete);
		remindDelInfo.mBtnBottom=(LinearLayout)findViewById(R.id.list_header);
		// The title view here is top_str; it shows the date and, in select mode, the selected
		// count.
		remindDelInfo.mTvTitle = (TextView) findViewById(R.id.top_str);
		
	}
	
	@Override
	protected final void refresh() {
		// The key needs at least eight characters: "12345678" shows as "1234.56.78". This line
		// resets the title each time before the select-mode check below may replace it.
		remindDelInfo.mTvTitle.setText(selectDate.substring(0, 4)+"."+selectDate.substring(4, 6)+"."
				+selectDate.substring(6, 8));

		// Earpiece preference: 0, the default, hides the indicator and uses normal mode; any other
		// value shows it and uses in-call mode.
		if (getInt("PKEY_INT_EARPICEC_MODE", 0) == 0) {
			ivEarpicesMode.setVisibility(View.GONE);
			switchingModesNormal();
		} else{
			ivEarpicesMode.setVisibility(View.VISIBLE);
			switchingModesInCall();
		}
		
		if (remindDelInfo.mIsDelete) {
			selBar2Options.setVisibility(View.VISIBLE);
			remindDelInfo.mBtnBottom.setVisibility(View.GONE);
		}else{
			selBar2Options.setVisibility(View.GONE);
			remindDelInfo.mBtnBottom.setVisibility(View.VISIBLE);
		}
		
		// Counts every reminder of the day from the database, not just the ten loaded rows, so
		// "select all" is judged against the whole day.
		remindDelInfo.mAllCount = remindDb.getReminderByDayCount(selectDate);
		
		if (remindDelInfo.mIsDelete) {
			remindDelInfo.mTvTitle.setText(String.format(getString(R.string.mask_selected), remindDelInfo.mDeleteCount));
		}
		
		// Once the selection reaches the day's total the button offers to clear; for an empty day,
		// 0 >= 0 also gives the clear label.
		if (remindDelInfo.mDeleteCount >= remindDelInfo.mAllCount) {
			remindDelInfo.mBtnChoose.setText(getString(R.string.mask_clear_unselected));
		}else{
			remindDelInfo.mBtnChoose.setText(getString(R.string.mask_clear_selected));
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected final void addListeners(){
		
		backBtn.setOnClickListener(new DayBackClickListener(this));
		home.setOnClickListener(new DayHomeClickListener(this));
		moreFeature.setOnClickListener(new DayMenuClickListener(this));
		remindDelInfo.mBtnDeleteAll.setOnClickListener(new DayConfirmClickListener(this));
		remindDelInfo.mBtnChoose.setOnClickListener(new DayToggleAllClickListener(this));

	}
	
	@Override
	protected final void initViews() {
		selectDate = bundle.getString("exactDay");
		// The day key goes to the page query (offset 0, ten rows) and also to the adapter.
		adapter = new ReminderAdapter(this, remindDb.selectDayAndPage(selectDate, 0, 10), reminderList, selectDate, remindDelInfo);
		reminderList.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		remindDb = new RemindDao(this);
		filter = new IntentFilter();
		filter.addAction("REMIND_SENDER_RECEIVER");
		// Only this action is registered; the edit screen's save sends it, so this list reloads
		// after an edit.
		registerReceiver(broadcastReceiver, filter);
		
		remindDelInfo = new RecordDeleteInfo();
		remindDelInfo.mIsDeleteList = new HashMap<>();
		remindDelInfo.mIsAllDeleteList = new HashMap<>();
		// Kept in a field so initViews can read "exactDay" once BaseActivity's setup runs.
		bundle = this.getIntent().getExtras();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		// The receiver is unregistered first, so no new broadcast can ask for a reload after
		// release.
		adapter.release();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		
		// BACK in select mode resets the count, flags and both maps, then refresh puts the header
		// back. The key is consumed instead of closing the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && remindDelInfo.mIsDelete) {
			remindDelInfo.mDeleteCount = 0;
			remindDelInfo.mIsDelete = false;
			remindDelInfo.mIsChooseAll = false;
			remindDelInfo.mIsDeleteList.clear();
			remindDelInfo.mIsAllDeleteList.clear();
			refresh();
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
		restorationModes();
		Analytics.flush();
	}

	/**
	 * 列表有变化的广播: 交给handler重读列表
	 */
	static class DayReceiver extends BroadcastReceiver {
		private ReminderCalendarByDay activity;

		DayReceiver(ReminderCalendarByDay activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only posts message 0; the reload itself runs in DayHandler.
			activity.handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 在主线程里重读已显示的行并刷新界面
	 */
	static class DayHandler extends Handler {
		private ReminderCalendarByDay activity;

		DayHandler(ReminderCalendarByDay activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// A message that arrives before initViews has created the adapter is dropped.
			if (activity.adapter != null) {
				activity.adapter.reload();
				activity.refresh();
			}
		}
	}

	/**
	 * 删除模式下退出删除模式, 否则关闭页面
	 */
	static class DayBackClickListener implements View.OnClickListener {
		private ReminderCalendarByDay activity;

		DayBackClickListener(ReminderCalendarByDay activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.remindDelInfo.mIsDelete) {
				// The adapter clears the selection state here; refresh then restores the normal
				// bars.
				activity.adapter.leaveDeleteMode();
				activity.refresh();
			} else {
				activity.finish();
			}
		}
	}

	/**
	 * 回到主界面
	 */
	static class DayHomeClickListener implements View.OnClickListener {
		private ReminderCalendarByDay activity;

		DayHomeClickListener(ReminderCalendarByDay activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, Voice360.class);
			// With CLEAR_TOP, if a Voice360 instance is already in the task, the activities above
			// it are closed instead of a new copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}

	/**
	 * 进入删除模式
	 */
	static class DayMenuClickListener implements View.OnClickListener {
		private ReminderCalendarByDay activity;

		DayMenuClickListener(ReminderCalendarByDay activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only the flag changes; refresh swaps the bars and puts the count in the title.
			activity.remindDelInfo.mIsDelete = true;
			activity.refresh();
		}
	}

	/**
	 * 删除勾选的提醒
	 */
	static class DayConfirmClickListener implements View.OnClickListener {
		private ReminderCalendarByDay activity;

		DayConfirmClickListener(ReminderCalendarByDay activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// refresh follows so the day's total and the labels reflect the rows now gone.
			activity.adapter.deleteSelected();
			activity.refresh();
		}
	}

	/**
	 * 全选或全部取消
	 */
	static class DayToggleAllClickListener implements View.OnClickListener {
		private ReminderCalendarByDay activity;

		DayToggleAllClickListener(ReminderCalendarByDay activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// refresh recomputes the toggle label against the day's total after the change.
			activity.adapter.toggleAll();
			activity.refresh();
		}
	}
}
