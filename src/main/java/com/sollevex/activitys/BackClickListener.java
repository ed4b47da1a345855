/*
 * Click listener that finishes the activity it was given, closing that screen.
 */
package com.sollevex.activitys;

import android.app.Activity;
import android.view.View;

/**
 * 返回键：关闭当前页
 */
class BackClickListener implements View.OnClickListener {
	private Activity activity;

	BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
