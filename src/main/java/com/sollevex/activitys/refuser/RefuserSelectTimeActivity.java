/*
 * Lets the user pick a start and end hour on two 24-hour TimePickers and stores the hours as
 * integer preferences. initViews loads the saved hours, using 23 and 8 when none are stored, and
 * always shows minute 0. The save button reads only the hours, writes both keys and closes.
 * findViews hides one child view inside each picker, choosing the nesting depth by the picker's
 * child count.
 */
package com.sollevex.activitys.refuser;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.main.R;

public class RefuserSelectTimeActivity extends BaseActivity {

	private TimePicker mStartTime, mEndTime;
	private ImageButton mBtnBack, mBtnAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		// -1 marks a missing preference. A stored hour is always between 0 and 23, so it cannot
		// collide with -1.
		int startTime = getInt("PKEY_INTEGER_REFUSER_START_TIME", -1);
		int endTime = getInt("PKEY_INTEGER_REFUSER_END_TIME", -1);
		if (startTime == -1) {
			startTime = 23;
		}
		if (endTime == -1) {
			endTime = 8;
		}
		mStartTime.setCurrentHour(startTime);
		mStartTime.setCurrentMinute(0);
		mEndTime.setCurrentHour(endTime);
		mEndTime.setCurrentMinute(0);

	}

	@Override
	protected void findViews() {
		setContentView(R.layout.refuser_select_time_view);
		mStartTime = (TimePicker) findViewById(R.id.dpStartTime);
		mEndTime = (TimePicker) findViewById(R.id.dpEndTime);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnAdd = (ImageButton) findViewById(R.id.llAddField);
		mStartTime.setIs24HourView(true);
		mEndTime.setIs24HourView(true);
		// Which view is hidden depends on the picker's internal layout. When the first child has
		// more than two children, its second child is hidden; otherwise the second child one level
		// deeper is hidden. The same branch is applied to both pickers.
		if( ((ViewGroup)mStartTime.getChildAt(0)).getChildCount()> 2 ){
			((ViewGroup)mStartTime.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
			((ViewGroup)mEndTime.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
		}else{
			((ViewGroup)((ViewGroup)mStartTime.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
			((ViewGroup)((ViewGroup)mEndTime.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
		}

	}

	@Override
	protected void addListeners() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing focus makes a picker commit a value still being typed into its field
				// before the hour is read.
				mStartTime.clearFocus();
				mEndTime.clearFocus();
				// Only the hours are kept. Any minute the user picks is dropped, which matches
				// initViews always showing minute 0.
				int startTime = mStartTime.getCurrentHour();
				int endTime = mEndTime.getCurrentHour();
				setPrefrence("PKEY_INTEGER_REFUSER_START_TIME", startTime);
				setPrefrence("PKEY_INTEGER_REFUSER_END_TIME", endTime);
				finish();
			}
		});

	}

	@Override
	protected void refresh() {

	}

}
