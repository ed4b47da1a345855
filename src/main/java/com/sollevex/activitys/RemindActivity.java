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
import com.sollevex.data.event.EventHub;
import com.sollevex.data.event.ReminderListener;
import com.sollevex.data.model.Reminder;
import com.sollevex.logic.CalendarSelectionState;
import com.sollevex.logic.ReminderPresenter;
import com.sollevex.logic.loader.ReminderLoader;
import com.sollevex.view.CallRecordLoader;
import com.sollevex.view.DayPanel;

import java.util.HashMap;

/**
 * Lists every reminder and runs a multi-select delete mode. remindDelInfo holds the selection
 * state and is also handed to ReminderAdapter, so both read and write the same counts and maps.
 */
public class RemindActivity extends BaseActivity {
	Button backBtn;
	Button addBtn;
	private LinearLayout selBar2Options;
	private ReminderListener listener;
	private BaseAdapter adapter;
	private BroadcastReceiver broadcastReceiver = new RemindReceiver(this);
	private IntentFilter filter;
	private ImageButton home;
	private ImageButton moreFeature;
	private ListView reminderListView;
	ReminderDatabase remindDb;
	CalendarSelectionState remindDelInfo;
	ReminderHeaderController reminderHeaderController;
	ImageView ivEarpicesMode;
	// while set, key events are swallowed
	boolean isOnKeyDown = false;
	CallRecordLoader loaderView;
	
	Handler handler = new RemindHandler(this);
	ReminderPresenter presenter;
	DayPanel reminderDialog;

	// hands the reminder over to the list adapter through a broadcast
	static void broadcastReminderToAdapter(RemindActivity activity, Reminder reminder) {
		Intent intent = new Intent();
		// This action is not in the filter registered in onCreate, so this activity's own receiver
		// never gets this broadcast.
		intent.setAction("REMIND_ADAPTERRE_RECEIVER");
		Bundle bundle = new Bundle();
		bundle.putSerializable("reminder", reminder);
		intent.putExtras(bundle);
		activity.sendBroadcast(intent);
	}

	@Override
	protected final void initViews() {
		setContentView(2130903141);
		reminderListView = (ListView) findViewById(2131231391);
		addBtn = (Button) findViewById(R.id.btn_add);
		backBtn = (Button) findViewById(2131231396);
		
		reminderHeaderController = new ReminderHeaderController(this, findViewById(R.id.header));
		
		home = (ImageButton) findViewById(R.id.imgbtn_home);
		moreFeature = (ImageButton) findViewById(R.id.imgbtn_feature_more);
		ivEarpicesMode = (ImageView) findViewById(R.id.earpieces_mode);
		//Selection Options
		selBar2Options=(LinearLayout)findViewById(R.id.sel_bar_2_options);
		remindDelInfo.selectAllButton = (Button) findViewById(R.id.unselect_all);
		remindDelInfo.deleteButton = (Button) findViewById(R.id.confirm_delete);
		remindDelInfo.headerBar=(LinearLayout)findViewById(R.id.list_header);
		remindDelInfo.titleText = (TextView) findViewById(R.id.bottom_str);
		
	}
	
	@Override
	protected final void refreshView() {

		// A stored value of 0 means earpiece mode is off and any other value turns it on; the icon
		// follows the same test on every refresh.
		if (getPrefInt("PKEY_INT_EARPICEC_MODE", 0) == 0) {
			ivEarpicesMode.setVisibility(View.GONE);
			disableEarpieceMode();
		} else{
			ivEarpicesMode.setVisibility(View.VISIBLE);
			enableEarpieceMode();
		}
		
		remindDelInfo.titleText.setText(getString(2131296562));
		
		if (remindDelInfo.selectMode) {
			selBar2Options.setVisibility(View.VISIBLE);
			remindDelInfo.headerBar.setVisibility(View.GONE);
		}else{
			selBar2Options.setVisibility(View.GONE);
			remindDelInfo.headerBar.setVisibility(View.VISIBLE);
		}
		
		// Re-read on every refresh so the select-all test below compares against the current row
		// count.
		remindDelInfo.totalCount = remindDb.getReminderCount();
		
		if (remindDelInfo.selectMode) {
			// In select mode this replaces the title set above with the number of selected items.
			remindDelInfo.titleText.setText(String.format(getString(2131296911), remindDelInfo.selectedCount));
		}
		
		// Uses >= rather than ==, so with no reminders at all (0 selected, 0 total) the button
		// already shows the all-selected label.
		if (remindDelInfo.selectedCount >= remindDelInfo.totalCount) {
			remindDelInfo.selectAllButton.setText(getString(2131296912));
		}else{
			remindDelInfo.selectAllButton.setText(getString(2131296633));
		}
		adapter.notifyDataSetChanged();
			
	}
	
