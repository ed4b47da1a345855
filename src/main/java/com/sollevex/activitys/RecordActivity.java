/*
 * Records voice notes with one bottom button that starts and stops the recorder, and lists them
 * starting from a first page of 10. Delete-mode state lives in a RecordDeleteInfo shared with
 * RecordAdapter. Broadcasts either redraw the current state through refresh or rebuild the adapter
 * through loadList. Deletion runs on a worker thread and posts to mHandler, which closes the
 * progress popup, leaves delete mode and reloads the list.
 */
package com.sollevex.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.LogManager;
import com.sollevex.main.R;
import com.sollevex.player.ExtMediaPlayer;
import com.sollevex.record.RecordDeleteInfo;
import com.sollevex.record.RecordProperties;
import com.sollevex.record.RecorderHandler;
import com.sollevex.record.interceptor.StartActivityInterceptor;
import com.sollevex.view.DeletePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 语音记事列表：录音按钮录一条记事，列表分页显示记事（类型0和4），长按进入删除模式
 */
public class RecordActivity extends BaseActivity {

	private static final String TAG = "RecordActivity";

	private ListView mLvRecord;
	private ImageButton mBtnBack;
	private Button mBtnBottom;
	private RecordAdapter mAdapter;
	private RecordDeleteInfo mRecordDeleteInfo;
	private RecordDao mRecordDao;
	private RecorderHandler mRecorderHandler;
	private RecordPopupWindow mRecordPopupWindow;
	private DeletePopupWindow mDeletePopupWindow;
	private boolean mIsRecording;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A saved note reloads the list; a long press only redraws the delete mode.
			if ("RECORD_SENDER_RECEIVER".equals(intent.getAction())) {
				refresh();
			} else {
				loadList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews stores views into mRecordDeleteInfo, so that object and its two maps are
		// created before super.onCreate.
		mRecordDao = new RecordDao(this);
		mRecordDeleteInfo = new RecordDeleteInfo();
		mRecordDeleteInfo.mIsDeleteList = new HashMap<Integer, Boolean>();
		mRecordDeleteInfo.mIsAllDeleteList = new HashMap<Integer, Boolean>();
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("RECORD_SENDER_RECEIVER");
		filter.addAction("RECORD_ACTIVITY_RECEIVER");
		filter.addAction("RECORD_SAVE_DB_RECEIVER");
		// The receiver is registered before the first loadList and unregistered in onDestroy.
		registerReceiver(mReceiver, filter);
		loadList();
	}

	@Override
	protected void findViews() {
		setContentView(R.layout.record_index);
		mLvRecord = (ListView) findViewById(R.id.lvRecord);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnBottom = (Button) findViewById(R.id.btn_bottom);
		mRecordDeleteInfo.mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mRecordDeleteInfo.mBtnChoose = (Button) findViewById(R.id.btnChoose);
		mRecordDeleteInfo.mBtnDeleteAll = (Button) findViewById(R.id.btnDeleteAll);
		mRecordDeleteInfo.mBtnBottom = (LinearLayout) findViewById(R.id.llDeleteAll);
	}

	@Override
	protected void initViews() {
		// The recorder reports elapsed time through this callback, which only updates the
		// recording popup.
		mRecorderHandler = new RecorderHandler(this, new RecorderHandler.RecordHandlerTimeRefresh() {
			@Override
			public void refresh(int time) {
				mRecordPopupWindow.refresh(time);
			}
		});
		// The same interceptor object runs both before and after each recording.
		StartActivityInterceptor interceptor = new StartActivityInterceptor(this);
		mRecorderHandler.addBeforeRecord(interceptor);
		mRecorderHandler.addAfterRecord(interceptor);
		mRecordPopupWindow = new RecordPopupWindow(this, findViewById(R.id.record_index));
	}

