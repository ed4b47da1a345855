/*
 * Shows the full reminder list and a selection mode for deleting reminders in bulk. onCreate
 * builds the DAO and the shared RecordDeleteInfo before BaseActivity's setup runs. findViews
 * stores the selection-bar widgets in that RecordDeleteInfo, initViews gives the same object to a
 * ReminderAdapter over the first ten rows, and refresh works out bar visibility and button labels
 * from it. Broadcasts with REMIND_SENDER_RECEIVER or REMIND_RECEIVER go through RemindReceiver to
 * RemindHandler, which reloads the adapter and calls refresh on the main thread. Each click
 * listener either flips mIsDelete or calls the adapter, then calls refresh so the bars match the
 * selection state.
 */
package com.sollevex.activitys;

import android.app.Dialog;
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

public class RemindActivity extends BaseActivity {
	Button backBtn;
	Button addBtn;
	private LinearLayout selBar2Options;
	private ReminderAdapter adapter;
	/**
	 * Built when the field is initialised and bound to this activity, so it can be registered in
	 * onCreate before any view exists.
	 */
	private BroadcastReceiver broadcastReceiver = new RemindReceiver(this);
	private IntentFilter filter;
	private ImageButton home;
	private ImageButton moreFeature;
	private ListView reminderListView;
	RemindDao remindDb;
	RecordDeleteInfo remindDelInfo;
	ReminderHeaderController reminderHeaderController;
	ImageView ivEarpicesMode;
	// while set, key events are swallowed
	boolean isOnKeyDown = false;
	
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread and can touch views even
	 * when the message comes from the receiver.
	 */
	Handler handler = new RemindHandler(this);
	Dialog reminderDialog;

	// hands the reminder over to the list adapter through a broadcast
	static void broadcastReminderToAdapter(RemindActivity activity, Reminder reminder) {
		Intent intent = new Intent();
		intent.setAction("REMIND_ADAPTERRE_RECEIVER");
		Bundle bundle = new Bundle();
		bundle.putSerializable("reminder", reminder);
		intent.putExtras(bundle);
		activity.sendBroadcast(intent);
	}

	@Override
	protected final void findViews() {
		setContentView(R.layout.remind_list);
		reminderListView = (ListView) findViewById(R.id.remindlist);
		addBtn = (Button) findViewById(R.id.btn_add);
		backBtn = (Button) findViewById(R.id.btn_back);
		
		reminderHeaderController = new ReminderHeaderController(this, findViewById(R.id.header));
		
		home = (ImageButton) findViewById(R.id.imgbtn_home);
		moreFeature = (ImageButton) findViewById(R.id.imgbtn_feature_more);
		ivEarpicesMode = (ImageView) findViewById(R.id.earpieces_mode);
		//Selection Options
		selBar2Options=(LinearLayout)findViewById(R.id.sel_bar_2_options);
		// These widgets are stored on the shared RecordDeleteInfo, not on the activity, so they
		// travel with the object that initViews hands to the adapter.
		remindDelInfo.mBtnChoose = (Button) findViewById(R.id.unselect_all);
		remindDelInfo.mBtnDeleteAll = (Button) findViewById(R.id.confirm_delete);
		remindDelInfo.mBtnBottom=(LinearLayout)findViewById(R.id.list_header);
		remindDelInfo.mTvTitle = (TextView) findViewById(R.id.bottom_str);
		
	}
	
