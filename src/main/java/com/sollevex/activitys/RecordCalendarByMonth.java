/*
 * Shows one month's records in a list backed by RecordAdapter and runs a multi-select delete mode.
 * The mode's flags, counters, selection maps and shared buttons are kept in the RecordDeleteInfo
 * object held in state. onCreate prepares the dao, registers receivers and creates state before
 * the base class runs. reload swaps in a fresh adapter and calls refresh to redraw the header, the
 * delete-mode layout and the select-all label. The prev and next buttons step selectedMonth; the
 * delete button runs deleteChosen on a worker thread, and MonthHandler then resets and reloads on
 * the main thread.
 */
package com.sollevex.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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

import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.Encryption;
import com.sollevex.mail.MultiPartSender;
import com.sollevex.R;
import com.sollevex.player.ExtMediaPlayer;
import com.sollevex.receiver.InitViewReceiver;
import com.sollevex.record.RecordDeleteInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the records of one month, passed as "yearAndMonth" in the launching intent, and lets the
 * user select and delete them. The selection lives in state, which is shared with
 * RecordAdapter.
 */
public class RecordCalendarByMonth extends BaseActivity {

	private ImageButton prevButton;
	private ImageButton nextButton;
	ImageView earModeIcon;
	private LinearLayout listLayout;
	private Button backButton;
	private ListView recordList;

	RecordDao dao;
	String selectedMonth;

	/**
	 * The same object is handed to every RecordAdapter created here, so this activity and the
	 * adapter share one set of counters and maps.
	 */
	RecordDeleteInfo state;

	private Bundle extras;
	private RecordAdapter adapter;

	private IntentFilter initFilter;
	private InitViewReceiver initReceiver;

	private IntentFilter recordFilter;
	/**
	 * Created at field initialization with this, then registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver recordReceiver = new MonthRecordReceiver(this);

	/**
	 * The field is initialized while the activity is constructed on the main thread, so messages
	 * sent from the delete worker thread are handled on the main thread.
	 */
	Handler handler = new MonthHandler(this);

	// Passes a record on to the list adapter by broadcast.
	static void sendRecordToAdapter(RecordCalendarByMonth activity, Record record) {
		Intent intent = new Intent();
		intent.setAction("RECORD_ADAPTER_RECEIVER");
		Bundle bundle = new Bundle();
		bundle.putSerializable("record", record);
		intent.putExtras(bundle);
		activity.sendBroadcast(intent);
	}

	@Override
	protected final void findViews() {
		setContentView(R.layout.record_calendar_list);
		recordList = (ListView) findViewById(R.id.record_list);
		backButton = (Button) findViewById(R.id.btn_back);
		prevButton = (ImageButton) findViewById(R.id.last_day);
		nextButton = (ImageButton) findViewById(R.id.next_day);
		earModeIcon = (ImageView) findViewById(R.id.iv_earmode_on);
		listLayout = (LinearLayout) findViewById(R.id.lin_list);
		state.mBtnChoose = (Button) findViewById(R.id.talkrecord_delete_clear);
		state.mBtnDeleteAll = (Button) findViewById(R.id.talkrecord_delete_start);
		state.mBtnBottom = (LinearLayout) findViewById(R.id.lin_cancel_delete);
		state.mTvTitle = (TextView) findViewById(R.id.header_text);
	}

