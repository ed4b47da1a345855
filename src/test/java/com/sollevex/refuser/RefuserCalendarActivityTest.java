/*
 * Stores three refused calls dated today and opens the refused-call calendar. Today's cell must
 * show the day of the month above a count of 3. Clicking that cell must start RefuserActivity with
 * flag 2 and the yyyyMMdd day, and clicking the month title must start it with flag 3 and the
 * yyyyMM prefix.
 */
package com.sollevex.refuser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.sollevex.activitys.refuser.RefuserActivity;
import com.sollevex.activitys.refuser.RefuserCalendarActivity;
import com.sollevex.common.dao.imp.RefuseDao;
import com.sollevex.common.domain.Refuse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RefuserCalendarActivityTest {

    /**
     * Computed once when the class loads. The test then looks up today's calendar cell by a view
     * tag equal to this string.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Before
    public void setUp() {
        // Clears static singletons and listeners that an earlier test in the same sandbox may have
        // left behind.
        RefuserStatics.reset();
    }

    @Test
    public void countsRefusedCallsPerDayAndOpensTheDayOrTheMonth() {
        Application app = RuntimeEnvironment.getApplication();
        RefuseDao dao = new RefuseDao(app);
        for (int i = 0; i < 3; i++) {
            Refuse refuse = new Refuse();
            refuse.setPhoneNumber("13800001111");
            // Each call time is the day followed by a six-digit time. For i = 0, 1 and 2 that
            // gives 100000, 101000 and 102000, so all three calls fall on today.
            refuse.setCallTime(TODAY + "10" + i + "000");
            dao.add(refuse);
        }

        RefuserCalendarActivity calendar = Robolectric.buildActivity(RefuserCalendarActivity.class).setup().get();
        TextView today = (TextView) calendar.getWindow().getDecorView().findViewWithTag(TODAY);
        // substring(6) is the two-digit day, and parseInt drops any leading zero, so day 09 is
        // expected as "9\n3".
        assertEquals(Integer.parseInt(TODAY.substring(6)) + "\n3", today.getText().toString());

        today.performClick();
        Intent byDay = shadowOf(calendar).getNextStartedActivity();
        assertEquals(RefuserActivity.class.getName(), byDay.getComponent().getClassName());
        assertEquals(2, byDay.getIntExtra("flag", 0));
        assertEquals(TODAY, byDay.getStringExtra("param"));

        // tvMonth is read by reflection, so renaming that field breaks this test at run time
        // rather than at compile time.
        TextView month = ReflectionHelpers.getField(calendar, "tvMonth");
        month.performClick();
        Intent byMonth = shadowOf(calendar).getNextStartedActivity();
        assertEquals(3, byMonth.getIntExtra("flag", 0));
        assertEquals(TODAY.substring(0, 6), byMonth.getStringExtra("param"));
    }
}
