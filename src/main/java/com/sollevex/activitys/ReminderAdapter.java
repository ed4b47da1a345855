/*
 * Lists reminders from RemindDao in pages of 10, for all reminders, one day or one month. It
 * installs the list view's scroll, click and long-click listeners itself. Selection state lives in
 * the shared RecordDeleteInfo, which the host reads when its refresh is called; toggle and
 * toggleAll change mDeleteCount together with mIsDeleteList. The receiver registered in the
 * constructor must be removed through release.
 */
package com.sollevex.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.dao.interf.IRemindDao;
import com.sollevex.common.domain.Reminder;
import com.sollevex.main.R;
import com.sollevex.record.RecordDeleteInfo;
import com.sollevex.remind.control.ClockControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒列表的适配器. day为null时列出全部提醒, 8位(yyyyMMdd)时列出那一天的, 6位(yyyyMM)时列出那个月的;
 * 滚到底部时再读下一页. 删除模式(deleteInfo.mIsDelete)下点一行勾选或取消, 否则打开编辑页面;
 * 长按一行进入删除模式. 勾选的提醒id记在deleteInfo.mIsDeleteList里.
 */
class ReminderAdapter extends BaseAdapter {
	/**
	 * A page shorter than this means no more rows remain.
	 */
	static final int PAGE_SIZE = 10;

	private BaseActivity mHost;
	private List<Reminder> mReminders;
	private String mDay;
	private RecordDeleteInfo mDeleteInfo;
	private IRemindDao mRemindDao;
	/**
	 * True while the last read came back full: 10 rows gives true and 7 gives false. A full final
	 * page therefore leads to one more read that returns nothing.
	 */
	private boolean mHasMore;

