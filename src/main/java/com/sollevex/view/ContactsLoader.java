package com.sollevex.view;

import android.content.Context;
import android.os.Handler;

import com.sollevex.contacts.GetNameList;

/**
 * 在后台线程读入联系人(GetNameList)，读完发WHAT_CONTACTS_LOADED给handler，
 * 让搜索也能按联系人名字匹配。stop之后不再通知。
 */
public class ContactsLoader implements Runnable {
	public static final int WHAT_CONTACTS_LOADED = 2;

	private Context context;
	private Handler handler;
	private volatile boolean stopped;

	public ContactsLoader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void start() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		GetNameList.getNameList(context);
		if (!stopped) {
			handler.sendEmptyMessage(WHAT_CONTACTS_LOADED);
		}
	}

	public void stop() {
		stopped = true;
	}
}
