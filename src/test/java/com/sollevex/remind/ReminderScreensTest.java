/*
 * Drives the reminder screens under Robolectric against the reminder table, which the @Before step
 * refills with thirteen reminders for next month. The list test pages through RemindActivity,
 * opens the edit screen and walks delete mode from choosing to confirming and leaving. The
 * calendar test fills RemindCalendarActivity's per-day counts by reflection, then builds the day
 * and month lists from the intents it starts. The edit test saves a content change and then a new
 * date and time, and reads both back through RemindDao and the shadow AlarmManager. All three
 * depend on the rows and DAO ids that setReminAlarm produced just before.
 */
package com.sollevex.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.activitys.RemindActivity;
import com.sollevex.activitys.RemindCalendarActivity;
import com.sollevex.activitys.RemindEditActivity;
import com.sollevex.activitys.ReminderCalendarByDay;
import com.sollevex.activitys.ReminderCalendarByMonth;
import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.domain.Reminder;
import com.sollevex.main.R;
import com.sollevex.remind.control.SetRemindAlarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Job 3: the reminder list with paging and delete mode, the calendar, the day and month lists,
 * and the edit screen, each started on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderScreensTest {
    /**
     * Next month as "yyyyMM", set in reminders(); the calendar test builds day keys such as month
     * + "03" and the expected screen titles from it.
     */
    private String month;

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** 12 reminders recorded on the 3rd of the next month, one on the 4th; alarms a year on. */
    @Before
    public void reminders() {
        // Rows can remain from an earlier test, so the table is emptied before it is refilled; the
        // exact counts asserted below (10, 12, 13) depend on starting from nothing.
        RemindDao dao = new RemindDao(app());
        for (Reminder reminder : dao.seleteAll()) {
            dao.delete(reminder.getId());
        }
        Calendar c = Calendar.getInstance();
        // MONTH is zero-based, hence the + 1 in the format; if the run happens in the twelfth
        // month, add rolls the year over and month ends in "01" of the next year.
        c.add(Calendar.MONTH, 1);
        month = String.format("%04d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        // Set times use the following year, so every alarm lies in the future.
        int year = c.get(Calendar.YEAR) + 1;
        for (int i = 0; i < 13; i++) {
            Reminder reminder = new Reminder();
            reminder.setTitle("t" + i);
            reminder.setContent("c" + i);
            // Remind time is month + day + "0900" + the index in two digits, e.g. i = 5 gives
            // month + "03090005"; indices 0 to 11 land on day 03 and index 12 on day 04, which is
            // the 12 / 1 split the calendar counts expect.
            reminder.setRemindTime(month + (i < 12 ? "03" : "04") + "0900" + String.format("%02d", i));
            // Set time in yyyyMMddHHmm form, e.g. i = 7 gives year + "01010700"; the index as the
            // hour gives each reminder its own time, hours 00 to 12.
            reminder.setSetTime(year + "0101" + String.format("%02d", i) + "00");
            reminder.setState("0");
            reminder.setFilePath("/sdcard/Voice360/r" + i + ".amr");
            // setReminAlarm both stores the row and schedules it; the tests read these rows back
            // through RemindDao, so nothing else inserts them.
            new SetRemindAlarm(app()).setReminAlarm(reminder);
        }
    }

    /**
     * Reads the list's private scroll listener by reflection and calls onScroll with first visible
     * 0 and visible = total = current count, as if the last row were on screen; with 10 rows
     * loaded that is onScroll(list, 0, 10, 10), which makes the screen load its next page.
     */
    private static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        int count = list.getAdapter().getCount();
        scroll.onScroll(list, 0, count, count);
    }

    @Test
    public void theListPagesAndDeletesInDeleteMode() {
        // The first page holds ten rows; one scroll to the end brings in the remaining three.
        RemindActivity activity = Robolectric.buildActivity(RemindActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.remindlist);
        assertEquals(10, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(13, list.getAdapter().getCount());

        // a click opens the edit screen
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        // The item id is the DAO id, so the edit intent must carry it as remindId together with
        // type "1".
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemindEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("type"));
        assertEquals((int) list.getAdapter().getItemId(0), edit.getIntExtra("remindId", -1));

        // a long click enters delete mode with that row chosen
        int first = (int) list.getAdapter().getItemId(0);
        // The long-click listener is called directly with a null view; the bottom_str text then
        // counts the chosen rows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, first);
        TextView title = (TextView) activity.findViewById(R.id.bottom_str);
        assertEquals(activity.getString(R.string.mask_selected, 1), title.getText().toString());

        // select all, then none, then the first row again
        activity.findViewById(R.id.unselect_all).performClick();
        // unselect_all toggles: the first press chooses all 13 loaded rows, the second clears the
        // choice.
        assertEquals(activity.getString(R.string.mask_selected, 13), title.getText().toString());
        activity.findViewById(R.id.unselect_all).performClick();
        assertEquals(activity.getString(R.string.mask_selected, 0), title.getText().toString());
        // In delete mode this click chooses row 0 again instead of opening the edit screen, so
        // confirm removes exactly that reminder.
        list.performItemClick(null, 0, first);
        activity.findViewById(R.id.confirm_delete).performClick();
        assertEquals(12, new RemindDao(app()).getReminderCount());
        assertEquals(null, new RemindDao(app()).seleteById(first));
        // The title returning to remind_title shows delete mode has ended; the list reloads with
        // the 12 rows left.
        assertEquals(activity.getString(R.string.remind_title), title.getText().toString());
        assertEquals(12, list.getAdapter().getCount());

        // back leaves delete mode before it closes the screen
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
        // The first Back only leaves delete mode; the screen finishes on the second.
        activity.findViewById(R.id.btn_back).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.remind_title), title.getText().toString());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCalendarCountsDaysAndOpensTheDayAndMonthLists() {
        // setHash is called with a calendar on the first of next month; hash maps each "yyyyMMdd"
        // of that month to its reminder count, a day without reminders giving 0 rather than null.
        RemindCalendarActivity calendar = Robolectric.buildActivity(RemindCalendarActivity.class).setup().get();
        // show next month
        ReflectionHelpers.callInstanceMethod(calendar, "setHash",
                ClassParameter.from(Calendar.class, monthCalendar()));
        HashMap<String, Integer> hash = ReflectionHelpers.getField(calendar, "hash");
        assertEquals(Integer.valueOf(12), hash.get(month + "03"));
        assertEquals(Integer.valueOf(1), hash.get(month + "04"));
        assertEquals(Integer.valueOf(0), hash.get(month + "05"));

        // toDisplayByDay only starts an intent; the day screen is built from that intent
        // separately because Robolectric does not launch started activities.
        ReflectionHelpers.callInstanceMethod(calendar, "toDisplayByDay", ClassParameter.from(String.class, month + "03"));
        Intent byDay = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ReminderCalendarByDay.class.getName(), byDay.getComponent().getClassName());
        ReminderCalendarByDay day = Robolectric.buildActivity(ReminderCalendarByDay.class, byDay).setup().get();
        ListView dayList = (ListView) day.findViewById(R.id.remindlist);
        // Day 03 holds 12 reminders: ten on the first page, two more after the scroll.
        assertEquals(10, dayList.getAdapter().getCount());
        scrollToEnd(dayList);
        assertEquals(12, dayList.getAdapter().getCount());
        assertEquals(month.substring(0, 4) + "." + month.substring(4) + ".03",
                ((TextView) day.findViewById(R.id.top_str)).getText().toString());
        // Unlike RemindActivity, this screen shows the chosen count in top_str; after select-all
        // it reads 12.
        dayList.getOnItemLongClickListener().onItemLongClick(dayList, null, 0, 0);
        day.findViewById(R.id.unselect_all).performClick();
        assertEquals(day.getString(R.string.mask_selected, 12),
                ((TextView) day.findViewById(R.id.top_str)).getText().toString());

        // The month screen gets "yyyyMM" and titles itself "yyyy.MM"; after a scroll it holds all
        // 13 rows.
        ReflectionHelpers.callInstanceMethod(calendar, "displayByMonth", ClassParameter.from(String.class, month));
        Intent byMonth = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ReminderCalendarByMonth.class.getName(), byMonth.getComponent().getClassName());
        ReminderCalendarByMonth monthScreen = Robolectric.buildActivity(ReminderCalendarByMonth.class, byMonth).setup().get();
        ListView monthList = (ListView) monthScreen.findViewById(R.id.remindlist);
        scrollToEnd(monthList);
        assertEquals(13, monthList.getAdapter().getCount());
        assertEquals(month.substring(0, 4) + "." + month.substring(4),
                ((TextView) monthScreen.findViewById(R.id.top_str)).getText().toString());

        // a reminder changed elsewhere reloads the month list
        new RemindDao(app()).delete((int) monthList.getAdapter().getItemId(0));
        monthScreen.sendBroadcast(new Intent("REMIND_SENDER_RECEIVER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, monthList.getAdapter().getCount());
    }

    /**
     * Day 1 is set before adding the month, so the result is the start of next month, the same
     * month reminders() wrote.
     */
    private Calendar monthCalendar() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        return c;
    }

    @Test
    public void theEditScreenSavesContentAndANewTime() {
        RemindDao dao = new RemindDao(app());
        Reminder reminder = dao.seleteAll().get(0);
        Intent intent = new Intent(app(), RemindEditActivity.class);
        intent.putExtra("type", "1");
        intent.putExtra("remindId", reminder.getId());
        // Type "1" with remindId opens an existing reminder, and its content is shown in
        // remind_content.
        RemindEditActivity activity = Robolectric.buildActivity(RemindEditActivity.class, intent).setup().get();
        EditText content = (EditText) activity.findViewById(R.id.remind_content);
        assertEquals(reminder.getContent(), content.getText().toString());

        // only the content changes: the row is updated, the alarm stays
        content.setText("call the bank");
        activity.findViewById(R.id.remind_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("call the bank", dao.seleteById(reminder.getId()).getContent());
        // Only content changed, so the set time is left as it was.
        assertEquals(reminder.getSetTime(), dao.seleteById(reminder.getId()).getSetTime());

        // a new time from the date row moves the alarm
        activity = Robolectric.buildActivity(RemindEditActivity.class, intent).setup().get();
        activity.findViewById(R.id.dateBar).performClick();
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 3);
        // dateBar opens a DatePickerDialog; accepting it opens a TimePickerDialog, which is why
        // the next getLatestDialog is the time picker.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 15);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        // day is "yyyyMMdd"; dateText shows it as "yyyy.MM.dd 08:15" and the stored set time is
        // day + "0815".
        String day = String.format("%04d%02d%02d", when.get(Calendar.YEAR), when.get(Calendar.MONTH) + 1,
                when.get(Calendar.DAY_OF_MONTH));
        assertEquals(day.substring(0, 4) + "." + day.substring(4, 6) + "." + day.substring(6) + " 08:15",
                ((TextView) activity.findViewById(R.id.dateText)).getText().toString());
        activity.findViewById(R.id.remind_save).performClick();
        assertEquals(day + "0815", dao.seleteById(reminder.getId()).getSetTime());
        // The alarm fires at local 08:15:00.000 three days from now; seconds and milliseconds are
        // zeroed because the pickers set neither.
        when.set(Calendar.HOUR_OF_DAY, 8);
        when.set(Calendar.MINUTE, 15);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(when.getTimeInMillis(), shadowOf(am).getNextScheduledAlarm().triggerAtTime);
    }
}
