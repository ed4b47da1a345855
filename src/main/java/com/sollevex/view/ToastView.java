package com.sollevex.view;

import android.content.Context;
import android.widget.Toast;

/**
 * One reused Toast, so a new message replaces the one shown.
 */
public class ToastView {

	private static ToastView mInstance;
	private Toast mToast;

	public static synchronized ToastView getInstance() {
		if (mInstance == null) {
			mInstance = new ToastView();
		}
		return mInstance;
	}

	/**
	 * The duration is Toast.LENGTH_LONG or milliseconds; LENGTH_LONG or over 2000 ms shows the long toast.
	 */
	public void show(Context context, String text, int duration) {
		int length = (duration == Toast.LENGTH_LONG || duration > 2000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		if (mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), text, length);
		} else {
			mToast.setText(text);
			mToast.setDuration(length);
		}
		mToast.show();
	}
}
