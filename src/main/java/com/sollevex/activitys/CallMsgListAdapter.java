/*
 * Feeds CallMsgActivity's recording list and shares much of that activity's state: this adapter
 * reads and changes the activity's selection mode, selectedRecords, selectedCount, totalCount and
 * callRecordLoader. The constructor copies the records, appends the records of each number in
 * searchResults, and registers a receiver that swaps in updated records; release must be called to
 * unregister it. getView starts the next page load when the last row is drawn, and append adds the
 * page that comes back.
 */
package com.sollevex.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.common.domain.Record;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.TimeUtil;
import com.sollevex.contacts.GetNameList;
import com.sollevex.main.R;
import com.sollevex.player.ExtMediaPlayer;
import com.sollevex.view.CallRecordLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 自动接听录音列表：每行显示来电人、时间和时长，带播放键和更多菜单(回拨、发短信、删除)。
 * 选择模式下点一行切换选中。显示到最后一行且还有未加载的记录时，用CallRecordLoader加载下一页。
 * 搜索模式下searchResults里是名字匹配的联系人号码，这些号码的记录接在号码匹配的记录后面。
 */
class CallMsgListAdapter extends BaseAdapter {
	/**
	 * Number of records asked for in each page load.
	 */
	static final int PAGE_SIZE = 10;

	private CallMsgActivity activity;
	private List<Record> records;
	private ListView listView;
	private LayoutInflater inflater;

