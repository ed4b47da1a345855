/*
 * Backs a paged ListView of voice recordings. Each row shows a title, duration, time label and
 * reminder, location and mail flags, and offers play, a share/email/delete menu and multi-select
 * deletion. Rows are fetched in pages from RecordDao when the list idles at its end. mCount is the
 * running offset: loadMore raises it and subRecord lowers it. Play state per position is kept in
 * lmap, which each row's handler updates as ExtMediaPlayer reports back, and the shared
 * RecordDeleteInfo holds the deletion selection that getView, the row click and the checkbox click
 * all read and change.
 */
package com.sollevex.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevex.common.dao.imp.EmailSendNoteDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.imp.RecordLocationDao;
import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.dao.interf.IEmailSendNoteDao;
import com.sollevex.common.dao.interf.IRecordDao;
import com.sollevex.common.dao.interf.IRemindDao;
import com.sollevex.common.domain.EmailSendNote;
import com.sollevex.common.domain.Record;
import com.sollevex.common.domain.Reminder;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.SystemUtil;
import com.sollevex.dialog.BuyLimitDialog;
import com.sollevex.mail.MailSenderDetectService;
import com.sollevex.main.R;
import com.sollevex.player.ExtMediaPlayer;
import com.sollevex.record.RecordDeleteInfo;
import com.sollevex.view.ListPopupWindowManager;
import com.sollevex.view.calendar.TimeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RecordAdapter extends BaseAdapter 
{
	/**
	 * The caller's list is kept as is, so loadMore appends to it and subRecord removes from it in
	 * the caller's hands too.
	 */
	private List<Record> records;
	/**
	 * Delete-mode state shared with the owning screen and with every listener below; mDeleteCount
	 * and mAllCount drive the select-all button text.
	 */
	private RecordDeleteInfo mRecordDeleteInfo; 
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts at COUNT, not 0, and grows by one per appended row, so the constructor's first
	 * loadMore queries from offset 10 whatever the passed list holds.
	 */
	private int mCount; // list index
	private static final int COUNT = 10; // per page
	/**
	 * Set once a fetch comes back short or empty; nothing in this class clears it, so paging stops
	 * for the adapter's lifetime.
	 */
	private boolean isLastItem;
	/**
	 * Index just past the last visible row, refreshed on every scroll callback and read when
	 * scrolling goes idle.
	 */
	private int mLastItem; // mLastItem && getCount() judge load more
	/**
	 * Bound to the looper of the thread that builds the adapter, so loadMore's posted work runs
	 * later on that same thread.
	 */
	private Handler mLoadHandler = new Handler();
	private ListView mListView;
	private String mDayAndMonth;
	private View mLoadMoreView;
	/**
	 * Player last started from any row; a stop click on any row stops this one, whichever row
	 * started it.
	 */
	private ExtMediaPlayer extMediaPlayer = null;
	/**
	 * Maps position to playing flag; the mere presence of a key also tells getView the position
	 * was bound before.
	 */
	private HashMap<Integer, Boolean> lmap = new HashMap<Integer, Boolean>();
	/**
	 * Menu from the latest more-button click, kept so dismiss() and the menu's item handler can
	 * close it.
	 */
	private ListPopupWindowManager mPopupManager;
	public static final String RECORD_ADAPTER_RECEIVER = "RECORD_ADAPTER_RECEIVER";
	private IntentFilter mIntentFilter;
	
	public RecordAdapter(List<Record> records,Context context,ListView listView,String day,RecordDeleteInfo recordDeleteInfo)
	{
		this.records = records;
		mContext = context;
		mCount = COUNT;
		isLastItem = false;
		mListView = listView;
		mDayAndMonth = day;
		mRecordDeleteInfo = recordDeleteInfo;  
		// Inflated once; loadMore adds it as a footer before each fetch and removes it after.
		mLoadMoreView = ((Activity) mContext).getLayoutInflater()
		.inflate(R.layout.loadmore, null);
		// Fetches the next page straight away, before any scrolling happens.
		loadMore();
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fetching waits for idle. getCount excludes footers, so with 20 rows, first
				// visible 14 and 6 visible, mLastItem is 20 and a fetch starts.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mLastItem >= getCount()) {
						if (!isLastItem) { // load more
							loadMore();
						}
					}    
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mLastItem = firstVisibleItem + visibleItemCount;
			}
		});
		
		mIntentFilter = new IntentFilter(RECORD_ADAPTER_RECEIVER);
		// The overload with an export flag exists from API 33; RECEIVER_NOT_EXPORTED limits the
		// receiver to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, mIntentFilter);
		}
	} 
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects a Serializable Record under the extra "record"; after removal the list is
			// redrawn at once.
			if(intent.getAction().equals(RECORD_ADAPTER_RECEIVER)) {
				Record record = (Record)intent.getExtras().getSerializable("record");
				subRecord(record);
				notifyDataSetChanged();
			}
		}
		
	};
	
	/**
	 * Removal goes through Record.equals, so the record in the broadcast extra must compare equal
	 * to the one held in the list. A removed row moves the later rows up one place, so the next
	 * page starts one earlier.
	 */
	private void subRecord(Record record) {
		if (records.remove(record)) {
			mCount--;
		}
	}
	
	/**
	 * Undoes the constructor's registration and must be called once when the owner is done;
	 * unregistering a receiver that is not registered throws.
	 */
	public void unRegisterReceiver() {
		mContext.unregisterReceiver(mReceiver);
	}
	
	/**
	 * Closes the menu from the last more-button click; does nothing if no menu was opened.
	 */
	public void dismiss() {
		if (mPopupManager != null)
		{
			mPopupManager.dismiss();
		}
	}
	
	/**
	 * The footer shows while the query waits in a task posted to mLoadHandler, so the query runs
	 * after the current call returns.
	 */
	private void loadMore() {
		mListView.addFooterView(mLoadMoreView);// add load more
		mLoadHandler.post(new Runnable() {
			@Override
			public void run() {
					RecordDao recordDao = new RecordDao(mContext);
					List<Record> recordBeans = null;
					int asked = mCount + COUNT;
					// The query is chosen by the exact class name of the context. Any other
					// context leaves recordBeans null, which ends paging with nothing added.
					if(mContext.getClass().getName().equals("com.sollevex.activitys.RecordActivity")) {
						recordBeans = recordDao.selectAllNormalByPage(mCount,mCount+COUNT);
					}
					else if(mContext.getClass().getName().equals("com.sollevex.activitys.RecordCalendarByDay")) {
						recordBeans = recordDao.selectRecordByDayPage(mDayAndMonth, mCount, mCount + COUNT);
					}
					else if(mContext.getClass().getName().equals("com.sollevex.activitys.RecordCalendarByMonth")) {
						recordBeans = recordDao.selectRecordByMonthPage(mDayAndMonth, mCount, mCount + COUNT);
					}
					
					// mCount grows by one per appended row. A page shorter than asked ends paging:
					// 10 loaded and 20 asked, 7 returned. A full page means one more fetch happens,
					// and an empty result then ends paging.
					if ((recordBeans != null) && (recordBeans.size() > 0)) {
						for (Record mrecord : recordBeans) {
							mCount++;
							records.add(mrecord);
						}
						if (recordBeans.size() < asked) {
							isLastItem = true;
						}
					} else {
						isLastItem = true;
					}
				// Runs in both the data and no-data branches, so the footer never stays after a
				// fetch.
				mListView.removeFooterView(mLoadMoreView); // remove load more
				notifyDataSetChanged();	
			}
		});
	}

	@Override
	public int getCount()
	{
		// Counts loaded records only; footer views added to the ListView are not part of this
		// count.
		return records.size();
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup group)
	{
		ViewHold hold;
		// lmap doubles as the play state per position (true means playing). The first getView for
		// a position always inflates a fresh row and ignores the recycled view, and so does a call
		// that supplies no view. Later calls take the holder from the supplied view's tag.
		if (view == null || lmap.get(position) == null)
		{
			// Rows are inflated with no parent, so layout parameters from the row's root in the
			// XML are not applied.
			mLayoutInflater=((Activity)mContext).getLayoutInflater();
			view = mLayoutInflater.inflate(R.layout.record_item_list, null);
			
			hold = new ViewHold();
			hold.tvName = (TextView) view.findViewById(R.id.tvRecordName);
			hold.ivRecordReminderFlag = (ImageView) view.findViewById(R.id.ivRecordReminderFlag);
			hold.ivSendMailFlag = (ImageView) view.findViewById(R.id.ivRecordEmailSendFlag);
			hold.tvRecordMTime = (TextView) view.findViewById(R.id.tvRecordMTime);
			hold.tvRecordHTime = (TextView) view.findViewById(R.id.tvRecordHTime);
			hold.ivPlayButton = (ImageView) view.findViewById(R.id.ivRecordPlayButton);
			hold.ivMoreButton = (ImageView) view.findViewById(R.id.ivRecordListMore);
			hold.playResouceId = R.drawable.list_play_normal;
			hold.mLlDeleteList = (LinearLayout) view.findViewById(R.id.llDeleteList);
			hold.mCbDelete = (CheckBox) view.findViewById(R.id.cbDelete);
			hold.mLlRecordItem = (LinearLayout) view.findViewById(R.id.llRecordItem);
			hold.ivRecordLocationFlag = (ImageView) view.findViewById(R.id.ivRecordLocationFlag);
			view.setTag(hold);
			lmap.put(position, Boolean.TRUE.equals(lmap.get(position)));
		}
		else
		{
			hold = (ViewHold) view.getTag();
		}
		
		// Each bind sets all four views for the current mode, so a recycled row never keeps the
		// other mode's layout.
		if (mRecordDeleteInfo.mIsDelete) {
			hold.mLlDeleteList.setVisibility(View.GONE);
			hold.tvRecordHTime.setVisibility(View.GONE);
			hold.mCbDelete.setVisibility(View.VISIBLE);
			hold.ivMoreButton.setVisibility(View.GONE);
		} else {
			hold.mLlDeleteList.setVisibility(View.VISIBLE);
			hold.tvRecordHTime.setVisibility(View.VISIBLE);
			hold.mCbDelete.setVisibility(View.GONE);
			hold.ivMoreButton.setVisibility(View.VISIBLE);
		}
		
		// playResouceId must match the drawn icon, because the play listener picks start or stop
		// from it, not from lmap.
		if (lmap.get(position) != null && lmap.get(position) == true)
		{
			hold.playResouceId = R.drawable.list_play_stop;
			hold.ivPlayButton.setImageResource(R.drawable.list_play_stop);
		}
		else
		{
			hold.playResouceId = R.drawable.list_play_normal;
			hold.ivPlayButton.setImageResource(R.drawable.list_play_normal);
		}
		
		// Listeners are rebuilt on each bind so they capture this position and this record, not
		// those of a recycled row.
		initView(hold, position);
		addListener(hold, position);
		
		LogManager.e("Record activity", "record is " + records.get(position));
		return view;
	}
	
	public void initView(ViewHold hold, int position)
	{
		Record record = records.get(position);
		
		// In choose-all mode an entry of true in mIsAllDeleteList marks a record left out, so
		// missing or false means checked. Otherwise mIsDeleteList holds the records picked one by
		// one.
		if (mRecordDeleteInfo.mIsDelete) {
			if (mRecordDeleteInfo.mIsChooseAll && (mRecordDeleteInfo.mIsAllDeleteList.get(record.getId()) == null 
					|| mRecordDeleteInfo.mIsAllDeleteList.get(record.getId()) == false)) {
				hold.mCbDelete.setChecked(true);
			} else if (mRecordDeleteInfo.mIsChooseAll && mRecordDeleteInfo.mIsAllDeleteList.get(record.getId()) != null 
					&& mRecordDeleteInfo.mIsAllDeleteList.get(record.getId()) == true) {
				hold.mCbDelete.setChecked(false);
			} else if (mRecordDeleteInfo.mIsDeleteList.get(record.getId()) != null 
					&& mRecordDeleteInfo.mIsDeleteList.get(record.getId()) == true) {
				hold.mCbDelete.setChecked(true);
			} else {
				hold.mCbDelete.setChecked(false);
			}
		} 
		
		String tmpRecordName = record.getTitle();
		if (tmpRecordName != null && !"".equals(tmpRecordName)) {
			// Titles longer than five characters are cut to five plus "..."; an empty or null
			// title leaves the text as the view had it.
			if (tmpRecordName.length() <= 5) {
				hold.tvName.setText(tmpRecordName);
			} else {
				hold.tvName.setText(tmpRecordName.substring(0, 5) + "...");
			}
		}
		
		IRemindDao remindDao = new RemindDao(mContext);
		Reminder remind = remindDao.selectByFileName(record.getFilePath());
		if (remind != null) {
			String isReminder = remind.getState();
			// 判断提醒时间是否过期
			if (isReminder.equals("0")) {
				String nowTime = TimeUtil.createNowDay() + TimeUtil.createNowTime();
				// Both sides are date-then-time digit strings read as longs, so the later moment
				// is the larger number. A pending reminder whose time is reached is treated as
				// state "1" and its flag is hidden.
				if (Long.parseLong(nowTime) >= Long.parseLong(remind.getSetTime())) {
					isReminder = "1";
				}
			}
			
			if (isReminder.equals("0")) {
				hold.ivRecordReminderFlag.setVisibility(View.VISIBLE);
				hold.ivRecordReminderFlag.setImageResource(R.drawable.record_reminder_icon);
			} else if (isReminder.equals("1")) {
				hold.ivRecordReminderFlag.setVisibility(View.GONE);
			}
		} else {
			hold.ivRecordReminderFlag.setVisibility(View.GONE);
		}
		
		RecordLocationDao recordLocationDao = new RecordLocationDao(mContext);
		// A location row is matched by the record's set time, not by its id.
		if (recordLocationDao.selectByRecordTime(record.getSetTime()) != null) {
			hold.ivRecordLocationFlag.setVisibility(View.VISIBLE);
		} else {
			hold.ivRecordLocationFlag.setVisibility(View.GONE);
		}
		
		EmailSendNoteDao mEmailSendNoteDao = new EmailSendNoteDao(mContext);
		EmailSendNote emailSendNote = mEmailSendNoteDao.selectByFId(record.getId()); 
		// Only a note with isSend "1" shows the flag; sendEmail below stores "2", so a queued mail
		// does not show it.
		if ((emailSendNote != null) && (emailSendNote.getIsSend().equals("1"))) {
			hold.ivSendMailFlag.setVisibility(View.VISIBLE);
			hold.ivSendMailFlag.setImageResource(R.drawable.emai_send_yes);
		} else {
			hold.ivSendMailFlag.setVisibility(View.GONE);
		}
		
		String nRecordHeard = record.getIsRecordHeard();
		// Any heard value other than "0" gets the highlight colour; playing the record sets it to
		// "0".
		if (!nRecordHeard.equals("0"))
		{
			hold.tvName.setTextColor(0xff2a82d3);
		}
		else
		{
			hold.tvName.setTextColor(0xff333333);
		}
		
		int nTimeLen = record.getRecordTime();
		// Seconds become HH:MM:SS; 3725 gives nSec 5, then 62 minutes, so nHour 1 and nMin 2,
		// shown as "01:02:05". Past 99 hours the hour part widens.
		int nSec = nTimeLen % 60;
		nTimeLen /= 60;
		int nHour = nTimeLen / 60;
		int nMin = nTimeLen % 60;
		
		String sTmp1 = "";
		if (nHour < 10)
		{
			sTmp1 += "0" + nHour + ":";
		}
		else
		{
			sTmp1 += nHour + ":";
		}
		
		if (nMin < 10)
		{
			sTmp1 += "0" + nMin + ":";
		}
		else
		{
			sTmp1 += nMin + ":";
		}
		
		if (nSec < 10)
		{
			sTmp1 += "0" + nSec;
		}
		else
		{
			sTmp1 += nSec;
		}
		hold.tvRecordMTime.setText(sTmp1);
		
		String sTmp2 = record.getSetTime();
		// getSetTime must be at least 12 digits laid out as yyyyMMddHHmm, or substring throws.
		String sMth = sTmp2.substring(4, 6);
		String sDate = sTmp2.substring(6, 8);
		String sHour = sTmp2.substring(8, 10);
		String sMin = sTmp2.substring(10, 12);
		String sYear = sTmp2.substring(0, 4);
		
		sTmp2 = "";
		
		Date dtNow = new Date();		
		long nNowTime = 0;
		
		SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
		String nSubMth = sYear + sMth;
		nNowTime = Long.parseLong(df.format(dtNow));
		// The yyyyMM values are compared as numbers, so zero means the same year and month; any
		// other month shows MM/dd HH:mm.
		Long nTime = Long.parseLong(nSubMth) - nNowTime;		
		
		if (nTime == 0)  // Year and month
		{
			df = new SimpleDateFormat("dd");
			nNowTime = Long.parseLong(df.format(dtNow));
			// A difference of 1 reads as yesterday only within one month; the last day of the
			// previous month still shows the date form.
			nTime = nNowTime - Long.parseLong(sDate);
			if (nTime == 0)  //Day
			{	
				sTmp2 += mContext.getString(R.string.voice360_record_today) + sHour + ":" + sMin;
			}
			else if ( nTime == 1)
			{
				sTmp2 += mContext.getString(R.string.voice360_record_yesterday) + sHour + ":" + sMin; 
			}
			else
			{
				sTmp2 += sMth + "/" + sDate + " " + sHour + ":" + sMin;
			}
			
		}
		else
		{
			sTmp2 += sMth + "/" + sDate + " " + sHour + ":" + sMin;
		}
		hold.tvRecordHTime.setText(sTmp2);
	}
	
	public void addListener(ViewHold hold, int position)
	{
		// Each bind attaches fresh listener objects holding this position, the record and the
		// holder.
		hold.ivPlayButton.setOnTouchListener(new OnPlayButtonTouchListener(position, records.get(position),hold));
    	hold.ivMoreButton.setOnTouchListener(new OnMoreButtonTouchListener(mContext, records.get(position), hold));
    	hold.mLlRecordItem.setOnLongClickListener(new OnItemLongClickListener(mContext, records.get(position), hold));
    	hold.mLlRecordItem.setOnClickListener(new OnRecordClickListener(mContext, position, records.get(position), hold));
    	hold.mLlRecordItem.setOnTouchListener(new OnItemTouchListener(hold));
    	hold.mCbDelete.setOnClickListener(new OnRecordDeleteClickListener(records.get(position), mContext));
	}
	
	/**
	 * Sets a heard flag of "1" to "0" in memory only, without a DAO update, and redraws. A bad
	 * position or a null flag is swallowed by the empty catch.
	 */
	public void reload(int position)
	{
		try
		{
			Record record = records.get(position);
			if (record.getIsRecordHeard().equals("1"))
			{
				record.setIsRecordHeard("0");
				records.set(position, record);
				notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{

		}
	}
	
	@Override
	public Object getItem(int position)
	{
		// Returns null for every position, so callers must read records through the list passed to
		// the constructor.
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public class OnItemLongClickListener implements View.OnLongClickListener {
		private Context mContext;
		private Record mRecord;
		private ViewHold mViewHold;		
		
		
		public OnItemLongClickListener(Context c, Record r, ViewHold v) {
			mContext = c;
			mRecord = r;
			mViewHold = v;
		}
		
		@Override
		public boolean onLongClick(View view) {
			// A long press only enters delete mode; once in it, later long presses change nothing
			// but are still consumed.
			if (!mRecordDeleteInfo.mIsDelete) {
				mRecordDeleteInfo.mIsDelete = true;
				// The pressed record starts the selection, so the count begins at 1.
				mRecordDeleteInfo.mDeleteCount = 1;
				mRecordDeleteInfo.mIsDeleteList.put(mRecord.getId(), true);
				
				Intent intent = new Intent();
				// The owning screen is told to switch its UI through this action string.
				intent.setAction("RECORD_SENDER_RECEIVER");
				mContext.sendBroadcast(intent);		
			}
			// Returning true consumes the long press, so the click listener does not also fire for
			// it.
			return true;
		}
		
	}
	
	public class OnRecordClickListener implements View.OnClickListener {
		private Context mContext;
		private Record mRecord;
		private ViewHold mViewHold;
		private int mPosition;
		
		public OnRecordClickListener(Context c, int position, Record r, ViewHold v) {
			mContext = c;
			mRecord = r;
			mViewHold = v;
			mPosition = position;
			
		}

		@Override
		public void onClick(View view) {
			if (mRecordDeleteInfo.mIsDelete) {
				// Same three-way rule as initView: choose-all exclusions first, then single picks.
				// Each branch flips the mark, sets the checkbox and moves mDeleteCount by one.
				if (mRecordDeleteInfo.mIsChooseAll && (mRecordDeleteInfo.mIsAllDeleteList.get(mRecord.getId()) == null 
						|| mRecordDeleteInfo.mIsAllDeleteList.get(mRecord.getId()) == false)) {
					mRecordDeleteInfo.mIsAllDeleteList.put(mRecord.getId(), true);
					mViewHold.mCbDelete.setChecked(false);
					mRecordDeleteInfo.mDeleteCount--;
				} else if (mRecordDeleteInfo.mIsChooseAll 
						&& mRecordDeleteInfo.mIsAllDeleteList.get(mRecord.getId()) != null
						&& mRecordDeleteInfo.mIsAllDeleteList.get(mRecord.getId()) == true) {
					mRecordDeleteInfo.mIsAllDeleteList.put(mRecord.getId(), false);
					mViewHold.mCbDelete.setChecked(true);
					mRecordDeleteInfo.mDeleteCount++;
				} else if (mRecordDeleteInfo.mIsDeleteList.get(mRecord.getId()) != null 
						&& mRecordDeleteInfo.mIsDeleteList.get(mRecord.getId()) == true) {
					mRecordDeleteInfo.mIsDeleteList.put(mRecord.getId(), false);
					mViewHold.mCbDelete.setChecked(false);
					mRecordDeleteInfo.mDeleteCount--;
				}  else  {
					mRecordDeleteInfo.mIsDeleteList.put(mRecord.getId(), true);
					mViewHold.mCbDelete.setChecked(true);
					mRecordDeleteInfo.mDeleteCount++;
				}
				
				// Once every record counts as chosen, the button offers to clear the selection;
				// otherwise it offers select all.
				if (mRecordDeleteInfo.mDeleteCount >= mRecordDeleteInfo.mAllCount) {
					mRecordDeleteInfo.mBtnChoose.setText(mContext.getString(R.string.voice360_select_not_all));
				} else {
					mRecordDeleteInfo.mBtnChoose.setText(mContext.getString(R.string.selectAll));
				}
				
				if (mRecordDeleteInfo.mIsDelete) {
					mRecordDeleteInfo.mTvTitle.setText(String.format(mContext.getString(R.string.voice360_phone_number_choose), mRecordDeleteInfo.mDeleteCount));
				}
			} else {
				Intent intent = new Intent(mContext, RecordLookActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("recordItem", mRecord);
				bundle.putInt("position", mPosition);
				intent.putExtras(bundle);
				
				((Activity) mContext).startActivityForResult(intent, 24577);
			}
		}
		
	}
	
	public class OnItemTouchListener implements View.OnTouchListener {
		private ViewHold mViewHold;
		
		public OnItemTouchListener(ViewHold v) {
			mViewHold = v;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Highlight on press, cleared on release or cancel; a move keeps it.
				mViewHold.mLlRecordItem.setBackgroundColor(0xffe1e9f0);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				mViewHold.mLlRecordItem.setBackgroundColor(0);
				break;
			default:
				mViewHold.mLlRecordItem.setBackgroundColor(0);
				break;
			}
			// Returning false leaves the event to the click and long-click listeners on the same
			// view.
			return false;
		}
	}

	/**
	 * Mirrors the row click but leaves the checkbox alone, since a CheckBox toggles itself on
	 * click.
	 */
	public class OnRecordDeleteClickListener implements View.OnClickListener {
		private Record mRecordDelete;
		private Context mContext;
		
		public OnRecordDeleteClickListener(Record r, Context c) {
			mRecordDelete = r;
			mContext = c;
		}
		
		@Override
		public void onClick(View view) {
			if (mRecordDeleteInfo.mIsChooseAll && (mRecordDeleteInfo.mIsAllDeleteList.get(mRecordDelete.getId()) == null 
					|| mRecordDeleteInfo.mIsAllDeleteList.get(mRecordDelete.getId()) == false)) {
				mRecordDeleteInfo.mIsAllDeleteList.put(mRecordDelete.getId(), true);
				mRecordDeleteInfo.mDeleteCount--;
			} else if (mRecordDeleteInfo.mIsChooseAll 
					&& mRecordDeleteInfo.mIsAllDeleteList.get(mRecordDelete.getId()) != null
					&& mRecordDeleteInfo.mIsAllDeleteList.get(mRecordDelete.getId()) == true) {
				mRecordDeleteInfo.mIsAllDeleteList.put(mRecordDelete.getId(), false);
				mRecordDeleteInfo.mDeleteCount++;
			} else if (mRecordDeleteInfo.mIsDeleteList.get(mRecordDelete.getId()) != null 
					&& mRecordDeleteInfo.mIsDeleteList.get(mRecordDelete.getId()) == true) {
				mRecordDeleteInfo.mIsDeleteList.put(mRecordDelete.getId(), false);
				mRecordDeleteInfo.mDeleteCount--;
			} else {
				mRecordDeleteInfo.mIsDeleteList.put(mRecordDelete.getId(), true);
				mRecordDeleteInfo.mDeleteCount++;
			}
			
			if (mRecordDeleteInfo.mDeleteCount >= mRecordDeleteInfo.mAllCount) {
				mRecordDeleteInfo.mBtnChoose.setText(mContext.getString(R.string.voice360_select_not_all));
			} else {
				mRecordDeleteInfo.mBtnChoose.setText(mContext.getString(R.string.selectAll));
			}
			
			if (mRecordDeleteInfo.mIsDelete) {
				mRecordDeleteInfo.mTvTitle.setText(String.format(mContext.getString(R.string.voice360_phone_number_choose), mRecordDeleteInfo.mDeleteCount));
			}
		}
		
	}
	
	public final class ViewHold
	{
		ImageView ivRecordReminderFlag, ivPlayButton, ivMoreButton, ivSendMailFlag, ivRecordLocationFlag;
		TextView tvName, tvRecordMTime, tvRecordHTime;
		int playResouceId;
		LinearLayout mLlDeleteList, mLlRecordItem;
		CheckBox mCbDelete;
		/**
		 * Uses the looper of the thread that builds the holder and is given to ExtMediaPlayer and
		 * the popup menu. Cases 0 to 3 and 5 expect msg.obj to be the Integer position; case 4
		 * ignores it.
		 */
		Handler mHandler = new Handler()
		{
    		@Override
    		public void handleMessage(Message msg)
    		{
    			switch (msg.what)
    			{
    			// Cases 0, 2, 3 and 5 return the row to idle and clear its lmap entry; 2, 3 and 5
    			// also show an error toast.
    			case 0:
    				ivPlayButton.setImageResource(R.drawable.list_play_normal);
    				playResouceId = R.drawable.list_play_normal;
    				lmap.put((Integer) msg.obj, false);
    				break;
    				
    			case 1:
    				ivPlayButton.setImageResource(R.drawable.list_play_stop);
    				playResouceId = R.drawable.list_play_stop;
    				lmap.put((Integer) msg.obj, true);
    				break;
    				
    			case 2:
    				ivPlayButton.setImageResource(R.drawable.list_play_normal);
    				playResouceId = R.drawable.list_play_normal;
    				lmap.put((Integer) msg.obj, false);
    				Toast.makeText(mContext, mContext.getString(R.string.recording_file_is_damaged), Toast.LENGTH_LONG).show();
    				break;
    				
    			case 3:
    				ivPlayButton.setImageResource(R.drawable.list_play_normal);
    				playResouceId = R.drawable.list_play_normal;
    				lmap.put((Integer) msg.obj, false);
    				Toast.makeText(mContext, mContext.getString(R.string.recording_files_not_exist), Toast.LENGTH_LONG).show();
    				break;
    				
    			// Restores the more button's normal icon; the touch listener does not do this on
    			// release.
    			case 4:
    				ivMoreButton.setImageResource(R.drawable.list_record_more_normal);
    				break;
    				
    			case 5:
    				ivPlayButton.setImageResource(R.drawable.list_play_normal);
    				playResouceId = R.drawable.list_play_normal;
    				lmap.put((Integer) msg.obj, false);
    				Toast.makeText(mContext, mContext.getString(R.string.card_not_exist), Toast.LENGTH_LONG).show();
    				break;	
    			}
    		}
    	};
	}
	
	public class OnPlayButtonTouchListener implements View.OnTouchListener
	{
		Record record;
		ViewHold viewHold;
		int position;

		OnPlayButtonTouchListener(int p_position, Record p_record,
				ViewHold p_viewHold)
		{
			record = p_record;
			viewHold = p_viewHold;
			position = p_position;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// The pressed icon follows the current state, play or stop.
				if ((viewHold.playResouceId == R.drawable.list_play_normal))
					viewHold.ivPlayButton.setImageResource(R.drawable.list_play_press);
				else
					viewHold.ivPlayButton.setImageResource(R.drawable.list_play_stop_press);
				break;
			case MotionEvent.ACTION_UP:
				// A release within 1200 ms of the press counts as a click; a longer hold only
				// restores the icon.
				if (event.getEventTime() - event.getDownTime() <= 1200)
				{
					onClick(view);
				}
				else
				{
					if (viewHold.playResouceId == R.drawable.list_play_normal)
						viewHold.ivPlayButton.setImageResource(R.drawable.list_play_normal);
					else
						viewHold.ivPlayButton.setImageResource(R.drawable.list_play_stop);					
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			// Any other action, such as cancel, restores the icon for the current state.
			default:
				if (viewHold.playResouceId == R.drawable.list_play_normal)
					viewHold.ivPlayButton.setImageResource(R.drawable.list_play_normal);
				else
					viewHold.ivPlayButton.setImageResource(R.drawable.list_play_stop);
				break;
			}
			// Returning true consumes every event, so this touch logic is the only click handling
			// the play button gets.
			return true;
		}

		public void onClick(View v)
		{
			if (viewHold.playResouceId == R.drawable.list_play_normal)
			{
				
				try {
					// The holder's handler goes with the player, so its later messages reset this
					// row by position.
					extMediaPlayer = ExtMediaPlayer.getInstance(false,
							position, record.getFilePath(), viewHold.mHandler);				
					if (extMediaPlayer != null)
					{
						extMediaPlayer.start();
						viewHold.playResouceId = R.drawable.list_play_stop;
						viewHold.ivPlayButton.setImageResource(viewHold.playResouceId);
											
						// Playing marks the record heard both in the database and in the row
						// colour.
						if (record.getIsRecordHeard().equals("1"))
						{
							IRecordDao iRecord = new RecordDao(mContext);		
							record.setIsRecordHeard("0");
							iRecord.update(record);
							viewHold.tvName.setTextColor(0xff333333);
						}
						
					}
				} catch (Exception e) {
					// Any failure to get or start the player is reported as what 2, giving the
					// damaged-file toast and an idle row.
					Message msg = new Message();
					msg.what = 2;
					msg.obj = position;
					viewHold.mHandler.sendMessage(msg);
					LogManager.printStackTrace(e);
				}			
			}
			else 
			{
				// Stops the adapter-wide player, the one last started.
				if (extMediaPlayer != null)
					extMediaPlayer.stop();
			}
		}
	}
		
	public class OnMoreButtonTouchListener implements View.OnTouchListener
	{
		Record record;
		ViewHold viewHold;
		Context context;
		OnMoreButtonTouchListener(Context p_context, Record p_record, ViewHold p_viewHold)
		{
			record = p_record;
			viewHold = p_viewHold;
			context = p_context;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				viewHold.ivMoreButton.setImageResource(R.drawable.list_record_more_press);
				break;
			case MotionEvent.ACTION_UP:
				// A release under 1000 ms opens the menu.
				if (event.getEventTime() - event.getDownTime() < 1000)
				{
					onClick(view);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				viewHold.ivMoreButton.setImageResource(R.drawable.list_record_more_normal);
				break;
			}
			
			return true;
		}
		
    	public void onClick(View v)
    	{
    		String mRemindSet = mContext.getString(R.string.new_remind_set);
    		
    		IRemindDao iRemind = new RemindDao(mContext);
    		Reminder remind = iRemind.selectByFileName(record.getFilePath());
    		if (remind != null)
    		{
    			String isReminder = remind.getState();
    			// Judgment reminder time is expired
    			if (isReminder.equals("0")) {
    				String nowTime = TimeUtil.createNowDay() + TimeUtil.createNowTime();
    				if (Long.parseLong(nowTime) >= Long.parseLong(remind.getSetTime())) {
    					isReminder = "1";
    				}
    			}
    			if (isReminder.equals("0"))
    			{
    				mRemindSet = mContext.getString(R.string.new_remind_cancel);
    			}
    		}
    		
    		// The menu is 54/110 of the display width; multiplying first keeps precision, so 1080
    		// pixels gives 58320/110, which is 530.
    		int nWidth = 54 * ((Activity)context).getWindowManager().getDefaultDisplay().getWidth()/110;
    		
    		mPopupManager = new ListPopupWindowManager(context, nWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 
    				new int[]{R.drawable.popup_window_wx_share, R.drawable.popup_window_email, R.drawable.popup_window_delete},
    				new String[]{context.getString(R.string.record_wx_popwindow), 
    					context.getString(R.string.call_msg_activity_popup_list_send_email), 
    					context.getString(R.string.call_msg_activity_popup_list_delete)}, viewHold.mHandler);
    		
    		// Item positions follow the icon and label arrays: 0 share, 1 email, 2 delete. The
    		// menu closes after any choice.
    		mPopupManager.addListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						share();
						break;
					case 1:
						sendEmail();
						break;
					case 2:
						delete();
						break;
					}
					
					mPopupManager.dismiss();
				}
			});
    		
    		mPopupManager.showAsDropDown(v);
    		// Opening the menu stops all playback.
    		ExtMediaPlayer.stopAll();   		
    	}  
    	
    	private void share()
    	{
    		// When SystemUtil.isRecordLimits returns false, the purchase dialog is shown instead
    		// of sharing.
    		if(!SystemUtil.isRecordLimits(mContext)) {
    			new BuyLimitDialog(mContext, R.style.CustomDialog).show();
    			return;
    		}
    		
    		if (Build.VERSION.SDK_INT >= 18) {
	    		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();    
	    		StrictMode.setVmPolicy(builder.build());
	    	    builder.detectFileUriExposure();
    		}
	    	
    		Intent shareIntent = new Intent(Intent.ACTION_SEND);
    		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		// The shared file is the path returned by Encryption.encryptionShareData for the
    		// record's file.
    		Uri uri = Uri.fromFile(new File(Encryption.encryptionShareData(context, record.getFilePath())));
    		
    		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    		shareIntent.setType("*/*");//此处可发送多种文件
    		
    		mContext.startActivity(Intent.createChooser(shareIntent, mContext.getString(R.string.new_share)));
    	}
    	
    	private void sendEmail()
    	{
    		Encryption.encryptionData(record.getFilePath());
    		
    		// The note is stored with both flags at "2" before the service starts; initView shows
    		// the mail flag only for "1".
    		EmailSendNote recordSend = new EmailSendNote();
    		IEmailSendNoteDao mEmailSendNoteDao = new EmailSendNoteDao(mContext);
    		recordSend.setIsNeedSend("2");
    		recordSend.setIsSend("2");
    		recordSend.setfId(record.getId());
    		mEmailSendNoteDao.add(recordSend);
    				
			Intent intent = new Intent(mContext, MailSenderDetectService.class);
			Bundle bundle = new Bundle();
			bundle.putString("fileName", record.getFilePath());
			bundle.putInt("recordEnviroment", record.getType());
			bundle.putInt("callType", 0);
			bundle.putBoolean("isSend", true);
			intent.putExtras(bundle);
			mContext.startService(intent);
    	}
    	
    	private void edit()
    	{
    		Intent intent = new Intent(context, RecordEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "1");
			bundle.putString("title", mContext.getString(R.string.main_voice_record));
			bundle.putInt("remindId", record.getId());
			intent.putExtras(bundle);
			context.startActivity(intent);
    	}
    	private void delete()
    	{
    		// Removes the record row, then the reminder found by file path, then the file data
    		// through Encryption, and finally the list entry. subRecord also moves the page offset
    		// back one.
    		IRecordDao iRecord = new RecordDao(context);
    		iRecord.delete(record.getId());
    		
    		IRemindDao iRemind = new RemindDao(context);
    		Reminder remindBean = iRemind.selectByFileName(record.getFilePath());
    		if (remindBean != null)
    		{
    			iRemind.delete(remindBean.getId());
    		}
    		
    		Encryption.deleteDecryptionData(record.getFilePath());
    		subRecord(record);

    		((BaseActivity)mContext).refresh();
    	}
	}
}