	@Override
	protected final void refresh() {
		// A stored 0 hides the indicator icon and calls switchingModesNormal; any other value
		// shows it and calls switchingModesInCall.
		if (getInt("PKEY_INT_EARPICEC_MODE", 0) == 0) {
			earModeIcon.setVisibility(View.GONE);
			switchingModesNormal();
		} else {
			earModeIcon.setVisibility(View.VISIBLE);
			switchingModesInCall();
		}

		// selectedMonth needs at least six characters in yyyyMM order, or substring throws; the
		// digits are split 4 and 2 and joined with a dot.
		state.mTvTitle.setText(selectedMonth.substring(0, 4) + "."
				+ selectedMonth.substring(4, 6));

		// Delete mode shows listLayout and hides the bottom bar; normal mode does the opposite.
		if (state.mIsDelete) {
			listLayout.setVisibility(View.VISIBLE);
			state.mBtnBottom.setVisibility(View.GONE);
		} else {
			listLayout.setVisibility(View.GONE);
			state.mBtnBottom.setVisibility(View.VISIBLE);
		}

		// The month total is fetched on each refresh so the label choice below matches the current
		// data.
		state.mAllCount = dao.getRecordByMonthCount(selectedMonth);
		if(state.mIsDelete){
			// While deleting, the selected count replaces the month title set above.
			state.mTvTitle.setText(String.format(getString(R.string.mask_selected), state.mDeleteCount));
		}
		// If 4 of 4 records are selected, 4 >= 4 shows the unselected label; with 1 of 4 the
		// select label shows. An empty month gives 0 >= 0, which also shows the unselected label.
		if(state.mDeleteCount>=state.mAllCount){
			state.mBtnChoose.setText(getString(R.string.mask_clear_unselected));
		}else{
			state.mBtnChoose.setText(getString(R.string.mask_clear_selected));
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	protected final void addListeners() {
		backButton.setOnClickListener(new MonthBackListener(this));

		prevButton.setOnClickListener(new MonthPrevListener(this));

		nextButton.setOnClickListener(new MonthNextListener(this));

		state.mBtnDeleteAll.setOnClickListener(new MonthDeleteListener(this));
		state.mBtnChoose.setOnClickListener(new MonthToggleAllListener(this));

	}

	@Override
	protected final void initViews() {
		// This must be read before the adapter and refresh use selectedMonth.
		selectedMonth = extras.getString("yearAndMonth");
		// reload issues the same query with 0 and 10, so the first build and later rebuilds start
		// from the same page.
		adapter = new RecordAdapter(dao.selectRecordByMonthPage(selectedMonth, 0, 10), this, recordList, selectedMonth,state);
		recordList.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Get dao 
		dao = new RecordDao(this);

		// Get Date value from parent intent
		extras = getIntent().getExtras();

		MonthInitReceiver listener = new MonthInitReceiver(this);
		initReceiver = new InitViewReceiver(listener);
		initFilter = new IntentFilter(MultiPartSender.EMAIL_SENDER_RECEIVER);
		registerReceiver(initReceiver, initFilter);

		recordFilter = new IntentFilter();
		recordFilter.addAction("RECORD_SENDER_RECEIVER");
		recordFilter.addAction("RECORD_ACTIVITY_RECEIVER");
		registerReceiver(recordReceiver, recordFilter);
		
		// findViews writes into state, and initViews reads extras and dao. All of them are assigned
		// before super.onCreate.
		state = new RecordDeleteInfo();
		state.mIsDeleteList = new HashMap<>();
		state.mIsAllDeleteList = new HashMap<>();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(initReceiver);
		unregisterReceiver(recordReceiver);
		// The adapter's receiver is released together with the two registered in onCreate.
		adapter.unRegisterReceiver();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back in delete mode clears the selection and leaves delete mode, like leaveDeleteMode,
		// and consumes the key; every other case is passed to the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (state.mIsDelete) {
				state.mDeleteCount = 0;
				state.mIsDelete = false;
				state.mIsChooseAll = false;
				state.mIsDeleteList.clear();
				state.mIsAllDeleteList.clear();
				refresh();
				handled = true;
			}
		}

		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each pause restores the mode and stops all playback.
		restorationModes();
		ExtMediaPlayer.stopAll();
	}

	/**
	 * 按selectedMonth重新读取第一页记事，换上新的适配器并刷新界面
	 */
	void reload() {
		// The adapter being replaced is released first, so only the current adapter is left to
		// release in onDestroy.
		adapter.unRegisterReceiver();
		adapter = new RecordAdapter(dao.selectRecordByMonthPage(selectedMonth, 0, 10), this, recordList, selectedMonth,state);
		recordList.setAdapter(adapter);
		// Called after setAdapter so the redraw and notifyDataSetChanged act on the new adapter.
		refresh();
	}

	/**
	 * 退出删除模式并清空所选
	 */
	void leaveDeleteMode() {
		state.mDeleteCount=0;
		state.mIsDelete=false;
		state.mIsChooseAll=false;
		state.mIsDeleteList.clear();
		state.mIsAllDeleteList.clear();
	}

	/**
	 * 删除当月所选的记事。全选时mIsAllDeleteList记录保留的，否则mIsDeleteList记录选中的
	 */
	void deleteChosen() {
		// Loads every record of the month rather than the loaded page, so any selected record of
		// the month is considered.
		List<Record> list = dao.selectRecordByMonth(selectedMonth);
		for (Record record : list) {
			Boolean all = state.mIsAllDeleteList.get(record.getId());
			Boolean one = state.mIsDeleteList.get(record.getId());
			// With select-all on, ids mapped to true in mIsAllDeleteList are kept and all others
			// deleted; with it off, only ids mapped to true in mIsDeleteList are deleted. Example:
			// for ids 7, 8 and 9, select-all with {9=true} deletes 7 and 8, and no select-all with
			// {8=true} deletes only 8.
			if (state.mIsChooseAll ? (all == null || !all) : (one != null && one)) {
				dao.delete(record.getId());
				// The file path of each deleted record also goes to
				// Encryption.deleteDecryptionData.
				Encryption.deleteDecryptionData(record.getFilePath());
			}
		}
	}