	/**
	 * Only the three ExtMediaPlayer error codes are logged; every other message is ignored.
	 */
	private Handler playHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ExtMediaPlayer.PLAY_ERROR_FILE_IS_NOT_EXIST
					|| msg.what == ExtMediaPlayer.PLAY_ERROR_PLAY_ERROR
					|| msg.what == ExtMediaPlayer.PLAY_ERROR_SDCARD_ERROR) {
				LogManager.e("CallMsgListAdapter", "play error " + msg.what);
			}
		}
	};

	// 某条记录变化(如已听)时换掉列表里的那一条
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Record record = (Record) intent.getSerializableExtra("record");
			if (record == null) {
				return;
			}
			// Records are matched by id because the broadcast carries a deserialized copy, not the
			// object in this list.
			for (int i = 0; i < records.size(); i++) {
				if (records.get(i).getId() == record.getId()) {
					records.set(i, record);
				}
			}
			notifyDataSetChanged();
		}
	};

	CallMsgListAdapter(CallMsgActivity activity, List<Record> records, ListView listView, Map searchResults) {
		this.activity = activity;
		// Copying the list means later appends and deletes leave the caller's list untouched.
		this.records = new ArrayList<Record>(records);
		this.listView = listView;
		this.inflater = LayoutInflater.from(activity);
		if (searchResults != null) {
			Iterator iterator = searchResults.keySet().iterator();
			while (iterator.hasNext()) {
				// Records of each searched number go after the initial records; contains relies on
				// Record's equals to skip ones already present.
				for (Record record : activity.recordRepository.getAllCallMsgByPhone((String) iterator.next())) {
					if (!this.records.contains(record)) {
						this.records.add(record);
					}
				}
			}
		}
		// Must be paired with release, which unregisters this receiver and stops playback.
		activity.registerReceiver(updateReceiver, new IntentFilter("CALL_MSG_ADAPTERRE_RECEIVER"));
	}

	List<Record> getRecords() {
		return records;
	}

	/**
	 * 下一页加载完成后接到列表末尾
	 */
	void append(List<Record> page) {
		// Records already present are skipped, so pages that overlap add no duplicate rows.
		for (Record record : page) {
			if (!records.contains(record)) {
				records.add(record);
			}
		}
		notifyDataSetChanged();
	}

	void release() {
		activity.unregisterReceiver(updateReceiver);
		ExtMediaPlayer.stopAll();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return records.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every reused row is fully rebound below, including its listeners, so no row keeps
		// handlers for a record it showed before.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.call_msg_item, null);
		}
		final Record record = records.get(position);
		((TextView) convertView.findViewById(R.id.call_msg_item_name)).setText(
				GetNameList.getNameByNumber(record.getPhoneNumber()));
		((TextView) convertView.findViewById(R.id.call_msg_item_time)).setText(record.getSetTime());
		((TextView) convertView.findViewById(R.id.call_msg_item_length)).setText(
				TimeUtil.getFormatedTime(record.getRecordTime()));
		CheckBox check = (CheckBox) convertView.findViewById(R.id.call_msg_item_check);
		check.setVisibility(activity.selectionMode ? View.VISIBLE : View.GONE);
		// The check state comes from the activity's selectedRecords, keyed by record id.
		check.setChecked(activity.selectedRecords.containsKey(record.getId()));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity.selectionMode) {
					toggleSelected(record);
				}
			}
		});
		ImageButton play = (ImageButton) convertView.findViewById(R.id.call_msg_item_play);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play(position, record);
			}
		});
		ImageButton more = (ImageButton) convertView.findViewById(R.id.call_msg_item_more);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(record);
			}
		});
		// 显示到最后一行且还有记录没加载，加载下一页
		if (position == records.size() - 1 && records.size() < activity.totalCount
				&& activity.callRecordLoader == null) {
			// The loader is created only while callRecordLoader is null, so one load runs at a
			// time. Its offset is the current size: with 10 rows and totalCount 25 it asks for
			// offset 10, count 10. openMode 1 passes searchText; any other mode passes paramValue.
			activity.callRecordLoader = new CallRecordLoader(activity.recordRepository, activity.openMode,
					activity.openMode == 1 ? activity.searchText : activity.paramValue, records.size(), PAGE_SIZE,
					activity.handler);
			activity.callRecordLoader.start();
		}
		return convertView;
	}

	/**
	 * Toggles by record id and moves selectedCount with the map, then has the activity redraw.
	 */
	private void toggleSelected(Record record) {
		if (activity.selectedRecords.containsKey(record.getId())) {
			activity.selectedRecords.remove(record.getId());
			activity.selectedCount--;
		} else {
			activity.selectedRecords.put(record.getId(), record);
			activity.selectedCount++;
		}
		activity.refresh();
	}

	/**
	 * 播放录音，并把记录标为已听
	 */
	void play(int position, Record record) {
		// getInstance may return null, so start is called only on a real player. A failure in
		// start is only logged, and the record is still marked as heard.
		ExtMediaPlayer player = ExtMediaPlayer.getInstance(false, position, record.getFilePath(), playHandler);
		try {
			if (player != null) {
				player.start();
			}
		} catch (Exception e) {
			LogManager.printStackTrace(e);
		}
		// Only the first play writes to the repository and broadcasts; the broadcast also reaches
		// updateReceiver, which swaps the record in this list.
		if (!"1".equals(record.getIsRecordHeard())) {
			record.setIsRecordHeard("1");
			activity.recordRepository.update(record);
			CallMsgActivity.broadcastRecordUpdate(activity, record);
		}
	}

	/**
	 * 每行的菜单：0 回拨，1 发短信，2 删除
	 */
	void showMenu(final Record record) {
		String[] items = { activity.getString(R.string.call_msg_activity_popup_list_call),
				activity.getString(R.string.call_msg_activity_popup_list_send_msg),
				activity.getString(R.string.call_msg_activity_popup_list_delete) };
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items: 0 calls the number, 1 opens an SMS to it, and 2
				// deletes.
				if (which == 0) {
					activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + record.getPhoneNumber())));
				} else if (which == 1) {
					activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + record.getPhoneNumber())));
				} else if (which == 2) {
					delete(record);
				}
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Stops playback, removes the database row and the audio file, then drops the row. totalCount
	 * goes down by one so the next-page check in getView stays correct.
	 */
	void delete(Record record) {
		ExtMediaPlayer.stopAll();
		activity.recordRepository.delete(record.getId());
		if (record.getFilePath() != null) {
			new File(record.getFilePath()).delete();
		}
		// remove relies on Record's equals to find the row.
		records.remove(record);
		activity.totalCount--;
		notifyDataSetChanged();
		activity.refresh();
	}
}
