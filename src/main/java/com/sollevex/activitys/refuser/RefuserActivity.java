/*
 * Shows a paged list of Refuse records from IRefuseDao in one of three modes picked by the "flag"
 * intent extra: records for a "yyyyMMdd" day, records for a "yyyyMM" month, or a search by phone
 * number that also pulls in numbers of contacts whose names match the typed text. initViews builds
 * a fresh RefuseAdapter with the first page, and the adapter then pages further rows itself.
 * refresh only recounts, retitles and redraws. A multi-select delete mode shares mDeleteCount and
 * two id maps between the activity and the adapter's listeners. Deletions run on a worker thread
 * and broadcast each removed record so the adapter can drop it, then a Handler message brings the
 * screen back to a consistent state.
 */
package com.sollevex.activitys.refuser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.activitys.blacklist.BlacklistActivity;
import com.sollevex.common.dao.imp.BlacklistDao;
import com.sollevex.common.dao.imp.RefuseDao;
import com.sollevex.common.dao.interf.IRefuseDao;
import com.sollevex.common.domain.Refuse;
import com.sollevex.common.util.LogManager;
import com.sollevex.contacts.GetNameList;
import com.sollevex.dialog.BuyLimitDialog;
import com.sollevex.main.R;
import com.sollevex.receiver.InitViewReceiver;
import com.sollevex.set.RefuserSetActivity;
import com.sollevex.view.DeletePopupWindow;
import com.sollevex.view.ListPopupWindow;
import com.sollevex.view.ListPopupWindowManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * type:2 date/month param:like"yyyyMMdd" type:3 month param:like"yyyyMM"
 * 
 */
public class RefuserActivity extends BaseActivity {
	/**
	 * 从日期启动这个页面
	 */
	private static final int FLAG_RECORD_DAY = 2;

	/**
	 * 通话记录中可以启动这个页面
	 */
	private static final int FLAG_RECORD_ORDINARY = 1;

	/**
	 * 从月份启动这个页面
	 */
	private static final int FLAG_RECORD_MONTH = 3;

	private static final String TAG = "TalkRecordActivity";
	private ImageButton mBtnBack;
	private TextView mTvTitle;
	private ListView mLvTalkRecord;
	private ImageButton mBtnLookList;
	private RefuseAdapter mRefuseAdapter;
	/**
	 * Total rows the current view can show: the direct query count plus, in search mode, the
	 * counts of matching contact numbers from checkIsName. Choose-all sets mDeleteCount to this
	 * value.
	 */
	private int mAllCount;
	private IRefuseDao mIRefuseDao;
	private InitViewReceiver mInitViewReciver;
	private IntentFilter mIntentFilter;
	private LinearLayout mLlDelete;
	private boolean mIsDelete;
	private Button mBtnChoose;
	private Button mBtnDeleteAll;
	/**
	 * Number of rows currently marked for deletion. The "select all" label and the title are
	 * derived from it, and comparing it with mAllCount decides both.
	 */
	private int mDeleteCount;
	/**
	 * Outside choose-all mode, ids marked true here are the ones selected for deletion; an absent
	 * id counts as not selected.
	 */
	private Map<Integer, Boolean> mIsDeleteList;
	/**
	 * In choose-all mode, ids marked true here are excluded from deletion; every other record of
	 * the view is deleted.
	 */
	private Map<Integer, Boolean> mIsAllDeleteList;
	private boolean mIsChooseAll;
	private DeletePopupWindow mDeletePopupWindow;
	private ListPopupWindow mPopupManager;
	private int flag = FLAG_RECORD_ORDINARY;
	private String param;
	private ListPopupWindowManager mPopup;
	private String mCondition;
	private RelativeLayout mLlSearch;
	private Button mBtSearch;
	private EditText mEtSearch;
	private LinearLayout mRelativeLayout;

	private static final String SPLIT_PHONE = ",";
	/**
	 * Phone numbers taken from contacts whose names match the search text. checkIsName refills it
	 * and the adapter copies it as its queue of numbers still to page in; every value it stores is
	 * false.
	 */
	private Map<String, Boolean> mPhoneList;
	/**
	 * The popup width is the screen width times MOLECULAR divided by DENOMINATOR (or by
	 * DENOMINATOR_ORDINARY in search mode). For example, a 720 px screen gives 720*54/150 = 259
	 * px, or 720*54/110 = 353 px.
	 */
	private static final int MOLECULAR = 54;// 弹出框柔化值
	private static final int DENOMINATOR = 150;
	private static final int DENOMINATOR_ORDINARY = 110;

