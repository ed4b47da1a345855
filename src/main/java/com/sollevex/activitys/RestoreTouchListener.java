/*
 * Stops parent views from taking over the touch stream while a finger is on the file list.
 */
package com.sollevex.activitys;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸文件列表时不让外层拦截，列表自己滚动
 */
public class RestoreTouchListener implements View.OnTouchListener {
	private RestoreFileActivity mActivity;

	public RestoreTouchListener(RestoreFileActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Disallow is true from ACTION_DOWN through the moves and cleared on ACTION_UP or
		// ACTION_CANCEL, so parents get later gestures; returning false lets the list handle the
		// event.
		v.getParent().requestDisallowInterceptTouchEvent(
				action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		return false;
	}
}