	@Override
	protected void addListeners() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mIsRecording decides whether a press stops or starts. It becomes true only after
				// startRecord returns, so a start that fails shows a toast and leaves the button
				// ready to start.
				if (mIsRecording) {
					mIsRecording = false;
					mRecordPopupWindow.hidden();
					mRecorderHandler.stopRecord();
					return;
				}
				ExtMediaPlayer.stopAll();
				try {
					mRecorderHandler.startRecord(RecordProperties.ENVIROMENT_NORMAL, "");
					mIsRecording = true;
					mRecordPopupWindow.show();
				} catch (Exception e) {
					LogManager.printStackTrace(e);
					showToast(getString(R.string.not_support_recording));
				}
			}
		});
		mRecordDeleteInfo.mBtnChoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles select-all; both maps are cleared so the new mode starts with no exceptions.
				if (mRecordDeleteInfo.mDeleteCount >= mRecordDeleteInfo.mAllCount) {
					// With 5 notes all chosen, a press clears the count and turns select-all off.
					// With 3 of 5 chosen, it sets the count to 5 and turns select-all on, with no
					// per-row marks.
					mRecordDeleteInfo.mIsChooseAll = false;
					mRecordDeleteInfo.mDeleteCount = 0;
				} else {
					mRecordDeleteInfo.mIsChooseAll = true;
					mRecordDeleteInfo.mDeleteCount = mRecordDeleteInfo.mAllCount;
				}
				mRecordDeleteInfo.mIsDeleteList.clear();
				mRecordDeleteInfo.mIsAllDeleteList.clear();
				refresh();
			}
		});
		mRecordDeleteInfo.mBtnDeleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing chosen there is no popup and no worker thread.
				if (mRecordDeleteInfo.mDeleteCount == 0) {
					return;
				}
				ExtMediaPlayer.stopAll();
				mDeletePopupWindow = new DeletePopupWindow(RecordActivity.this);
				mDeletePopupWindow.show(findViewById(R.id.record_index), getString(R.string.delete));
				// The database and file work runs off the main thread. mHandler was created with
				// the activity, so its follow-up UI work runs on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						deleteChosen();
						mHandler.sendEmptyMessage(0);
					}
				}).start();
			}
		});
	}

	/**
	 * Under select-all mIsAllDeleteList holds the rows kept, otherwise mIsDeleteList holds the rows chosen.
	 */
	private void deleteChosen() {
		// Walks every normal note in the database, not only the loaded rows, so select-all also
		// covers pages not yet shown.
		List<Record> list = mRecordDao.selectAllNormal();
		for (Record record : list) {
			Boolean all = mRecordDeleteInfo.mIsAllDeleteList.get(record.getId());
			Boolean one = mRecordDeleteInfo.mIsDeleteList.get(record.getId());
			// Under select-all with mIsAllDeleteList {7:true}, every note except 7 is deleted.
			// Without select-all, mIsDeleteList {3:true, 4:false} deletes only note 3.
			if (mRecordDeleteInfo.mIsChooseAll ? (all == null || !all) : (one != null && one)) {
				mRecordDao.delete(record.getId());
				Encryption.deleteDecryptionData(record.getFilePath());
			}
		}
	}

	/**
	 * Any message is taken to mean the worker thread has finished deleting.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mDeletePopupWindow.dismiss();
			leaveDeleteMode();
			loadList();
		}
	};

	private void loadList() {
		if (mAdapter != null) {
			// The old adapter's receiver is unregistered before it is replaced, so only one
			// adapter listens.
			mAdapter.unRegisterReceiver();
		}
		// Always starts again from the first 10 notes; the list is a copy, so the adapter can grow
		// it.
		List<Record> list = new ArrayList<Record>(mRecordDao.selectAllNormalByPage(0, 10));
		mAdapter = new RecordAdapter(list, this, mLvRecord, null, mRecordDeleteInfo);
		mLvRecord.setAdapter(mAdapter);
		refresh();
	}

	private void leaveDeleteMode() {
		mRecordDeleteInfo.mIsDelete = false;
		mRecordDeleteInfo.mIsChooseAll = false;
		mRecordDeleteInfo.mDeleteCount = 0;
		mRecordDeleteInfo.mIsDeleteList.clear();
		mRecordDeleteInfo.mIsAllDeleteList.clear();
	}

	@Override
	protected void refresh() {
		// mAllCount is read from the database on each redraw, so the select-all comparison uses
		// the current total.
		mRecordDeleteInfo.mAllCount = mRecordDao.getRecordCount();
		if (mRecordDeleteInfo.mIsDelete) {
			mRecordDeleteInfo.mBtnBottom.setVisibility(View.VISIBLE);
			mBtnBottom.setVisibility(View.GONE);
			mRecordDeleteInfo.mTvTitle.setText(String.format(getString(R.string.voice360_phone_number_choose),
					mRecordDeleteInfo.mDeleteCount));
		} else {
			mRecordDeleteInfo.mBtnBottom.setVisibility(View.GONE);
			mBtnBottom.setVisibility(View.VISIBLE);
			mRecordDeleteInfo.mTvTitle.setText(getString(R.string.main_voice_record));
		}
		// The button reads "not all" once every note is chosen, and select all otherwise.
		mRecordDeleteInfo.mBtnChoose.setText(getString(mRecordDeleteInfo.mDeleteCount >= mRecordDeleteInfo.mAllCount
				? R.string.voice360_select_not_all : R.string.selectAll));
		// mAdapter is still null when refresh runs before the first loadList.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RecordLookActivity answers 24577 with the position of a note that has now been heard.
		if (resultCode == 24577 && data != null) {
			// getIntExtra gives -1 when position is absent, and reload receives that value
			// unchanged.
			mAdapter.reload(data.getIntExtra("position", -1));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In delete mode, Back leaves delete mode and keeps the screen open.
		if (keyCode == KeyEvent.KEYCODE_BACK && mRecordDeleteInfo.mIsDelete) {
			leaveDeleteMode();
			refresh();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdapter.dismiss();
	}

	@Override
	protected void onDestroy() {
		// An active recording is stopped and its popup hidden before the receivers are
		// unregistered and playback stops.
		if (mIsRecording) {
			mRecordPopupWindow.hidden();
			mRecorderHandler.stopRecord();
		}
		unregisterReceiver(mReceiver);
		mAdapter.unRegisterReceiver();
		ExtMediaPlayer.stopAll();
		super.onDestroy();
	}
}
