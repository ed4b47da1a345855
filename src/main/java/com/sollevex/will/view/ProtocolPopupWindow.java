/*
 * Full-screen popup built from the protocol_popup layout, which the constructor inflates and
 * wires; show then centres it over the given parent. Agree stores the accepted flag in the "cfg"
 * preferences, then dismisses the popup, starts SplashActivity and finishes the host activity.
 * Refuse only dismisses and finishes, so the flag is not written.
 */
package com.sollevex.will.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.sollevex.main.R;
import com.sollevex.will.activitys.SplashActivity;
import com.sollevex.will.util.NewKeyList;

/**
 * 用户协议弹窗：同意后记下已同意并进入权限引导，不同意则退出
 */
public class ProtocolPopupWindow {

	private Activity mActivity;
	private PopupWindow mPopupWindow;

	/**
	 * focusable is passed straight to the PopupWindow and decides whether the popup takes key and
	 * touch focus.
	 */
	public ProtocolPopupWindow(Activity activity, boolean focusable) {
		mActivity = activity;
		View view = LayoutInflater.from(activity).inflate(R.layout.protocol_popup, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, focusable);
		((Button) view.findViewById(R.id.btnAgree)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SplashActivity reads the flag with default true, meaning not yet accepted.
				SharedPreferences.Editor editor = mActivity.getSharedPreferences("cfg", Activity.MODE_PRIVATE).edit();
				editor.putBoolean(NewKeyList.PREFERENCE_SWITCH_PROTOCOL_OK, false);
				// commit writes synchronously, so the flag is stored before SplashActivity starts
				// and reads it.
				editor.commit();
				// Dismissed before the activity finishes, so the popup window is not left attached
				// to a closing activity.
				mPopupWindow.dismiss();
				mActivity.startActivity(new Intent(mActivity, SplashActivity.class));
				mActivity.finish();
			}
		});
		((Button) view.findViewById(R.id.btnRefuse)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preference is not written here, so the flag keeps its default meaning of not
				// accepted.
				mPopupWindow.dismiss();
				mActivity.finish();
			}
		});
	}

	public void show(View parent) {
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
