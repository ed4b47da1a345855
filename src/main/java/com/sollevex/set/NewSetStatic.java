/*
 * Main settings screen built on CommonSetActivity: it loads the settings preference resource under
 * the app_set title, shows the app's version name on the update preference, and opens
 * NewOrderActivity or AboutActivity when their preferences are tapped, each click reported as
 * handled.
 */
package com.sollevex.set;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.sollevex.activitys.AboutActivity;
import com.sollevex.activitys.NewOrderActivity;
import com.sollevex.main.R;
import com.sollevex.will.util.CompareVersion;

public class NewSetStatic extends CommonSetActivity implements
        Preference.OnPreferenceClickListener {

	Preference prefrenceCheckUpdate=null;
	Preference prefrenceBuyRecord=null;
	Preference prefrenceAboutUs=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, which has already set the common layout holding the
		// preference list and the title view.
		this.addPreferencesFromResource(R.layout.settings);
		this.mTvTitle.setText(this.getString(R.string.app_set));

		// The keys must match the settings resource; findPreference returns null for a missing key
		// and the next call would throw.
		prefrenceCheckUpdate = findPreference("PKEY_STRING_VOICE_CHECK_PREFERENCE");
		prefrenceCheckUpdate.setTitle(getString(R.string.version_code));
		prefrenceCheckUpdate
				.setSummary(CompareVersion.getVersionName(NewSetStatic.this));
		prefrenceBuyRecord = findPreference("PKEY_NEW_BUY_RECORD");
		prefrenceAboutUs = findPreference("PKEY_NEW_ABOUT_US");
		prefrenceBuyRecord
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(NewSetStatic.this,
								NewOrderActivity.class);
						startActivity(intent);
						return true;
					}
				});

		prefrenceAboutUs
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(NewSetStatic.this,
								AboutActivity.class);
						startActivity(intent);
						return true;
					}
				});
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return true;

	}

}
