/*
 * Lets the user edit one TimeFieldNote, made of a begin time and an end time (each a string count
 * of minutes) and repeat weekday flags. onCreate takes the note from the TIME_FIELD extra or makes
 * a new one, then loads it into two time pickers and a multi-select list. onPreferenceChange
 * writes each edit back into that same note, and setTimeFieldResult hands the note to the time
 * field list screen.
 */
package com.sollevex.callmessage;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.sollevex.activitys.CallMsgTimeFieldListActivity;
import com.sollevex.common.domain.TimeFieldNote;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.TimeUtil;
import com.sollevex.main.R;
import com.sollevex.set.MutiSelectListPreference;
import com.sollevex.set.TimePickerPreference;

/**
 * 电话及信息模块 选择时间段页
 */
public class CallMsgSelectTimeActivity extends PreferenceActivity implements OnPreferenceChangeListener,OnPreferenceClickListener{

	private TimePickerPreference startTimePreference;
	private TimePickerPreference endTimePreference;
	private MutiSelectListPreference repeatPreference;
	
	/**
	 * The note being edited, shared by onCreate, both listeners and setTimeFieldResult.
	 */
	TimeFieldNote timeField ;
	
	// 把当前时间段放入结果，返回给时间段列表页
	void setTimeFieldResult() {
		// Uses the same TIME_FIELD key that onCreate reads. setResult only records the result,
		// which is delivered when the activity finishes.
		Intent intent = new Intent(this, CallMsgTimeFieldListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("TIME_FIELD", timeField);
		intent.putExtras(bundle);
		setResult(0, intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this runs ahead of
		// addPreferencesFromResource and setContentView.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.callmsg_time_field);
		setContentView(R.layout.callmessage_schedule);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, 
				android.R.drawable.ic_dialog_info);
		Bundle bundle = getIntent().getExtras();
		if(null != bundle){
			timeField = (TimeFieldNote)bundle.get("TIME_FIELD");
		}
		toast = Toast.makeText(this,  
				getString(R.string.time_field_error),
				Toast.LENGTH_SHORT     
			    );    

		if(timeField == null) {
			LogManager.d("CallMsgSelectTimeActivity", "onCreateCurrentField is null!");
			timeField = new TimeFieldNote();
		}
		
		((Button)findViewById(R.id.btnOk)).setOnClickListener(new ConfirmClickListener(this));
		((Button)findViewById(R.id.btnCancel)).setOnClickListener(new CancelClickListener(this));
	
		startTimePreference=(TimePickerPreference)findPreference("PKEY_CALLMSG_STA_TIME");
		startTimePreference.setOnPreferenceChangeListener(this);
		// getBeginTime must hold a decimal integer string, or parseInt throws and onCreate fails.
		startTimePreference.setHour(TimeUtil.getIntHour(
				TimeUtil.getFormatedTime(Integer.parseInt(timeField.getBeginTime()))));
		startTimePreference.setMinute(TimeUtil.getIntMinute(
				TimeUtil.getFormatedTime(Integer.parseInt(timeField.getBeginTime()))));
		
		endTimePreference=(TimePickerPreference)findPreference("PKEY_CALLMSG_END_TIME");
		endTimePreference.setOnPreferenceChangeListener(this);
		endTimePreference.setHour(TimeUtil.getIntHour(
				TimeUtil.getFormatedTime(Integer.parseInt(timeField.getEndTime()))));
		endTimePreference.setMinute(TimeUtil.getIntMinute(
				TimeUtil.getFormatedTime(Integer.parseInt(timeField.getEndTime()))));
		
		repeatPreference=(MutiSelectListPreference)findPreference("PKEY_CALLMSG_REPEAT");
		repeatPreference.setOnPreferenceChangeListener(this);
		repeatPreference.setOnPreferenceClickListener(this);
		repeatPreference.setCheckedValues(timeField.weekFlag);
		
	
	}
	
	Toast toast;	
	
	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		LogManager.i("CallMsgSelectTimeActivity","onPreferenceChangeKey:"+pref.getKey());
		if(pref.getKey().equals("PKEY_CALLMSG_STA_TIME")){
			// The picker reports a String. It is turned into a minute count and stored back as a
			// decimal string, so that onCreate can parse it again.
			timeField.setBeginTime(String.valueOf(TimeUtil.toMinute(TimeUtil.parseTimeTo24((String) newValue))));
			LogManager.d("CallMsgSelectTimeActivity", "onPreferenceChangebegin:"+timeField.getBeginTime());
		}else if(pref.getKey().equals("PKEY_CALLMSG_END_TIME")){
			LogManager.d("onPreferenceChange","newValue="+newValue);
			timeField.setEndTime(String.valueOf(TimeUtil.toMinute(TimeUtil.parseTimeTo24((String) newValue))));
			LogManager.i("CallMsgSelectTimeActivity", "onPreferenceChangeend:"+timeField.getEndTime());
			// An end time of 24*60 = 1440 minutes gets the summary 24:00 set explicitly.
			if(Integer.parseInt(timeField.getEndTime())==24*60){
				pref.setSummary("24:00");
			}
		}else if(pref.getKey().equals("PKEY_CALLMSG_REPEAT")){		
			// Reading index 5 assumes the new flag array has at least six entries.
			LogManager.d("", "new values"+((boolean [])newValue)[5]);
			timeField.setWeekFlag((boolean [])newValue);
		}
		LogManager.d("", "timeFieldNote is "+timeField);
		// Returning true accepts every change, so each preference keeps its new value.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		LogManager.i("CallMsgSelectTimeActivity","onPreferenceClickKey:"+preference.getKey());
		// Resets the checks from the note before the repeat dialog opens. Returning false leaves
		// the default click handling in place.
		repeatPreference.setCheckedValues(timeField.weekFlag);
		return false;
	}
			
}
