/*
 * Receives the result of a WeChat request and hands it back to the app as a broadcast, then closes
 * at once. A successful type-1 response is cast to SendAuth.Resp, and its code is attached under
 * "code" with the login-success action. Error codes -2 and -4 map to the cancel and failure
 * actions. Other outcomes broadcast an intent that has no action.
 */
package com.sollevex.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.sollevex.will.util.NewKeyList;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK delivers the response by calling onResp with the intent that started this
		// activity, so handleIntent must run in onCreate.
		api = WXAPIFactory.createWXAPI(this, NewKeyList.WEIXIN_APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent();
		if (resp.errCode == 0) {
			if (resp.getType() == 1) {
				String code = ((SendAuth.Resp) resp).code;
				Bundle extras = new Bundle();
				extras.putString("code", code);
				intent.putExtras(extras);
				intent.setAction(NewKeyList.WEI_XIN_LOGIN_SUCCESS);
			}
		} else {
			if (resp.errCode == -2) {
				intent.setAction(NewKeyList.WEI_XIN_LOGIN_CANCEL);
			} else if (resp.errCode == -4) {
				intent.setAction(NewKeyList.WEI_XIN_LOGIN_FAILED);
			}
		}
		sendBroadcast(intent);
		this.finish();
	}

}