	/**
	 * 把selectedMonth(yyyyMM)前后移动months个月，清掉所选后重新读取
	 */
	void moveMonth(int months) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
		Calendar calendar = Calendar.getInstance();
		try {
			// An unparsable selectedMonth ends the method with nothing changed.
			calendar.setTime(format.parse(selectedMonth));
		} catch (ParseException e) {
			return;
		}
		// yyyyMM parses to the first day of the month, so adding months never clamps a day.
		// Stepping forward from December gives January of the next year.
		calendar.add(Calendar.MONTH, months);
		selectedMonth = format.format(calendar.getTime());
		// Selections are cleared because their ids refer to the previous month.
		leaveDeleteMode();
		reload();
	}

	/** 后台删除完成后退出删除模式并重新读取 */
	static class MonthHandler extends Handler {
		private final RecordCalendarByMonth activity;

		MonthHandler(RecordCalendarByMonth activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// A message that arrives once the activity is finishing is dropped instead of
			// reloading a closing screen.
			if (activity.isFinishing()) {
				return;
			}
			activity.leaveDeleteMode();
			activity.reload();
		}
	}

	/** 记事保存、修改或进入删除模式时重新读取 */
	static class MonthRecordReceiver extends BroadcastReceiver {
		private final RecordCalendarByMonth activity;

		MonthRecordReceiver(RecordCalendarByMonth activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			activity.reload();
		}
	}

	/** 邮件发送状态变化时重新读取 */
	static class MonthInitReceiver implements InitViewReceiver.RefreshView {
		private final RecordCalendarByMonth activity;

		MonthInitReceiver(RecordCalendarByMonth activity) {
			this.activity = activity;
		}

		@Override
		public void refresh(boolean isDBinsertAction) {
			// isDBinsertAction is not used; any notification reloads.
			activity.reload();
		}
	}

	/** 删除模式下返回退出删除模式，否则关闭页面 */
	static class MonthBackListener implements View.OnClickListener {
		private final RecordCalendarByMonth activity;

		MonthBackListener(RecordCalendarByMonth activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// In delete mode this only needs refresh because the records themselves are unchanged.
			if (activity.state.mIsDelete) {
				activity.leaveDeleteMode();
				activity.refresh();
			} else {
				activity.finish();
			}
		}
	}

	/** 前一个月 */
	static class MonthPrevListener implements View.OnClickListener {
		private final RecordCalendarByMonth activity;

		MonthPrevListener(RecordCalendarByMonth activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.moveMonth(-1);
		}
	}

	/** 后一个月 */
	static class MonthNextListener implements View.OnClickListener {
		private final RecordCalendarByMonth activity;

		MonthNextListener(RecordCalendarByMonth activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.moveMonth(1);
		}
	}

	/** 在后台删除所选的记事，完成后通知handler */
	static class MonthDeleteListener implements View.OnClickListener {
		private final RecordCalendarByMonth activity;

		MonthDeleteListener(RecordCalendarByMonth activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// No thread is started when nothing is selected.
			if (activity.state.mDeleteCount == 0) {
				return;
			}
			// All playback stops before deletion begins.
			ExtMediaPlayer.stopAll();
			// Work is done on a new thread, and the empty message then lets MonthHandler reset and
			// reload on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					activity.deleteChosen();
					activity.handler.sendEmptyMessage(0);
				}
			}).start();
		}
	}

	/** 全选与全不选切换 */
	static class MonthToggleAllListener implements View.OnClickListener {
		private final RecordCalendarByMonth activity;

		MonthToggleAllListener(RecordCalendarByMonth activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			RecordDeleteInfo state = activity.state;
			// A full selection becomes none and anything less becomes all: with 6 records and 3
			// selected the count becomes 6, and with 6 of 6 it becomes 0. With no records, 0 >= 0
			// leaves it cleared.
			if (state.mDeleteCount >= state.mAllCount) {
				state.mIsChooseAll = false;
				state.mDeleteCount = 0;
			} else {
				state.mIsChooseAll = true;
				state.mDeleteCount = state.mAllCount;
			}
			// Clearing both maps keeps earlier per-record choices from mixing with the new
			// all-or-none state.
			state.mIsDeleteList.clear();
			state.mIsAllDeleteList.clear();
			activity.refresh();
		}
	}

}
