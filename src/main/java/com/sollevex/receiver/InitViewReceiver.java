package com.sollevex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 数据变化时刷新界面: 插入一条记录(RECORD_SAVE_DB_RECEIVER)时refresh(true),
 * 其他注册的广播(删除,邮件发送状态等)时refresh(false).
 */
public class InitViewReceiver extends BroadcastReceiver {
	private RefreshView mRefreshView;

	public InitViewReceiver(RefreshView refreshView) {
		mRefreshView = refreshView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("RECORD_SAVE_DB_RECEIVER".equals(action)) {
			mRefreshView.refresh(true);
		} else {
			mRefreshView.refresh(false);
		}
	}

	public static interface RefreshView {
		void refresh(boolean isDBinsertAction);
	}

}
