/*
 * Shows one day's records in a list backed by RecordAdapter and runs a multi-select delete mode.
 * The delete mode's flags, counters, selection maps and shared buttons all live in the
 * RecordDeleteInfo object held in state. onCreate builds the dao, registers two broadcast
 * receivers and creates state before handing over to the base class. reload rebuilds the adapter
 * and calls refresh, which redraws the header, the delete-mode layout and the select-all label.
 * The prev and next buttons shift selectedDay and reload, while the delete button runs
 * deleteChosen on a worker thread and DayHandler then leaves delete mode and reloads on the main
 * thread.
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
 * Lists the records of one day, passed as "exactDay" in the launching intent, and lets the user
 * select and delete them. The selection lives in state, which is shared with RecordAdapter.
 */
public class RecordCalendarByDay extends BaseActivity {

	private ImageButton prevButton;
	private ImageButton nextButton;
	ImageView earModeIcon;
	private LinearLayout listLayout;
	private Button backButton;
	private ListView recordList;

	RecordDao dao;
	String selectedDay;

	/**
	 * Passed by reference to every RecordAdapter built here, so this activity and the adapter read
	 * and write the same counters and maps.
	 */
	RecordDeleteInfo state;

	private Bundle extras;
	private RecordAdapter adapter;

	private IntentFilter initFilter;
	private InitViewReceiver initReceiver;

	private IntentFilter recordFilter;
	/**
	 * Built during field initialization with this; it is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private BroadcastReceiver recordReceiver = new DayRecordReceiver(this);

	/**
	 * Created while the activity is constructed on the main thread, so this Handler uses that
	 * thread's looper and handleMessage runs there even when the delete worker thread sends the
	 * message.
	 */
	Handler handler = new DayHandler(this);

