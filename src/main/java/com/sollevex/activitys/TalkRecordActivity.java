/*
 * Lists recorded calls in one of three modes, picked by the launching Intent's "flag" extra: an
 * ordinary list filtered by a search box that matches numbers and contact names, the records of
 * one day, or the records of one month, with the day or month taken from the "param" extra as
 * yyyyMMdd or yyyyMM. initViews builds the inner TalkRecordAdapter, which pages records in from
 * RecordDao as the list is scrolled to its end. refresh only recounts and restyles around the
 * adapter already in place. A multi-select delete mode is shared through mIsDelete, mDeleteCount,
 * mIsChooseAll and two id-keyed maps; the row listeners update them and a worker thread reads
 * them. Each deleted record is broadcast so the adapter drops its row, and mHandler then resets
 * the selection on the main thread.
 */
package com.sollevex.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import com.sollevex.common.dao.imp.BlacklistDao;
import com.sollevex.common.dao.imp.EmailSendNoteDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.imp.RecordLocationDao;
import com.sollevex.common.dao.interf.IBlacklistDao;
import com.sollevex.common.dao.interf.IEmailSendNoteDao;
import com.sollevex.common.dao.interf.IRecordDao;
import com.sollevex.common.domain.Blacklist;
import com.sollevex.common.domain.EmailSendNote;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.common.util.SystemUtil;
import com.sollevex.contacts.GetNameList;
import com.sollevex.dialog.BuyLimitDialog;
import com.sollevex.mail.MailSenderDetectService;
import com.sollevex.mail.MultiPartSender;
import com.sollevex.main.R;
import com.sollevex.player.ExtMediaPlayer;
import com.sollevex.receiver.InitViewReceiver;
import com.sollevex.remind.control.MediaControl;
import com.sollevex.set.SetRecordActivity;
import com.sollevex.view.DeletePopupWindow;
import com.sollevex.view.ListPopupWindow;
import com.sollevex.view.ListPopupWindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TalkRecordActivity extends BaseActivity {

	private static final String SPLIT_PHONE = ","; // 联系人电话（隔开）
	private ListView mLvTalkRecord;
	private ImageButton mBtnBack;
	private TextView mTvTitle;
	private Button mBtnChoose;
	private RelativeLayout mLlSearch;
	private Button mBtnDeleteAll;
	private LinearLayout mLlDelete;
	private EditText mEtSearch;
	private Button mBtSearch;
	private ImageButton mBtnLookList;
	private ImageView mIvEarpiece;
	private IRecordDao mRecordDao;
	/**
	 * Search condition after normalisation, done the same way each time it is read. Text longer
	 * than one character loses its spaces, and if nothing is left it becomes a single space.
	 * Example: "1 38" becomes "138", "   " becomes " ", and a lone " " stays as typed.
	 */
	private String mCondition;
	private LayoutInflater layoutInflater;
	/**
	 * Day or month key from the Intent's "param" extra. Day mode cuts it at 0-4, 4-6 and 6-8 for
	 * the title and month mode at 0-4 and 4-6, so in those modes it must be at least that long.
	 */
	private String param;
	/**
	 * One of the FLAG_RECORD_* values. Every initViews call rereads it from the Intent's "flag"
	 * extra, with FLAG_RECORD_ORDINARY as the default.
	 */
	private int flag = 1;
	private static String TAG = "TalkRecordActivity";
	/**
	 * Number of records selected in delete mode. Under choose-all it starts at mAllCount and drops
	 * by one for each row the user unticks.
	 */
	private int mDeleteCount;
	/**
	 * When true, every record of the current source counts as selected except the ids marked true
	 * in mIsAllDeleteList.
	 */
	private boolean mIsChooseAll;// 是否全选
	/**
	 * Under choose-all, a true value marks a record id the user unticked; the deletion thread
	 * skips those ids and deletes every other record.
	 */
	private Map<Integer, Boolean> mIsAllDeleteList;// 全选删除list
	/**
	 * Used when mIsChooseAll is false: a true value marks a record id as ticked. Under choose-all
	 * the other map is read, where true means unticked instead.
	 */
	private Map<Integer, Boolean> mIsDeleteList;
	private IEmailSendNoteDao mEmailSendNoteDao;
	private DeletePopupWindow mDeletePopupWindow;
	private ListPopupWindowManager mPopup;
	private ListPopupWindow mPopupManager;
	private boolean mIsDelete;// 是否删除模式
	private TalkRecordAdapter mTalkRecordAdapter;
	private static final int FLAG_RECORD_ORDINARY = 1;
	private static final int FLAG_RECORD_DAY = 2;
	private static final int FLAG_RECORD_MONTH = 3;
	private LinearLayout mRelativeLayout;
	/**
	 * Total records of the current source, recomputed by initViews and refresh. In ordinary mode
	 * it also includes the records of name-matched contact numbers. Comparing mDeleteCount to it
	 * picks the choose button's label.
	 */
	private int mAllCount;
	private PreferenceUtil mPreferenceUtil;
	private InitViewReceiver mInitViewReciver;
	private IntentFilter mIntentFilter;
	/**
	 * Offset and span of the first page that initViews fetches; the adapter's COUNT of 10 picks up
	 * where end_span leaves off.
	 */
	private int start_offset = 0;
	private int end_span = 10;
	/**
	 * Contact numbers whose contact name matched the condition, filled by checkIsName. Only the
	 * keys are read, and every value put here is false.
	 */
	private Map<String, Boolean> mPhoneList;
	/**
	 * Popup widths are the screen width times MOLECULAR, divided by one of the denominators in
	 * integer arithmetic. Example: a 1080 px screen gives 1080 * 54 = 58320, so 58320 / 110 = 530
	 * px with DENOMINATOR_ORDINARY and 58320 / 150 = 388 px with DENOMINATOR.
	 */
	private final static int MOLECULAR = 54;
	private final static int DENOMINATOR_ORDINARY = 110;
	private final static int DENOMINATOR = 150;

	@Override
	protected void getConfigParams() {
		super.getConfigParams();
		mPreferenceUtil = new PreferenceUtil(this);
		// Writes 120 under "PKEY_INT_TIME_FOR_FREE" every time this hook runs, replacing any value
		// stored before.
		mPreferenceUtil.setPrefrence("PKEY_INT_TIME_FOR_FREE", 120);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before any content view is set, and findViews is where
		// setContentView happens.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The DAOs and maps are made before super.onCreate, so they are already set if the base
		// class calls refresh, initViews or the other hooks from there.
		mRecordDao = new RecordDao(this);
		mEmailSendNoteDao = new EmailSendNoteDao(this);
		mPhoneList = new HashMap<String, Boolean>();
		mIsDeleteList = new HashMap<Integer, Boolean>();
		mIsAllDeleteList = new HashMap<Integer, Boolean>();
		super.onCreate(savedInstanceState);
		InitViewReceiver.RefreshView refreshView = new InitViewReceiver.RefreshView() {

			@Override
			public void refresh(boolean isRefresh) {
				if (!isRefresh) {
					TalkRecordActivity.this.refresh();
				} else {
					TalkRecordActivity.this.initViews();
				}

			}
		};
		mInitViewReciver = new InitViewReceiver(refreshView);
		mIntentFilter = new IntentFilter();
		// Refreshes on mail-sender broadcasts and on "RECORD_SAVE_DB_RECEIVER". The registration
		// is undone in onDestroy.
		mIntentFilter.addAction(MultiPartSender.EMAIL_SENDER_RECEIVER);
		mIntentFilter.addAction("RECORD_SAVE_DB_RECEIVER");
		registerReceiver(mInitViewReciver, mIntentFilter);
	}

	@Override
	protected void findViews() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.talkrecord_index);
		mLvTalkRecord = (ListView) findViewById(R.id.lvTalkRecord);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnLookList = (ImageButton) findViewById(R.id.btnLookList);
		mIvEarpiece = (ImageView) findViewById(R.id.ivEarpiece);
		mLlDelete = (LinearLayout) findViewById(R.id.llDeleteAll);
		mBtnChoose = (Button) findViewById(R.id.btnChoose);
		mBtnDeleteAll = (Button) findViewById(R.id.btnDeleteAll);
		// The search bar is inflated on its own and added as a list header, so it scrolls with the
		// rows. It takes position 0 in the ListView's own indexes, while the adapter's positions
		// start at the first record.
		mRelativeLayout = (LinearLayout) LinearLayout.inflate(this,
				R.layout.search_head, null);
		mEtSearch = (EditText) mRelativeLayout.findViewById(R.id.etSearch);
		mLlSearch = (RelativeLayout) mRelativeLayout.findViewById(R.id.llSearch);
		mBtSearch = (Button) mRelativeLayout.findViewById(R.id.btSearch);
		mLvTalkRecord.addHeaderView(mRelativeLayout);
	}

	@Override
	protected void onPause() {
		// Open popups are dismissed before the screen is left, and any playback is stopped so
		// nothing keeps playing behind another screen.
		if (mPopupManager != null) {
			mPopupManager.dismiss();
		}
		if (mPopup != null) {
			mPopup.dismiss();
		}
		super.onPause();
		ExtMediaPlayer.stopAll();
		restorationModes();
	}

	@Override
	protected void onDestroy() {
		// Both receivers are released: the activity's own and the one the current adapter
		// registered in its constructor.
		unregisterReceiver(mInitViewReciver);
		mTalkRecordAdapter.unRegisterreceiver();
		super.onDestroy();
	}

	@Override
	protected void refresh() {

		// Mode 0 hides the earpiece icon; any other stored value shows it.
		if (getInt("PKEY_INT_EARPICEC_MODE", 0) == 0) {
			mIvEarpiece.setVisibility(View.GONE);
			// 切换为正常模式
			switchingModesNormal();
		} else {
			mIvEarpiece.setVisibility(View.VISIBLE);
			// 切换为免提模式
			switchingModesInCall();
		}
		// Unlike initViews, refresh keeps the adapter and its loaded rows. It only recomputes
		// mAllCount, the title, the buttons and the search bar, then asks the list to rebind.
		if (flag == FLAG_RECORD_DAY) {
			mAllCount = mRecordDao.getTalkRecordByDayCount(param);
			mTvTitle.setVisibility(View.VISIBLE);
			String year = param.substring(0, 4);
			String month = param.substring(4, 6);
			String day = param.substring(6, 8);
			mTvTitle.setText(year + "." + month + "." + day);
		} else if (flag == FLAG_RECORD_MONTH) {
			mAllCount = mRecordDao.getTalkRecordByMonthCount(param);
			mTvTitle.setVisibility(View.VISIBLE);
			String year = param.substring(0, 4);
			String month = param.substring(4, 6);
			mTvTitle.setText(year + "." + month);
		} else if (flag == FLAG_RECORD_ORDINARY) {
			// The condition is reread from the search box with the same normalisation as the text
			// watcher. The clear button only shows when there is something to clear.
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
			// Example: 4 records match the condition directly, and a matched contact owns two
			// other numbers with 2 and 3 records, so mAllCount is 4 + 5 = 9.
			mAllCount = mRecordDao.getTalkRecordByPhoneCount(mCondition);
			mAllCount += checkIsName();
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(getString(R.string.main_call_record));
		}
		// In delete mode the title shows the selection count in place of the mode title set above.
		if (mIsDelete) {
			mTvTitle.setText(String.format(
					getString(R.string.voice360_phone_number_choose),
					mDeleteCount));
		}
		// With zero records and nothing selected, 0 >= 0 holds, so the button shows the deselect
		// text.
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
		// The search bar shows in ordinary mode, outside delete mode, whenever the database holds
		// any record at all. A search with no hits therefore still leaves the box visible to edit.
		if (flag == FLAG_RECORD_ORDINARY && !mIsDelete
				&& mRecordDao.getAllTalkRecordCount() > 0) {
			if (mLlSearch.getVisibility() != View.VISIBLE) {
				mLlSearch.setVisibility(View.VISIBLE);
			}
			mLlSearch.requestFocus();
		} else {
			// Otherwise the search box gives up focus and the keyboard is closed before the bar is
			// hidden.
			mEtSearch.clearFocus();
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
			mLlSearch.setVisibility(View.GONE);
		}
		// Rebinding lets rows pick up delete-mode visibility and checkbox state from the shared
		// fields.
		mTalkRecordAdapter.notifyDataSetChanged();
	}

	private int checkIsName() {// 统计姓名匹配搜索条件的联系人号码的通话记录数
		// Clears and refills mPhoneList as a side effect. After calling this, initViews and the
		// deletion thread read the set that matches the current condition.
		mPhoneList.clear();
		if (GetNameList.mapNumber == null) {
			return 0;
		}
		int count = 0;
		try {
			// Keys of GetNameList.mapNumber are matched as names, case-insensitively, by
			// substring. Each value is cast to a String of comma-separated numbers.
			for (Entry<String, Object> number : GetNameList.mapNumber
					.entrySet()) {
				if (number.getKey().toLowerCase()
						.contains(mCondition.toLowerCase())) {
					String numbers = (String) number.getValue();
					String[] str = numbers.split(SPLIT_PHONE);
					for (String each : str) {
						// Empty pieces are skipped, and so is any number that itself contains the
						// condition. Example: condition "ab" and key "Abc" with value "123,,456"
						// adds 123 and 456 and counts their records.
						if (!"".equals(each) && !each.contains(mCondition)) {
							mPhoneList.put(each, false);
							count += mRecordDao.getTalkRecordByPhoneCount(each);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// Any exception ends the scan early, and the count gathered so far is returned. mPhoneList
		// keeps the numbers added before the exception.
		return count;
	}

	@Override
	protected void addListeners() {
		// In delete mode, back leaves the mode and drops the whole selection instead of closing
		// the screen. onKeyDown does the same for the hardware key.
		mBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsDelete) {
					mDeleteCount = 0;
					mIsDelete = false;
					mIsChooseAll = false;
					mIsDeleteList.clear();
					mIsAllDeleteList.clear();
					refresh();
				} else {
					finish();
				}
			}
		});
		// Touching the list hides the keyboard. Returning false lets the list still scroll and
		// deliver clicks.
		mLvTalkRecord.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLlSearch.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mLlSearch.getWindowToken(), 0);
				return false;
			}
		});
		mBtSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires the text watcher, which rebuilds the adapter through
				// initViews before the refresh below runs.
				mEtSearch.setText("");
				mCondition = "";
				refresh();
			}
		});
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change rebuilds the adapter from the first page. initViews rereads and
				// normalises the box itself, so the value set here is replaced there.
				mCondition = s.toString();
				if (mCondition.length() > 1) {
					mCondition = mCondition.replaceAll(" ", "");
					if (mCondition.length() == 0) {
						mCondition = " ";
					}
				}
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

		mBtnLookList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only stored values 0 and 1 have a menu label; any other value leaves the toggle
				// item's text null.
				int earpicecMode = getInt("PKEY_INT_EARPICEC_MODE", 0);
				String modeText;
				if (earpicecMode == 0) {
					modeText = getString(R.string.earpicec_pop_up);
				} else if (earpicecMode == 1) {
					modeText = getString(R.string.loudspeaker_pop_up);
				} else {
					modeText = null;
				}

				int popupWidth = getWindowManager().getDefaultDisplay().getWidth()
						* MOLECULAR;
				// Delete mode offers just the output toggle. With one item, only position 0 can
				// arrive, so the stop check below never stops media in this menu.
				if (mIsDelete) {
					mPopupManager = new ListPopupWindow(TalkRecordActivity.this,
							popupWidth / DENOMINATOR, LayoutParams.WRAP_CONTENT,
							new String[] { modeText });
					mPopupManager.addListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							MediaControl control = MediaControl.getInstance();
							if (position != 0 && control != null) {
								control.stopMedia();
							}
							switch (position) {
							case 0:
								// The toggle flips the stored mode between 0 and 1 and shows or
								// hides the earpiece icon before switchingModes applies it.
								if (earpicecMode == 0) {
									setPrefrence("PKEY_INT_EARPICEC_MODE", 1);
									mIvEarpiece.setVisibility(View.VISIBLE);
								} else if (earpicecMode == 1) {
									setPrefrence("PKEY_INT_EARPICEC_MODE", 0);
									mIvEarpiece.setVisibility(View.GONE);
								}
								// 切换模式
								switchingModes();
								break;
							default:
								break;
							}
							mPopupManager.dismiss();
						}
					});
					mPopupManager.showAsDropDown(view);
				} else {
					// Without records, the delete item's text stays null.
					String deleteAll = null;
					if (mAllCount != 0) {
						deleteAll = getString(R.string.voice360_delete_all_list);
					}
					// Ordinary mode has three items: toggle, delete and settings. Playback stops
					// for every choice except settings.
					if (flag == FLAG_RECORD_ORDINARY) {
						mPopupManager = new ListPopupWindow(TalkRecordActivity.this,
								popupWidth / DENOMINATOR_ORDINARY,
								LayoutParams.WRAP_CONTENT, new String[] {
										modeText, deleteAll,
										getString(R.string.app_set) });
						mPopupManager.addListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								MediaControl control = MediaControl.getInstance();
								if (position != 2 && control != null) {
									control.stopMedia();
								}
								switch (position) {
								case 0:
									if (earpicecMode == 0) {
										setPrefrence("PKEY_INT_EARPICEC_MODE", 1);
										mIvEarpiece.setVisibility(View.VISIBLE);
									} else if (earpicecMode == 1) {
										setPrefrence("PKEY_INT_EARPICEC_MODE", 0);
										mIvEarpiece.setVisibility(View.GONE);
									}
									// 切换模式
									switchingModes();
									break;
								case 1:
									// The delete item enters delete mode when there are records;
									// otherwise it opens the recording settings screen.
									if (mAllCount != 0) {
										mIsDelete = true;
										refresh();
									} else {
										Intent intent = new Intent(
												TalkRecordActivity.this,
												SetRecordActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}

									break;
								case 2:
									Intent intent = new Intent(TalkRecordActivity.this,
											SetRecordActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									break;

								default:
									break;
								}
								mPopupManager.dismiss();
							}
						});
						mPopupManager.showAsDropDown(view);
					} else {
						// Day and month mode have only the toggle and delete items.
						mPopupManager = new ListPopupWindow(TalkRecordActivity.this,
								popupWidth / DENOMINATOR, LayoutParams.WRAP_CONTENT,
								new String[] { modeText, deleteAll });
						mPopupManager.addListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								MediaControl control = MediaControl.getInstance();
								if (position != 0 && control != null) {
									control.stopMedia();
								}
								switch (position) {
								case 0:
									if (earpicecMode == 0) {
										setPrefrence("PKEY_INT_EARPICEC_MODE", 1);
										mIvEarpiece.setVisibility(View.VISIBLE);
									} else if (earpicecMode == 1) {
										setPrefrence("PKEY_INT_EARPICEC_MODE", 0);
										mIvEarpiece.setVisibility(View.GONE);
									}
									// 切换模式
									switchingModes();
									break;
								case 1:
									// Here delete mode is entered without checking mAllCount.
									mIsDelete = true;
									refresh();
									break;

								default:
									break;
								}
								mPopupManager.dismiss();
							}
						});
						mPopupManager.showAsDropDown(view);
					}
				}
			}
		});
		mBtnDeleteAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Nothing happens with an empty selection.
				if (mDeleteCount == 0) {
					return;
				}
				ExtMediaPlayer.stopAll();
				// The delete popup stays up while a worker thread deletes, and mHandler dismisses
				// it afterwards.
				mDeletePopupWindow = new DeletePopupWindow(TalkRecordActivity.this);
				mDeletePopupWindow.show(findViewById(R.id.talkreord_index),
						getString(R.string.delete));
				new Thread(new Runnable() {

					@Override
					public void run() {

						// The full candidate list is fetched again instead of using the adapter's
						// loaded rows. A choose-all selection therefore also reaches records that
						// were never scrolled into view.
						List<Record> list = new ArrayList<Record>();
						if (flag == FLAG_RECORD_DAY) {
							list = mRecordDao.selectTalkRecordByDay(param);
						} else if (flag == FLAG_RECORD_MONTH) {
							list = mRecordDao.selectTalkRecordByMonth(param);
						} else if (flag == FLAG_RECORD_ORDINARY) {
							mCondition = mEtSearch.getText().toString();
							if (mCondition.length() > 1) {
								mCondition = mCondition.replaceAll(" ", "");
								if (mCondition.length() == 0) {
									mCondition = " ";
								}
							}
							// Called again to refill mPhoneList from the condition just read. The
							// records of every name-matched number are then added to the list.
							checkIsName();
							// Direct matches come first, and then every number in mPhoneList adds
							// its records.
							list = mRecordDao.getTalkAllRecordByPhone(mCondition);
							for (Entry<String, Boolean> phone : mPhoneList
									.entrySet()) {
								List<Record> listPhone = mRecordDao
										.getTalkAllRecordByPhone(phone.getKey());
								if (listPhone != null) {
									list.addAll(listPhone);
								}
							}

						}
						// Under choose-all, every record is deleted unless its id is marked true
						// in mIsAllDeleteList; otherwise only ids marked true in mIsDeleteList go.
						// Example: choose-all over ids 1, 2 and 3 with 2 unticked deletes 1 and 3.
						if (mIsChooseAll) {
							for (Record record : list) {
								if (mIsAllDeleteList.get(record.getId()) != null
										&& mIsAllDeleteList.get(record.getId())) {
								} else {
									// Each deletion removes the row and passes the file path to
									// Encryption.deleteDecryptionData. It then broadcasts the
									// record so the adapter drops it from its list.
									mRecordDao.delete(record.getId());
									Encryption.deleteDecryptionData(record
											.getFilePath());
									sendReceiver(record);
								}
							}
						} else {
							for (Record record : list) {
								if (mIsDeleteList.get(record.getId()) != null
										&& mIsDeleteList.get(record.getId())) {
									mRecordDao.delete(record.getId());
									Encryption.deleteDecryptionData(record
											.getFilePath());
									sendReceiver(record);
								}
							}
						}
						// mHandler was created on the main thread along with the activity, so the
						// reset it performs runs there and may touch views.
						mHandler.sendEmptyMessage(0);
					}
				}).start();
			}
		});

		mBtnChoose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles choose-all. If everything is already selected it clears the selection;
				// otherwise it selects all by setting the count to mAllCount. Both maps are
				// emptied so earlier per-row choices do not carry into the new state, and refresh
				// then sets the final label from the count.
				if (mDeleteCount >= mAllCount) {
					mIsChooseAll = false;
					mBtnChoose
							.setText(getString(R.string.voice360_select_not_all));
					mDeleteCount = 0;
				} else {
					mIsChooseAll = true;
					mBtnChoose.setText(getString(R.string.selectAll));
					mDeleteCount = mAllCount;
				}
				mIsDeleteList.clear();
				mIsAllDeleteList.clear();
				refresh();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in delete mode is consumed here and clears the selection; otherwise the key goes to
		// the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mIsDelete) {
			mDeleteCount = 0;
			mIsDelete = false;
			mIsChooseAll = false;
			mIsDeleteList.clear();
			mIsAllDeleteList.clear();
			refresh();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler mHandler = new Handler() {
		// Runs once the deletion thread finishes. If the selection covered every record, delete
		// mode ends and the search text is cleared, which rebuilds the list through the text
		// watcher. Otherwise delete mode stays on with nothing selected.
		public void handleMessage(android.os.Message msg) {
			mDeletePopupWindow.dismiss();
			if (mAllCount == mDeleteCount) {
				mIsDelete = false;
				mEtSearch.setText("");
			}
			mDeleteCount = 0;
			mIsChooseAll = false;
			mIsDeleteList.clear();
			mIsAllDeleteList.clear();
			refresh();
		};
	};

	private void sendReceiver(Record record) {
		// The record travels as a Serializable extra under "record". The adapter removes it with
		// List.remove, so the match goes by Record.equals.
		Intent intent = new Intent();
		intent.setAction(TalkRecordAdapter.TALK_RECORD_ADAPTERRE_RECEIVER);
		Bundle bundle = new Bundle();
		bundle.putSerializable("record", record);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	@Override
	protected void initViews() {
		// The flag and param are read from the Intent on every call, so each rebuild uses the
		// extras the screen was started with.
		flag = getIntent().getIntExtra("flag", FLAG_RECORD_ORDINARY);
		param = getIntent().getStringExtra("param");
		// A new adapter replaces the old one, so the old one's receiver is unregistered first.
		if (mTalkRecordAdapter != null) {
			mTalkRecordAdapter.unRegisterreceiver();
		}
		if (flag == FLAG_RECORD_DAY) {
			mAllCount = mRecordDao.getTalkRecordByDayCount(param);
			// The first page uses start_offset and end_span. Day and month adapters get no pending
			// numbers.
			mTalkRecordAdapter = new TalkRecordAdapter(
					mRecordDao.selectTalkRecordByDay(param, start_offset,
							end_span), mLvTalkRecord, null);
			mTvTitle.setVisibility(View.VISIBLE);
			String year = param.substring(0, 4);
			String month = param.substring(4, 6);
			String day = param.substring(6, 8);
			mTvTitle.setText(year + "." + month + "." + day);
		} else if (flag == FLAG_RECORD_MONTH) {
			mAllCount = mRecordDao.getTalkRecordByMonthCount(param);
			mTalkRecordAdapter = new TalkRecordAdapter(
					mRecordDao.selectTalkRecordByMonth(param, start_offset,
							end_span), mLvTalkRecord, null);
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
			// The count and mPhoneList are computed before the adapter is built. The adapter
			// copies mPhoneList, and its mQuery initialiser takes mCondition as the first query.
			mAllCount = mRecordDao.getTalkRecordByPhoneCount(mCondition);
			mAllCount += checkIsName();
			mTalkRecordAdapter = new TalkRecordAdapter(
					mRecordDao.selectTalkRecordByPhone(mCondition,
							start_offset, end_span), mLvTalkRecord, mPhoneList);
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(getString(R.string.main_call_record));
		}
		// Setting the adapter replaces the previous one, whose receiver was released above.
		mLvTalkRecord.setAdapter(mTalkRecordAdapter);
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
				&& mRecordDao.getAllTalkRecordCount() > 0) {
			if (mLlSearch.getVisibility() != View.VISIBLE) {
				mLlSearch.setVisibility(View.VISIBLE);
			}
			mLlSearch.requestFocus();
		} else {
			mEtSearch.clearFocus();
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
			mLlSearch.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the result of TalkRecordLookActivity, which OnRecordClickListener starts with
		// this same request code. A "position" extra other than -1 lets the adapter update that
		// row's heard state.
		switch (requestCode) {
		case 24578:
			if (data != null) {
				int position = data.getIntExtra("position", -1);
				if (position != -1) {
					mTalkRecordAdapter.reload(position);
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adapter for the record rows. It holds the loaded records and pages further ones in: mQuery
	 * names the source being read and mCount the offset of its next page. In ordinary mode,
	 * mPendingPhones queues contact numbers to page through after the direct matches. It also
	 * listens for deletion broadcasts to drop rows and binds row listeners that share the
	 * activity's delete-mode fields.
	 */
	private class TalkRecordAdapter extends BaseAdapter {

		private List<Record> records;
		private ListView mListView;
		private View mLoadMoreView;
		/**
		 * Offset of the next page within the current source. It grows by one per loaded record,
		 * drops in subRecord, and resets to 0 when the source changes.
		 */
		private int mCount;
		private final static int COUNT = 10;
		/**
		 * Set once no source has anything left, which stops further scroll-triggered loads.
		 */
		private boolean isLastItem;
		/**
		 * One past the last visible list position, header and footer included, updated on every
		 * scroll.
		 */
		private int mLastItem;
		/**
		 * Created on the main thread, so the pages posted through it are fetched and added there.
		 */
		private Handler mLoadHandler = new Handler();
		/**
		 * Play state by row position, restored into the play icon whenever a row is bound. True
		 * means the stop icon shows.
		 */
		private HashMap<Integer, Boolean> lmap = new HashMap<Integer, Boolean>();
		/**
		 * The player last started from a play button; a later press on a playing row stops it.
		 */
		private ExtMediaPlayer extMediaPlayer = null;
		private IntentFilter mIntentFilter;
		private LayoutInflater mLayoutInflater;
		private Map<String, Boolean> mPendingPhones = new HashMap<String, Boolean>();
		/** The condition being paged, kept apart from the screen's mCondition. */
		private String mQuery = mCondition;

		public TalkRecordAdapter(List<Record> records, ListView listView,
				Map<String, Boolean> pendingPhones) {
			this.records = records;
			// The map is copied because loadMore removes entries as it goes; the copy leaves the
			// activity's mPhoneList untouched.
			mPendingPhones = pendingPhones == null ? null : new HashMap<String, Boolean>(pendingPhones);
			// The caller already fetched the first page of 10, so the next page starts at offset
			// 10.
			mCount = COUNT;
			isLastItem = false;
			mListView = listView;
			mLoadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
			// A second page is fetched at once, without waiting for a scroll.
			loadMore();
			this.mListView.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// A new page loads only when scrolling stops with the last position in view
					// and the sources are not used up. Example: header plus 10 rows, with first
					// visible 3 and 8 visible, gives mLastItem 11, which is at least getCount() of
					// 10.
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
							&& mLastItem >= getCount() && !isLastItem) {
						loadMore();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					mLastItem = (firstVisibleItem + visibleItemCount);

				}
			});
			// The receiver stays registered until unRegisterreceiver runs. initViews calls it
			// before replacing this adapter, and onDestroy calls it at the end.
			mIntentFilter = new IntentFilter(TALK_RECORD_ADAPTERRE_RECEIVER);
			registerReceiver(mReceiver, mIntentFilter);
			LogManager.i(TAG, "The number of the records is " + records.size());
		}

		public static final String TALK_RECORD_ADAPTERRE_RECEIVER = "TALK_RECORD_ADAPTERRE_RECEIVER";
		private BroadcastReceiver mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Drops the broadcast record from the loaded rows and rebinds.
				if (intent.getAction().equals(TALK_RECORD_ADAPTERRE_RECEIVER)) {
					subRecord((Record) intent.getExtras().getSerializable(
							"record"));
					notifyDataSetChanged();
				}
			}
		};

		/**
		 * Called from the broadcast receiver after a deletion; the adapter removes the matching
		 * entry from its list. A loaded row of the source being paged (one that mQuery matches as
		 * selectTalkRecordByPhone does) moves its later rows up one place, so the next page starts
		 * one earlier.
		 */
		public void subRecord(Record record) {
			// String.valueOf turns a null title or phone into the text "null" for the checks
			// below. Example: with mQuery "138" and phone "13800", a removed loaded row lowers
			// mCount from 20 to 19.
			String title = String.valueOf(record.getTitle());
			if (records.remove(record) && (flag != FLAG_RECORD_ORDINARY
					|| String.valueOf(record.getPhoneNumber()).startsWith(mQuery)
					|| title.contains("-" + mQuery) || title.contains("-+86" + mQuery))) {
				mCount--;
			}
		}

		/**
		 * Must be called once per adapter; initViews and onDestroy do so.
		 */
		public void unRegisterreceiver() {
			unregisterReceiver(mReceiver);
		}

		private void loadMore() {
			// The load-more footer shows while the posted fetch is pending and is taken off at the
			// end of the run.
			mListView.addFooterView(mLoadMoreView);
			mLoadHandler.post(new Runnable() {
				@Override
				public void run() {
					// Fetches run inside the posted Runnable, on the main thread.
					IRecordDao recordDao = new RecordDao(TalkRecordActivity.this);
					List<Record> recordList = null;
					// asked is the page's upper bound as passed to the DAO. Example: mCount 10
					// gives a request from 10 to 20 and asked 20, and the source ends when the
					// page holds fewer than 20 records.
					int asked = mCount + COUNT;
					switch (flag) {
					case FLAG_RECORD_DAY:
						recordList = recordDao.selectTalkRecordByDay(param, mCount,
								mCount + COUNT);
						break;
					case FLAG_RECORD_MONTH:
						recordList = recordDao.selectTalkRecordByMonth(param, mCount,
								mCount + COUNT);
						break;
					case FLAG_RECORD_ORDINARY:
						recordList = recordDao.selectTalkRecordByPhone(mQuery,
								mCount, mCount + COUNT);
						break;
					default:
						break;
					}
					// An empty page means the current source is used up. The next number from
					// mPendingPhones becomes mQuery and is removed from the map, and paging
					// restarts at offset 0. The screen's search condition stays as it is.
					if (recordList == null || recordList.size() <= 0) {
						if (mPendingPhones != null && !mPendingPhones.isEmpty()) {
							Iterator<Entry<String, Boolean>> iter = mPendingPhones
									.entrySet().iterator();
							if (iter.hasNext()) {
								Entry<String, Boolean> entry = iter.next();
								mQuery = entry.getKey();
								mCount = 0;
								iter.remove();
								// The nested call adds the footer and posts a fetch for the new
								// source; this run still finishes below.
								loadMore();
							}
						} else {
							isLastItem = true;
						}
					} else {
						// Each loaded record advances mCount, so the next page starts after it.
						for (Record record : recordList) {
							mCount++;
							records.add(record);
							// A number whose records came in here is taken out of mPendingPhones,
							// so it is never paged in again as a separate source.
							if (mPendingPhones != null
									&& mPendingPhones.get(record.getPhoneNumber()) != null) {
								mPendingPhones.remove(record.getPhoneNumber());
							}
						}
						// A page shorter than asked also ends the source, and the next number is
						// taken. If a full page ends the source, one more fetch returns empty
						// first.
						if (recordList.size() < asked) {
							if (mPendingPhones != null && !mPendingPhones.isEmpty()) {
								Iterator<Entry<String, Boolean>> iter = mPendingPhones
										.entrySet().iterator();
								if (iter.hasNext()) {
									Entry<String, Boolean> entry = iter.next();
									mQuery = entry.getKey();
									mCount = 0;
									iter.remove();
									loadMore();
								}
							} else {
								isLastItem = true;
							}
						}
					}
					mListView.removeFooterView(mLoadMoreView);
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			// Counts only loaded records; the ListView adds the header and footer around them.
			return this.records.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Item ids are positions, so they change when a row is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold;
			// Row views are reused. A fresh one is inflated and its holder attached only when none
			// is passed in.
			if (convertView == null) {
				layoutInflater = getLayoutInflater();
				convertView = layoutInflater.inflate(R.layout.item_list_record, null);
				hold = new ViewHold();
				hold.llRecordItem = (LinearLayout) convertView
						.findViewById(R.id.llRecordItem);
				hold.ivFlagCallInOrOut = (ImageView) convertView
						.findViewById(R.id.ivFlagOfCallOutOrIn);
				hold.tvName = (TextView) convertView.findViewById(R.id.tvName);
				hold.tvPhoneNumber = (TextView) convertView
						.findViewById(R.id.tvPhoneNumber);
				hold.ivSendMailFlag = (ImageView) convertView
						.findViewById(R.id.ivEmailSendFlag);
				hold.ivRecordCompleteFlag = (ImageView) convertView
						.findViewById(R.id.ivRecordCompleteFlag);
				hold.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				hold.tvSetTime = (TextView) convertView.findViewById(R.id.tvCallTime);
				hold.ivPlayButton = (ImageView) convertView
						.findViewById(R.id.ivPlayButton);
				hold.ivMoreButton = (ImageView) convertView
						.findViewById(R.id.ivRecordListMore);
				hold.ivReminderFlag = (ImageView) convertView
						.findViewById(R.id.ivReminderFlag);
				hold.llDeleteList = (LinearLayout) convertView
						.findViewById(R.id.llDeleteList);
				hold.cbDelete = (CheckBox) convertView.findViewById(R.id.cbDelete);
				hold.ivFlagOfBlacklist = (ImageView) convertView
						.findViewById(R.id.ivFlagOfBlacklist);
				hold.ivFlagOfLocation = (ImageView) convertView
						.findViewById(R.id.ivFlagOfLocation);
				hold.playResouceId = R.drawable.list_play_normal;
				convertView.setTag(hold);
				// A freshly inflated row marks its position as not playing.
				lmap.put(position, false);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			// Delete mode hides the row's extra details and the more button and shows the
			// checkbox.
			if (mIsDelete) {
				hold.llDeleteList.setVisibility(View.GONE);
				hold.tvSetTime.setVisibility(View.GONE);
				hold.cbDelete.setVisibility(View.VISIBLE);
				hold.ivMoreButton.setVisibility(View.GONE);
			} else {
				hold.llDeleteList.setVisibility(View.VISIBLE);
				hold.tvSetTime.setVisibility(View.VISIBLE);
				hold.cbDelete.setVisibility(View.GONE);
				hold.ivMoreButton.setVisibility(View.VISIBLE);
			}
			// The play icon and playResouceId follow lmap for this position, so a reused view does
			// not keep another row's playing state.
			if (lmap.get(position) != null && lmap.get(position)) {
				hold.playResouceId = R.drawable.list_play_stop;
				hold.ivPlayButton.setImageResource(R.drawable.list_play_stop);
			} else {
				hold.playResouceId = R.drawable.list_play_normal;
				hold.ivPlayButton.setImageResource(R.drawable.list_play_normal);
			}
			// Every bind refills the row and replaces its listeners, so they act on the record now
			// at this position.
			initView(hold, position);
			addListener(hold, position);
			LogManager.e("Record activity", "record is " + records.get(position));
			return convertView;
		}

		public void initView(ViewHold hold, int position) {
			Record record = records.get(position);
			// Checkbox state comes from the shared maps. Under choose-all a row is ticked unless
			// its id is marked true in mIsAllDeleteList; otherwise it is ticked only when marked
			// true in mIsDeleteList.
			if (mIsDelete) {
				if (mIsChooseAll
						&& (mIsAllDeleteList.get(record.getId()) == null || !mIsAllDeleteList
								.get(record.getId()))) {
					hold.cbDelete.setChecked(true);
				} else if (mIsChooseAll && mIsAllDeleteList.get(record.getId()) != null
						&& mIsAllDeleteList.get(record.getId())) {
					hold.cbDelete.setChecked(false);
				} else {
					if (mIsDeleteList.get(record.getId()) != null
							&& mIsDeleteList.get(record.getId())) {
						hold.cbDelete.setChecked(true);
					} else {
						hold.cbDelete.setChecked(false);
					}
				}
			}
			// Type 1 gets the outgoing icon, 2 the incoming icon and any other value the unknown
			// icon. Type 3 also shows the reminder flag below.
			switch (record.getType()) {
			case 1:
				hold.ivFlagCallInOrOut.setImageResource(R.drawable.call_flag_out);
				break;
			case 2:
				hold.ivFlagCallInOrOut.setImageResource(R.drawable.call_flag_in);
				break;
			default:
				hold.ivFlagCallInOrOut.setImageResource(R.drawable.call_flag_unknow);
				break;
			}
			// Blacklist and location flags are looked up through their DAOs on every bind.
			IBlacklistDao blacklistDao = new BlacklistDao(TalkRecordActivity.this);
			Blacklist blacklist = blacklistDao.selectByPhoneNumber(GetNameList
					.formatNumber(record.getPhoneNumber()));
			if (blacklist != null) {
				hold.ivFlagOfBlacklist.setVisibility(View.VISIBLE);
			} else {
				hold.ivFlagOfBlacklist.setVisibility(View.GONE);
			}
			if (new RecordLocationDao(TalkRecordActivity.this)
					.selectByRecordTime(record.getSetTime()) != null) {
				hold.ivFlagOfLocation.setVisibility(View.VISIBLE);
			} else {
				hold.ivFlagOfLocation.setVisibility(View.GONE);
			}
			// Dashes are stripped from the number. The contact name from GetNameList is shown when
			// there is one; otherwise the number is.
			String phoneNumber = record.getPhoneNumber();
			if (phoneNumber != null) {
				phoneNumber = phoneNumber.replace("-", "");
				hold.tvPhoneNumber.setText(phoneNumber);
				String name = GetNameList.getName(phoneNumber);
				if (name != null) {
					hold.tvName.setText(name);
				} else {
					hold.tvName.setText(phoneNumber);
				}
			} else {
				// Without a number, the stored name is used instead and its contact number is
				// looked up. No result, or a multi-number result containing a comma, falls back to
				// the name itself. The chosen value is written back to the in-memory record, so
				// later binds and listeners have a number.
				String storedName = record.getName().replace("-", "");
				LogManager.d(TAG, "getName is name " + storedName);
				String numberStr = GetNameList.getNumber(storedName);
				if (numberStr == null) {
					numberStr = storedName;
				}
				if (numberStr.indexOf(",") != -1) {
					numberStr = storedName;
				}
				String name = GetNameList.getName(numberStr);
				if (name == null) {
					name = storedName;
				}

				hold.tvPhoneNumber.setText(numberStr);
				hold.tvName.setText(name);
				record.setPhoneNumber(numberStr);
			}
			int id = record.getId();
			EmailSendNote emailSendNote = mEmailSendNoteDao.selectByFId(id);
			// The mail flag shows only for a send note whose isSend is "1".
			if (emailSendNote != null && emailSendNote.getIsSend().equals("1")) {
				hold.ivSendMailFlag.setVisibility(View.VISIBLE);
				hold.ivSendMailFlag.setImageResource(R.drawable.emai_send_yes);
			} else {
				hold.ivSendMailFlag.setVisibility(View.GONE);
			}
			// The incomplete flag shows only when the record's completed value is "0" and the
			// "activition" preference is false.
			if (!record.getIsRecordCompleted().equals("0")
					|| getBoolean("activition", false)) {
				hold.ivRecordCompleteFlag.setVisibility(View.GONE);
			} else {
				hold.ivRecordCompleteFlag.setVisibility(View.VISIBLE);
			}
			if (record.getType() == 3) {
				hold.ivReminderFlag.setVisibility(View.VISIBLE);
			} else {
				hold.ivReminderFlag.setVisibility(View.GONE);
			}
			// A heard value other than "0" colours the name blue. Playback and reload set it to
			// "0", which turns it grey.
			if (!record.getIsRecordHeard().equals("0")) {
				hold.tvName.setTextColor(0xff2a82d3);
			} else {
				hold.tvName.setTextColor(0xff333333);
			}

			// Example: 125 seconds shows as 2 minutes and 5 seconds; 45 seconds shows seconds
			// only.
			int recordTime = record.getRecordTime();
			int minute = recordTime / 60;
			int second = recordTime % 60;
			String time = "";
			if (minute > 0) {
				time += minute
						+ getString(R.string.call_msg_activity_popup_minute);
			}
			time += second
					+ getString(R.string.call_msg_activity_popup_second);
			hold.tvTime.setText(time);

			// setTime is read as yyyyMMddHHmm, so it needs at least 12 characters.
			String setTime = record.getSetTime();
			String month = setTime.substring(4, 6);
			String day = setTime.substring(6, 8);
			String hour = setTime.substring(8, 10);
			String minute2 = setTime.substring(10, 12);

			String year = setTime.substring(0, 4);
			Date date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd");
			// The record's yyyyMM and today's are compared as numbers. In the same month, a day
			// gap of 0 shows the today label and a gap of 1 the yesterday label, each with the
			// time, and the method returns early. A record from the last day of the previous month
			// has a non-zero month gap, so it gets the month/day form.
			Long monthDiff = Long.parseLong(year + month)
					- Long.parseLong(dateFormat.format(date));
			if (monthDiff == 0) {
				Long dayDiff = Long.parseLong(dateFormat2.format(date))
						- Long.parseLong(day);
				if (dayDiff == 0) {
					hold.tvSetTime.setText(getString(R.string.voice360_record_today)
							+ hour + ":" + minute2);
					return;
				} else if (dayDiff == 1) {
					hold.tvSetTime.setText(getString(R.string.voice360_record_yesterday)
							+ hour + ":" + minute2);
					return;
				}
			}
			hold.tvSetTime.setText(month + "/" + day + " " + hour + ":"
					+ minute2);
		}

		public void addListener(ViewHold hold, int position) {
			// Each row's listeners capture its record and holder at bind time.
			hold.ivPlayButton.setOnTouchListener(new OnPlayButtonTouchListener(
					position, records.get(position), hold));
			hold.ivMoreButton.setOnTouchListener(new OnMoreButtonTouchListener(
					TalkRecordActivity.this, records.get(position), hold));
			hold.llRecordItem.setOnLongClickListener(new OnItemLongClickListener(
					TalkRecordActivity.this, records.get(position), hold));
			hold.llRecordItem.setOnClickListener(new OnRecordClickListener(
					TalkRecordActivity.this, position, records.get(position), hold));
			hold.llRecordItem.setOnTouchListener(new OnItemTouchListener(hold));
			hold.cbDelete.setOnClickListener(new OnRecordDeleteClickListener(
					records.get(position)));
		}

		/**
		 * Play button. onTouch turns touches into clicks, and playResouceId decides whether a
		 * click starts or stops playback.
		 */
		public class OnPlayButtonTouchListener implements OnTouchListener {
			Record record;
			int position;
			ViewHold viewHold;

			OnPlayButtonTouchListener(int position, Record record, ViewHold viewHold) {
				this.record = record;
				this.viewHold = viewHold;
				this.position = position;
			}

			public void onClick(View v) {
				// The normal icon means nothing plays on this row, so a click starts a player for
				// it. Otherwise the click stops the last started player.
				if (viewHold.playResouceId == R.drawable.list_play_normal) {
					try {
						extMediaPlayer = ExtMediaPlayer.getInstance(
								!SystemUtil.isRecordLimits(TalkRecordActivity.this),
								position, record.getFilePath(), viewHold.mHandler);
						if (extMediaPlayer != null) {
							extMediaPlayer.start();
							// Starting playback of a record marked "1" stores "0" in the database
							// and greys the name.
							if (record.getIsRecordHeard().equals("1")) {
								IRecordDao recordDao = new RecordDao(
										TalkRecordActivity.this);
								record.setIsRecordHeard("0");
								recordDao.update(record);
								viewHold.tvName.setTextColor(0xff333333);
							}
						}
					} catch (Exception e) {
						// A failure to start sends message 2 with the position to the row's
						// handler, which resets the icon and shows the damaged-file toast.
						Message errmsg = new Message();
						errmsg.what = 2;
						errmsg.obj = position;
						viewHold.mHandler.sendMessage(errmsg);
						LogManager.printStackTrace(e);
					}
				} else {
					if (extMediaPlayer != null) {
						extMediaPlayer.stop();
					}
				}
			}

			/**
			 * All touches are consumed. Down shows a pressed icon. Up counts as a click when it
			 * comes within 1200 ms of the down; otherwise the icon is restored. Example: down at 0
			 * ms and up at 900 ms plays, while up at 1500 ms does not.
			 */
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (viewHold.playResouceId == R.drawable.list_play_normal) {
						viewHold.ivPlayButton
								.setImageResource(R.drawable.list_play_press);
					} else {
						viewHold.ivPlayButton
								.setImageResource(R.drawable.list_play_stop_press);
					}
					break;
				case MotionEvent.ACTION_UP:
					long startTime = event.getDownTime();
					long endTime = event.getEventTime();
					if ((endTime - startTime) <= 1200) {
						onClick(v);
					} else {
						if (viewHold.playResouceId == R.drawable.list_play_normal) {
							viewHold.ivPlayButton
									.setImageResource(R.drawable.list_play_normal);
						} else {
							viewHold.ivPlayButton
									.setImageResource(R.drawable.list_play_stop);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;

				default:
					if (viewHold.playResouceId == R.drawable.list_play_normal) {
						viewHold.ivPlayButton
								.setImageResource(R.drawable.list_play_normal);
					} else {
						viewHold.ivPlayButton
								.setImageResource(R.drawable.list_play_stop);
					}
					break;
				}

				return true;
			}
		}

		/**
		 * More button. A short tap opens a menu of actions for this row's record, and its items
		 * depend on the number's length and blacklist state.
		 */
		public class OnMoreButtonTouchListener implements OnTouchListener {
			Record record;
			ViewHold viewHold;
			Context context;

			OnMoreButtonTouchListener(Context context, Record record,
					ViewHold viewHold) {
				this.record = record;
				this.viewHold = viewHold;
				this.context = context;
			}

			public void onClick(View v) {
				IBlacklistDao blacklistDao = new BlacklistDao(TalkRecordActivity.this);
				final Blacklist blacklist = blacklistDao
						.selectByPhoneNumber(GetNameList.formatNumber(record.getPhoneNumber()));
				String blacklistText;
				int icon;
				if (blacklist != null) {
					blacklistText = getString(R.string.new_cancel_contact);
					icon = R.drawable.popup_window_canel_blacklist;
				} else {
					blacklistText = getString(R.string.new_add_contact);
					icon = R.drawable.popup_window_setblacklist;
				}
				int popupWidth = ((Activity) context).getWindowManager()
						.getDefaultDisplay().getWidth()
						* MOLECULAR;
				// Numbers that format to 7 or 8 digits get no message item, so every later item
				// sits one position earlier. Blacklist is 3 and delete is 4 here, against 4 and 5
				// in the longer menu.
				if (GetNameList.formatNumber(record.getPhoneNumber()).length() == 7
						|| GetNameList.formatNumber(record.getPhoneNumber()).length() == 8) {
					mPopup = new ListPopupWindowManager(context,
							popupWidth / DENOMINATOR_ORDINARY,
							LayoutParams.WRAP_CONTENT,
							new int[] {
									R.drawable.popup_window_phone,
									R.drawable.popup_window_wx_share,
									R.drawable.popup_window_email, icon,
									R.drawable.popup_window_delete },
							new String[] {
									context.getString(R.string.call_msg_activity_popup_list_call),
									context.getString(R.string.record_wx_popwindow),
									context.getString(R.string.call_msg_activity_popup_list_send_email),
									blacklistText,
									context.getString(R.string.call_msg_activity_popup_list_delete) },
							viewHold.mHandler);
					mPopup.addListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							String phoneNumber = record.getPhoneNumber();
							switch (position) {
							case 0:
								call(phoneNumber);
								break;
							case 1:
								share();
								break;
							case 2:
								sendEmail();
								break;
							case 3:
								// The item removes the number from the blacklist or adds it with
								// type 0. Rebinding then updates the blacklist icon.
								if (blacklist != null) {
									blacklistDao.delete(blacklist.getId());
								} else {
									Blacklist blacklist = new Blacklist();
									blacklist.setPhoneNumber(GetNameList
											.formatNumber(record.getPhoneNumber()));
									blacklist.setType(0);
									blacklistDao.add(blacklist);
								}
								notifyDataSetChanged();
								break;
							case 4:
								delete();
								break;
							default:
								break;
							}
							mPopup.dismiss();
						}
					});
					mPopup.showAsDropDown(v);
				} else {
					mPopup = new ListPopupWindowManager(context,
							popupWidth / DENOMINATOR_ORDINARY,
							LayoutParams.WRAP_CONTENT,
							new int[] {
									R.drawable.popup_window_phone,
									R.drawable.popup_window_message,
									R.drawable.popup_window_wx_share,
									R.drawable.popup_window_email, icon,
									R.drawable.popup_window_delete },
							new String[] {
									context.getString(R.string.call_msg_activity_popup_list_call),
									context.getString(R.string.call_msg_activity_popup_list_send_msg),
									context.getString(R.string.record_wx_popwindow),
									context.getString(R.string.call_msg_activity_popup_list_send_email),
									blacklistText,
									context.getString(R.string.call_msg_activity_popup_list_delete) },
							viewHold.mHandler);
					mPopup.addListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							String phoneNumber = record.getPhoneNumber();
							switch (position) {
							case 0:
								call(phoneNumber);
								break;
							case 1:
								sendMsg(phoneNumber);
								break;
							case 2:
								share();
								break;
							case 3:
								sendEmail();
								break;
							case 4:
								if (blacklist != null) {
									blacklistDao.delete(blacklist.getId());
								} else {
									Blacklist blacklist = new Blacklist();
									blacklist.setPhoneNumber(GetNameList
											.formatNumber(record.getPhoneNumber()));
									blacklist.setType(0);
									blacklistDao.add(blacklist);
								}
								notifyDataSetChanged();
								break;
							case 5:
								delete();
								break;
							default:
								break;
							}
							mPopup.dismiss();
						}
					});
					mPopup.showAsDropDown(v);
				}
				// Any playback stops when the menu opens.
				ExtMediaPlayer.stopAll();
			}

			private void share() {
				// Sharing only runs when SystemUtil.isRecordLimits returns true; otherwise
				// BuyLimitDialog is shown.
				if (SystemUtil.isRecordLimits(context)) {
					if (Build.VERSION.SDK_INT >= 18) {
						StrictMode.VmPolicy.Builder localBuilder = new StrictMode.VmPolicy.Builder();
						StrictMode.setVmPolicy(localBuilder.build());
						localBuilder.detectFileUriExposure();
					}
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The shared file is the path Encryption.encryptionShareData returns, not the
					// record's own path.
					String rawFilePath = Encryption
							.encryptionShareData(context, record.getFilePath());
					File file = new File(rawFilePath);
					Uri uri = Uri.fromFile(file);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					intent.setType("*/*");
					startActivity(Intent.createChooser(intent,
							getString(R.string.new_share)));
				} else {
					BuyLimitDialog dialog = new BuyLimitDialog(context,
							R.style.CustomDialog);
					dialog.show();
				}
			}

			private void call(String phoneNumber) {
				Uri mPhoneNumberUri = Uri.parse("tel:" + phoneNumber);
				// ACTION_CALL dials at once and needs the CALL_PHONE permission.
				Intent intentCall = new Intent(Intent.ACTION_CALL, mPhoneNumberUri);
				context.startActivity(intentCall);
			}

			private void sendMsg(String phoneNumber) {
				Uri uri = Uri.parse("smsto:" + phoneNumber);
				Intent mIntentMsg = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(mIntentMsg);
			}

			private void sendEmail() {
				// Queues the record for mailing. A send note linked by record id is stored with
				// both flags set to "2", and MailSenderDetectService is then started with the file
				// path and record type. The list's mail icon stays hidden while isSend is "2".
				Encryption.encryptionData(record.getFilePath());
				EmailSendNote emailSendNote = new EmailSendNote();
				IEmailSendNoteDao emailSendNoteDao = new EmailSendNoteDao(context);
				emailSendNote.setIsNeedSend("2");
				emailSendNote.setIsSend("2");
				emailSendNote.setfId(record.getId());
				emailSendNoteDao.add(emailSendNote);
				Intent intent = new Intent(context, MailSenderDetectService.class);
				Bundle bundle = new Bundle();
				bundle.putString("fileName", record.getFilePath());
				bundle.putInt("recordEnviroment", record.getType());
				bundle.putInt("callType", 0);
				bundle.putBoolean("isSend", true);
				intent.putExtras(bundle);
				context.startService(intent);

			}

			private void delete() {
				// Deletes just this record: the row, the file data through Encryption, and the
				// adapter entry through a broadcast. refresh then recounts.
				IRecordDao recordDao = new RecordDao(context);
				recordDao.delete(record.getId());
				Encryption.deleteDecryptionData(record.getFilePath());
				sendReceiver(record);
				refresh();
			}

			/**
			 * All touches are consumed. Up opens the menu when it comes within 1000 ms of the
			 * down.
			 */
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					viewHold.ivMoreButton
							.setImageResource(R.drawable.list_record_more_press);
					break;
				case MotionEvent.ACTION_UP:
					long startTime = event.getDownTime();
					long endTime = event.getEventTime();
					if ((endTime - startTime) < 1000) {
						onClick(v);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;

				default:
					viewHold.ivMoreButton
							.setImageResource(R.drawable.list_record_more_normal);
					break;
				}
				return true;
			}
		}

		// 按下时高亮列表项
		public class OnItemTouchListener implements OnTouchListener {
			private ViewHold mViewHold;

			public OnItemTouchListener(ViewHold viewHold) {
				mViewHold = viewHold;
			}

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mViewHold.llRecordItem.setBackgroundColor(0xffe1e9f0);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					mViewHold.llRecordItem.setBackgroundColor(Color.TRANSPARENT);
					break;
				}
				// Up and cancel both clear the highlight. Returning false lets click and
				// long-click still fire on the row.
				return false;
			}
		}

		// 列表项点击
		public class OnRecordClickListener implements View.OnClickListener {
			private Context mContext;
			private Record mRecord;
			private ViewHold mViewHold;
			private int mPosition;

			public OnRecordClickListener(Context context, int position,
					Record record, ViewHold viewHold) {
				mContext = context;
				mRecord = record;
				mViewHold = viewHold;
				mPosition = position;
			}

			@Override
			public void onClick(View v) {
				// In delete mode a row tap toggles selection the same way the checkbox does. It
				// sets the checkbox to match, since the tap did not go through it.
				if (mIsDelete) {
					if (mIsChooseAll
							&& (mIsAllDeleteList.get(mRecord.getId()) == null || !mIsAllDeleteList
									.get(mRecord.getId()))) {
						mIsAllDeleteList.put(mRecord.getId(), true);
						mViewHold.cbDelete.setChecked(false);
						mDeleteCount--;
					} else if (mIsChooseAll
							&& mIsAllDeleteList.get(mRecord.getId()) != null
							&& mIsAllDeleteList.get(mRecord.getId())) {
						mIsAllDeleteList.put(mRecord.getId(), false);
						mViewHold.cbDelete.setChecked(true);
						mDeleteCount++;
					} else {
						if (mIsDeleteList.get(mRecord.getId()) != null
								&& mIsDeleteList.get(mRecord.getId())) {
							mIsDeleteList.put(mRecord.getId(), false);
							mViewHold.cbDelete.setChecked(false);
							mDeleteCount--;
						} else {
							mIsDeleteList.put(mRecord.getId(), true);
							mViewHold.cbDelete.setChecked(true);
							mDeleteCount++;
						}
					}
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
				} else {
					// Outside delete mode the tap opens TalkRecordLookActivity for a result, and
					// onActivityResult gets the position back to update the row.
					Intent intent = new Intent(mContext, TalkRecordLookActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("recordId", mRecord.getId());
					bundle.putInt("position", mPosition);
					intent.putExtras(bundle);
					((TalkRecordActivity) mContext).startActivityForResult(intent,
							24578);

				}

			}
		}

		// 删除勾选框
		public class OnRecordDeleteClickListener implements View.OnClickListener {
			private Record mRecordDelete;

			public OnRecordDeleteClickListener(Record record) {
				mRecordDelete = record;
			}

			@Override
			public void onClick(View v) {
				// The checkbox has already toggled itself by the time this runs, so only the maps,
				// the count and the labels change. Example: under choose-all over 5 records, the
				// first untick marks the id true and drops the count to 4; ticking it again marks
				// it false and returns the count to 5.
				if (mIsChooseAll
						&& (mIsAllDeleteList.get(mRecordDelete.getId()) == null || !mIsAllDeleteList
								.get(mRecordDelete.getId()))) {
					mIsAllDeleteList.put(mRecordDelete.getId(), true);
					mDeleteCount--;
				} else if (mIsChooseAll
						&& mIsAllDeleteList.get(mRecordDelete.getId()) != null
						&& mIsAllDeleteList.get(mRecordDelete.getId())) {
					mIsAllDeleteList.put(mRecordDelete.getId(), false);
					mDeleteCount++;
				} else {
					if (mIsDeleteList.get(mRecordDelete.getId()) != null
							&& mIsDeleteList.get(mRecordDelete.getId())) {
						mIsDeleteList.put(mRecordDelete.getId(), false);
						mDeleteCount--;
					} else {
						mIsDeleteList.put(mRecordDelete.getId(), true);
						mDeleteCount++;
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

		/**
		 * Holds one row's views. playResouceId records which play icon is showing and serves as
		 * the row's play state.
		 */
		public final class ViewHold {
			ImageView ivFlagOfBlacklist;
			ImageView ivFlagOfLocation;
			ImageView ivFlagCallInOrOut;
			TextView tvName;
			TextView tvPhoneNumber;
			ImageView ivSendMailFlag;
			ImageView ivRecordCompleteFlag;
			ImageView ivReminderFlag;
			TextView tvTime;
			TextView tvSetTime;
			ImageView ivPlayButton;
			ImageView ivMoreButton;
			CheckBox cbDelete;
			LinearLayout llRecordItem;
			LinearLayout llDeleteList;
			int playResouceId;

			/**
			 * Row handler, created on the main thread along with its holder. Messages 0 to 3, 5
			 * and 6 carry the row position as an Integer in obj and record it in lmap. Message 1
			 * shows the stop icon and marks the row playing; the others reset it and add a toast
			 * or a dialog. Message 4 only restores the more icon.
			 */
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						ivPlayButton.setImageResource(R.drawable.list_play_normal);
						lmap.put((Integer) msg.obj, false);
						playResouceId = R.drawable.list_play_normal;
						break;
					case 1:
						ivPlayButton.setImageResource(R.drawable.list_play_stop);
						lmap.put((Integer) msg.obj, true);
						playResouceId = R.drawable.list_play_stop;
						break;
					case 2:
						ivPlayButton.setImageResource(R.drawable.list_play_normal);
						playResouceId = R.drawable.list_play_normal;
						lmap.put((Integer) msg.obj, false);
						Toast.makeText(TalkRecordActivity.this,
								getString(R.string.recording_file_is_damaged),
								Toast.LENGTH_LONG).show();
						break;
					case 3:
						ivPlayButton.setImageResource(R.drawable.list_play_normal);
						lmap.put((Integer) msg.obj, false);
						playResouceId = R.drawable.list_play_normal;
						Toast.makeText(TalkRecordActivity.this,
								getString(R.string.recording_files_not_exist),
								Toast.LENGTH_LONG).show();
						break;
					case 4:
						ivMoreButton.setImageResource(R.drawable.list_record_more_normal);
						break;
					case 5:
						ivPlayButton.setImageResource(R.drawable.list_play_normal);
						lmap.put((Integer) msg.obj, false);
						playResouceId = R.drawable.list_play_normal;
						Toast.makeText(TalkRecordActivity.this,
								getString(R.string.card_not_exist),
								Toast.LENGTH_LONG).show();
						break;
					case 6:
						ivPlayButton.setImageResource(R.drawable.list_play_normal);
						lmap.put((Integer) msg.obj, false);
						playResouceId = R.drawable.list_play_normal;
						BuyLimitDialog dialog = new BuyLimitDialog(
								TalkRecordActivity.this, R.style.CustomDialog);
						dialog.show();
						break;
					default:
						break;
					}
				}
			};
		}

		public class OnItemLongClickListener implements View.OnLongClickListener {
			private Context mContext;
			private Record mRecord;
			private ViewHold mViewHold;

			public OnItemLongClickListener(Context context, Record record,
					ViewHold viewHold) {
				mContext = context;
				mRecord = record;
				mViewHold = viewHold;
			}

			@Override
			public boolean onLongClick(View v) {
				// A long press outside delete mode enters it with this record as the only
				// selection. Returning true stops a click from following.
				if (!mIsDelete) {
					ExtMediaPlayer.stopAll();
					mIsDelete = true;
					mDeleteCount = 1;
					mIsDeleteList.put(mRecord.getId(), true);
					refresh();
				}
				return true;
			}
		}

		/**
		 * Marks a row heard in memory after the detail screen returns, without writing to the
		 * database here. An out-of-range position or any other error is ignored.
		 */
		public void reload(int position) {
			try {
				Record record = records.get(position);
				if (record.getIsRecordHeard().equals("1")) {
					record.setIsRecordHeard("0");
					records.set(position, record);
					notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}
	}

}
