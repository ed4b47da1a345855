/*
 * Runs on the main thread and receives completion messages from CallRecordLoader and
 * ContactsLoader. Its static reload swaps in a fresh list and is shared with SearchTextWatcher.
 */
package com.sollevex.activitys;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sollevex.common.domain.Record;
import com.sollevex.view.CallRecordLoader;
import com.sollevex.view.ContactsLoader;

import java.util.List;

/**
 * 自动接听录音列表的主线程处理：下一页加载完接到列表后面；联系人读完重新搜索
 */
class UpdateHandler extends Handler {
	private CallMsgActivity activity;

	UpdateHandler(CallMsgActivity activity) {
		// Binding to the main looper makes handleMessage touch the views on the UI thread,
		// whichever thread built the handler.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == CallRecordLoader.WHAT_PAGE_LOADED) {
			// Nulling the loader field marks the load as finished, so the next page load can
			// start.
			activity.callRecordLoader = null;
			activity.listAdapter.append((List<Record>) msg.obj);
		} else if (msg.what == ContactsLoader.WHAT_CONTACTS_LOADED) {
			// Clearing this lets SearchTextWatcher start a new ContactsLoader if mapNumber is
			// still null.
			activity.contactsLoader = null;
			reload(activity);
		}
	}

	/**
	 * 重新查询并换上新的列表适配器，旧适配器先释放
	 */
	static void reload(CallMsgActivity activity) {
		// On the first call there is no adapter to release yet.
		if (activity.listAdapter != null) {
			activity.listAdapter.release();
		}
		activity.initViews();
		activity.refresh();
	}
}
