package com.sollevex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 恢复文件的广播：把广播里的filePath, fileName, recordType, isCompleteType交给RestoreView
 */
public class RestoreInitViewReceiver extends BroadcastReceiver {
	private RestoreView mRestoreView;

	public RestoreInitViewReceiver(RestoreView restoreView) {
		mRestoreView = restoreView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mRestoreView.refresh(intent.getStringExtra("filePath"),
				intent.getStringExtra("fileName"),
				intent.getStringExtra("recordType"),
				intent.getStringExtra("isCompleteType"));
	}

	/**
	 * isCompleteType: "3" 开始(recordType为文件总数), "0" 开始处理一个文件, "1" 已恢复, "2" 失败, "4" 结束
	 */
	public static interface RestoreView {
		void refresh(String filePath, String fileName, String recordType, String isCompleteType);
	}

}
