/*
 * Base settings screen: it sets the common layout, wires the back button to finish, offers one
 * reusable toast, and on each resume may ask for a password through KeyActivity. The prompt
 * appears only when PKEY_VOICE_OPEN_PASSWORD is true, a non-empty password is stored, and either
 * the screen has just been created or onPause found activityIsRun false. The result of KeyActivity
 * decides what follows: RESULT_FIRST_USER sends the user to the home screen, and RESULT_CANCELED
 * clears both flags.
 */
package com.sollevex.set;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevex.activitys.KeyActivity;
import com.sollevex.common.util.ActivityIsRunning;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;

public class CommonSetActivity extends PreferenceActivity {
	// 进入设置需要验证密码
		private boolean mIsCurrentRun;
		/**
		 * Set in onPause when activityIsRun reports false; it forces a password prompt on the next
		 * resume.
		 */
		private boolean mIsHomeCurrentRun;
		private ActivityIsRunning mActivityIsRunning;
	protected RelativeLayout mRlSet;
	private ImageButton mBtnBack;
	protected TextView mTvTitle;
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_settings);
		mIsCurrentRun = true;
		mRlSet = (RelativeLayout) findViewById(R.id.rlSet);
		// One toast is reused, so a new notice replaces the text of one still on screen instead of
		// queueing behind it.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void showNotify(String title) {
		mToast.setText(title);
		mToast.show();
	}

	protected void showNotify(int resourceId) {
		mToast.setText(getString(resourceId));
		mToast.show();
	}
	@Override
	protected void onResume() {
		// Rebuilt before passwordDetection, which reads it.
		mActivityIsRunning = new ActivityIsRunning(this);
		passwordDetection();
		super.onResume();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; requestCode is not.
		switch (resultCode) {
		case RESULT_OK:
			break;
		case RESULT_FIRST_USER:
			Intent mHomeIntent = new Intent();
			mHomeIntent.setAction(Intent.ACTION_MAIN);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(mHomeIntent);
			break;
		case RESULT_CANCELED:
			// Clearing both flags stops later resumes from prompting again.
			mIsCurrentRun = false;
			mIsHomeCurrentRun = false;
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onPause() {
		mActivityIsRunning = new ActivityIsRunning(this);
		if (!mActivityIsRunning.activityIsRun())
			mIsHomeCurrentRun = true;
		super.onPause();
	}
	private void passwordDetection() {
		PreferenceUtil mPreference = new PreferenceUtil(this);
		boolean isOpenPassword = mPreference.getBoolean(
				"PKEY_VOICE_OPEN_PASSWORD", false);
		if (isOpenPassword && (mIsCurrentRun || mIsHomeCurrentRun)) {
			// Without mIsHomeCurrentRun, the prompt is skipped when topIsBaseActivity is false or
			// voice360IsBaseRun is true; with it set, these checks are bypassed.
			if ((!mActivityIsRunning.topIsBaseActivity()
					|| mActivityIsRunning.voice360IsBaseRun())
					&& !mIsHomeCurrentRun) {
				return;
			}
			String password = mPreference.getString("PKEY_VOICE_KEY_SET", "");
			if (!"".equals(password)) {
				Intent intent = new Intent(this, KeyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("operation", "openKey");
				intent.putExtras(bundle);
				// Request code 1; onActivityResult handles the outcome.
				startActivityForResult(intent, 1);
			}
		}
	}
}
