package com.sollevex.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevex.common.dao.imp.MessageDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.interf.IMessageDao;
import com.sollevex.common.dao.interf.IRecordDao;
import com.sollevex.common.domain.Record;
import com.sollevex.contacts.GetNameList;
import com.sollevex.mail.MultiPartSender;
import com.sollevex.R;
import com.sollevex.receiver.InitViewReceiver;
import com.sollevex.analytics.Analytics;
import com.sollevex.view.CallRecordLoader;
import com.sollevex.view.ContactsLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Lists call records in one of three modes, taken from the "flag" extra. These are 1 for search by
 * number or contact name (the default), 2 for one day and 3 for one month. "param" carries the
 * date string.
 */
public class CallMsgActivity extends BaseActivity {
	
	CallRecordLoader callRecordLoader;
	ContactsLoader contactsLoader;
	IRecordDao recordRepository;
	IMessageDao messageStore;
	
	CallMsgListAdapter listAdapter;
	boolean selectionMode;	//选择模式
	boolean selectAll;		//全选

	int selectedCount;		//已选中的组和记录数
	int totalCount;			//总组和记录数(搜索模式下：既是筛选后的联系人数，又是筛选后的通话记录数)
	
	Map selectedRecords;	//已选中的记录
	Map selectedNumbers;	//已选中的号码
	Map searchResults;		//搜索结果备份
	
	int openMode = 1;
	
	String searchText;		//搜索文本
	String paramValue;		//启动参数：按日期或按月份启动查询
	
	View progressView;
	ImageView earpieceIcon;
	RelativeLayout searchPanel;
	TextView titleView;
	EditText searchEdit;
	private Button clearButton;		//清空检索框按钮
	LayoutInflater layoutInflater;
	private LinearLayout headerView;
	private ListView listView;
	Button confirmButton;
	private Button cancelButton;
	private LinearLayout selectionBar;
	private ImageButton modeButton;
	private ImageButton backButton;
	private InitViewReceiver receiver;
	private IntentFilter intentFilter;
	
	Handler handler = new UpdateHandler(this);

	// 通知列表适配器刷新指定记录
	static void broadcastRecordUpdate(CallMsgActivity activity, Record record) {
		// Receivers must filter on this exact action string and read the record from the "record"
		// Serializable extra.
		Intent intent = new Intent();
		intent.setAction("CALL_MSG_ADAPTERRE_RECEIVER");
		Bundle bundle = new Bundle();
		bundle.putSerializable("record", record);
		intent.putExtras(bundle);
		activity.sendBroadcast(intent);
	}

