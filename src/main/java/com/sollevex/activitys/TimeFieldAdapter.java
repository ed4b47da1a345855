/*
 * Turns a list of TimeFieldNote objects into rows for CallMsgTimeFieldListActivity. Each row shows
 * the begin-end range as formatted by TimeUtil, colours the seven weekday labels from their on
 * flags, and sets the switch from isOpen. The list is kept by reference, so edits to it show once
 * the adapter is notified.
 */
package com.sollevex.activitys;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollevex.common.domain.TimeFieldNote;
import com.sollevex.common.util.TimeUtil;
import com.sollevex.main.R;

import java.util.List;

/**
 * 时间段列表：每行显示"开始-结束"，开启的星期标红，开关表示该时间段是否开启
 */
class TimeFieldAdapter extends BaseAdapter {
	private Context context;
	private List<TimeFieldNote> timeFields;
	private CallMsgTimeFieldListActivity activity;

	TimeFieldAdapter(Context context, List<TimeFieldNote> timeFields, CallMsgTimeFieldListActivity activity) {
		this.context = context;
		this.timeFields = timeFields;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return timeFields.size();
	}

	@Override
	public Object getItem(int position) {
		return timeFields.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so every view in it is set again below; a row never
		// keeps a stale colour or check state.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.refuser_time_field_item, null);
		}
		// Begin and end times are stored as strings; Integer.parseInt throws NumberFormatException
		// when either is not an integer string.
		TimeFieldNote timeField = timeFields.get(position);
		((TextView) convertView.findViewById(R.id.tvField)).setText(
				TimeUtil.getFormatedTime(Integer.parseInt(timeField.getBeginTime())) + "-"
						+ TimeUtil.getFormatedTime(Integer.parseInt(timeField.getEndTime())));
		// The two arrays are parallel and start at Sunday, so index i pairs a label with its flag.
		// Only a flag of exactly 1 turns the label red; any other value leaves it white.
		int[] dayIds = { R.id.tvSun, R.id.tvMon, R.id.tvTue, R.id.tvWed, R.id.tvThu, R.id.tvFri, R.id.tvSat };
		int[] dayOn = { timeField.getSunOn(), timeField.getMonOn(), timeField.getTueOn(), timeField.getWedOn(),
				timeField.getThuOn(), timeField.getFriOn(), timeField.getSatOn() };
		for (int i = 0; i < dayIds.length; i++) {
			((TextView) convertView.findViewById(dayIds[i])).setTextColor(dayOn[i] == 1 ? Color.RED : Color.WHITE);
		}
		((CheckBox) convertView.findViewById(R.id.cbSwitch)).setChecked(timeField.getIsOpen() == 1);
		return convertView;
	}
}
