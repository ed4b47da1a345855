/*
 * Pays for the plan type received from PayChooseActivity, through either WeChat or Alipay. Each
 * button disables itself, reads the open id from the "cfg" preferences and asks the server for a
 * prepaid order on a background thread. WeChat results return as broadcasts to mReceiver; the
 * Alipay result is posted to mHandler as message 0. A success finishes the activity. Any failure
 * re-enables both buttons and shows a toast, and onResume re-enables them as well.
 */
package com.sollevex.will.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.sollevex.activitys.BaseActivity;
import com.sollevex.alipay.PayResult;
import com.sollevex.main.R;
import com.sollevex.will.util.GetPrepayId;
import com.sollevex.will.util.NewKeyList;

import java.util.Map;

import org.json.JSONObject;

public class PayChooseTypeActivity extends BaseActivity {
	
	private RelativeLayout rlWeixin;
	private RelativeLayout rlAlipay;
	/**
	 * Read from the "mType" extra set by PayChooseActivity.toPayActivity and sent to the server as
	 * payType.
	 */
	private String mType;
	private IWXAPI mApi;
	
	private IntentFilter mIntentFilter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_choose_type);
		
		// Catches the WeChat payment outcome; unregistered in onDestroy.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(NewKeyList.WEI_XIN_PAY_SUCCESS);
		mIntentFilter.addAction(NewKeyList.WEI_XIN_PAY_FAILED);
		mIntentFilter.addAction(NewKeyList.WEI_XIN_PAY_CANCEL);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, mIntentFilter);
		}
		
		setWindowStatus();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mType = bundle.getString("mType");
		
		mApi = WXAPIFactory.createWXAPI(this, NewKeyList.WEIXIN_APP_ID);
		mApi.registerApp(NewKeyList.WEIXIN_APP_ID);
		
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		ImageView ivBack = (ImageView) findViewById(R.id.tvBack);
		rlWeixin = (RelativeLayout) findViewById(R.id.rlWeixin);
		rlAlipay = (RelativeLayout) findViewById(R.id.rlAlipay);
		
		tvTitle.getPaint().setFakeBoldText(true);
		
		ivBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PayChooseTypeActivity.this.finish();;
			}
		});
		
		rlWeixin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blocks repeat taps while an order is pending. The handler, the receiver and
				// onResume turn the buttons back on.
				rlWeixin.setEnabled(false);
				// When WeChat is not installed, the toast is shown and the button is re-enabled at
				// once.
				boolean isPaySupported = mApi.isWXAppInstalled();
				if(isPaySupported){
					SharedPreferences share = PayChooseTypeActivity.this.getSharedPreferences("cfg", 0);
					final String open_id = share.getString(NewKeyList.PREFERENCE_OPEN_ID, "");
					if(!open_id.equals("")){
						new Thread(new Runnable(){

							@Override
							public void run() {
								JSONObject json = GetPrepayId.getPrepayId(NewKeyList.SERVER_URL + "/prepay/weixin?open_id=" + open_id + "&payType=" + mType);
								if(null != json && json.optString("returnCode").equals("SUCCESS")){
									// Each PayReq field is copied from the server reply key of the
									// same meaning; the signature comes from the server and is
									// passed on unchanged.
									PayReq req = new PayReq();
									req.appId = json.optString("appid");
									req.partnerId = json.optString("partnerid");
									req.prepayId = json.optString("prepayid");
									req.nonceStr = json.optString("noncestr");
									req.timeStamp = json.optString("timestamp");
									req.packageValue = json.optString("package");
									req.sign = json.optString("sign");
									// No handler message follows a successful send; the result
									// comes later as a pay broadcast.
									mApi.sendReq(req);
								}else{
									mHandler.sendEmptyMessage(1);
								}
								
							}
							
						}).start();
					}else{
						// No stored open id means no login, so message 2 shows login_error4.
						mHandler.sendEmptyMessage(2);
					}
				}else{
					showToast(getString(R.string.pay_error4));
					rlWeixin.setEnabled(true);
				}
			}
		});
		
		rlAlipay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rlAlipay.setEnabled(false);
				SharedPreferences share = PayChooseTypeActivity.this.getSharedPreferences("cfg", 0);
				final String open_id = share.getString(NewKeyList.PREFERENCE_OPEN_ID, "");
				if(!open_id.equals("")){
					new Thread(new Runnable(){

						@Override
						public void run() {
							JSONObject json = GetPrepayId.getPrepayId(NewKeyList.SERVER_URL + "/prepay/alipay?open_id=" + open_id + "&payType=" + mType);
							if(null != json && json.optString("returnCode").equals("SUCCESS")){
								String orderInfo = json.optString("orderInfo");
								PayTask alipay = new PayTask(PayChooseTypeActivity.this);
								// payV2 blocks until the Alipay flow ends, which is why it runs on
								// this worker thread.
								Map<String, String> result = alipay.payV2(orderInfo, true);
								// The result map goes to the UI thread as message 0, where
								// PayResult reads its status.
								Message msg = new Message();
								msg.what = 0;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}else{
								mHandler.sendEmptyMessage(1);
							}
						}
						
					}).start();
				}else{
					mHandler.sendEmptyMessage(2);
				}
			}
		});
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(NewKeyList.WEI_XIN_PAY_SUCCESS)){
				// Closing returns to PayChooseActivity, whose onResume fetches the new VIP days.
				PayChooseTypeActivity.this.finish();
			}else if(intent.getAction().equals(NewKeyList.WEI_XIN_PAY_FAILED)){
				rlWeixin.setEnabled(true);
				rlAlipay.setEnabled(true);
				showToast(getString(R.string.pay_error3));
			}else if(intent.getAction().equals(NewKeyList.WEI_XIN_PAY_CANCEL)){
				rlWeixin.setEnabled(true);
				rlAlipay.setEnabled(true);
				showToast(getString(R.string.pay_error6));
			}
		}
               
	};
	
	/**
	 * 0 carries an Alipay result, 1 a failed order request, 2 a missing login. Every path except
	 * Alipay success re-enables both buttons.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
	            String resultInfo = payResult.getResultStatus();
	            // 判断resultStatus 为9000则代表支付成功
	            if (TextUtils.equals(resultInfo, "9000")) {
	                PayChooseTypeActivity.this.finish();
	            } else {
	            	// "6001" shows the same pay_error6 message as the WeChat cancel broadcast; any
	            	// other status other than success shows pay_error3.
	            	if(TextUtils.equals(resultInfo, "6001")){
	            		rlWeixin.setEnabled(true);
						rlAlipay.setEnabled(true);
	            		showToast(getString(R.string.pay_error6));
	            	}else{
	            		rlWeixin.setEnabled(true);
						rlAlipay.setEnabled(true);
	            		showToast(getString(R.string.pay_error3));
	            	}
	            }
			}else if(msg.what == 1){
            	rlWeixin.setEnabled(true);
				rlAlipay.setEnabled(true);
        		showToast(getString(R.string.pay_error3));
			}else if(msg.what == 2){
				rlWeixin.setEnabled(true);
				rlAlipay.setEnabled(true);
            	showToast(getString(R.string.login_error4));
			}
		}
		
	};

	@Override
	protected void findViews() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void addListeners() {

	}

	@Override
	protected void refresh() {

	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Also covers returning from WeChat without a broadcast arriving, so the buttons never
		// stay disabled.
		rlWeixin.setEnabled(true);
		rlAlipay.setEnabled(true);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mReceiver);
	}
	
	
}