	/**
	 * Rebuilds searchResults from contacts whose name contains searchText, ignoring case. Returns
	 * the total count of call records for those contacts' numbers.
	 */
	final int countMatchingContacts() {
		// Cleared first so numbers from the previous search do not linger; the search-mode adapter
		// holds this same map.
		searchResults.clear();
		int matchingCount = 0;
		// Contact index not loaded: returns 0 with searchResults left empty.
		if(GetNameList.mapNumber == null) return 0;
		// Any exception ends the scan early. The partial count is returned and searchResults keeps
		// what was added so far.
		try{
			Iterator iterator = GetNameList.mapNumber.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				if (((String) entry.getKey())
						.toLowerCase().contains(
								searchText.toLowerCase())) {
					String filteredNumbers = (String) entry
							.getValue();
					String[] sNumbers = filteredNumbers
							.split(",");
					for (String phone : sNumbers) {
						// Empty pieces from "a,,b" are skipped. Numbers that already contain the
						// search text are left out here; the caller adds this result to
						// getCallMsgByPhoneCount(searchText).
						if (!"".equals(phone)
								&& !phone.contains(searchText)) {
							searchResults.put(phone, false);
							matchingCount += recordRepository.getCallMsgByPhoneCount(phone);
						}
					}
				}
			}
		}catch (Exception e) {
		}
		return matchingCount;
	}

	@Override
	protected final void findViews() {
		setContentView(R.layout.call_msg);
		
		listView = (ListView) findViewById(R.id.call_msg_list);
		titleView = (TextView) findViewById(R.id.call_msg_title);
		backButton = (ImageButton) findViewById(R.id.call_msg_back);
		modeButton = (ImageButton) findViewById(R.id.call_msg_op);
		earpieceIcon = (ImageView) findViewById(R.id.call_msg_earpiece);
		
		selectionBar = (LinearLayout) findViewById(R.id.call_record_batch_op);
		confirmButton = (Button) findViewById(R.id.call_record_batch_ok);
		cancelButton = (Button) findViewById(R.id.call_record_batch_cancel);
		
		headerView = (LinearLayout) LinearLayout.inflate(this, R.layout.call_msg_search, null);
		
		searchEdit = (EditText) headerView.findViewById(R.id.call_msg_search);
		searchPanel = (RelativeLayout) headerView.findViewById(R.id.call_msg_search_panel);
        clearButton = (Button) headerView.findViewById(R.id.call_msg_search_clear);
        
		listView.addHeaderView(headerView);
	}

	@Override
	protected final void refresh() {
		//判断使用听筒模式登陆
		if(getInt("PKEY_INT_EARPICEC_MODE", 0) == 0){
			// A preference value of 0, or a missing one, means speaker mode. Any other value shows
			// the earpiece icon and switches to earpiece mode.
			earpieceIcon.setVisibility(View.GONE);
			switchingModesNormal();
		}else{
			earpieceIcon.setVisibility(View.VISIBLE);
			switchingModesInCall();
		}
		
		// Day mode needs paramValue of at least 8 chars: year in chars 0-3, month in 4-5, day in
		// 6-7. Shorter input throws StringIndexOutOfBoundsException and null throws
		// NullPointerException.
		if (openMode == 2) {
			
			totalCount = recordRepository.getCallMsgByDayCount(paramValue);
			
			titleView.setVisibility(ViewGroup.VISIBLE);
			String year = paramValue.substring(0, 4), month = paramValue.substring(
					4, 6), day = paramValue.substring(6, 8);
			titleView.setText(year + "." + month + "." + day );
		} else if (openMode == 3) {
			
			// Month mode needs at least 6 chars, year then month.
			totalCount = recordRepository.getCallMsgByMonthCount(paramValue);
			
			titleView.setVisibility(ViewGroup.VISIBLE);
			String year = paramValue.substring(0, 4), month = paramValue.substring(
					4, 6);
			titleView.setText(year + "." + month );
		} else if (openMode == 1) {
			
			searchText = searchEdit.getText().toString();
			// Spaces are stripped only from inputs of two or more chars, so a lone space stays.
			// Input made only of spaces becomes " ", which keeps it non-empty and the clear button
			// visible.
			if (searchText.length() > 1) {
				// 去掉所有的空格
				searchText = searchText.replaceAll(" ", "");
				if(searchText.length() == 0){
					searchText = " ";
				}
			}
			
			if (searchText.length() == 0) {
				clearButton.setVisibility(View.GONE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
			
			// Total is direct number matches plus the records of contacts whose names matched.
			totalCount = recordRepository.getCallMsgByPhoneCount(searchText);
			//多分搜索
			totalCount += countMatchingContacts();
			
			titleView.setVisibility(ViewGroup.VISIBLE);
			titleView.setText(getString(R.string.call_message));
		}
		
		if (selectionMode) {
			titleView.setText(String.format(getString(R.string.call_record_batch_selected_count),selectedCount));
		}
		
		// With no records both counts are 0, so the button reads "unselect all".
		if(selectedCount >= totalCount){
			confirmButton.setText(getString(R.string.call_record_batch_unselectall));
		}else{
			confirmButton.setText(getString(R.string.call_record_batch_selectall));
		}

		if (selectionMode) {
			selectionBar.setVisibility(View.VISIBLE);
		} else {
			selectionBar.setVisibility(View.GONE);
		}
		// The search panel shows only in search mode, outside selection, with at least one stored
		// record. Otherwise focus is cleared and the keyboard hidden before the panel goes.
		if (openMode == 1 && (!selectionMode) && recordRepository.getCallMsgCount() > 0) {
			if(searchPanel.getVisibility() != View.VISIBLE){
				searchPanel.setVisibility(View.VISIBLE);
			}
			searchPanel.requestFocus();
		} else {
			searchEdit.clearFocus();
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			searchPanel.setVisibility(View.GONE);
		}
		
		listAdapter.notifyDataSetChanged();
	}

	@Override
	protected final void addListeners() {
		backButton.setOnClickListener(new BackClickListener(this));
		listView.setOnTouchListener(new ListTouchListener(this));
		
		clearButton.setOnClickListener(new SearchClearClickListener(this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		modeButton.setOnClickListener(new ModeToggleClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));
		confirmButton.setOnClickListener(new ToggleAllClickListener(this));
	}

	@Override
	protected final void initViews() {
		// A missing flag defaults to search mode. Any value other than 1, 2 or 3 leaves
		// listAdapter null.
		openMode = getIntent().getIntExtra("flag",
				1);
		paramValue = getIntent().getStringExtra("param");

		
		if (openMode == 2) {
			totalCount = recordRepository.getCallMsgByDayCount(paramValue);
			
			// First page: offset 0, 10 records.
			listAdapter = new CallMsgListAdapter(this, recordRepository.selectCallMsgByDay(paramValue, 0,
					10), listView, null);
			
			titleView.setVisibility(ViewGroup.VISIBLE);
			String year = paramValue.substring(0, 4), month = paramValue.substring(
					4, 6), day = paramValue.substring(6, 8);
			titleView.setText(year + "." + month + "." + day );
			
		} else if (openMode == 3) {
			totalCount = recordRepository.getCallMsgByMonthCount(paramValue);

			listAdapter = new CallMsgListAdapter(this, recordRepository.selectCallMsgByMonth(paramValue, 0,
					10), listView, null);
			
			titleView.setVisibility(ViewGroup.VISIBLE);
			String year = paramValue.substring(0, 4), month = paramValue.substring(
					4, 6);
			titleView.setText(year + "." + month );
		} else if (openMode == 1) {
			
			searchText = searchEdit.getText().toString();
			if (searchText.length() > 1) {
				// 去掉所有的空格
				searchText = searchText.replaceAll(" ", "");
				if(searchText.length() == 0){
					searchText = " ";
				}
			}
			
			if (searchText.length() == 0) {
				clearButton.setVisibility(View.GONE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
			
			totalCount = recordRepository.getCallMsgByPhoneCount(searchText);
			//多分搜索
			totalCount += countMatchingContacts();
			
			// Only search mode passes searchResults to the adapter; the day and month modes pass
			// null.
			listAdapter = new CallMsgListAdapter(this, recordRepository.selectCallMsgByPhone(searchText,
					0, 10), listView, searchResults);
			
			titleView.setVisibility(ViewGroup.VISIBLE);
			titleView.setText(getString(R.string.call_message));
		}
		
		listView.setAdapter(listAdapter);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, which is called in findViews.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// These are dereferenced without null checks in initViews and countMatchingContacts, so
		// they must exist before that code runs.
		recordRepository = new RecordDao(this);
		messageStore = new MessageDao(this);
		
		searchResults = new HashMap();
		selectedRecords = new HashMap();
		selectedNumbers = new HashMap();

		super.onCreate(savedInstanceState);
		
		ReceiverCallback callback = new ReceiverCallback(this);
		receiver = new InitViewReceiver(callback);
		intentFilter = new IntentFilter();
		intentFilter.addAction(MultiPartSender.EMAIL_SENDER_RECEIVER);
		intentFilter.addAction("RECORD_SAVE_DB_RECEIVER");
		// Registered here and unregistered in onDestroy; the two must stay paired.
		registerReceiver(receiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		listAdapter.release();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in selection mode only leaves selection and clears every selection, and the key is
		// consumed. Otherwise default handling applies.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && selectionMode){
			//退出批量操作
			selectedCount = 0;
			selectionMode = false;
			selectAll = false;
			selectedRecords.clear();
			selectedNumbers.clear();
			refresh();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	@Override
	protected void onPause() {
		// Loaders stop before super.onPause; resources are released and stats flushed after it.
		if (contactsLoader != null) {
			contactsLoader.stop();
		}
		if (callRecordLoader != null) {
			callRecordLoader.stop();
		}
		
		super.onPause();
		
		restorationModes();
		
		Analytics.flush();
	}
	
}
