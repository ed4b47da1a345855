/*
 * Draws a month as a 6×7 grid of day cells, each showing the day number and, if above zero, that
 * day's record count from hash, which a subclass fills. onCreate pins calendar to the 1st of the
 * current month, findViews builds the title bar, weekday header and 42 cells in code, and
 * addListeners wires the buttons and cells. findViews must run before addListeners and refresh,
 * because both use the view fields it assigns. Every month change goes through refresh: clear
 * hash, let setHash refill it for calendar, then showMonth repaints every cell.
 */
package com.sollevex.view.calendar;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.main.R;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 月历: 每天显示hash里的记录数, 可切换上/下个月.
 * 子类在setHash里按"yyyyMMdd"填hash; 点月份标题调用displayByMonth("yyyyMM"),
 * 点某一天调用toDisplayByDay("yyyyMMdd").
 */
public abstract class CalendarActivity extends BaseActivity {

	/**
	 * 6 rows × 7 columns = 42 cells, which covers any month: 31 days after at most 6 leading
	 * blanks need 37 cells.
	 */
	private static final int ROWS = 6;
	private static final int COLUMNS = 7;

	protected Context context;
	/**
	 * Keyed by yyyyMMdd with the record count for that day; showMonth reads only keys of the shown
	 * month.
	 */
	protected HashMap<String, Integer> hash = new HashMap<String, Integer>();

	// 当前显示的月份, 总是这个月的1号
	private Calendar calendar;
	// 1 = 周日为每周第一天(DayStyle.getWeekDay)
	private int iFirstDayOfWeek = 1;