	@Override
	protected final void bindListeners(){
		
		addBtn.setOnClickListener(new AddClickListener(this));
		backBtn.setOnClickListener(new BackClickListener2(this));
		home.setOnClickListener(new HomeClickListener(this));
		moreFeature.setOnClickListener(new MenuClickListener(this));
		remindDelInfo.deleteButton.setOnClickListener(new ConfirmClickListener(this));
		remindDelInfo.selectAllButton.setOnClickListener(new CancelClickListener2(this));
	}
	
	@Override
	protected final void setupAdapter() {
		// Passes null where the day and month screens pass their selected date string.
		adapter = new ReminderAdapter(this, remindDb.getReminders(0, 10), reminderListView, null, remindDelInfo);
		reminderListView.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything up to super.onCreate stays ahead of it: initViews, setupAdapter and
		// refreshView dereference remindDb and remindDelInfo without null checks.
		remindDb = new ReminderDatabase(this);
		filter = new IntentFilter();
		filter.addAction("REMIND_SENDER_RECEIVER");
		filter.addAction("REMIND_RECEIVER");
		registerReceiver(broadcastReceiver, filter);
		remindDelInfo = new CalendarSelectionState();
		remindDelInfo.selectedItems = new HashMap<>();
		remindDelInfo.selectedNames = new HashMap<>();
		super.onCreate(savedInstanceState);
		
		presenter = new ReminderPresenter(this);
		ReminderLoader loader = new ReminderLoader(this);
		presenter.attachLoader(loader);
		
		listener = new ReminderChangeListener(this);
		EventHub.register(listener);
		
	}
	
	@Override
	protected void onDestroy() {
		// Undoes both registrations made in onCreate; leaving either in place would keep
		// delivering events to a destroyed activity.
		EventHub.unregister(listener);
		unregisterReceiver(broadcastReceiver);
		((ReminderAdapter)adapter).release();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true so that, while isOnKeyDown is set, every key is reported as consumed and
		// never reaches super.
		boolean handled = true;
		
		if (!isOnKeyDown) {
			// HOME does not return here; it falls through to the check below and, not being BACK,
			// is also passed to super.onKeyDown.
			if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				this.startActivity(i);
			}
			
			// BACK in select mode leaves selection instead of closing the screen. Counts, flags
			// and both maps are reset before refreshView swaps the option bar back to the header.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && remindDelInfo.selectMode) {
				remindDelInfo.selectedCount = 0;
				remindDelInfo.selectMode = false;
				remindDelInfo.allSelected = false;
				remindDelInfo.selectedItems.clear();
				remindDelInfo.selectedNames.clear();
				refreshView();
			}
			else {
				handled = super.onKeyDown(keyCode, event);
			}
		}
		
		return handled;
	}
	
	@Override
	protected void onPause() {
		// Null-checked because adapter is only assigned in setupAdapter.
		if (adapter != null) {
			((ReminderAdapter) adapter).pause();
		}
		
		// An open DayPanel is cancelled so it does not stay up over the paused screen.
		if (reminderDialog != null) {
			reminderDialog.cancel();
		}
		
		super.onPause();
		releaseResources();
		Analytics.flush();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// When the header controller is not showing, the add button is the visible one and back is
		// hidden.
		if (!reminderHeaderController.isShowing()) {
			addBtn.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.GONE);
		}
	}
}
