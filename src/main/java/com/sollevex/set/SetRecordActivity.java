/*
 * Builds the call-recording settings screen from a preference resource and keeps some preferences
 * enabled or disabled according to the values of others. Record style "1" is the only style that
 * turns on the number filter; within it, filter "0" disables the other-number checkbox and filter
 * "2" enables the number-list screen. Each listener also writes the new value through
 * PreferenceUtil and refreshes the summary with the matching entry label. onResume applies the
 * enable rules again from the current values and shows how many numbers the comma-separated number
 * list holds.
 */
package com.sollevex.set;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.common.util.SystemUtil;
import com.sollevex.main.R;

public class SetRecordActivity extends CommonSetActivity {
	/**
	 * Each key names a preference in the resource and is also the key under which PreferenceUtil
	 * stores that value.
	 */
	public static final String PKEY_VOICE360_RECORD_STYLE = "PKEY_VOICE360_RECORD_STYLE";
	private ListPreference mRecordStyle;
	private ListPreference mRecordMode;
	public static final String PKEY_VOICE_RECORD_MODE = "PKEY_VOICE_RECORD_MODE";
	private PreferenceUtil mSharedPreferences;
	public static final String PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER = "PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER";
	private ListPreference mListTalkFiltrationNumber;
	public static final String PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER_LIST = "PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER_LIST";
	private PreferenceScreen mTalkFiltrationNumberList;
	public static final String PKEY_BOOL_VOICE_TALK_OTHER_NUMBER = "PKEY_BOOL_VOICE_TALK_OTHER_NUMBER";
	private CheckBoxPreference mTalkOtherNumber;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.settings_record);
		mTvTitle.setText(getString(R.string.talkrec_Set));
		mSharedPreferences = new PreferenceUtil(this);
		
		mRecordStyle = (ListPreference) findPreference(PKEY_VOICE360_RECORD_STYLE);
		// The summary starts from the persisted value, so the label is correct before any change
		// is made.
		mRecordStyle.setSummary(getEntry(mRecordStyle.getValue(), mRecordStyle
				.getEntries()));
		mRecordStyle
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					// Returning true lets the ListPreference save newValue itself, in addition to
					// the PreferenceUtil copy.
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						mSharedPreferences.setPrefrence(PKEY_VOICE360_RECORD_STYLE, (String) newValue);
						mRecordStyle.setSummary(getEntry((String) newValue,
								mRecordStyle.getEntries()));
						// Only style "1" enables the number filter list, and with it the controls that
						// depend on the filter's value, by onResume's rules.
						if (((String)newValue).equals("1")) {
							mListTalkFiltrationNumber.setEnabled(true);
							// mListTalkFiltrationNumber is assigned further down in onCreate, but
							// this listener only runs on user input after onCreate has finished,
							// so the field is set by then.
							mTalkOtherNumber.setEnabled(!mListTalkFiltrationNumber.getValue().equals("0"));
							mTalkFiltrationNumberList.setEnabled(mListTalkFiltrationNumber.getValue().equals("2"));
						} else {
							mListTalkFiltrationNumber.setEnabled(false);
							mTalkOtherNumber.setEnabled(false);
							mTalkFiltrationNumberList.setEnabled(false);
						}
						return true;
					}
				});
		// The record-mode preference is looked up and wired only when checkPhoneMode returns "-1";
		// in every other case mRecordMode stays unassigned and its whole category is removed from
		// the screen.
		if (SystemUtil.checkPhoneMode(this).equals("-1")) {
			mRecordMode = (ListPreference) findPreference(PKEY_VOICE_RECORD_MODE);
			mRecordMode
					.setSummary(getModeEntry(mRecordMode.getValue(), mRecordMode
							.getEntries()));
			mRecordMode
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							mSharedPreferences.setPrefrence(PKEY_VOICE_RECORD_MODE,
									(String) newValue);
							mRecordMode.setSummary(getModeEntry((String) newValue,
									mRecordMode.getEntries()));
							return true;
						}
					});
		}
		else {
			getPreferenceScreen().removePreference(findPreference("PKEY_VOICE_RECORD_MODE_CATEGORY"));
		}
		
		mListTalkFiltrationNumber = (ListPreference) findPreference(PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER);
		mTalkFiltrationNumberList = (PreferenceScreen) findPreference(PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER_LIST);
		mTalkOtherNumber = (CheckBoxPreference) findPreference(PKEY_BOOL_VOICE_TALK_OTHER_NUMBER);
		// For example, choosing "1" enables the other-number checkbox and disables the number-list
		// screen, while "2" enables both.
		mListTalkFiltrationNumber
		.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				String str = (String)newValue;
				if (str.equals("0")) {
					mTalkOtherNumber.setEnabled(false);
				} else {
					mTalkOtherNumber.setEnabled(true);
				}
				if (str.equals("2")) {
					mTalkFiltrationNumberList.setEnabled(true);
				} else {
					mTalkFiltrationNumberList.setEnabled(false);
				}
				mSharedPreferences.setPrefrence(PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER, str);
				
				mListTalkFiltrationNumber.setSummary(getFiltrationEntry(str,
						mListTalkFiltrationNumber.getEntries()));
				return true;
			}
		});
		
		mTalkOtherNumber.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				// The click listener runs after the checkbox has toggled itself, so isChecked
				// already holds the new state.
				if (mTalkOtherNumber.isChecked()) {
					mSharedPreferences.setPrefrence(PKEY_BOOL_VOICE_TALK_OTHER_NUMBER, true);
				} else {
					mSharedPreferences.setPrefrence(PKEY_BOOL_VOICE_TALK_OTHER_NUMBER, false);
				}
				return true;
			}
		});
		
		
	}

	/**
	 * Maps style values to entry labels by position: "1" gives entries[0], "2" gives entries[1]
	 * and "3" gives entries[2]. Any other value falls back to entries[0]. The value must be
	 * non-null.
	 */
	private String getEntry(String string, CharSequence[] mEntries) {
		if (string.equals("1")) {
			return (String) mEntries[0];
		} else if (string.equals("2")) {
			return (String) mEntries[1];
		} else if (string.equals("3")) {
			return (String) mEntries[2];
		} else {
			return (String) mEntries[0];
		}
	}

	/**
	 * Only "2" selects the second label; "1" and any unknown value both show the first label.
	 */
	private String getModeEntry(String string, CharSequence[] mEntries) {
		if (string.equals("1")) {
			return (String) mEntries[0];
		} else if (string.equals("2")) {
			return (String) mEntries[1];
		} else {
			return (String) mEntries[0];
		}
	}
	
	
	/**
	 * Values "0" to "3" map to the entry at the same index, so "3" needs at least four entries;
	 * unknown values show entries[0].
	 */
	private CharSequence getFiltrationEntry(String string,CharSequence[] mEntries) {
		if (string.equals("0")) {
			return (String) mEntries[0];
		} else if (string.equals("1")) {
			return (String) mEntries[1];
		} else if (string.equals("2")) {
			return (String) mEntries[2];
		} else if (string.equals("3")) {
			return (String) mEntries[3];
		} else {
			return (String) mEntries[0];
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applying the rules here as well as in the listeners keeps the enabled states correct
		// each time the screen returns to the foreground, including on first display.
		if (mRecordStyle.getValue().equals("1")) {
			mListTalkFiltrationNumber.setEnabled(true);
			if (mListTalkFiltrationNumber.getValue().equals("0")) {
				mTalkOtherNumber.setEnabled(false);
			} else {
				mTalkOtherNumber.setEnabled(true);
			}
			
			if (mListTalkFiltrationNumber.getValue().equals("2")) {
				mTalkFiltrationNumberList.setEnabled(true);
			} else {
				mTalkFiltrationNumberList.setEnabled(false);
				mTalkFiltrationNumberList.setEnabled(false);
			}
		} else {
			mListTalkFiltrationNumber.setEnabled(false);
			mTalkFiltrationNumberList.setEnabled(false);
			mTalkOtherNumber.setEnabled(false);
		}
		mListTalkFiltrationNumber.setSummary(getFiltrationEntry(mListTalkFiltrationNumber.getValue(),
				mListTalkFiltrationNumber.getEntries()));
		
		String numlist = mSharedPreferences.getString(PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER_LIST,"");
		// For example, "123,456" splits into two elements and gives a size of 2.
		String [] nums = numlist.split(",");
		int size = 0;
		// An empty stored list splits into a single empty element
		if ((nums.length>=1) && nums[0].equals("")) {
			size = nums.length-1;
		} else {
			size = nums.length;
		}
		
		// The count is inserted into the format string, so the summary reflects numbers added or
		// removed on the list screen.
		mTalkFiltrationNumberList.setSummary(String.format(getString(R.string.voice360_phone_number_choose_record),size));
	}

	
}
