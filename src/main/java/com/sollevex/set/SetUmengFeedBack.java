package com.sollevex.set;

import android.os.Bundle;

public class SetUmengFeedBack extends CommonSetActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class setup still runs before the screen closes.
		super.onCreate(savedInstanceState);
		// This screen shows nothing and closes right away
		finish();
	}
}
