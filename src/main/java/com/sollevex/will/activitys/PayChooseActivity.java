/*
 * Shows the user's remaining VIP days and offers paid plans, keeping both in step with a server
 * keyed by the WeChat open id. onCreate reads the cached days and open id from the "cfg"
 * preferences. It also registers mReceiver for login results and starts a WeChat login if no open
 * id is stored. A login result, the IMEI bind click and each onResume query the server on a
 * background thread, fill vipDay and isPurcharased, and post message 0. mHandler then runs
 * updateView on the UI thread to save and show those values. Plan buttons open
 * PayChooseTypeActivity, or start login again while no open id is known.
 */
package com.sollevex.will.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.sollevex.activitys.BaseActivity;
import com.sollevex.main.R;
import com.sollevex.will.util.GetPrepayId;
import com.sollevex.will.util.NewKeyList;

import org.json.JSONObject;

public class PayChooseActivity extends BaseActivity {
	private TextView tvTitle;
	private TextView tvVip;
	private TextView tvWeek;
	/**
	 * Filled on each tvVip click from TelephonyManager and sent to the server together with
	 * open_id.
	 */
	private String IMEI = "";
	private String open_id = "";
	/**
	 * Day count kept as text; updateView parses it with Integer.valueOf, so "0" also serves as the
	 * default.
	 */
	private String vipDay = "0";
	/**
	 * Only "1" hides the tvWeek offer in updateView; any other value shows it.
	 */
	private String isPurcharased = "0";
	private IWXAPI mApi;
	
