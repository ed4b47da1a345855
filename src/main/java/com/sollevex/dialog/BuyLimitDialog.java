/*
 * Shows a buy-or-cancel prompt that can only be closed with its own two buttons. Buy opens
 * PayChooseActivity and Cancel does not, but both clear the "VOICE_BOOLEAN_IS_COMEINTO" preference
 * and then dismiss. onCreate inflates the layout, initView looks up the buttons and builds the
 * PreferenceUtil, and then addListen wires the clicks.
 */
package com.sollevex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;
import com.sollevex.will.activitys.PayChooseActivity;

public class BuyLimitDialog extends Dialog{
	/**
	 * Kept so the Buy handler can start an activity and initView can build the PreferenceUtil.
	 */
	private Context mContext;
	private Button mBtCancel,mBtBuy;
	private PreferenceUtil mPreferenceUtil;
	
	public BuyLimitDialog(Context context) {
		super(context);
		mContext = context;
		
	}
	
	public BuyLimitDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.buy_limit_dialog);
		// initView has to come first, because the listeners use mBtBuy, mBtCancel and
		// mPreferenceUtil, which are null until it runs.
		initView();
		addListen();
	}

	private void addListen(){
		mBtBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent pay = new Intent(mContext,PayChooseActivity.class);
				// NEW_TASK lets startActivity work even when mContext is not an Activity.
				pay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(pay);
				mPreferenceUtil.setPrefrence("VOICE_BOOLEAN_IS_COMEINTO", false);
				dismiss();
			}
		});
		mBtCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPreferenceUtil.setPrefrence("VOICE_BOOLEAN_IS_COMEINTO", false);
				dismiss();
			}
		});
	}
	private void initView(){
		mPreferenceUtil = new PreferenceUtil(mContext);
		setCanceledOnTouchOutside(false);
		mBtBuy = (Button) findViewById(R.id.btBuy);
		mBtCancel = (Button) findViewById(R.id.btCancel);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing Back, together with setCanceledOnTouchOutside(false), leaves the two buttons
		// as the only way to close the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}else {
			return  super.onKeyDown(keyCode, event);
		}
	}
}
