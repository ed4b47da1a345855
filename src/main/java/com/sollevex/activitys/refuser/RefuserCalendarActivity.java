/*
 * Calendar screen that counts refused calls per day of a month and opens RefuserActivity for a
 * chosen day (flag 2) or month (flag 3), passing the calendar's string under "param". setHash
 * loads the month's records once with selectByMonth and fills the base class's hash with one count
 * per day key.
 */
package com.sollevex.activitys.refuser;

import android.content.Intent;

import com.sollevex.common.dao.imp.RefuseDao;
import com.sollevex.common.dao.interf.IRefuseDao;
import com.sollevex.common.domain.Refuse;
import com.sollevex.view.calendar.CalendarActivity;

import java.util.Calendar;
import java.util.List;

public class RefuserCalendarActivity extends CalendarActivity {

	private static final String TAG = "CallMsgCalendarActivity";

	@Override
	protected void initViews() {

	}

	@Override
	protected void displayByMonth(String p) {
		Intent intent = new Intent(this, RefuserActivity.class);
		intent.putExtra("flag", 3);
		intent.putExtra("param", p);
		startActivity(intent);
	}

	@Override
	protected void setHash(Calendar calendar) {
		IRefuseDao refuseDao = new RefuseDao(context);
		// Each day key is this month string followed by a two-digit day. The key is compared with
		// the first eight characters of getCallTime, so it only matches when it is eight
		// characters long.
		String month = getMonth(calendar);
		List<Refuse> refuses = refuseDao.selectByMonth(month);

		// The loop runs over days 0 to 31, so day 0 and days past the month's end also get keys,
		// with a count of 0. For example, day 5 becomes month + "05", and day 12 becomes month +
		// "12".
		for (int i = 0; i <= 31; i++) {
			String day = "";

			if (i < 10) {
				day = month + "0" + i;
			} else {
				day = month + i;
			}
			int count = 0;
			// A linear scan of all the month's records for each day key, so each record counts
			// towards at most one key.
			for (int j = 0; j < refuses.size(); j++) {
				if (day.equals(refuses.get(j).getCallTime().substring(0, 8))) {
					count++;
				}
			}
			// put overwrites any earlier count for the same key, so calling setHash again for the
			// same month replaces its values.
			hash.put(day, count);
		}

	}

	@Override
	protected void toDisplayByDay(String p) {
		Intent intent = new Intent(this, RefuserActivity.class);
		// Flag 2 marks p as a day, and flag 3 in displayByMonth marks it as a month.
		// RefuserActivity tells them apart by the "flag" extra.
		intent.putExtra("flag", 2);
		intent.putExtra("param", p);
		startActivity(intent);
	}

}
