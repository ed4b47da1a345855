package com.sollevex.set;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * 时间选择设置项：对话框里是一个24小时制的TimePicker，确定后把"HH:mm"交给变更监听，
 * 监听接受后写入描述
 */
public class TimePickerPreference extends OriginalDialogPreference {
	private TimePicker mTimePicker;
	private int mHour;
	private int mMinute;

	public TimePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHour(int hour) {
		mHour = hour;
	}

	public void setMinute(int minute) {
		mMinute = minute;
	}

	/**
	 * 设置初始小时，描述随之显示
	 */
	public void setDefaultHour(int hour) {
		mHour = hour;
		setSummary(getTimeString());
	}

	/**
	 * 设置初始分钟，描述随之显示
	 */
	public void setDefaultMin(int minute) {
		mMinute = minute;
		setSummary(getTimeString());
	}

	private String getTimeString() {
		return String.format("%02d:%02d", mHour, mMinute);
	}

	@Override
	protected View onCreateDialogView() {
		mTimePicker = new TimePicker(getContext());
		mTimePicker.setIs24HourView(true);
		mTimePicker.setHour(mHour);
		mTimePicker.setMinute(mMinute);
		return mTimePicker;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult && mTimePicker != null) {
			int hour = mTimePicker.getHour();
			int minute = mTimePicker.getMinute();
			String value = String.format("%02d:%02d", hour, minute);
			// 监听拒绝时保持原来的时间
			if (callChangeListener(value)) {
				mHour = hour;
				mMinute = minute;
				setSummary(value);
			}
		}
	}
}
