/*
 * Rebuilds the search results on each edit of the search box through UpdateHandler.reload. Before
 * that, if GetNameList.mapNumber is still null and no ContactsLoader is running, it starts one on
 * the activity's handler.
 */
package com.sollevex.activitys;

import android.text.Editable;
import android.text.TextWatcher;

import com.sollevex.contacts.GetNameList;
import com.sollevex.view.ContactsLoader;

/**
 * 搜索框内容变化时按号码和联系人名字重新搜索；联系人还没读入时先在后台读入，读完再搜一次
 */
class SearchTextWatcher implements TextWatcher {
	private CallMsgActivity activity;

	SearchTextWatcher(CallMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The loader check stops a burst of keystrokes from starting a second loader.
		// UpdateHandler clears the field again when the loaded message arrives.
		if (GetNameList.mapNumber == null && activity.contactsLoader == null) {
			activity.contactsLoader = new ContactsLoader(activity, activity.handler);
			activity.contactsLoader.start();
		}
		UpdateHandler.reload(activity);
	}
}
