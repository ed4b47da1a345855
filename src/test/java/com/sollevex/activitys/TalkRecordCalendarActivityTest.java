/*
 * Tests that the calendar screen counts only call recordings for each day. Tapping a day opens the
 * list screen with flag 2 and a yyyyMMdd param, and tapping the month title opens it with flag 3
 * and a yyyyMM param. The day intent is then used to build that list, to confirm it holds the same
 * recordings.
 */
package com.sollevex.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalkRecordCalendarActivityTest {

    private Application app;

    @Before
    public void setUp() {
        CallRecordings.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        CallRecordings.tearDown();
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the string;
     * returns null when nothing matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void countsCallRecordingsPerDayAndOpensADayOrTheMonth() throws Exception {
        // Today as yyyyMMdd, which serves as the day cell's tag and as the expected intent param.
        String today = CallRecordings.time(0, "");
        CallRecordings.add(CallRecordings.time(0, "080000"), 1, CallRecordings.NUMBER, "0");
        CallRecordings.add(CallRecordings.time(0, "090000"), 2, CallRecordings.NUMBER, "0");
        // A type 0 voice note on the same day must not be counted.
        CallRecordings.add(CallRecordings.time(0, "100000"), 0, "note", "0");

        TalkRecordCalendarActivity calendar = Robolectric.buildActivity(TalkRecordCalendarActivity.class).setup().get();
        View root = calendar.getWindow().getDecorView();
        TextView day = root.findViewWithTag(today);
        // The cell shows the day of month without a leading zero and, on a second line, the count
        // 2; for 20251203 it would read "3\n2".
        assertEquals(Integer.parseInt(today.substring(6)) + "\n2", day.getText().toString());

        day.performClick();
        Intent dayIntent = shadowOf(calendar).getNextStartedActivity();
        assertEquals(TalkRecordActivity.class.getName(), dayIntent.getComponent().getClassName());
        assertEquals(2, dayIntent.getIntExtra("flag", 0));
        assertEquals(today, dayIntent.getStringExtra("param"));

        // The month title reads yyyy.MM, for example 2025.12.
        findText(root, today.substring(0, 4) + "." + today.substring(4, 6)).performClick();
        Intent monthIntent = shadowOf(calendar).getNextStartedActivity();
        assertEquals(3, monthIntent.getIntExtra("flag", 0));
        assertEquals(today.substring(0, 6), monthIntent.getStringExtra("param"));

        // The list opened for the day shows that day's two call recordings.
        TalkRecordActivity list = Robolectric.buildActivity(TalkRecordActivity.class, dayIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(R.id.lvTalkRecord);
        assertEquals(2, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
    }
}
