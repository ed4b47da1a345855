/*
 * Offers Share and Cancel buttons and hands each choice to a ShareDialogListener before dismissing
 * itself. The listener is set only by the three-argument constructor. Back and outside taps keep
 * the default Dialog behavior and skip the listener.
 */
package com.sollevex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.sollevex.main.R;

public class ShareDialog extends Dialog{
	private Button mBtCancel,mBtShare;
	private ShareDialogListener mListener;
	
	public ShareDialog(Context context) {
		super(context);
	}
	
	public ShareDialog(Context context, int theme,ShareDialogListener listner) {
		super(context, theme);
		// mListener gets a value only here, and both click handlers call it directly.
		mListener = listner;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.share_dialog);
		initView();
		addListen();
	}
	
	private void addListen(){
		mBtCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback runs while the dialog is still showing, and dismiss follows after
				// it.
				mListener.onCancel();
				dismiss();
			}
		});
		
		mBtShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onShare();
				dismiss();
			}
		});
	}
	private void initView(){
		setCanceledOnTouchOutside(true);
		mBtShare = (Button) findViewById(R.id.btShare);
		mBtCancel = (Button) findViewById(R.id.btCancel);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates, so Back cancels the dialog normally and neither listener method is
		// called.
		return  super.onKeyDown(keyCode, event);
	}
	/**
	 * The caller implements this, and each method is called once per matching button press.
	 */
	public interface ShareDialogListener{
		public void onShare();
		
		public void onCancel();
	}

}
