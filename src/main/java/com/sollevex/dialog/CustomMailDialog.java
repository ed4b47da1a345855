/*
 * Holds a mail address field with autocomplete, a password field and confirm and cancel buttons,
 * but adds no listeners itself. The caller gets each view through the getters and wires the
 * behavior. Back is swallowed, while a tap outside still closes the dialog.
 */
package com.sollevex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.sollevex.main.R;

public class CustomMailDialog extends Dialog {

	private Button mBtnDetermine;
	private Button mBtnCancel;
	private AutoCompleteTextView mActMail;
	private EditText mEtMailPassword;
	
	public CustomMailDialog(Context context) {
		super(context);
	}
	
	public CustomMailDialog(Context context,int theme){
		super(context,theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_mail_dialog);
		initView();
	}

	/**
	 * Runs from onCreate, so every field below stays null until the dialog is first shown.
	 */
	private void initView() {
		setCanceledOnTouchOutside(true);

		mBtnDetermine = (Button) findViewById(R.id.determine);
		mBtnCancel = (Button) findViewById(R.id.cancel);
		mActMail = (AutoCompleteTextView) findViewById(R.id.mail_user);
		mEtMailPassword = (EditText) findViewById(R.id.mail_password);
	}

	/**
	 * Returns null before show() has triggered onCreate, so listeners must be attached after
	 * showing.
	 */
	public Button getDetermineButton() {
		return mBtnDetermine;
	}

	public Button getCancelButton() {
		return mBtnCancel;
	}

	public AutoCompleteTextView getMailNameAutoCompleteTv() {
		return mActMail;
	}

	public EditText getMailPassWordEditText() {
		return mEtMailPassword;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, yet the setCanceledOnTouchOutside(true) call in initView still
		// lets an outside tap cancel the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}else {
			return  super.onKeyDown(keyCode, event);
		}
	}
}
