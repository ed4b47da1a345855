/*
 * Connects InitViewReceiver to CallMsgActivity: every refresh callback reloads the list through
 * UpdateHandler.reload, whatever isDBinsertAction says.
 */
package com.sollevex.activitys;

import com.sollevex.receiver.InitViewReceiver;

/**
 * 录音入库、删除或邮件状态变化的广播到来时重新加载列表
 */
class ReceiverCallback implements InitViewReceiver.RefreshView {
	private CallMsgActivity activity;

	ReceiverCallback(CallMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void refresh(boolean isDBinsertAction) {
		UpdateHandler.reload(activity);
	}
}
