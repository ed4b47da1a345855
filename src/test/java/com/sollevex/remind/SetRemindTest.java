/*
 * Follows a reminder on a voice note from the note screen's menu through TimeSelectActivity to a
 * stored row and a scheduled alarm, then cancels it and sets it again, checking RemindDao and the
 * shadow AlarmManager after each step. pick drives the date and time dialogs and confirm;
 * remindFromMenu reuses one RecordLookActivity so menu row 3 acts on the same note on every call.
 * The remaining tests show a past time and a taken time being refused, and a reminder added on the
 * edit screen at the same time as a stopped one getting an alarm tied to its own id. The @Before
 * step empties the table so every count starts at zero.
 */
package com.sollevex.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.sollevex.activitys.RecordLookActivity;
import com.sollevex.activitys.RemindEditActivity;
import com.sollevex.activitys.TimeSelectActivity;
import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.domain.Record;
import com.sollevex.common.domain.Reminder;
import com.sollevex.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

/**
 * Job 1: a reminder set from a voice note goes through TimeSelectActivity, SetRemindAlarm and
 * ClockControl; it is cancelled and set again the way RecordLookActivity's menu does it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRemindTest {
    /**
     * The note record, the reminders and the lookups by file name all use this path; it is what
     * ties a reminder to its note.
     */
    private static final String FILE = "/sdcard/Voice360/20261217/101500.amr";

    /** The DAO's connection is a static singleton, so rows outlive a test: start empty. */
    @Before
    public void emptyRemindTable() {
        RemindDao dao = new RemindDao(app());
        for (Reminder reminder : dao.seleteAll()) {
            dao.delete(reminder.getId());
        }
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new reminder as RecordLookActivity's menu makes it: state "0" and the note's file. */
    private Reminder fromNote() {
        Reminder reminder = new Reminder();
        reminder.setState("0");
        reminder.setFilePath(FILE);
        return reminder;
    }

    /** Picks the date and time in TimeSelectActivity's dialogs and presses confirm. */
    private TimeSelectActivity pick(Reminder reminder, Calendar when) {
        Intent intent = new Intent(app(), TimeSelectActivity.class);
        // The reminder travels as the serializable extra "reminder".
        intent.putExtra("reminder", reminder);
        TimeSelectActivity activity = Robolectric.buildActivity(TimeSelectActivity.class, intent).setup().get();
        ((Button) activity.findViewById(R.id.datebtn_selectnostate)).performClick();
        // The date button opens a DatePickerDialog; updateDate and a positive click stand in for
        // the user choosing a day and pressing OK.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        ((Button) activity.findViewById(R.id.timebtn_selectnostate)).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Only hour and minute are picked, so the stored time has no seconds and the expected
        // trigger below zeroes them.
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        ((ImageButton) activity.findViewById(R.id.confrimbtn_selectnostate)).performClick();
        // Returned so callers can check isFinishing: the screen finishes only when the time is
        // accepted.
        return activity;
    }

    private AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Kept between calls so set, cancel and set again all act on the same screen and record.
     */
    private RecordLookActivity look;

    /** Opens the look screen's menu and picks "set reminder" / "cancel reminder" (row 3). */
    private Intent remindFromMenu() {
        // Built on the first call only; later calls reopen the menu on the same screen.
        if (look == null) {
            Record record = new Record();
            record.setId(1);
            record.setTitle("note");
            record.setContent("buy milk");
            record.setFilePath(FILE);
            record.setSetTime("20261217101500");
            record.setRecordTime(12);
            record.setType(0);
            Intent intent = new Intent(app(), RecordLookActivity.class);
            intent.putExtra("recordItem", record);
            look = Robolectric.buildActivity(RecordLookActivity.class, intent).setup().get();
        }
        // btnLookList opens the popup; its listView is reached through mPopupManager by
        // reflection, and row 3 is clicked with position 3 and id 3.
        look.findViewById(R.id.btnLookList).performClick();
        Object popup = ReflectionHelpers.getField(look, "mPopupManager");
        ListView menu = ReflectionHelpers.getField(popup, "listView");
        menu.performItemClick(null, 3, 3);
        // On set this is the TimeSelectActivity intent; on cancel the caller ignores it.
        return shadowOf(look).getNextStartedActivity();
    }

    @Test
    public void setCancelAndSetAgainOnAVoiceNote() {
        Intent open = remindFromMenu();
        assertEquals(TimeSelectActivity.class.getName(), open.getComponent().getClassName());
        Calendar when = Calendar.getInstance();
        // Two days ahead keeps the time safely in the future.
        when.add(Calendar.DAY_OF_MONTH, 2);
        TimeSelectActivity activity = pick((Reminder) open.getSerializableExtra("reminder"), when);
        assertTrue(activity.isFinishing());

        RemindDao dao = new RemindDao(app());
        Reminder saved = dao.selectByFileName(FILE);
        assertNotNull(saved);
        assertEquals("0", saved.getState());
        // Twelve characters: the set time is stored as yyyyMMddHHmm.
        assertEquals(12, saved.getSetTime().length());
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        // A clone, because when is moved on by a day later in the test.
        Calendar at = (Calendar) when.clone();
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(at.getTimeInMillis(), shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime);

        // the menu now cancels the pending reminder
        remindFromMenu();
        // The second menu call on a pending reminder cancels it: state becomes "1" and the alarm
        // is gone.
        assertEquals("1", dao.selectByFileName(FILE).getState());
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());

        // set again on the stopped one: the same row gets the new time
        open = remindFromMenu();
        assertEquals(TimeSelectActivity.class.getName(), open.getComponent().getClassName());
        // One day later than before; after confirming there is still one row, back in state "0"
        // with one alarm, so the stopped row was reused rather than a new one added.
        when.add(Calendar.DAY_OF_MONTH, 1);
        pick((Reminder) open.getSerializableExtra("reminder"), when);
        List<Reminder> all = dao.seleteAll();
        assertEquals(1, all.size());
        assertEquals("0", all.get(0).getState());
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
    }

    @Test
    public void aNewReminderBesideAStoppedOneAtTheSameTimeGetsItsOwnClock() {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 2);
        Reminder stopped = new Reminder();
        stopped.setState("1");
        stopped.setFilePath("/sdcard/Voice360/20261217/111500.amr");
        // Formats when as yyyyMMdd and appends "0815", the same time the edit screen picks below.
        stopped.setSetTime(String.format("%1$tY%1$tm%1$td0815", when));
        new RemindDao(app()).add(stopped);

        // Type "0" with fileName makes the edit screen create a new reminder for that note.
        Intent intent = new Intent(app(), RemindEditActivity.class).putExtra("type", "0").putExtra("fileName", FILE);
        RemindEditActivity edit = Robolectric.buildActivity(RemindEditActivity.class, intent).setup().get();
        edit.findViewById(R.id.dateBar).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 15);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        edit.findViewById(R.id.remind_save).performClick();
        // Finishing shows the save was accepted even though a stopped reminder holds the same
        // time.
        assertTrue(edit.isFinishing());

        int id = new RemindDao(app()).selectByFileName(FILE).getId();
        PendingIntent clock = shadowOf(alarms()).getNextScheduledAlarm().operation;
        assertEquals("content://" + id, shadowOf(clock).getSavedIntent().getDataString());
    }

    @Test
    public void aTimeInThePastIsRefused() {
        Calendar when = Calendar.getInstance();
        // Yesterday: the screen stays open, and neither a row nor an alarm is created.
        when.add(Calendar.DAY_OF_MONTH, -1);
        TimeSelectActivity activity = pick(fromNote(), when);
        assertTrue(!activity.isFinishing());
        assertNull(new RemindDao(app()).selectByFileName(FILE));
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
    }

    @Test
    public void aTakenTimeIsRefused() {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 2);
        pick(fromNote(), when);
        Reminder other = new Reminder();
        other.setState("0");
        other.setFilePath("/sdcard/Voice360/20261217/111500.amr");
        // The same time for a second note is refused; only the first reminder stays in the table.
        TimeSelectActivity second = pick(other, when);
        assertTrue(!second.isFinishing());
        assertNull(new RemindDao(app()).selectByFileName("/sdcard/Voice360/20261217/111500.amr"));
        assertEquals(1, new RemindDao(app()).seleteAll().size());
    }
}