	/**
	 * Zero, used both as the first-page offset and as the cleared value of counters.
	 */
	private static final int START_OFFSET = 0;
	/** 每次读取条数 */
	private static final int END_SPAN = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These are set before super.onCreate, so they already exist for any override of this
		// class that the base onCreate reaches.
		mIRefuseDao = new RefuseDao(this);
		mPhoneList = new HashMap<String, Boolean>();
		mIsDeleteList = new HashMap<Integer, Boolean>();
		mIsAllDeleteList = new HashMap<Integer, Boolean>();
		super.onCreate(savedInstanceState);
		// A broadcast with the insert flag rebuilds the adapter from the first page so the new row
		// can appear. Any other broadcast only recounts and redraws the rows already loaded.
		InitViewReceiver.RefreshView rv = new InitViewReceiver.RefreshView() {

			@Override
			public void refresh(boolean isDBinsertAction) {
				if (!isDBinsertAction) {// 删除一条记录的广播
					RefuserActivity.this.refresh();
				} else {// 插入一条记录的广播
					initViews();
				}
			}
		};
		// 动态注册广播用于刷新界面,监听数据变化
		mInitViewReciver = new InitViewReceiver(rv);
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("RECORD_SAVE_DB_RECEIVER");
		// The receiver stays registered until onDestroy, so changes to the data are picked up
		// while the screen is in the background too.
		registerReceiver(mInitViewReciver, mIntentFilter);
	}

	@Override
	protected void findViews() {
		setContentView(R.layout.refuse_index);
		mLvTalkRecord = (ListView) findViewById(R.id.lvTalkRecord);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnLookList = (ImageButton) findViewById(R.id.btnLookList);
		mLlDelete = (LinearLayout) findViewById(R.id.llDeleteAll);
		mBtnChoose = (Button) findViewById(R.id.btnChoose);
		mBtnDeleteAll = (Button) findViewById(R.id.btnDeleteAll);
		// The search bar is a list header, so it scrolls with the rows and takes no part of the
		// adapter's positions.
		mRelativeLayout = (LinearLayout) LinearLayout.inflate(this,
				R.layout.search_head, null);
		mEtSearch = (EditText) mRelativeLayout.findViewById(R.id.etSearch);
		mLlSearch = (RelativeLayout) mRelativeLayout.findViewById(R.id.llSearch);
		mBtSearch = (Button) mRelativeLayout.findViewById(R.id.btSearch);
		// The header is added here, before any setAdapter call in initViews. On older Android
		// releases, addHeaderView after setAdapter throws.
		mLvTalkRecord.addHeaderView(mRelativeLayout);
	}

	@Override
	protected void onPause() {
		// Both popups are dismissed so none is left showing while the activity is in the
		// background.
		if (mPopup != null) {
			mPopup.dismiss();
		}
		if (mPopupManager != null) {
			mPopupManager.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// mRefuseAdapter is set only by initViews, so this needs initViews to have run. Each
		// adapter registered its own receiver, and that receiver must be released as well.
		unregisterReceiver(mInitViewReciver);
		mRefuseAdapter.unRegisterreceiver();
		super.onDestroy();
	}

	@Override
	protected void refresh() {
		// Only the count and the title are recomputed here. The adapter and its loaded rows stay
		// as they are, and notifyDataSetChanged at the end redraws them.
		if (flag == FLAG_RECORD_DAY) {
			mAllCount = mIRefuseDao.getCountByRefuseMonth(param);
			mTvTitle.setVisibility(View.VISIBLE);
			// param must be at least 8 characters in day mode and 6 in month mode. For example,
			// "yyyyMMdd" becomes the title "yyyy.MM.dd".
			String year = param.substring(0, 4);
			String month = param.substring(4, 6);
			String day = param.substring(6, 8);
			mTvTitle.setText(year + "." + month + "." + day);
		} else if (flag == FLAG_RECORD_MONTH) {
			mAllCount = mIRefuseDao.getCountByRefuseMonth(param);
			mTvTitle.setVisibility(View.VISIBLE);
			String year = param.substring(0, 4);
			String month = param.substring(4, 6);
			mTvTitle.setText(year + "." + month);
		} else if (flag == FLAG_RECORD_ORDINARY) {
			// The same normalisation appears in initViews, in the text watcher and in the delete
			// thread. Text longer than one character loses all spaces, so "1 3" becomes "13", and
			// text made only of spaces becomes a single space. One character, even a space, is
			// kept as typed.
			mCondition = mEtSearch.getText().toString();
			if (mCondition.length() > 1) {
				mCondition = mCondition.replaceAll(" ", "");
				if (mCondition.length() == 0) {
					mCondition = " ";
				}
			}
			// The clear-search button shows only while there is some search text.
			if (mCondition.length() == 0) {
				mBtSearch.setVisibility(View.GONE);
			} else {
				mBtSearch.setVisibility(View.VISIBLE);
			}
			mAllCount = mIRefuseDao.getCountByRefuse(mCondition);
			// checkIsName also refills mPhoneList as a side effect. The adapter that is already
			// built keeps its own copy.
			mAllCount += checkIsName();
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(getString(R.string.main_call_message));
		}
		// In delete mode the title shows the selection count instead of the mode title.
		if (mIsDelete) {
			mTvTitle.setText(String.format(
					getString(R.string.voice360_phone_number_choose),
					mDeleteCount));
		}
		// Once everything is selected (mDeleteCount >= mAllCount), the button offers to deselect.
		// With zero records this holds at once, because 0 >= 0.
		if (mDeleteCount >= mAllCount) {
			mBtnChoose.setText(getString(R.string.voice360_select_not_all));
		} else {
			mBtnChoose.setText(getString(R.string.selectAll));
		}
		if (mIsDelete) {
			mBtnLookList.setVisibility(View.GONE);
			mLlDelete.setVisibility(View.VISIBLE);
		} else {
			mBtnLookList.setVisibility(View.VISIBLE);
			mLlDelete.setVisibility(View.GONE);
		}
		// The search bar is shown only in search mode, outside delete mode, and when the table
		// holds at least one record. In every other case it is hidden, and the keyboard is closed
		// first so it is not left open over a hidden field.
		if (flag == FLAG_RECORD_ORDINARY && !mIsDelete
				&& mIRefuseDao.getCountAll() > 0) {
			if (mLlSearch.getVisibility() != View.VISIBLE) {
				mLlSearch.setVisibility(View.VISIBLE);
			}
			mLlSearch.requestFocus();
		} else {
			mEtSearch.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
			mLlSearch.setVisibility(View.GONE);
		}
		mRefuseAdapter.notifyDataSetChanged();
	}

	private int checkIsName() {
		// The adapter takes its own copy of this map when it is built, so clearing and refilling
		// it here leaves the adapter's pending numbers alone.
		mPhoneList.clear();
		// Returns how many records belong to contact numbers whose contact key contains
		// mCondition, ignoring case. Those numbers are stored in mPhoneList. mCondition must be
		// non-null.
		int count = START_OFFSET;
		// mapNumber maps a contact key to a comma-separated string of that contact's numbers. When
		// it is null, the method returns 0 with mPhoneList empty.
		if (GetNameList.mapNumber != null) {
			try {
				for (Map.Entry<String, Object> entry : GetNameList.mapNumber
						.entrySet()) {
					// For example, with condition "an", a key "Anna" whose value is "123,456"
					// matches, so both numbers are added and each one's record count is summed.
					if (entry.getKey().toLowerCase()
							.contains(mCondition.toLowerCase())) {
						String keys = (String) entry.getValue();
						for (String key : keys.split(SPLIT_PHONE)) {
							// Empty pieces from doubled commas are skipped. A number that itself
							// contains the condition is left to the direct query on the condition,
							// so its rows are not counted twice.
							if (!"".equals(key) && !key.contains(mCondition)) {
								mPhoneList.put(key, false);
								count += mIRefuseDao.getCountByRefuse(key);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception, for example a value that is not a String, ends the scan early.
				// The count summed so far is returned and mPhoneList keeps the numbers added
				// before the failure.
				return count;
			}
		}
		return count;
	}

	@Override
	protected final void addListeners() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In delete mode, Back leaves delete mode and clears every selection instead of
				// closing the screen. onKeyDown does the same for the hardware key.
				if (mIsDelete) {
					mDeleteCount = START_OFFSET;
					mIsDelete = false;
					mIsChooseAll = false;
					mIsDeleteList.clear();
					mIsAllDeleteList.clear();
					refresh();
					return;
				}
				finish();
			}
		});
		// A touch on the list takes focus from the search bar and hides the keyboard. Returning
		// false lets the list scroll and deliver clicks as usual.
		mLvTalkRecord.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLlSearch.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mLlSearch.getWindowToken(), 0);
				return false;
			}
		});
		// The clear button empties the field. That edit also fires the text watcher, which
		// rebuilds the adapter; refresh then recounts.
		mBtSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEtSearch.setText("");
				mCondition = "";
				refresh();
			}
		});

		// Each text change starts a new search: the adapter is rebuilt from the first page for the
		// new condition.
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mCondition = s.toString();
				if (mCondition.length() > 1) {
					mCondition = mCondition.replaceAll(" ", "");
					if (mCondition.length() == 0) {
						mCondition = " ";
					}
				}
				// checkIsName has to run before initViews builds the adapter, because the adapter
				// copies mPhoneList as its pending numbers. initViews calls it again through its
				// count step before the adapter is built.
				checkIsName();
				initViews();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mBtnLookList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// 按屏幕宽度计算弹出框宽度
				final int width = getWindowManager().getDefaultDisplay()
						.getWidth() * MOLECULAR;
				// In delete mode the menu holds only the blacklist label, and choosing it just
				// closes the popup.
				if (mIsDelete) {
					mPopupManager = new ListPopupWindow(RefuserActivity.this,
							width / DENOMINATOR,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							new String[] { getString(R.string.refuse_set_basklist) });
					mPopupManager
							.addListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									mPopupManager.dismiss();
								}

							});
					mPopupManager.showAsDropDown(v);
					return;
				}

				String refuserDelete = null;
				// When there are no records, the delete entry is null, so positions in the menus
				// below stay fixed while the label is missing.
				if (mAllCount != 0) {
					refuserDelete = getString(R.string.voice360_delete_all_list);
				}
				// Search-mode menu, by position: 0 opens the calendar view, 1 the blacklist, 2
				// delete mode, and 3 settings.
				if (flag == FLAG_RECORD_ORDINARY) {
					mPopupManager = new ListPopupWindow(RefuserActivity.this,
							width / DENOMINATOR_ORDINARY,
							ViewGroup.LayoutParams.WRAP_CONTENT, new String[] {
									getString(R.string.look_from_day),
									getString(R.string.refuse_set_basklist),
									refuserDelete, getString(R.string.app_set) });
					mPopupManager
							.addListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent i;
									switch (position) {
									case 0:
										i = new Intent(RefuserActivity.this,
												RefuserCalendarActivity.class);
										Bundle bd = new Bundle();
										bd.putString("title",
												getString(R.string.main_call_message));
										i.putExtras(bd);
										startActivity(i);
										break;
									case 1:
										i = new Intent(RefuserActivity.this,
												BlacklistActivity.class);
										startActivity(i);
										break;
									case 2:
										// With no records there is nothing to select, so a click
										// at this position opens settings instead.
										if (mAllCount != 0) {
											mIsDelete = true;
											refresh();
										} else {
											i = new Intent(RefuserActivity.this,
													RefuserSetActivity.class);
											i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(i);
										}

										break;
									case 3:
										i = new Intent(RefuserActivity.this,
												RefuserSetActivity.class);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
										break;
									}
									mPopupManager.dismiss();
								}

							});
					mPopupManager.showAsDropDown(v);
				} else {
					// The day and month menu has the blacklist at position 0 and delete mode at
					// position 1.
					mPopupManager = new ListPopupWindow(RefuserActivity.this,
							width / DENOMINATOR,
							ViewGroup.LayoutParams.WRAP_CONTENT, new String[] {
									getString(R.string.refuse_set_basklist),
									refuserDelete });

					mPopupManager
							.addListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent i;
									switch (position) {
									case 1:
										mIsDelete = true;
										refresh();
										break;
									case 0:
										i = new Intent(RefuserActivity.this,
												BlacklistActivity.class);
										startActivity(i);
										break;
									}
									mPopupManager.dismiss();
								}

							});
					mPopupManager.showAsDropDown(v);
				}
			}
		});
		mBtnDeleteAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing selected, the button does nothing.
				if (mDeleteCount == START_OFFSET) {
					return;
				}
				// The progress popup stays up until mHandler gets the message sent at the end of
				// the worker thread.
				mDeletePopupWindow = new DeletePopupWindow(RefuserActivity.this);
				mDeletePopupWindow.show(findViewById(R.id.talkreord_index),
						getString(R.string.delete));
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The worker re-queries every record of the current view, not only the
						// loaded pages. This is how choose-all reaches rows the list has not paged
						// in yet.
						List<Refuse> refuseItems = new ArrayList<Refuse>();
						if (flag == FLAG_RECORD_DAY) {
							refuseItems = mIRefuseDao.selectByMonth(param);
						} else if (flag == FLAG_RECORD_MONTH) {
							refuseItems = mIRefuseDao.selectByMonth(param);
						} else if (flag == FLAG_RECORD_ORDINARY) {
							mCondition = mEtSearch.getText().toString();
							if (mCondition.length() > 1) {
								mCondition = mCondition.replaceAll(" ", "");
								if (mCondition.length() == 0) {
									mCondition = " ";
								}
							}
							// This refills mPhoneList, so the loop below also collects the records
							// of numbers whose contact key matched.
							checkIsName();
							refuseItems = mIRefuseDao
									.selectByPhoneNumber(mCondition);
							for (Map.Entry<String, Boolean> entry : mPhoneList
									.entrySet()) {
								List<Refuse> items = mIRefuseDao
										.selectByPhoneNumber(entry.getKey());
								if (items != null) {
									refuseItems.addAll(items);
								}
							}
						}
						// In choose-all mode, every record not excluded through mIsAllDeleteList
						// is deleted. Otherwise only records explicitly marked in mIsDeleteList
						// are deleted.
						if (mIsChooseAll) {
							for (Iterator<Refuse> i = refuseItems.iterator(); i
									.hasNext();) {
								Refuse rf = i.next();
								if (mIsAllDeleteList.get(rf.getId()) != null
										&& mIsAllDeleteList.get(rf.getId())) {
									continue;
								} else {
									mIRefuseDao.delete(rf.getId());
									// Each deleted record is broadcast so the adapter's receiver
									// removes it from the rows already loaded.
									sendReceiver(rf);
								}
							}
						} else {
							for (Iterator<Refuse> i = refuseItems.iterator(); i
									.hasNext();) {
								Refuse rf = i.next();
								if (mIsDeleteList.get(rf.getId()) != null
										&& mIsDeleteList.get(rf.getId())) {
									mIRefuseDao.delete(rf.getId());
									sendReceiver(rf);
								}
							}
						}
						// The screen is reset on the UI thread through mHandler, because views
						// must not be touched from this worker thread.
						mHandler.sendEmptyMessage(0);
					}
				}).start();
			}
		});

		mBtnChoose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This toggles choose-all. If everything is already selected, the selection is
				// cleared to zero; otherwise choose-all starts with mDeleteCount equal to
				// mAllCount. refresh then sets the label again from the new count.
				if (mDeleteCount >= mAllCount) {
					mIsChooseAll = false;
					mBtnChoose.setText(getString(R.string.voice360_select_not_all));
					mDeleteCount = START_OFFSET;
				} else {
					mIsChooseAll = true;
					mBtnChoose.setText(getString(R.string.selectAll));
					mDeleteCount = mAllCount;
				}
				// Both maps are cleared so that a new choose-all starts with no exclusions and a
				// deselect leaves no stale marks.
				mIsDeleteList.clear();
				mIsAllDeleteList.clear();
				refresh();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back in delete mode is consumed here. Every other key, and Back outside delete
		// mode, goes to the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mIsDelete) {
				mDeleteCount = START_OFFSET;
				mIsDelete = false;
				mIsChooseAll = false;
				mIsDeleteList.clear();
				mIsAllDeleteList.clear();
				refresh();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Broadcasts the record under the "refuse" key to the action that each RefuseAdapter listens
	 * for.
	 */
	private void sendReceiver(Refuse rf) {
		Intent i = new Intent();
		i.setAction(RefuseAdapter.Call_MSG_ADAPTERRE_RECEIVER);
		Bundle bd = new Bundle();
		bd.putSerializable("refuse", rf);
		i.putExtras(bd);
		sendBroadcast(i);
	}

	/**
	 * Runs after the delete thread finishes. It closes the progress popup and resets the
	 * selection, then recounts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDeletePopupWindow.dismiss();
			// mDeleteCount and mAllCount are still the values from before the deletion. If they
			// were equal, everything visible was deleted, so delete mode ends and the search text
			// is cleared. Otherwise the screen stays in delete mode with nothing selected.
			if (mAllCount == mDeleteCount) {
				mIsDelete = false;
				mEtSearch.setText("");
			}
			mDeleteCount = START_OFFSET;
			mIsChooseAll = false;
			mIsDeleteList.clear();
			mIsAllDeleteList.clear();
			refresh();
		}
	};

	@Override
	protected void initViews() {
		// flag and param are read from the launching intent each time, so a rebuild keeps the mode
		// the screen was opened in.
		flag = getIntent().getIntExtra("flag", FLAG_RECORD_ORDINARY);
		param = getIntent().getStringExtra("param");
		// 旧的Adapter注册的广播接收器先反绑定
		if (mRefuseAdapter != null) {
			mRefuseAdapter.unRegisterreceiver();
		}
		if (flag == FLAG_RECORD_DAY) {
			mAllCount = mIRefuseDao.getCountByRefuseMonth(param);
			// The first page holds rows 0 to 9. The adapter starts its own paging at offset
			// END_SPAN. Day and month modes pass no pending numbers.
			mRefuseAdapter = new RefuseAdapter(
					mIRefuseDao.selectByMonth(param, START_OFFSET, END_SPAN),
					mLvTalkRecord, null);
			mTvTitle.setVisibility(View.VISIBLE);
			String year = param.substring(0, 4);
			String month = param.substring(4, 6);
			String day = param.substring(6, 8);
			mTvTitle.setText(year + "." + month + "." + day);
		} else if (flag == FLAG_RECORD_MONTH) {
			mAllCount = mIRefuseDao.getCountByRefuseMonth(param);
			mRefuseAdapter = new RefuseAdapter(
					mIRefuseDao.selectByMonth(param, START_OFFSET, END_SPAN),
					mLvTalkRecord, null);
			mTvTitle.setVisibility(View.VISIBLE);
			String year = param.substring(0, 4);
			String month = param.substring(4, 6);
			mTvTitle.setText(year + "." + month);
		} else if (flag == FLAG_RECORD_ORDINARY) {
			mCondition = mEtSearch.getText().toString();
			if (mCondition.length() > 1) {
				mCondition = mCondition.replaceAll(" ", "");
				if (mCondition.length() == 0) {
					mCondition = " ";
				}
			}
			if (mCondition.length() == 0) {
				mBtSearch.setVisibility(View.GONE);
			} else {
				mBtSearch.setVisibility(View.VISIBLE);
			}
			mAllCount = mIRefuseDao.getCountByRefuse(mCondition);
			// checkIsName runs before the adapter is constructed, so mPhoneList is already filled
			// when the adapter copies it.
			mAllCount += checkIsName();
			mRefuseAdapter = new RefuseAdapter(mIRefuseDao
					.selectByPhoneNumber(mCondition, START_OFFSET, END_SPAN),
					mLvTalkRecord, mPhoneList);
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(getString(R.string.main_call_message));
		}
		// setAdapter replaces the previous adapter. The new adapter has already set its own scroll
		// listener on the list in its constructor.
		mLvTalkRecord.setAdapter(mRefuseAdapter);

		if (mIsDelete) {
			mTvTitle.setText(String.format(
					getString(R.string.voice360_phone_number_choose),
					mDeleteCount));
		}

		if (mDeleteCount >= mAllCount) {
			mBtnChoose.setText(getString(R.string.voice360_select_not_all));
		} else {
			mBtnChoose.setText(getString(R.string.selectAll));
		}

		if (mIsDelete) {
			mLlDelete.setVisibility(View.VISIBLE);
		} else {
			mLlDelete.setVisibility(View.GONE);
		}
		if (flag == FLAG_RECORD_ORDINARY && !mIsDelete
				&& mIRefuseDao.getCountAll() > 0) {
			if (mLlSearch.getVisibility() != View.VISIBLE) {
				mLlSearch.setVisibility(View.VISIBLE);
			}
			mLlSearch.requestFocus();
		} else {
			mEtSearch.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
			mLlSearch.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the loaded rows and pages more in. It first pages through the query that is active,
	 * then pages through each pending contact number in turn. It also removes rows named in delete
	 * broadcasts and builds each row with its listeners.
	 */
	private class RefuseAdapter extends BaseAdapter {
		private List<Refuse> refuse;
		private LayoutInflater layoutInflater;
		/**
		 * listview当前所显示的最后一项的index
		 */
		private int mLastItem;

		/**
		 * appView的记录id与其播放状态的Map,false代表尚未播放或者播放完毕，true代表已经处于播放状态
		 */
		private HashMap<Integer, Boolean> lmap = new HashMap<Integer, Boolean>();
		/**
		 * 查看是否已经加载完毕
		 */
		private boolean isLastItem;

		public static final String Call_MSG_ADAPTERRE_RECEIVER = "CALL_MSG_ADAPTERRE_RECEIVER";

		/**
		 * Removes the broadcast record from the loaded rows and redraws. It receives every delete
		 * sent through sendReceiver, including those from the worker thread and from a row's menu.
		 */
		private BroadcastReceiver mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						RefuseAdapter.Call_MSG_ADAPTERRE_RECEIVER)) {
					Bundle bd = intent.getExtras();
					Refuse rs = (Refuse) bd.getSerializable("refuse");
					subRecord(rs);
					notifyDataSetChanged();
				}
			}
		};

		private IntentFilter mIntentFilter;
		private ListView mListView;
		private View mLoadMoreView;
		/**
		 * Offset of the next page within the query being paged. It grows by one for each row
		 * loaded and goes back to zero when paging moves to a new pending number.
		 */
		private int mCount;
		private Handler mLoadHandler = new Handler();

		/**
		 * Numbers still to be paged after the active query runs out. It is null in day and month
		 * modes, which have no pending phase.
		 */
		private Map<String, Boolean> mPendingPhones = new HashMap<String, Boolean>();
		/** The condition being paged, kept apart from the screen's mCondition. */
		private String mQuery = mCondition;

		public void subRecord(Refuse refuse) {
			// A loaded row of the query being paged moves its later rows up one place, so the
			// next page starts one earlier.
			if (this.refuse.remove(refuse) && (flag != FLAG_RECORD_ORDINARY || refuse.getPhoneNumber().startsWith(mQuery))) {
				mCount--;
			}
		}

		public void unRegisterreceiver() {
			unregisterReceiver(mReceiver);
		}

		/**
		 * The constructor copies the map, so later refills of the activity's mPhoneList do not
		 * change this adapter's queue.
		 */
		public RefuseAdapter(List<Refuse> refuse, ListView listView,
				Map<String, Boolean> pl) {
			super();
			this.refuse = refuse;
			this.mPendingPhones = pl == null ? null : new HashMap<String, Boolean>(pl);
			// The list passed in already holds the first END_SPAN rows, so paging continues at
			// offset 10.
			mCount = END_SPAN;
			isLastItem = false;
			mListView = listView;
			mLoadMoreView = RefuserActivity.this.getLayoutInflater().inflate(
					R.layout.loadmore, null);
			// The constructor asks for the next page at once, so a second page follows the first
			// without any scrolling.
			loadMore();
			// This replaces any scroll listener from an earlier adapter on the same ListView.
			mListView
					.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// 当拖动到最后一项的下一个（就是我们的“加载更多”按钮）时
							// 就申请更多的记录
							if (scrollState == SCROLL_STATE_IDLE
									&& mLastItem >= getCount() && !isLastItem) {
								loadMore();
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// mLastItem is one past the last visible position. It counts the
							// header and the footer, so it reaches getCount() once the end of the
							// rows is in view. For example, with 20 rows, first visible 12 and 9
							// visible, 12 + 9 = 21 >= 20, so the next page loads.
							mLastItem = firstVisibleItem + visibleItemCount;
						}
					});
			mIntentFilter = new IntentFilter(Call_MSG_ADAPTERRE_RECEIVER);
			// 绑定广播接收器，并在onDestroy方法进行反绑定。
			registerReceiver(mReceiver, mIntentFilter);
			LogManager.i(TAG,
					"The number of the records is " + refuse.size());
		}

		/**
		 * 加载更多
		 */
		private void loadMore() {
			// The footer shows the load-more view while the posted query is waiting.
			mListView.addFooterView(mLoadMoreView);

			// mLoadHandler was created on the thread that built the adapter, which is the UI
			// thread in initViews. So this query runs on the UI thread after the current message,
			// not in the background.
			mLoadHandler.post(new Runnable() {

				@Override
				public void run() {
					IRefuseDao irefuserDao = new RefuseDao(RefuserActivity.this);
					List<Refuse> refuses = null;
					// Search mode pages by mQuery, which is the search text at first and then each
					// pending number. Day and month modes page by param.
					switch (flag) {
					case FLAG_RECORD_ORDINARY:
						refuses = irefuserDao.selectByPhoneNumber(mQuery,
								mCount, END_SPAN);
						break;
					case FLAG_RECORD_DAY:
						refuses = irefuserDao.selectByMonth(param, mCount,
								END_SPAN);
						break;
					case FLAG_RECORD_MONTH:
						refuses = irefuserDao.selectByMonth(param, mCount,
								END_SPAN);
						break;
					}

					// A page shorter than END_SPAN means the query being paged is used up.
					if (refuses != null && refuses.size() > START_OFFSET) {
						for (Refuse refuse : refuses) {
							mCount++;

							RefuseAdapter.this.refuse.add(refuse);

							// 这里去掉原记录在mPhoneAdapter的记录项，没有记录就
							// 不移除
							if (mPendingPhones != null) {
								// A pending number whose rows have already come in through the
								// query being paged is dropped from the queue, so it is not
								// queried a second time.
								if (mPendingPhones.get(refuse.getPhoneNumber()) != null)
									mPendingPhones
											.remove(refuse.getPhoneNumber());
							}
						}

						// 取出的数据量未达到要求的记录
						if (refuses.size() < END_SPAN) {
							// 为空，表示这都取不到。不为空，循环取Map中的数据
							if (mPendingPhones != null
									&& !mPendingPhones.isEmpty()) {
								// The next pending number becomes the query, starting from offset
								// 0, and loadMore posts its first page.
								Iterator<Map.Entry<String, Boolean>> itr = mPendingPhones
										.entrySet().iterator();
								while (itr.hasNext()) {

									Map.Entry<String, Boolean> entry = itr.next();
									// 重新设置查询条件
									mQuery = entry.getKey();
									// 数目归零，重新计数
									mCount = START_OFFSET;
									// 删除此次查询的记录
									itr.remove();
									loadMore();
									// 只循环一次
									break;
								}

							} else {
								// With no query and no pending number left, isLastItem stops the
								// scroll listener from asking for more.
								isLastItem = true;
							}
						}
					} else {
						// 到了最后一条，继续向记录中最后添加名片簿的内容
						if (mPendingPhones != null && !mPendingPhones.isEmpty()) {
							Iterator<Map.Entry<String, Boolean>> itr = mPendingPhones
									.entrySet().iterator();

							while (itr.hasNext()) {
								Map.Entry<String, Boolean> entry = itr.next();
								// 重新设置查询条件
								mQuery = entry.getKey();
								// 数目归零，重新计数
								mCount = START_OFFSET;
								// 删除此次查询的记录
								itr.remove();
								loadMore();
								// 只循环一次
								break;
							}

						} else {
							isLastItem = true;
						}
					}

					// The footer is removed and the list redrawn after every page, including a
					// page that was empty.
					mListView.removeFooterView(mLoadMoreView);
					notifyDataSetChanged();
				}
			});

		}

		@Override
		public int getCount() {
			// Only loaded rows are counted. The header and footer are added by the ListView
			// itself.
			return refuse.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable across deletions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold vh;
			// Row views are recycled. Child views are looked up once and kept in the ViewHold tag.
			if (convertView == null) {
				layoutInflater = getLayoutInflater();
				convertView = layoutInflater.inflate(R.layout.item_list_refuse, null);
				vh = new ViewHold();
				vh.llRecordItem = (LinearLayout) convertView
						.findViewById(R.id.llRecordItem);
				vh.ivFlagCallInOrOut = (ImageView) convertView
						.findViewById(R.id.ivFlagOfCallOutOrIn);
				vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
				vh.ivSendMailFlag = (ImageView) convertView
						.findViewById(R.id.ivEmailSendFlag);
				vh.tvSetTime = (TextView) convertView.findViewById(R.id.tvCallTime);
				vh.ivMoreButton = (ImageView) convertView
						.findViewById(R.id.ivRecordListMore);
				vh.llDeleteList = (LinearLayout) convertView
						.findViewById(R.id.llDeleteList);
				vh.cbDelete = (CheckBox) convertView.findViewById(R.id.cbDelete);
				convertView.setTag(vh);

				// lmap is keyed by position and set to false when a row view is first inflated.
				// The ViewHold handler updates it later.
				lmap.put(position, false);
			} else {
				vh = (ViewHold) convertView.getTag();
			}
			// Delete mode hides the time, the more button and llDeleteList, and shows the checkbox
			// instead.
			if (mIsDelete) {
				vh.llDeleteList.setVisibility(View.GONE);
				vh.tvSetTime.setVisibility(View.GONE);
				vh.cbDelete.setVisibility(View.VISIBLE);
				vh.ivMoreButton.setVisibility(View.GONE);
			} else {
				vh.llDeleteList.setVisibility(View.VISIBLE);
				vh.tvSetTime.setVisibility(View.VISIBLE);
				vh.cbDelete.setVisibility(View.GONE);
				vh.ivMoreButton.setVisibility(View.VISIBLE);
			}

			// Content and listeners are rebound on every call, because a recycled view may have
			// shown another record.
			initView(vh, position);
			addListener(vh, position);
			return convertView;
		}

		public void initView(ViewHold vh, int position) {
			Refuse itemRefuse = refuse.get(position);

			if (mIsDelete) {
				// In choose-all mode a row is checked unless its id is marked true in
				// mIsAllDeleteList. Outside choose-all mode a row is checked only when
				// mIsDeleteList marks it true.
				if (mIsChooseAll) {
					if (mIsAllDeleteList.get(itemRefuse.getId()) == null
							|| !mIsAllDeleteList.get(itemRefuse.getId())) {
						vh.cbDelete.setChecked(true);
					} else if (mIsAllDeleteList.get(itemRefuse.getId()) != null
							&& mIsAllDeleteList.get(itemRefuse.getId())) {
						vh.cbDelete.setChecked(false);
					} else if (mIsDeleteList.get(itemRefuse.getId()) != null
							&& mIsDeleteList.get(itemRefuse.getId())) {
						vh.cbDelete.setChecked(true);
					} else {
						vh.cbDelete.setChecked(false);
					}
				} else {
					vh.cbDelete.setChecked(
							(mIsDeleteList.get(itemRefuse.getId()) != null
									&& mIsDeleteList.get(itemRefuse.getId()))
							? true
							: false);
				}
			}

			if (itemRefuse.getIsReflex() == 1) {
				vh.ivSendMailFlag.setVisibility(View.VISIBLE);
			} else {
				vh.ivSendMailFlag.setVisibility(View.GONE);
			}
			// This looks up the blacklist for every bound row. A match shows the ivFlagCallInOrOut
			// image.
			if (new BlacklistDao(RefuserActivity.this)
					.selectByPhoneNumber(GetNameList
							.formatNumber(itemRefuse.getPhoneNumber())) != null) {
				vh.ivFlagCallInOrOut.setVisibility(View.VISIBLE);
			} else {
				vh.ivFlagCallInOrOut.setVisibility(View.GONE);
			}

			String phoneNumber = itemRefuse.getPhoneNumber();
			if (phoneNumber != null) {
				// Dashes are removed before the contact lookup, and the contact name replaces the
				// number when one is found.
				phoneNumber = phoneNumber.replace("-", "");

				String NameAndSex = GetNameList.getName(phoneNumber);

				if (NameAndSex != null) {
					phoneNumber = NameAndSex;
				}
				vh.tvName.setText(phoneNumber);
			}
			// callTime must have at least 12 characters laid out as yyyyMMddHHmm; the substrings
			// are taken at fixed places from it.
			String callTime = itemRefuse.getCallTime();
			String sMonth = callTime.substring(4, 6);
			String sDay = callTime.substring(6, 8);
			String sHour = callTime.substring(8, 10);
			String sMinutes = callTime.substring(10, 12);
			String year = callTime.substring(START_OFFSET, 4);
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			// The yyyyMM values are compared as numbers, so a difference of 0 means the call was
			// in the current month.
			Long month = Long.parseLong(year + sMonth)
					- Long.parseLong(sdf.format(now));
			if (month == 0) {
				sdf = new SimpleDateFormat("dd");
				// Within the current month, a day difference of 0 shows "today" and 1 shows
				// "yesterday", each with the time. A call from an earlier month always falls
				// through to the plain date.
				Long today = Long.parseLong(sdf.format(now))
						- Long.parseLong(sDay);
				if (today == 0) {
					vh.tvSetTime.setText(getString(R.string.voice360_record_today)
							+ sHour + ":" + sMinutes);
					return;
				} else if (today == 1) {
					vh.tvSetTime
							.setText(getString(R.string.voice360_record_yesterday)
									+ sHour + ":" + sMinutes);
					return;
				}
			}

			// Plain form: "MM/dd HH:mm".
			vh.tvSetTime.setText(sMonth + "/" + sDay + " " + sHour + ":"
					+ sMinutes);
		}

		public void addListener(ViewHold vh, int position) {
			// Each listener keeps the Refuse at this position at bind time, so it acts on the
			// record the row shows now.
			OnMoreButtonTouchListener listener = new OnMoreButtonTouchListener(
					RefuserActivity.this, refuse.get(position), vh);
			vh.ivMoreButton.setOnTouchListener(listener);

			OnRecordClickListener onRecordClickListener = new OnRecordClickListener(
					RefuserActivity.this, refuse.get(position), vh);

			vh.llRecordItem.setOnClickListener(onRecordClickListener);
			vh.llRecordItem.setOnTouchListener(new OnItemTouchListener(vh));
			vh.llRecordItem.setOnLongClickListener(new OnItemLongClickListener(
					RefuserActivity.this, refuse.get(position), vh));
			vh.cbDelete
					.setOnClickListener(new OnRecordDeleteClickListener(refuse
							.get(position)));
		}

		/**
		 * Holds a row's child views and a Handler. The row's popup menu gets this Handler.
		 */
		public final class ViewHold {
			LinearLayout llRecordItem;
			ImageView ivFlagCallInOrOut;
			TextView tvName;
			/** 是否已转发邮件标记 */
			ImageView ivSendMailFlag;
			TextView tvSetTime;

			ImageView ivMoreButton;

			LinearLayout llDeleteList;
			CheckBox cbDelete;

			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Every code except 4 reads msg.obj as an Integer key into lmap. Codes 2, 3
					// and 5 also show a toast, code 6 opens BuyLimitDialog, and code 4 only
					// restores the normal more-button image.
					switch (msg.what) {
					case 0:
						lmap.put((Integer) msg.obj, false);
						break;
					case 1:
						lmap.put((Integer) msg.obj, true);
						break;
					case 2:
						lmap.put((Integer) msg.obj, false);
						Toast.makeText(
								RefuserActivity.this,
								RefuserActivity.this
										.getString(R.string.recording_file_is_damaged),
								Toast.LENGTH_SHORT).show();
						break;
					case 3:
						lmap.put((Integer) msg.obj, false);
						Toast.makeText(
								RefuserActivity.this,
								RefuserActivity.this
										.getString(R.string.recording_files_not_exist),
								Toast.LENGTH_SHORT).show();
						break;
					case 4:
						ivMoreButton
								.setImageResource(R.drawable.list_record_more_normal);
						break;
					case 5:
						lmap.put((Integer) msg.obj, false);
						Toast.makeText(
								RefuserActivity.this,
								RefuserActivity.this
										.getString(R.string.card_not_exist),
								Toast.LENGTH_SHORT).show();
						break;
					case 6:
						lmap.put((Integer) msg.obj, false);
						BuyLimitDialog buyLimitDialog = new BuyLimitDialog(
								RefuserActivity.this, R.style.CustomDialog);
						buyLimitDialog.show();
						break;

					}
				}
			};

		}

		/**
		 * Handles touches on the row's more button. A short tap opens a menu to call, to delete,
		 * and, for most numbers, to send a message.
		 */
		public class OnMoreButtonTouchListener implements View.OnTouchListener {
			Refuse refuse;
			ViewHold viewHold;
			Context context;

			OnMoreButtonTouchListener(Context context, Refuse temp, ViewHold vh) {
				refuse = temp;
				viewHold = vh;
				this.context = context;
			}

			public void onClick(View anchor) {
				// A formatted number of 7 or 8 digits gets a menu without the message entry. Every
				// other length gets call, message and delete.
				if (GetNameList.formatNumber(refuse.getPhoneNumber()).length() == 7
						|| GetNameList.formatNumber(refuse.getPhoneNumber())
								.length() == 8) {
					mPopup = new ListPopupWindowManager(
							context,
							200,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							new int[] { R.drawable.popup_window_phone,
									R.drawable.popup_window_delete },
							new String[] {
									context.getString(R.string.call_msg_activity_popup_list_call),
									context.getString(R.string.call_msg_activity_popup_list_delete_refuser) },
							viewHold.mHandler);
					mPopup.addListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							String phoneNumber = refuse.getPhoneNumber();
							switch (position) {
							case 0:
								call(phoneNumber);
								break;
							case 1:
								delete();
								break;
							}
							mPopup.dismiss();
						}
					});
					mPopup.showAsDropDown(anchor);
				} else {
					mPopup = new ListPopupWindowManager(
							context,
							200,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							new int[] { R.drawable.popup_window_phone,
									R.drawable.popup_window_message,
									R.drawable.popup_window_delete },
							new String[] {
									context.getString(R.string.call_msg_activity_popup_list_call),
									context.getString(R.string.call_msg_activity_popup_list_send_msg),
									context.getString(R.string.call_msg_activity_popup_list_delete_refuser) },
							viewHold.mHandler);
					mPopup.addListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							String phoneNumber = refuse.getPhoneNumber();
							switch (position) {
							case 0:
								call(phoneNumber);
								break;

							case 1:
								sendMsg(phoneNumber);
								break;

							case 2:
								delete();
								break;
							}
							mPopup.dismiss();
						}
					});
					mPopup.showAsDropDown(anchor);
				}
			}

			/**
			 * ACTION_CALL places the call directly, and Android requires the CALL_PHONE permission
			 * for it.
			 */
			private void call(String phoneNumber) {
				Intent callIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phoneNumber));
				context.startActivity(callIntent);
			}

			private void sendMsg(String phoneNumber) {
				// ACTION_SENDTO with an "smsto:" URI opens a message composer for the number.
				Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				startActivity(intent);
			}

			/**
			 * The record is deleted at once, broadcast so the adapter drops the row, and the
			 * counts are refreshed. No confirmation is asked.
			 */
			private void delete() {
				IRefuseDao irefuseDao = new RefuseDao(context);
				irefuseDao.delete(refuse.getId());
				sendReceiver(refuse);
				// 调用刷新界面功能
				refresh();
			}

			/**
			 * Returning true consumes every event. A press shows the pressed image, and a release
			 * within 1000 ms counts as a click. Only the default branch, such as a cancel, or
			 * message 4 on the row's Handler brings back the normal image.
			 */
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					viewHold.ivMoreButton
							.setImageResource(R.drawable.list_record_more_press);
					break;
				case MotionEvent.ACTION_UP:// 抬起=click
					long duration = event.getEventTime() - event.getDownTime();
					if (duration < 1000)
						onClick(v);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					viewHold.ivMoreButton
							.setImageResource(R.drawable.list_record_more_normal);
				}
				return true;
			}
		}

		/**
		 * A row tap has an effect only in delete mode. There it toggles the row's selection,
		 * updates mDeleteCount, and redraws the checkbox, the select-all label and the title.
		 */
		public class OnRecordClickListener implements View.OnClickListener {
			private Context mContext;
			private Refuse mRefuse;
			private ViewHold mViewHold;

			public OnRecordClickListener(Context context, Refuse refuse,
					final ViewHold vh) {
				mContext = context;
				mRefuse = refuse;
				mViewHold = vh;
			}

			@Override
			public void onClick(View v) {
				if (mIsDelete) {
					// In choose-all mode, a tap toggles the row's exclusion. For example, with
					// mAllCount 25 the count starts at 25; tapping one row excludes it, the count
					// drops to 24, and the label turns back to "select all".
					if (mIsChooseAll) {
						if (mIsAllDeleteList.get(mRefuse.getId()) == null
								|| !mIsAllDeleteList.get(mRefuse.getId())) {
							mIsAllDeleteList.put(mRefuse.getId(), true);
							mViewHold.cbDelete.setChecked(false);
							mDeleteCount--;
						} else if (mIsAllDeleteList.get(mRefuse.getId()) != null
								&& mIsAllDeleteList.get(mRefuse.getId())) {
							mIsAllDeleteList.put(mRefuse.getId(), false);
							mViewHold.cbDelete.setChecked(true);
							mDeleteCount++;
						} else if (mIsDeleteList.get(mRefuse.getId()) != null
								&& mIsDeleteList.get(mRefuse.getId())) {
							mIsDeleteList.put(mRefuse.getId(), false);
							mViewHold.cbDelete.setChecked(false);
							mDeleteCount--;
						} else {
							mIsDeleteList.put(mRefuse.getId(), true);
							mViewHold.cbDelete.setChecked(true);
							mDeleteCount++;
						}
					} else {
						// Outside choose-all mode, a tap toggles the row's explicit mark in
						// mIsDeleteList and moves the count by one.
						if (mIsDeleteList.get(mRefuse.getId()) == null
								|| !mIsDeleteList.get(mRefuse.getId())) {
							mIsDeleteList.put(mRefuse.getId(), true);
							mViewHold.cbDelete.setChecked(true);
							mDeleteCount++;
						} else {
							mIsDeleteList.put(mRefuse.getId(), false);
							mViewHold.cbDelete.setChecked(false);
							mDeleteCount--;
						}
					}
					if (mDeleteCount >= mAllCount) {
						mBtnChoose
								.setText(getString(R.string.voice360_select_not_all));
					} else {
						mBtnChoose.setText(getString(R.string.selectAll));
					}
					if (mIsDelete) {
						mTvTitle.setText(String.format(
								getString(R.string.voice360_phone_number_choose),
								mDeleteCount));
					}
				}
			}
		}

		/**
		 * A long press outside delete mode enters delete mode with this row as the only selection.
		 */
		public class OnItemLongClickListener implements View.OnLongClickListener {
			private Context mContext;
			private Refuse mRefuse;
			private ViewHold mViewHold;

			public OnItemLongClickListener(Context context, Refuse refuse,
					final ViewHold vh) {
				mContext = context;
				mRefuse = refuse;
				mViewHold = vh;
			}

			@Override
			public boolean onLongClick(View v) {
				if (!mIsDelete) {
					mIsDelete = true;
					mDeleteCount = 1;
					mIsDeleteList.put(mRefuse.getId(), true);
					refresh();
				}
				// Returning true marks the long press as handled, so no click follows it.
				return true;
			}
		}

		/**
		 * Highlights a row while it is pressed and clears the highlight on release or cancel.
		 */
		public class OnItemTouchListener implements View.OnTouchListener {
			private ViewHold mViewHold;

			public OnItemTouchListener(final ViewHold vh) {
				mViewHold = vh;
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The highlight colour is applied while the finger is down.
					mViewHold.llRecordItem.setBackgroundColor(0xffe1e9f0);
					break;
				case MotionEvent.ACTION_UP:
					mViewHold.llRecordItem.setBackgroundColor(Color.TRANSPARENT);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					mViewHold.llRecordItem.setBackgroundColor(Color.TRANSPARENT);
					break;
				}
				// Returning false lets the same touch go on to the click and long-click listeners.
				return false;
			}
		}

		/**
		 * Handles a tap on the row's checkbox. The selection rules match a row tap, but the
		 * CheckBox toggles its own checked state, so no setChecked call is needed.
		 */
		public class OnRecordDeleteClickListener implements
				View.OnClickListener {
			private Refuse mRefuseDelete;

			public OnRecordDeleteClickListener(Refuse refuse) {
				mRefuseDelete = refuse;
			}

			@Override
			public void onClick(View v) {
				// The checkbox is visible only in delete mode, so mIsDelete is not checked before
				// the selection is changed.
				if (mIsChooseAll) {
					if (mIsAllDeleteList.get(mRefuseDelete.getId()) == null
							|| !mIsAllDeleteList.get(mRefuseDelete.getId())) {
						mIsAllDeleteList.put(mRefuseDelete.getId(), true);
						mDeleteCount--;
					} else if (mIsAllDeleteList.get(mRefuseDelete.getId()) != null
							&& mIsAllDeleteList.get(mRefuseDelete.getId())) {
						mIsAllDeleteList.put(mRefuseDelete.getId(), false);
						mDeleteCount++;
					} else if (mIsDeleteList.get(mRefuseDelete.getId()) != null
							&& mIsDeleteList.get(mRefuseDelete.getId())) {
						mIsDeleteList.put(mRefuseDelete.getId(), false);
						mDeleteCount--;
					} else {
						mIsDeleteList.put(mRefuseDelete.getId(), true);
						mDeleteCount++;
					}
				} else {
					if (mIsDeleteList.get(mRefuseDelete.getId()) == null
							|| !mIsDeleteList.get(mRefuseDelete.getId())) {
						mIsDeleteList.put(mRefuseDelete.getId(), true);
						mDeleteCount++;
					} else {
						mIsDeleteList.put(mRefuseDelete.getId(), false);
						mDeleteCount--;
					}
				}
				// The label and the title are updated here directly, without a full refresh, so
				// the rows already shown are not redrawn.
				if (mDeleteCount >= mAllCount) {
					mBtnChoose.setText(getString(R.string.voice360_select_not_all));
				} else {
					mBtnChoose.setText(getString(R.string.selectAll));
				}
				if (mIsDelete) {
					mTvTitle.setText(String.format(
							getString(R.string.voice360_phone_number_choose),
							mDeleteCount));
				}
			}
		}
	}
}
