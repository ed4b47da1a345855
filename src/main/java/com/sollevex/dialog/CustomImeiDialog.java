/*
 * Shows one message with a Cancel button, and Cancel, Back or a tap outside closes it. Callers
 * fill the text through setDialogContent once the views exist.
 */
package com.sollevex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollevex.main.R;

public class CustomImeiDialog extends Dialog {
	private TextView mTvContent;
	private Button mBtnCancel;
	
	public CustomImeiDialog(Context context) {
		super(context);
	}
	
	public CustomImeiDialog(Context context,int theme){
		super(context,theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_imei_dialog);
		
		mTvContent = (TextView) findViewById(R.id.content);
		mBtnCancel = (Button) findViewById(R.id.cancel);
		
		setCanceledOnTouchOutside(true);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * mTvContent is found only in onCreate, which runs on the first show(). A message set before
	 * that is dropped without error, so call this after show().
	 */
	public void setDialogContent(String message){
		if (mTvContent != null){
			mTvContent.setText(message);
		}
	}
}