	private TextView tvMonth;
	private Button btnPrevious;
	private Button btnNext;
	/**
	 * Cell (row, col) lives at index row * COLUMNS + col; the same 42 views are reused for every
	 * month.
	 */
	private TextView[] tvDays = new TextView[ROWS * COLUMNS];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		calendar = Calendar.getInstance();
		// showMonth reads DAY_OF_WEEK of this date as the weekday of the 1st, so the day must stay
		// at 1; adding months from the 1st never changes the day.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// SelectDip rewrites the CalendarValue sizes that findViews reads for the title, header
		// and cells.
		new SelectDip(this).select();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);

		// 标题栏: 上个月, 年月, 下个月
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		btnPrevious = new Button(this);
		btnPrevious.setText(R.string.calendar_previous_month);
		bar.addView(btnPrevious);
		tvMonth = new TextView(this);
		tvMonth.setGravity(Gravity.CENTER);
		tvMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, CalendarValue.fTextSize);
		tvMonth.setTextColor(DayStyle.iColorTextHeader);
		bar.addView(tvMonth, new LinearLayout.LayoutParams(
				CalendarValue.dateTextViewWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		btnNext = new Button(this);
		btnNext.setText(R.string.calendar_next_month);
		bar.addView(btnNext);
		root.addView(bar);

		// 星期表头
		LinearLayout header = new LinearLayout(this);
		header.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < COLUMNS; i++) {
			// Column i is mapped to a weekday number through DayStyle and iFirstDayOfWeek;
			// weekdays 1 and 7 get the holiday colours.
			int iWeekDay = DayStyle.getWeekDay(i, iFirstDayOfWeek);
			boolean bHoliday = isHoliday(iWeekDay);
			TextView tv = new TextView(this);
			tv.setGravity(Gravity.CENTER);
			tv.setText(DayStyle.getWeekDayName(iWeekDay));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					CalendarValue.iDayHeaderFontSize);
			tv.setTextColor(DayStyle.getColorTextHeader(bHoliday, iWeekDay));
			tv.setBackgroundColor(DayStyle.getColorFrameHeader(bHoliday));
			header.addView(tv, new LinearLayout.LayoutParams(
					CalendarValue.iDayCellWidth, CalendarValue.iDayHeaderHeight));
		}
		root.addView(header);

		// 6行7列的日期格子
		for (int row = 0; row < ROWS; row++) {
			LinearLayout line = new LinearLayout(this);
			line.setOrientation(LinearLayout.HORIZONTAL);
			for (int col = 0; col < COLUMNS; col++) {
				TextView tv = new TextView(this);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CalendarValue.fTextSize);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						CalendarValue.iDayCellWidth, CalendarValue.iDayCellHeight);
				// A 1 px margin on every side leaves a thin gap between neighbouring cells.
				lp.setMargins(1, 1, 1, 1);
				line.addView(tv, lp);
				tvDays[row * COLUMNS + col] = tv;
			}
			root.addView(line);
		}
		setContentView(root);
	}

	@Override
	protected void addListeners() {
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar.add rolls the year as needed, so January steps back to December of the
				// year before.
				calendar.add(Calendar.MONTH, -1);
				refresh();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.add(Calendar.MONTH, 1);
				refresh();
			}
		});
		tvMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the shown month as yyyyMM, not the current one.
				displayByMonth(getMonth(calendar));
			}
		});
		View.OnClickListener dayListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 只有本月的格子带日期tag
				String day = (String) v.getTag();
				// showMonth sets the tag to null on blank padding cells, so a click there does
				// nothing.
				if (day != null) {
					toDisplayByDay(day);
				}
			}
		};
		for (int i = 0; i < tvDays.length; i++) {
			tvDays[i].setOnClickListener(dayListener);
		}
	}

	/**
	 * 重新统计当前月份每天的记录数并重画(onResume和切换月份时)
	 */
	@Override
	protected void refresh() {
		// Cleared first so counts from the month shown before cannot appear on days that setHash
		// leaves out.
		hash.clear();
		setHash(calendar);
		showMonth();
	}

	private void showMonth() {
		String month = getMonth(calendar);
		// For example, "202612" is shown as "2026.12".
		tvMonth.setText(month.substring(0, 4) + "." + month.substring(4, 6));
		String today = TimeUtil.createNowDay();
		// 1号前面空出的格子数
		int offset = (calendar.get(Calendar.DAY_OF_WEEK) - iFirstDayOfWeek + COLUMNS) % COLUMNS;
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < tvDays.length; i++) {
			TextView tv = tvDays[i];
			int iWeekDay = DayStyle.getWeekDay(i % COLUMNS, iFirstDayOfWeek);
			boolean bHoliday = isHoliday(iWeekDay);
			// With offset 2, cell 0 gives -1 (blank), cell 2 gives day 1 and cell 32 gives day 31.
			int iDay = i - offset + 1;
			if (iDay < 1 || iDay > days) {
				tv.setTag(null);
				tv.setText("");
				tv.setBackgroundColor(DayStyle.getColorBkg(bHoliday, false));
				continue;
			}
			// Day 5 becomes month + "05", so the key has the yyyyMMdd form used by hash and by the
			// tag.
			String day = month + (iDay < 10 ? "0" + iDay : "" + iDay);
			boolean bToday = day.equals(today);
			tv.setTag(day);
			tv.setBackgroundColor(DayStyle.getColorBkg(bHoliday, bToday));
			tv.setTextColor(DayStyle.getColorText(bHoliday, bToday, iWeekDay));
			Integer count = hash.get(day);
			// A missing entry or a zero count shows only the day number.
			if (count != null && count > 0) {
				String dayText = Integer.toString(iDay);
				SpannableString text = new SpannableString(dayText + "\n" + count);
				// For "3\n2" the span runs from index 2 to the end, so only the count takes the
				// reminder colour.
				text.setSpan(new ForegroundColorSpan(DayStyle.getReminderColor()),
						dayText.length() + 1, text.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(text);
			} else {
				tv.setText(Integer.toString(iDay));
			}
		}
	}

	// 周日和周六
	private boolean isHoliday(int iWeekDay) {
		return iWeekDay == 1 || iWeekDay == 7;
	}

	/**
	 * 返回yyyyMM
	 */
	protected String getMonth(Calendar calendar) {
		// Calendar.MONTH counts from 0, so 1 is added to get 1–12.
		return TimeUtil.createMonth(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1);
	}

	/**
	 * 按"yyyyMMdd"把这个月每天的记录数放进hash
	 */
	protected abstract void setHash(Calendar calendar);

	/**
	 * 显示整个月的记录, month为yyyyMM
	 */
	protected abstract void displayByMonth(String month);

	/**
	 * 显示某一天的记录, day为yyyyMMdd
	 */
	protected abstract void toDisplayByDay(String day);
}
