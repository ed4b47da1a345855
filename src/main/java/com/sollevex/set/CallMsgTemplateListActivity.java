/*
 * Keeps an editable list of saved message templates: it loads stored type-0 messages through
 * MessageDao, shows them in a ListView through CallMessageAdapter, adds a new entry from a hidden
 * input row, and deletes an entry after a long-press confirmation. The adapter is built on mList
 * itself, so each add or delete changes that list and then calls notifyDataSetChanged to redraw.
 * initDataBase replaces mList with a fresh list, so it must run before the adapter is created,
 * which init does. findViews sets the layout and then runs init.
 */
package com.sollevex.set;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.common.dao.imp.MessageDao;
import com.sollevex.common.dao.interf.IMessageDao;
import com.sollevex.common.domain.Message;
import com.sollevex.main.R;

import java.util.ArrayList;
import java.util.List;

public class CallMsgTemplateListActivity extends BaseActivity {
	private EditText mEtContent;
	private InputMethodManager mInputMethodManager;
	private ListView mLvMsg;
	private CallMessageAdapter mDataAdapter;
	private ArrayList<Message> mList = new ArrayList<Message>();
	private LinearLayout ibAdd;
	private LinearLayout message_normal;
	/**
	 * Position of the last long-pressed row, kept so the confirm dialog's OK button deletes that
	 * same row.
	 */
	private int mCurrentIndex;
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, hence before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	/**
	 * The database row is deleted by the item's id before the item leaves mList; a position at or
	 * past the list size is ignored.
	 */
	private void deleteMsgListItem(int position){
		if(mList!=null){
			if(mList.size()>position){
				new MessageDao(this).delete(mList.get(position).getId());
				mList.remove(position);
				mDataAdapter.notifyDataSetChanged();
			}
		}
	}
	private void addMsgListItem(String content){
		if(mList!=null){
			// Null, empty or whitespace-only text adds nothing.
			if(content==null||content.trim().equals("")){
				return;
			}
			IMessageDao messageDao=new MessageDao(this);
			List<Message> list=messageDao.selectByContent(content);
			// A stored message with exactly this content blocks the add and shows a toast instead.
			if(list.size()<=0){
				Message message=new Message();
				message.setContent(content);
				messageDao.add(message);
				
				// The new message's id is read back by type and content after the insert, so a
				// later delete from this list can find the row.
				message.setId(messageDao.selectByTypeAndContent(message.getType(), message.getContent()));
				
				// Index 0 puts the newest template at the top of the list.
				mList.add(0,message);
				mDataAdapter.notifyDataSetChanged();
			}else{
				Toast.makeText(this, getString(R.string.data_already_exists), Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void initDataBase(){
		IMessageDao messageDao=new MessageDao(this);
		// The cast requires selectByType to return an ArrayList.
		mList= (ArrayList<Message>) messageDao.selectByType(0);
	}
	private void init(){
		ImageButton btnAdd = (ImageButton) findViewById(R.id.btnAddMsg);
		mEtContent = (EditText) findViewById(R.id.etContent);
		mLvMsg= (ListView) findViewById(R.id.lvMsgTemplate);
		message_normal=(LinearLayout) findViewById(R.id.message_normal);
		message_normal.setVisibility(View.GONE);
		ibAdd=(LinearLayout) findViewById(R.id.ibAdd);
		mInputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initDataBase();
		mDataAdapter=new CallMessageAdapter(this, mList);
		mLvMsg.setAdapter(mDataAdapter);
		mLvMsg.setOnItemLongClickListener(mOnTemplateListItemLongListener);
		ibAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the input row and forces the soft keyboard open.
				message_normal.setVisibility(View.VISIBLE);
				message_normal.requestFocus();
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				
			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Submits the typed text, then hides the keyboard, clears the field and hides the
				// input row, even when the add was rejected.
				if (mEtContent.getText() != null) {
					String content = mEtContent.getText().toString();
					addMsgListItem(content);
					mInputMethodManager.hideSoftInputFromWindow(mEtContent.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					mEtContent.setText("");
					message_normal.setVisibility(View.GONE);
					
				}
			}
		});
	}
	
	private AdapterView.OnItemLongClickListener mOnTemplateListItemLongListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			mCurrentIndex = position;
			new AlertDialog.Builder(CallMsgTemplateListActivity.this).setTitle(R.string.del_confrim).setPositiveButton(
					R.string.app_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Uses mCurrentIndex, set on the long press, to pick the row.
							deleteMsgListItem(mCurrentIndex);
						}
					}).setNegativeButton(R.string.app_cancel, null).create().show();
			return false;
		}
		
	}; 
	@Override
	protected void findViews() {
		setContentView(R.layout.callmessage_addsmscontent);
		init();
	}
	@Override
	protected void addListeners() {
		
		
	}
	@Override
	protected void initViews() {
		
	}
	@Override
	protected void refresh() {
		
	}

}
