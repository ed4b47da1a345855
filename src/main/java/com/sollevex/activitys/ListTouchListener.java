/*
 * Hides the soft keyboard tied to the activity's search box whenever the list is touched.
 */
package com.sollevex.activitys;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 触摸列表时收起搜索框的软键盘，触摸照常交给列表
 */
class ListTouchListener implements View.OnTouchListener {
	private CallMsgActivity activity;

	ListTouchListener(CallMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(activity.searchEdit.getWindowToken(), 0);
		// Returning false leaves the event unconsumed, so the list still scrolls and takes clicks.
		return false;
	}
}
