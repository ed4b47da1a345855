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
import com.sollevex.cleanup.Cleanup;
import com.sollevex.common.db.impl.RecordDao;
import com.sollevex.common.model.Record;
import com.sollevex.mail.MailConstants;
import com.sollevex.receiver.InitViewReceiver;
import com.sollevex.state.CalendarState;
import com.sollevex.view.CalendarView;

import java.util.HashMap;

/**
 * Lists the records of one month, passed as "yearAndMonth" in the launching intent, and lets the
 * user select and delete them. The selection lives in state, which is shared with
 * RecordListAdapter.
 */
public class RecordCalendarByMonth extends BaseActivity {

	private ImageButton prevButton;
	private ImageButton nextButton;
	ImageView earModeIcon;
	private LinearLayout listLayout;
	private Button backButton;
	private ListView recordList;
	CalendarView calendarView; 

	RecordDao dao;
	String selectedMonth;

	CalendarState state;

	private Bundle extras;
	private BaseAdapter adapter;

	private IntentFilter initFilter;
	private InitViewReceiver initReceiver;

	private IntentFilter recordFilter;
	private BroadcastReceiver recordReceiver = new MonthRecordReceiver(this);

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
	protected final void initViews() {
		setContentView(R.layout.record_calendar_list);
		recordList = (ListView) findViewById(R.id.record_list);
		backButton = (Button) findViewById(R.id.btn_back);
		prevButton = (ImageButton) findViewById(R.id.last_day);
		nextButton = (ImageButton) findViewById(R.id.next_day);
		earModeIcon = (ImageView) findViewById(R.id.iv_earmode_on);
		listLayout = (LinearLayout) findViewById(R.id.lin_list);
		state.clearButton = (Button) findViewById(R.id.talkrecord_delete_clear);
		state.deleteButton = (Button) findViewById(R.id.talkrecord_delete_start);
		state.cancelDeleteLayout = (LinearLayout) findViewById(R.id.lin_cancel_delete);
		state.titleText = (TextView) findViewById(R.id.header_text);
	}

	@Override
	protected final void updateView() {
		// A stored value of 0 (also the default when the preference is unset) means speaker output
		// with the earpiece icon hidden. Any other value means earpiece output.
		if (getIntPreference("PKEY_INT_EARPICEC_MODE", 0) == 0) {
			earModeIcon.setVisibility(View.GONE);
			useSpeakerMode();
		} else {
			earModeIcon.setVisibility(View.VISIBLE);
			useEarpieceMode();
		}

		// selectedMonth must have at least 6 characters or substring throws. The first six are
		// shown as groups of four and two characters joined by a dot.
		state.titleText.setText(selectedMonth.toString().substring(0, 4) + "."
				+ selectedMonth.toString().substring(4, 6));

		// Delete mode shows listLayout and hides cancelDeleteLayout. Normal mode does the reverse.
		if (state.deleteMode) {
			listLayout.setVisibility(View.VISIBLE);
			state.cancelDeleteLayout.setVisibility(View.GONE);
		} else {
			listLayout.setVisibility(View.GONE);
			state.cancelDeleteLayout.setVisibility(View.VISIBLE);
		}

		// Counts records of type 0 or 4 whose setTime starts with selectedMonth. The prefix match
		// covers every day of that month.
		state.totalCount = dao.dbHelper.queryCount("select count(*) from record where (type = ? or type = ?) and setTime like ?", new String[]{"0","4",selectedMonth+"%"});
		// This replaces the month title set above, so it must stay after it.
		if(state.deleteMode){
			state.titleText.setText(String.format(getString(R.string.mask_selected), state.selectedCount));
		}
		// Once the selection covers every counted record (e.g. 5 of 5), the button shows the
		// unselected label. With 3 of 5 it shows the selected label.
		if(state.selectedCount>=state.totalCount){
			state.clearButton.setText(getString(R.string.mask_clear_unselected));
		}else{
			state.clearButton.setText(getString(R.string.mask_clear_selected));
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	protected final void bindListeners() {
		backButton.setOnClickListener(new MonthBackListener(this));

		prevButton.setOnClickListener(new MonthPrevListener(this));

		nextButton.setOnClickListener(new MonthNextListener(this));

		state.deleteButton.setOnClickListener(new MonthDeleteListener(this));
		state.clearButton.setOnClickListener(new MonthConfirmListener(this));

	}

	@Override
	protected final void loadData() {
		// This must be read before the adapter and updateView use selectedMonth.
		selectedMonth = extras.getString("yearAndMonth");
		adapter = new RecordListAdapter(dao.findByMonth(selectedMonth, 0, 10), this, recordList, selectedMonth,state);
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
		initFilter = new IntentFilter(MailConstants.ACTION_INIT_VIEW);
		registerReceiver(initReceiver, initFilter);

		recordFilter = new IntentFilter();
		recordFilter.addAction("RECORD_SENDER_RECEIVER");
		recordFilter.addAction("RECORD_ACTIVITY_RECEIVER");
		registerReceiver(recordReceiver, recordFilter);
		
		// initViews writes into state, and loadData reads extras and dao. All of them are assigned
		// before super.onCreate.
		state = new CalendarState();
		state.checkedItems = new HashMap<>();
		state.checkedRecords = new HashMap<>();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Both receivers were registered in onCreate, and each is unregistered exactly once here.
		unregisterReceiver(initReceiver);
		unregisterReceiver(recordReceiver);
		((RecordListAdapter) adapter).release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// In delete mode, back only leaves delete mode and drops the selection. The key is
		// consumed so the screen stays open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (state.deleteMode) {
				state.selectedCount = 0;
				state.deleteMode = false;
				state.allSelected = false;
				state.checkedItems.clear();
				state.checkedRecords.clear();
				updateView();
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
		// This runs on every pause, not only when the activity finishes.
		releaseResources();
		Cleanup.run();
	}

}