	// REMIND_ADAPTERRE_RECEIVER带来一条修改过的提醒, 替换列表里同id的那一条
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Reminder reminder = (Reminder) intent.getExtras().getSerializable("reminder");
			for (int i = 0; i < mReminders.size(); i++) {
				// Matched by id because the broadcast carries a deserialized copy.
				if (mReminders.get(i).getId() == reminder.getId()) {
					mReminders.set(i, reminder);
				}
			}
			notifyDataSetChanged();
		}
	};

	ReminderAdapter(BaseActivity host, List<Reminder> reminders, ListView listView, String day,
			RecordDeleteInfo deleteInfo) {
		mHost = host;
		mReminders = new ArrayList<Reminder>(reminders);
		mDay = day;
		mDeleteInfo = deleteInfo;
		mRemindDao = new RemindDao(host);
		// A first list of 10 or more rows assumes more may follow.
		mHasMore = reminders.size() >= PAGE_SIZE;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// 最后一行露出来时读下一页
				if (mHasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					// Runs on each onScroll while the bottom row is visible and mHasMore holds.
					// With 10 rows, the first visible row at 3 and 7 rows visible, 3 + 7 >= 10
					// triggers a load.
					loadMore();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Reminder reminder = mReminders.get(position);
				// In delete mode a tap toggles the row and has the host redraw; otherwise it opens
				// RemindEditActivity with type "1" and the reminder id.
				if (mDeleteInfo.mIsDelete) {
					toggle(reminder.getId());
					mHost.refresh();
				} else {
					Intent intent = new Intent(mHost, RemindEditActivity.class);
					intent.putExtra("type", "1");
					intent.putExtra("remindId", reminder.getId());
					mHost.startActivity(intent);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press enters delete mode and ticks the pressed row only when delete mode
				// is off; returning true stops a click from also firing.
				if (!mDeleteInfo.mIsDelete) {
					mDeleteInfo.mIsDelete = true;
					toggle(mReminders.get(position).getId());
					mHost.refresh();
				}
				return true;
			}
		});
		host.registerReceiver(mReceiver, new IntentFilter("REMIND_ADAPTERRE_RECEIVER"));
	}

	/**
	 * A day of length 6 queries a month; any other non-null length queries a day.
	 */
	private List<Reminder> page(int offset, int count) {
		if (mDay == null) {
			return mRemindDao.selectAllByPage(offset, count);
		} else if (mDay.length() == 6) {
			return mRemindDao.selectMonthAndPage(mDay, offset, count);
		} else {
			return mRemindDao.selectDayAndPage(mDay, offset, count);
		}
	}

	void loadMore() {
		// The offset is the current size, so the next page starts right after the last row shown.
		List<Reminder> more = page(mReminders.size(), PAGE_SIZE);
		mHasMore = more.size() >= PAGE_SIZE;
		mReminders.addAll(more);
		notifyDataSetChanged();
	}

	/**
	 * 重新读已显示的那么多行(至少一页)
	 */
	void reload() {
		// With 23 rows shown it reads 23 from offset 0, and mHasMore stays true only if all 23
		// come back; with 4 rows shown it reads 10.
		int count = Math.max(mReminders.size(), PAGE_SIZE);
		List<Reminder> fresh = page(0, count);
		mHasMore = fresh.size() >= count;
		mReminders.clear();
		mReminders.addAll(fresh);
		notifyDataSetChanged();
	}

	private void toggle(int id) {
		if (mDeleteInfo.mIsDeleteList.containsKey(id)) {
			mDeleteInfo.mIsDeleteList.remove(id);
			mDeleteInfo.mDeleteCount--;
		} else {
			mDeleteInfo.mIsDeleteList.put(id, true);
			mDeleteInfo.mDeleteCount++;
		}
		// mIsChooseAll compares the count with mAllCount, which the host sets.
		mDeleteInfo.mIsChooseAll = mDeleteInfo.mDeleteCount >= mDeleteInfo.mAllCount;
	}

	/**
	 * 已全选时全部取消, 否则勾选范围内的全部提醒(包括还没读出来的页)
	 */
	void toggleAll() {
		mDeleteInfo.mIsDeleteList.clear();
		if (mDeleteInfo.mDeleteCount >= mDeleteInfo.mAllCount) {
			mDeleteInfo.mDeleteCount = 0;
			mDeleteInfo.mIsChooseAll = false;
		} else {
			// A count of Integer.MAX_VALUE reads every reminder in range, so pages not yet shown
			// are ticked too.
			List<Reminder> all = page(0, Integer.MAX_VALUE);
			for (Reminder reminder : all) {
				mDeleteInfo.mIsDeleteList.put(reminder.getId(), true);
			}
			mDeleteInfo.mDeleteCount = all.size();
			mDeleteInfo.mIsChooseAll = true;
		}
		notifyDataSetChanged();
	}

	/**
	 * 删除勾选的提醒并取消它们的闹钟, 然后退出删除模式并重读列表
	 */
	void deleteSelected() {
		// Each reminder's alarm is cancelled by its id as a string before its row is deleted.
		ClockControl clockControl = new ClockControl(mHost);
		for (Integer id : mDeleteInfo.mIsDeleteList.keySet()) {
			clockControl.cancelClolck(Integer.toString(id));
			mRemindDao.delete(id);
		}
		// Delete mode is left before the reload, so the reloaded rows draw without check boxes.
		leaveDeleteMode();
		reload();
	}

	void leaveDeleteMode() {
		mDeleteInfo.mDeleteCount = 0;
		mDeleteInfo.mIsDelete = false;
		mDeleteInfo.mIsChooseAll = false;
		mDeleteInfo.mIsDeleteList.clear();
		mDeleteInfo.mIsAllDeleteList.clear();
	}

	/**
	 * 行里没有播放, 暂停时无事可做
	 */
	void pause() {
	}

	/**
	 * Must be called when the adapter is dropped, to match the registration in the constructor.
	 */
	void release() {
		mHost.unregisterReceiver(mReceiver);
	}

	@Override
	public int getCount() {
		return mReminders.size();
	}

	@Override
	public Object getItem(int position) {
		return mReminders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mReminders.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mHost).inflate(R.layout.remind_list_item, parent, false);
		}
		Reminder reminder = mReminders.get(position);
		CheckBox check = (CheckBox) view.findViewById(R.id.remind_item_check);
		check.setVisibility(mDeleteInfo.mIsDelete ? View.VISIBLE : View.GONE);
		check.setChecked(mDeleteInfo.mIsDeleteList.containsKey(reminder.getId()));
		// The title is shown when the content is null.
		String text = reminder.getContent() != null ? reminder.getContent() : reminder.getTitle();
		((TextView) view.findViewById(R.id.remind_item_content)).setText(text);
		// setTime must have at least 12 characters; a shorter value makes substring throw
		// StringIndexOutOfBoundsException.
		String time = reminder.getSetTime();
		// setTime是yyyyMMddHHmm
		((TextView) view.findViewById(R.id.remind_item_time)).setText(time.substring(0, 4) + "."
				+ time.substring(4, 6) + "." + time.substring(6, 8) + " " + time.substring(8, 10) + ":"
				+ time.substring(10, 12));
		return view;
	}
}