	private IntentFilter mIntentFilter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_choose);
		setWindowStatus();
		
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(NewKeyList.WEI_XIN_LOGIN_SUCCESS);
		mIntentFilter.addAction(NewKeyList.WEI_XIN_LOGIN_FAILED);
		mIntentFilter.addAction(NewKeyList.WEI_XIN_LOGIN_CANCEL);
		// From API 33 the receiver is not exported, so only this app's own broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, mIntentFilter);
		}
		
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ImageView ivBack = (ImageView) findViewById(R.id.tvBack);
		tvWeek = (TextView) findViewById(R.id.tvWeek);
		// Stays hidden until a server reply says the user has not purchased.
		tvWeek.setVisibility(View.GONE);
		TextView tvYear = (TextView) findViewById(R.id.tvYear);
		TextView tvGod = (TextView) findViewById(R.id.tvGod);
		tvVip = (TextView) findViewById(R.id.tvVip);
		ImageView tvHelp = (ImageView) findViewById(R.id.tvHelp);
		
		
		SharedPreferences share = this.getSharedPreferences("cfg", 0);
		vipDay = share.getString(NewKeyList.PREFERENCE_IS_VIP_DAY, "0");
		open_id = share.getString(NewKeyList.PREFERENCE_OPEN_ID, "");
		
		// Shows the cached value, for example "Remain 0 day" on first run, until a server reply
		// replaces it.
		tvVip.setText(getString(R.string.remain) + vipDay + getString(R.string.day));
		
		// mApi must be registered here, before loginWeixin can use it.
		mApi = WXAPIFactory.createWXAPI(this, NewKeyList.WEIXIN_APP_ID);
		mApi.registerApp(NewKeyList.WEIXIN_APP_ID);
		
		tvTitle.getPaint().setFakeBoldText(true);
		
		ivBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PayChooseActivity.this.finish();;
			}
		});
		
		// Binds the device IMEI to the logged-in WeChat account and refreshes the VIP days
		tvVip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cleared so a failed read never resends the IMEI from an earlier click.
				IMEI = "";
				PackageManager pm = getPackageManager();
	            // When the permission is not granted, message 1 shows the imei_error toast and
	            // nothing is sent.
	            boolean permission = (PackageManager.PERMISSION_GRANTED ==  
	                    pm.checkPermission("android.permission.READ_PHONE_STATE",  
	                            getPackageName())); 
	            if(permission){
	            	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
	            	
	            	IMEI = tm.getDeviceId();
	            	// The bind needs a real IMEI and a known open id; the literal text "null" is
	            	// rejected as well.
	            	if(IMEI != null && !IMEI.equals("null") && !IMEI.equals("") && !open_id.equals("")){
	            		new Thread(new Runnable() {
	            			
	            			@Override
	            			public void run() {
	            				JSONObject json = GetPrepayId.getPrepayId(NewKeyList.SERVER_URL + "/bindIMEI?imei=" + IMEI + "&open_id=" + open_id);
	            				// A reply without vipDay counts as a failure: message 2 sets the
	            				// label to 0 days but leaves the saved preferences as they were.
	            				if(json != null && !json.optString("vipDay").equals("")){
	            					vipDay = json.optString("vipDay");
	            					isPurcharased = json.optString("purchased");
	            					mHandler.sendEmptyMessage(0);
	            				}else{
	            					mHandler.sendEmptyMessage(2);
	            				}
	            			}
	            		}).start();
	            	}else{
	            		mHandler.sendEmptyMessage(1);
	            	}
	            }else{
	            	mHandler.sendEmptyMessage(1);
	            }
			}
		});
		
		// "6" and "7" are passed through unchanged as mType and reach the server as payType.
		tvWeek.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toPayActivity("6");
			}
		});
		
		tvYear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toPayActivity("7");
			}
		});
		
		// On a first visit with no open id, login starts at once; its result arrives through
		// mReceiver.
		if(open_id.equals("")){
			loginWeixin();
		}
		
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(NewKeyList.WEI_XIN_LOGIN_SUCCESS)){
				// The authorization code is read from the "code" extra and sent to the server on a
				// worker thread, since network calls are not allowed on the main thread.
				final String code = intent.getExtras().getString("code");
				new Thread(new Runnable(){

					@Override
					public void run() {
						JSONObject json = GetPrepayId.getPrepayId(NewKeyList.SERVER_URL + "/weixin/voice360/login?code=" + code);
						// A failed exchange is silent: no message is posted and the screen keeps
						// its cached values.
						if(null != json && json.optString("returnCode").equals("SUCCESS")){
							open_id = json.optString("openId");
							vipDay = json.optString("vipDay");
							isPurcharased = json.optString("purchased");
							mHandler.sendEmptyMessage(0);
							// Only this path saves open_id; updateView saves only the VIP flag and
							// the day count.
							SharedPreferences share = PayChooseActivity.this.getSharedPreferences("cfg", 0);
							Editor editorPre = share.edit();
							editorPre.putString(NewKeyList.PREFERENCE_OPEN_ID, open_id);
							editorPre.commit();
						}
					}
					
				}).start();
			}else if(intent.getAction().equals(NewKeyList.WEI_XIN_LOGIN_FAILED)){
				showToast(getString(R.string.login_error3));
			}else if(intent.getAction().equals(NewKeyList.WEI_XIN_LOGIN_CANCEL)){
				showToast(getString(R.string.login_error6));
			}
			
		}
	};
	
	/**
	 * Created while the activity is built on the UI thread, so messages from worker threads are
	 * handled there. 0 refreshes the view, 1 reports the IMEI problem, 2 reports a network
	 * failure.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				updateView();
			}else if(msg.what == 1){
				showToast(getString(R.string.imei_error));
				
			}else if(msg.what == 2){
				showToast(getString(R.string.prompt_notwork_two));
				tvVip.setText(PayChooseActivity.this.getString(R.string.remain) + "0" + PayChooseActivity.this.getString(R.string.day));
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Must run on the UI thread, which is why it is only called from mHandler. Example: vipDay
	 * "15" stores the VIP flag as true and sets the VIP_2 title; "0" stores false and sets VIP_1.
	 */
	private void updateView(){
		SharedPreferences share = this.getSharedPreferences("cfg", 0);
		Editor editor = share.edit();
		if(Integer.valueOf(vipDay) > 0){
			editor.putBoolean(NewKeyList.PREFERENCE_IS_VIP, true);
			tvTitle.setText(PayChooseActivity.this.getString(R.string.VIP_2));
		}else{
			editor.putBoolean(NewKeyList.PREFERENCE_IS_VIP, false);
			tvTitle.setText(PayChooseActivity.this.getString(R.string.VIP_1));
		}
		editor.putString(NewKeyList.PREFERENCE_IS_VIP_DAY, vipDay);
		editor.commit();
		
		if(isPurcharased.equals("1")){
			tvWeek.setVisibility(View.GONE);
		}else{
			tvWeek.setVisibility(View.VISIBLE);
		}
		
		tvVip.setText(PayChooseActivity.this.getString(R.string.remain) + vipDay + PayChooseActivity.this.getString(R.string.day));
	}
	
	/**
	 * Does nothing until an open id exists. Called from onResume, so returning from a payment
	 * screen fetches the new day count.
	 */
	private void updateVipDay(){
		if(!open_id.equals("")){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					JSONObject json = GetPrepayId.getPrepayId(NewKeyList.SERVER_URL + "/orderlist?open_id=" + open_id);
					if(json != null && !json.optString("vipDay").equals("")){
						vipDay = json.optString("vipDay");
						isPurcharased = json.optString("purchased");
						mHandler.sendEmptyMessage(0);
					}else{
						mHandler.sendEmptyMessage(2);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Without an open id, the tap only starts login; the user must tap again after logging in.
	 */
	private void toPayActivity(String mType){
		if(open_id.equals("")){
			loginWeixin();
		}else{
			Intent intent = new Intent(this,PayChooseTypeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("mType", mType);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Sends the request to the WeChat app. The outcome comes back only as one of the three login
	 * broadcasts handled in mReceiver.
	 */
	private void loginWeixin(){
		final SendAuth.Req req = new SendAuth.Req();
	    req.scope = "snsapi_userinfo";
	    req.state = "wechat_sdk_demo_test";
	    mApi.sendReq(req);
	}
	
	/**
	 * The BaseActivity hooks stay empty; all setup happens in onCreate.
	 */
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
		// Runs on every return to this screen, including after PayChooseTypeActivity finishes.
		updateVipDay();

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
