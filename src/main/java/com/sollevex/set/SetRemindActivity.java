/*
 * Shows the reminder settings screen, which holds one checkbox. On each click the checkbox's new
 * checked state is copied into PreferenceUtil under PKEY_VOICE_ALARM_CLOSE.
 */
package com.sollevex.set;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;

public class SetRemindActivity extends CommonSetActivity {
	private PreferenceUtil mPreferenceUtil;
	public final static String PKEY_VOICE_ALARM_CLOSE = "PKEY_VOICE_ALARM_CLOSE";
	private CheckBoxPreference mCheckBoxPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.settings_remind);
		mTvTitle.setText(getString(R.string.remind_set));

		mPreferenceUtil = new PreferenceUtil(this);

		mCheckBoxPreference = (CheckBoxPreference) findPreference(PKEY_VOICE_ALARM_CLOSE);
		mCheckBoxPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						// isChecked already reflects the toggle when the click listener runs, so
						// the value stored is the one the user just chose.
						mPreferenceUtil.setPrefrence(PKEY_VOICE_ALARM_CLOSE, mCheckBoxPreference.isChecked());
						return true;
					}
				});
	}
}
