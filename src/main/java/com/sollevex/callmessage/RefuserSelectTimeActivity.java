/*
 * Lets the user edit one time field (start time, end time and repeat flags) on a preference screen
 * and hands it back to the caller. onCreate reads a TimeFieldNote from the launching intent's
 * "TIME_FIELD" extra, or makes a new one, and init seeds the three preferences from it.
 * onPreferenceChange writes each edit back into that same object. OK checks it with
 * checkAvailable, puts it in the result and finishes, while Cancel finishes without calling
 * setResult.
 */
package com.sollevex.callmessage;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.sollevex.activitys.refuser.RefuserTimeFieldListActivity;
import com.sollevex.common.domain.TimeFieldNote;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.TimeUtil;
import com.sollevex.main.R;
import com.sollevex.set.MutiSelectListPreference;
import com.sollevex.set.TimePickerPreference;

public class RefuserSelectTimeActivity extends PreferenceActivity implements
		OnPreferenceChangeListener, OnPreferenceClickListener {
	private final static String TAG = "CallMsgSelectTimeActivity";

	private TimePickerPreference mPrefStartTime;
	private TimePickerPreference mPrefEndTime;
	private MutiSelectListPreference mPrefRepeat;

	private TimeFieldNote timeFieldNote;

	/**
	 * One Toast is kept and its text swapped, so repeated taps reuse it instead of stacking new
	 * toasts.
	 */
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.layout.settings_callmessage_date);
		this.setContentView(R.layout.callmessage_schedule);

		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_dialog_info);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// If the extra is missing, the note stays null and is replaced with a fresh
			// TimeFieldNote below, so later code can assume it is set.
			timeFieldNote = (TimeFieldNote) bundle.get("TIME_FIELD");
		}
		mToast = Toast.makeText(this,
				this.getString(R.string.time_field_error), Toast.LENGTH_SHORT);

		if (timeFieldNote == null) {
			LogManager.e(TAG, "onCreateCurrentField is null!");
			timeFieldNote = new TimeFieldNote();
		}

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.e("btnCancel", "onclick");
				RefuserSelectTimeActivity.this.finish();
			}
		});

		Button btnOK = (Button) findViewById(R.id.btnOk);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.e("btnok", "onclick");
				if (timeFieldNote.checkAvailable()) {

					// A valid field that fails isOpenOneDay still gets saved and returned; the
					// user only sees a warning.
					if (!timeFieldNote.isOpenOneDay()) {
						mToast.setText(R.string.time_field_warnning);
						mToast.show();
					}
					returnValue();
					RefuserSelectTimeActivity.this.finish();
				} else {
					LogManager.e(TAG, "Invaild Time Field!");
					mToast.setText(R.string.time_field_error);
					mToast.show();
				}
			}
		});

		init();
	}

	private void returnValue() {
		Intent intent = new Intent(this, RefuserTimeFieldListActivity.class);
		Bundle b = new Bundle();
		// Uses the same "TIME_FIELD" key the note arrived under, so the caller reads it back the
		// way it sent it.
		b.putSerializable("TIME_FIELD", timeFieldNote);
		intent.putExtras(b);
		setResult(0, intent);
	}

	private void init() {
		mPrefStartTime = (TimePickerPreference) this
				.findPreference("PKEY_CALLMSG_STA_TIME");
		mPrefStartTime.setOnPreferenceChangeListener(this);
		// The begin time is held as a decimal string, so parseInt throws if it is not numeric;
		// TimeUtil turns the number into the hour and minute the picker starts on.
		mPrefStartTime
				.setDefaultHour(TimeUtil.getIntHour(TimeUtil
						.getFormatedTime(Integer.parseInt(timeFieldNote
								.getBeginTime()))));
		mPrefStartTime.setDefaultMin(TimeUtil.getIntMinute(TimeUtil
				.getFormatedTime(Integer.parseInt(timeFieldNote.getBeginTime()))));

		mPrefEndTime = (TimePickerPreference) this
				.findPreference("PKEY_CALLMSG_END_TIME");
		mPrefEndTime.setOnPreferenceChangeListener(this);
		mPrefEndTime.setDefaultHour(TimeUtil.getIntHour(TimeUtil
				.getFormatedTime(Integer.parseInt(timeFieldNote.getEndTime()))));
		mPrefEndTime.setDefaultMin(TimeUtil.getIntMinute(TimeUtil
				.getFormatedTime(Integer.parseInt(timeFieldNote.getEndTime()))));

		mPrefRepeat = (MutiSelectListPreference) this
				.findPreference("PKEY_CALLMSG_REPEAT");
		mPrefRepeat.setOnPreferenceChangeListener(this);
		mPrefRepeat.setOnPreferenceClickListener(this);
		mPrefRepeat.setCheckedValues(timeFieldNote.weekFlag);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		LogManager.i(TAG, "onPreferenceClickKey:" + preference.getKey());
		// The checkboxes are reset from the note on each click, so the dialog shows the stored
		// flags. Returning false leaves the default click handling in place.
		mPrefRepeat.setCheckedValues(timeFieldNote.weekFlag);
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		LogManager.i(TAG, "onPreferenceChangeKey:" + preference.getKey());
		if (preference.getKey().equals("PKEY_CALLMSG_STA_TIME")) {
			// Picker text goes through parseTimeTo24 and toMinute, and the number is stored as a
			// string, the same form init parses.
			timeFieldNote.setBeginTime(""
					+ TimeUtil.toMinute(TimeUtil
							.parseTimeTo24((String) newValue)));
			LogManager.e(TAG, "onPreferenceChangebegin:"
					+ timeFieldNote.getBeginTime());
		} else if (preference.getKey().equals("PKEY_CALLMSG_END_TIME")) {
			LogManager.e("onPreferenceChange", "newValue=" + newValue);
			timeFieldNote.setEndTime(""
					+ TimeUtil.toMinute(TimeUtil
							.parseTimeTo24((String) newValue)));
			LogManager.i(TAG, "onPreferenceChangeend:"
					+ timeFieldNote.getEndTime());
			// 23 * 60 + 59 + 1 = 1440, one past 23:59 in minutes, so that end time is labelled
			// "24:00".
			if (Integer.parseInt(timeFieldNote.getEndTime()) == 23 * 60 + 59 + 1) {
				preference.setSummary("24:00");
			}
		} else if (preference.getKey().equals("PKEY_CALLMSG_REPEAT")) {
			// The repeat preference delivers a boolean array, and reading b[5] needs at least six
			// entries.
			boolean[] b = (boolean[]) newValue;
			LogManager.e("", "new values" + b[5]);
			timeFieldNote.setWeekFlag(b);
		}
		LogManager.e("", "timeFieldNote is " + timeFieldNote);
		// Returning true lets each preference keep the value the user picked.
		return true;
	}

}