	@Override
	protected final void refresh() {

		// The earpiece preference defaults to 0. A value of 0 hides the indicator and switches to
		// normal mode; any other value shows it and switches to in-call mode.
		if (getInt("PKEY_INT_EARPICEC_MODE", 0) == 0) {
			ivEarpicesMode.setVisibility(View.GONE);
			switchingModesNormal();
		} else{
			ivEarpicesMode.setVisibility(View.VISIBLE);
			switchingModesInCall();
		}
		
		// The title is reset to the plain heading first; in select mode it is overwritten below
		// with the selected count.
		remindDelInfo.mTvTitle.setText(getString(R.string.remind_title));
		
		if (remindDelInfo.mIsDelete) {
			selBar2Options.setVisibility(View.VISIBLE);
			remindDelInfo.mBtnBottom.setVisibility(View.GONE);
		}else{
			selBar2Options.setVisibility(View.GONE);
			remindDelInfo.mBtnBottom.setVisibility(View.VISIBLE);
		}
		
		// The total is queried again on every refresh, so the toggle-all label is compared against
		// the whole table and not just the ten rows loaded at start.
		remindDelInfo.mAllCount = remindDb.getReminderCount();
		
		if (remindDelInfo.mIsDelete) {
			remindDelInfo.mTvTitle.setText(String.format(getString(R.string.mask_selected), remindDelInfo.mDeleteCount));
		}
		
		// Once the selection reaches the total (3 of 3) the button offers to clear; below it (2 of
		// 3) it offers to select all. With an empty table, 0 >= 0 gives the clear label.
		if (remindDelInfo.mDeleteCount >= remindDelInfo.mAllCount) {
			remindDelInfo.mBtnChoose.setText(getString(R.string.mask_clear_unselected));
		}else{
			remindDelInfo.mBtnChoose.setText(getString(R.string.mask_clear_selected));
		}
		// Redraws the rows so their check state follows the updated RecordDeleteInfo.
		adapter.notifyDataSetChanged();
			
	}
	
	@Override
	protected final void addListeners(){
		
		addBtn.setOnClickListener(new AddClickListener(this));
		backBtn.setOnClickListener(new RemindBackClickListener(this));
		home.setOnClickListener(new HomeClickListener(this));
		moreFeature.setOnClickListener(new MenuClickListener(this));
		remindDelInfo.mBtnDeleteAll.setOnClickListener(new ConfirmClickListener(this));
		remindDelInfo.mBtnChoose.setOnClickListener(new RemindToggleAllClickListener(this));
	}
	
