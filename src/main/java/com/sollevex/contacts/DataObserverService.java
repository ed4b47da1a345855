/*
 * Background service that keeps the GetNameList caches in step with the phone's contacts. onCreate
 * loads the full name list on a separate thread and creates one ContactsContentObserver whose
 * single listener turns insert, delete and update reports into GetNameList.add, delete and update
 * calls. Before each call, names are cut down by trimString and numbers are fetched by getNumber.
 * onDestroy unregisters the observer, and binding returns no interface.
 */
package com.sollevex.contacts;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.sollevex.common.util.LogManager;
import com.sollevex.contacts.ContactsContentObserver.OnContactsChangeListener;
import com.sollevex.contacts.ContactsOperator.ContactInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系人改变通知服务<br>
 * 服务开始时，创建一个线程，从数据库中获取现有的联系人列表，
 * 同时注册监听，有新的改动后即实时更新列表
 */
public class DataObserverService extends Service {
	private static final String TAG = "DataObserverService";
	
	private ContactsContentObserver mContactsContentObserver;
	private boolean mIsNeedInitListenerList = true;
	/**
	 * Created with the service, so it posts to the looper of the thread that builds the service;
	 * the observer delivers onChange through it.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The full load runs on its own thread, so onCreate goes on to set up the observer while
		// the load is still running; both work on the same static GetNameList state.
		new Thread() {
			public void run() {
				GetNameList.getNameList(DataObserverService.this);
			}
		}.start();
		
		LogManager.d(TAG, "onCreate");
		
		initListenerServices();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogManager.d(TAG, "onStart");
	}
	
	private void initListenerServices() {
		LogManager.d(TAG, "initListenerServices");
		// The observer is created and given its listener once per service instance.
		if(mContactsContentObserver==null) {
			LogManager.d(TAG, "regist contacts observer.");
			mContactsContentObserver = 
					new ContactsContentObserver(mHandler,getApplicationContext());
			mContactsContentObserver.addListener(new OnContactsChangeListener() {
				
				@Override
				public void onUpdate(Context context,
						ArrayList<ContactInfo> updateInfo) {
					LogManager.i(TAG,"changed size:" + updateInfo.size());
					for(ContactInfo item : updateInfo) {
						LogManager.i(TAG,"onUpdate name:" + item._name);
						// The old name is the name the observer last stored for this contact, so
						// GetNameList can drop entries filed under it before filing the numbers
						// under the new name.
						GetNameList.update(trimString(item._oldName), trimString(item._name), getNumber(item._contactId));
					}
				}
				
				@Override
				public void onDelete(Context context, ArrayList<ContactInfo> deleteInfo) {
					LogManager.i(TAG,"changed size:" + deleteInfo.size());
					for (ContactInfo item : deleteInfo) {
						LogManager.i(TAG,"onDelete name:" + item._name);
		
						GetNameList.delete(trimString(item._name));
					}
				}
				
				@Override
				public void onInsert(Context context, ArrayList<ContactInfo> insertInfo) {
					for (ContactInfo contactInfo : insertInfo) {
						GetNameList.add(trimString(contactInfo._name), getNumber(contactInfo._contactId));
					}
				}
				
				// Reduces a display name to the key form getNameList uses: if the name contains a
				// listed punctuation character, the greedy first group keeps the text before the
				// last such character, or the text after it when it stands first; otherwise the
				// trimmed name is kept. Example: "Anna.B" gives "Anna" and "-Tom" gives "Tom".
				private String trimString(String name) {
					String name1 = name.trim();
					String name_item = name;
					Pattern[] patte = { Pattern.compile("(.*)([\\~\\!\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\-\\=\\<\\>\\?\\,\\.])(.*)") };
					Matcher ma1 = patte[0].matcher(name_item);
					Matcher ma2 = patte[0].matcher(name_item);
					if (ma1.find()) {
						if (ma1.group(1) != null && !ma1.group(1).equals("")) {
							name1 = ma1.group(1);
						} else if (ma1.group(3) != null
								&& !ma1.group(3).equals("")) {
							name1 = ma1.group(3);
						}
					}
					if (ma2.find()) {
						if (ma2.group(1) != null && !ma2.group(1).equals("")) {
							name1 = ma2.group(1);
						} else if (ma2.group(3) != null
								&& !ma2.group(3).equals("")) {
							name1 = ma2.group(3);
						}
					}
					return name1;
				}
				
				// Joins every phone number stored for the contact, unformatted, with commas;
				// numbers 111 and 222 give "111,222", and a contact without numbers gives an empty
				// string.
				private String getNumber(int contactId) {
					Cursor pCursor = null;
					String number = "";
					ContentResolver cons = getContentResolver();
					try {
						pCursor = cons.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
						for (int j = 0; j < pCursor.getCount(); j++) {
							pCursor.moveToPosition(j);
							String numberString = pCursor.getString(
									pCursor.getColumnIndex(
											ContactsContract.CommonDataKinds.Phone.NUMBER));
							if (j > 0) {
								number += ",";
							}
							number += numberString;
						}

					} finally {
						if (pCursor != null) {
							pCursor.close();
						}
					}
					return number;
				}
			});
		}
		if(mIsNeedInitListenerList){
			mIsNeedInitListenerList = false;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// 删除ContentObserver
		if (mContactsContentObserver != null) {
			LogManager.d(TAG, "unregister contacts Observer");
			getContentResolver().unregisterContentObserver(mContactsContentObserver);
		}
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