	// Passes a record on to the list adapter by broadcast.
	static void sendRecordToAdapter(RecordCalendarByDay activity, Record record) {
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
		// A stored value of 0 hides the indicator icon and calls switchingModesNormal; any other
		// value shows the icon and calls switchingModesInCall.
		if (getInt("PKEY_INT_EARPICEC_MODE", 0) == 0) {
			earModeIcon.setVisibility(View.GONE);
			switchingModesNormal();
		} else {
			earModeIcon.setVisibility(View.VISIBLE);
			switchingModesInCall();
		}

		// selectedDay must have at least eight characters in yyyyMMdd order, or substring throws;
		// the digits are split 4, 2 and 2 and joined with dots.
		state.mTvTitle.setText(selectedDay.substring(0, 4) + "."
				+ selectedDay.substring(4, 6) + "."
				+ selectedDay.substring(6, 8));

		// In delete mode listLayout is shown and the bottom bar is hidden; outside delete mode it
		// is the reverse.
		if (state.mIsDelete) {
			listLayout.setVisibility(View.VISIBLE);
			state.mBtnBottom.setVisibility(View.GONE);
		} else {
			listLayout.setVisibility(View.GONE);
			state.mBtnBottom.setVisibility(View.VISIBLE);
		}

		// The total is queried again on every refresh, so the comparison below reflects deletions
		// and day changes.
		state.mAllCount = dao.getRecordByDayCount(selectedDay);
		if(state.mIsDelete){
			// In delete mode the date title written above is replaced by the selected count.
			state.mTvTitle.setText(String.format(getString(R.string.mask_selected), state.mDeleteCount));
		}
		// With 3 records and 3 selected, 3 >= 3 picks the unselected label, so the next tap clears
		// the selection; with 2 selected the select label shows. A day with no records gives 0 >=
		// 0 and also shows the unselected label.
		if(state.mDeleteCount>=state.mAllCount){
			state.mBtnChoose.setText(getString(R.string.mask_clear_unselected));
		}else{
			state.mBtnChoose.setText(getString(R.string.mask_clear_selected));
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	protected final void addListeners() {
		backButton.setOnClickListener(new DayBackListener(this));

		prevButton.setOnClickListener(new DayPrevListener(this));

		nextButton.setOnClickListener(new DayNextListener(this));

		state.mBtnDeleteAll.setOnClickListener(new DayDeleteListener(this));
		state.mBtnChoose.setOnClickListener(new DayToggleAllListener(this));
	}

	@Override
	protected final void initViews() {
		// This must be read before the adapter and refresh use selectedDay.
		selectedDay = extras.getString("exactDay");

		// reload makes the same call with 0 and 10, so both paths load the list from the same
		// starting page.
		adapter = new RecordAdapter(dao.selectRecordByDayPage(selectedDay, 0, 10), this, recordList, selectedDay,state);

		recordList.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		dao = new RecordDao(this);

		extras = getIntent().getExtras();

		DayInitReceiver listener = new DayInitReceiver(this);
		initReceiver = new InitViewReceiver(listener);
		initFilter = new IntentFilter();
		initFilter.addAction(MultiPartSender.EMAIL_SENDER_RECEIVER);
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
		// The adapter's own unRegisterReceiver is called here, alongside the two receivers
		// registered in onCreate.
		adapter.unRegisterReceiver();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		// A back press in delete mode only resets the selection, the same reset as
		// leaveDeleteMode, and consumes the event; any other key, or back outside delete mode,
		// goes to the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(state.mIsDelete){
				state.mDeleteCount=0;
				state.mIsDelete=false;
				state.mIsChooseAll=false;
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
		// The mode is restored and all playback is stopped whenever the activity is paused.
		restorationModes();
		ExtMediaPlayer.stopAll();
	}

	/**
	 * 按selectedDay重新读取第一页记事，换上新的适配器并刷新界面
	 */
	void reload() {
		// The outgoing adapter is released before it is replaced, so onDestroy only has to release
		// the current adapter.
		adapter.unRegisterReceiver();
		adapter = new RecordAdapter(dao.selectRecordByDayPage(selectedDay, 0, 10), this, recordList, selectedDay,state);
		recordList.setAdapter(adapter);
		// refresh runs after setAdapter, so its notifyDataSetChanged and counts apply to the new
		// adapter.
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
	 * 删除当天所选的记事。全选时mIsAllDeleteList记录保留的，否则mIsDeleteList记录选中的
	 */
	void deleteChosen() {
		// Reads every record of the day, not just the loaded page, so a selection on any record of
		// the day is applied.
		List<Record> list = dao.selectRecordByDay(selectedDay);
		for (Record record : list) {
			Boolean all = state.mIsAllDeleteList.get(record.getId());
			Boolean one = state.mIsDeleteList.get(record.getId());
			// In select-all mode a record is deleted unless its id maps to true in
			// mIsAllDeleteList; otherwise it is deleted only if its id maps to true in
			// mIsDeleteList. Example: for ids 1, 2 and 3, select-all with {2=true} deletes 1 and
			// 3, and no select-all with {1=true, 3=false} deletes only 1.
			if (state.mIsChooseAll ? (all == null || !all) : (one != null && one)) {
				dao.delete(record.getId());
				// Besides the database row, the record's file path is passed to
				// Encryption.deleteDecryptionData.
				Encryption.deleteDecryptionData(record.getFilePath());
			}
		}
	}

	/**
	 * 把selectedDay(yyyyMMdd)前后移动days天，清掉所选后重新读取
	 */
	void moveDay(int days) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		try {
			// If selectedDay does not parse, the method returns with the day, the selection and
			// the list unchanged.
			calendar.setTime(format.parse(selectedDay));
		} catch (ParseException e) {
			return;
		}
		// Calendar.add carries across month and year ends, so moving forward from the last day of
		// a month lands on the first day of the next month.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		selectedDay = format.format(calendar.getTime());
		// The selection is dropped before reloading because the selected ids belong to the
		// previous day.
		leaveDeleteMode();
		reload();
	}

	/** 后台删除完成后退出删除模式并重新读取 */
	static class DayHandler extends Handler {
		private final RecordCalendarByDay activity;

		DayHandler(RecordCalendarByDay activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// A message that arrives once the activity is finishing is ignored, so no reload runs
			// on a closing screen.
			if (activity.isFinishing()) {
				return;
			}
			activity.leaveDeleteMode();
			activity.reload();
		}
	}

	/** 记事保存、修改或进入删除模式时重新读取 */
	static class DayRecordReceiver extends BroadcastReceiver {
		private final RecordCalendarByDay activity;

		DayRecordReceiver(RecordCalendarByDay activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			activity.reload();
		}
	}

	/** 邮件发送状态变化时重新读取 */
	static class DayInitReceiver implements InitViewReceiver.RefreshView {
		private final RecordCalendarByDay activity;

		DayInitReceiver(RecordCalendarByDay activity) {
			this.activity = activity;
		}

		@Override
		public void refresh(boolean isDBinsertAction) {
			// The flag is ignored, and every notification leads to a full reload.
			activity.reload();
		}
	}

	/** 删除模式下返回退出删除模式，否则关闭页面 */
	static class DayBackListener implements View.OnClickListener {
		private final RecordCalendarByDay activity;

		DayBackListener(RecordCalendarByDay activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Leaving delete mode here only needs refresh, since the list data has not changed.
			if (activity.state.mIsDelete) {
				activity.leaveDeleteMode();
				activity.refresh();
			} else {
				activity.finish();
			}
		}
	}

	/** 前一天 */
	static class DayPrevListener implements View.OnClickListener {
		private final RecordCalendarByDay activity;

		DayPrevListener(RecordCalendarByDay activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.moveDay(-1);
		}
	}

	/** 后一天 */
	static class DayNextListener implements View.OnClickListener {
		private final RecordCalendarByDay activity;

		DayNextListener(RecordCalendarByDay activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.moveDay(1);
		}
	}

	/** 在后台删除所选的记事，完成后通知handler */
	static class DayDeleteListener implements View.OnClickListener {
		private final RecordCalendarByDay activity;

		DayDeleteListener(RecordCalendarByDay activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// With nothing selected, no thread is started.
			if (activity.state.mDeleteCount == 0) {
				return;
			}
			// Playback is stopped before any record or file is deleted.
			ExtMediaPlayer.stopAll();
			// The deletion runs off the main thread; the empty message afterwards hands control
			// back to DayHandler on the main thread.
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
	static class DayToggleAllListener implements View.OnClickListener {
		private final RecordCalendarByDay activity;

		DayToggleAllListener(RecordCalendarByDay activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			RecordDeleteInfo state = activity.state;
			// Toggles between all and none. With 5 records and 2 selected it selects all and sets
			// the count to 5, and with 5 of 5 it clears the count to 0. With 0 records, 0 >= 0
			// keeps the selection cleared.
			if (state.mDeleteCount >= state.mAllCount) {
				state.mIsChooseAll = false;
				state.mDeleteCount = 0;
			} else {
				state.mIsChooseAll = true;
				state.mDeleteCount = state.mAllCount;
			}
			// Both maps are cleared so that earlier per-record picks or exclusions do not carry
			// over into the new all-or-none state.
			state.mIsDeleteList.clear();
			state.mIsAllDeleteList.clear();
			activity.refresh();
		}
	}

}