	@Override
	protected final void initViews() {
		// Loads only the first page: offset 0, ten rows. In the fourth argument the day and month
		// screens pass their key; this screen passes null.
		adapter = new ReminderAdapter(this, remindDb.selectAllByPage(0, 10), reminderListView, null, remindDelInfo);
		reminderListView.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything up to super.onCreate stays ahead of it: findViews, initViews and
		// refresh dereference remindDb and remindDelInfo without null checks.
		remindDb = new RemindDao(this);
		filter = new IntentFilter();
		// The edit screen's save sends both actions, so a save there makes this list reload.
		filter.addAction("REMIND_SENDER_RECEIVER");
		filter.addAction("REMIND_RECEIVER");
		registerReceiver(broadcastReceiver, filter);
		remindDelInfo = new RecordDeleteInfo();
		remindDelInfo.mIsDeleteList = new HashMap<>();
		remindDelInfo.mIsAllDeleteList = new HashMap<>();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate; leaving it in place would keep delivering
		// broadcasts to a destroyed activity.
		unregisterReceiver(broadcastReceiver);
		// The receiver is already unregistered at this point, so no new broadcast can queue a
		// reload after the adapter is released.
		adapter.release();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as true, so while isOnKeyDown is set the event counts as handled and never
		// reaches the superclass.
		boolean handled = true;
		
		if (!isOnKeyDown) {
			// HOME starts the launcher with ACTION_MAIN and CATEGORY_HOME. The event then still
			// falls through to the BACK check and from there to the superclass.
			if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				this.startActivity(i);
			}
			
			// BACK in select mode leaves selection instead of closing the screen. Counts, flags
			// and both maps are reset before refresh swaps the option bar back to the header.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && remindDelInfo.mIsDelete) {
				remindDelInfo.mDeleteCount = 0;
				remindDelInfo.mIsDelete = false;
				remindDelInfo.mIsChooseAll = false;
				remindDelInfo.mIsDeleteList.clear();
				remindDelInfo.mIsAllDeleteList.clear();
				refresh();
			}
			else {
				handled = super.onKeyDown(keyCode, event);
			}
		}
		
		return handled;
	}
	
	@Override
	protected void onPause() {
		// Null-checked because adapter is only assigned in initViews.
		if (adapter != null) {
			// Guarded because adapter is only assigned in initViews.
			adapter.pause();
		}
		
		// An open dialog is cancelled so it does not stay up over the paused screen.
		if (reminderDialog != null) {
			reminderDialog.cancel();
		}
		
		super.onPause();
		restorationModes();
		Analytics.flush();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The add button is shown and back is hidden only when the header is not visible. If the
		// header is showing, both keep their current visibility.
		if (!reminderHeaderController.isShowing()) {
			addBtn.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 列表有变化的广播: 交给handler重读列表
	 */
	static class RemindReceiver extends BroadcastReceiver {
		private RemindActivity activity;

		RemindReceiver(RemindActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only posts an empty message 0; the reload runs later in RemindHandler on the main
			// looper.
			activity.handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 在主线程里重读已显示的行并刷新界面
	 */
	static class RemindHandler extends Handler {
		private RemindActivity activity;

		RemindHandler(RemindActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// A message that arrives before initViews has created the adapter is dropped, so
			// refresh never runs against a null adapter.
			if (activity.adapter != null) {
				activity.adapter.reload();
				activity.refresh();
			}
		}
	}

	/**
	 * 删除模式下退出删除模式, 否则关闭页面
	 */
	static class RemindBackClickListener implements View.OnClickListener {
		private RemindActivity activity;

		RemindBackClickListener(RemindActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.remindDelInfo.mIsDelete) {
				// The BACK key path in onKeyDown clears the RecordDeleteInfo fields itself; this
				// path leaves the reset to the adapter and then redraws.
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
	static class HomeClickListener implements View.OnClickListener {
		private RemindActivity activity;

		HomeClickListener(RemindActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, Voice360.class);
			// With CLEAR_TOP, if a Voice360 instance is already in the task, the activities above
			// it, this one included, are closed instead of a new copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}

	/**
	 * 进入删除模式
	 */
	static class MenuClickListener implements View.OnClickListener {
		private RemindActivity activity;

		MenuClickListener(RemindActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only the flag is set here; refresh then swaps the header for the option bar and puts
			// the selected count in the title.
			activity.remindDelInfo.mIsDelete = true;
			activity.refresh();
		}
	}

	/**
	 * 删除勾选的提醒
	 */
	static class ConfirmClickListener implements View.OnClickListener {
		private RemindActivity activity;

		ConfirmClickListener(RemindActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// refresh follows so the total, the count title and the toggle label are recomputed
			// after the deletion.
			activity.adapter.deleteSelected();
			activity.refresh();
		}
	}

	/**
	 * 全选或全部取消
	 */
	static class RemindToggleAllClickListener implements View.OnClickListener {
		private RemindActivity activity;

		RemindToggleAllClickListener(RemindActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The toggle's effect on the counts only shows once refresh recomputes the labels.
			activity.adapter.toggleAll();
			activity.refresh();
		}
	}

	/**
	 * 添加提醒: 先录一条语音备忘, 再在备忘里设置提醒
	 */
	static class AddClickListener implements View.OnClickListener {
		private RemindActivity activity;

		AddClickListener(RemindActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Starts RecordActivity with no extras; a new reminder begins as a recording, not as
			// an empty form.
			activity.startActivity(new Intent(activity, RecordActivity.class));
		}
	}

	/**
	 * 列表上方的标题区, 显示着时返回键可见
	 */
	static class ReminderHeaderController {
		private View header;

		ReminderHeaderController(RemindActivity activity, View header) {
			this.header = header;
		}

		/**
		 * Reads the header's visibility each time it is called, so the result follows the current
		 * layout state.
		 */
		boolean isShowing() {
			return header.getVisibility() == View.VISIBLE;
		}
	}
}
