/*
 * Robolectric tests for the list of refusal time fields and its editor, RefuserSelectTimeActivity.
 * @Before deletes every stored TimeFieldNote so each test starts with no fields. The static
 * helpers drive the UI: open clicks a preference row, findPicker and pickTime set a time in that
 * row's dialog, and longPress sends a real touch-down and touch-up pair. The tests cover adding a
 * field (refusing an end at or before the start and setting repeat days), discarding a cancelled
 * repeat choice, and keeping one field open at a time, with long-press edit and delete.
 */
package com.sollevex.activitys.refuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TimePicker;

import com.sollevex.callmessage.RefuserSelectTimeActivity;
import com.sollevex.common.dao.imp.TimeFieldNoteDao;
import com.sollevex.common.domain.TimeFieldNote;
import com.sollevex.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefuserTimeFieldListActivityTest {

	@Before
	public void clearFields() {
		// Removing each note the DAO returns makes counts such as one saved field and one list row
		// exact.
		TimeFieldNoteDao dao = new TimeFieldNoteDao(RuntimeEnvironment.getApplication());
		for (TimeFieldNote note : dao.selectAll()) {
			dao.delete(note.getId());
		}
	}

	/**
	 * Searches the view tree depth-first and returns the first TimePicker it finds, or null when
	 * there is none. pickTime uses the result unchecked, so a dialog without a picker fails with a
	 * NullPointerException.
	 */
	public static TimePicker findPicker(View view) {
		if (view instanceof TimePicker) {
			return (TimePicker) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TimePicker found = findPicker(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void open(PreferenceActivity activity, String key) {
		Preference pref = activity.findPreference(key);
		// The preference's order is passed as its list position, so this relies on each
		// preference's order matching its row on the screen.
		activity.getPreferenceScreen().onItemClick(null, null, pref.getOrder(), 0);
	}

	/** Picks a time in the key's dialog and presses OK. */
	public static void pickTime(PreferenceActivity activity, String key, int hour, int minute) {
		open(activity, key);
		// The latest dialog is the one the click in open() just showed.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		TimePicker picker = findPicker(dialog.getWindow().getDecorView());
		picker.setHour(hour);
		picker.setMinute(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted work from the OK press so the summary and stored value are updated
		// before the caller checks them.
		ShadowLooper.idleMainLooper();
	}

	/** Holds a finger on a list row past the long-press time, then lifts it. */
	public static void longPress(ListView list, int index) {
		// getChildAt counts laid-out children, so index is relative to the first visible row.
		View row = list.getChildAt(index);
		float x = row.getWidth() / 2f;
		// The point is the row's centre in the list's own coordinates, which is why the row's top
		// is added to y.
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for the long-press timeout plus 200 ms lets the pending long-press check fire
		// while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		// The up event reuses the down time, so the two events form one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Runs whatever the lift posted, such as a click, so the caller sees its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewFieldIsEditedRefusedWhenItEndsBeforeItStartsThenListed() {
		RefuserTimeFieldListActivity list = Robolectric.buildActivity(RefuserTimeFieldListActivity.class).setup().get();
		list.findViewById(R.id.llAddField).performClick();
		ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(RefuserSelectTimeActivity.class.getName(), request.intent.getComponent().getClassName());

		RefuserSelectTimeActivity edit = Robolectric.buildActivity(RefuserSelectTimeActivity.class, request.intent).setup().get();
		// 09:30 is stored as minutes of the day: 9 × 60 + 30 = 570, the begin time checked later.
		pickTime(edit, "PKEY_CALLMSG_STA_TIME", 9, 30);
		assertEquals("09:30", edit.findPreference("PKEY_CALLMSG_STA_TIME").getSummary());
		// An end of 08:00 comes before the 09:30 start, so OK shows the time_field_error toast and
		// the editor stays open.
		pickTime(edit, "PKEY_CALLMSG_END_TIME", 8, 0);
		edit.findViewById(R.id.btnOk).performClick();
		assertEquals(edit.getString(R.string.time_field_error), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		// an end equal to the start is refused too
		pickTime(edit, "PKEY_CALLMSG_END_TIME", 9, 30);
		edit.findViewById(R.id.btnOk).performClick();
		assertFalse(edit.isFinishing());

		// 18:00 becomes 18 × 60 = 1080, the end time checked later.
		pickTime(edit, "PKEY_CALLMSG_END_TIME", 18, 0);
		// repeat: add Sunday to the default week days
		open(edit, "PKEY_CALLMSG_REPEAT");
		AlertDialog days = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView dayList = days.getListView();
		// Ticks position 0, which the later check reads as Sunday; Monday stays on as one of the
		// defaults.
		dayList.performItemClick(dayList.getAdapter().getView(0, null, dayList), 0, 0);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		edit.findViewById(R.id.btnOk).performClick();
		assertTrue(edit.isFinishing());

		Intent result = shadowOf(edit).getResultIntent();
		// The editor returns the finished note as the TIME_FIELD extra of its result.
		TimeFieldNote note = (TimeFieldNote) result.getExtras().get("TIME_FIELD");
		assertEquals("570", note.getBeginTime());
		assertEquals("1080", note.getEndTime());
		assertEquals(1, note.getSunOn());
		assertEquals(1, note.getMonOn());
		assertEquals(0, note.getSatOn());

		// The list screen is expected to save the returned note through the DAO and show it as a
		// row, as the next checks assert.
		shadowOf(list).receiveResult(request.intent, 0, result);
		TimeFieldNoteDao dao = new TimeFieldNoteDao(list);
		List<TimeFieldNote> saved = dao.selectAll();
		assertEquals(1, saved.size());
		assertEquals("570", saved.get(0).getBeginTime());
		ListView fields = (ListView) list.findViewById(R.id.lvTiemField);
		assertEquals(1, fields.getAdapter().getCount());
	}

	@Test
	public void aCancelledRepeatChoiceIsNotShown() {
		RefuserTimeFieldListActivity list = Robolectric.buildActivity(RefuserTimeFieldListActivity.class).setup().get();
		list.findViewById(R.id.llAddField).performClick();
		Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
		RefuserSelectTimeActivity edit = Robolectric.buildActivity(RefuserSelectTimeActivity.class, request).setup().get();
		// tick Sunday, then cancel
		open(edit, "PKEY_CALLMSG_REPEAT");
		AlertDialog days = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView dayList = days.getListView();
		dayList.performItemClick(dayList.getAdapter().getView(0, null, dayList), 0, 0);
		days.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		// the row as the screen draws it again shows Monday to Friday only
		Preference repeat = edit.findPreference("PKEY_CALLMSG_REPEAT");
		ListView rows = edit.getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Matches the repeat preference by identity and builds its row, so its summary is
			// computed the way the screen draws it.
			if (rows.getAdapter().getItem(i) == repeat) {
				rows.getAdapter().getView(i, null, rows);
			}
		}
		String[] names = edit.getResources().getStringArray(R.array.week_day_list);
		// Expected summary: names 1 to 5, each followed by a space, trailing space included.
		// names[0], ticked before the cancel, is absent, so the cancel discarded it.
		assertEquals(names[1] + " " + names[2] + " " + names[3] + " " + names[4] + " " + names[5] + " ",
				repeat.getSummary().toString());
	}

	@Test
	public void oneFieldIsOpenAtATimeAndALongPressEditsOrDeletes() {
		TimeFieldNoteDao dao = new TimeFieldNoteDao(RuntimeEnvironment.getApplication());
		// Adds two fields, 480–600 and 540–660 minutes (08:00–10:00 and 09:00–11:00).
		for (int i = 0; i < 2; i++) {
			TimeFieldNote note = new TimeFieldNote();
			note.setBeginTime("" + (60 * (8 + i)));
			note.setEndTime("" + (60 * (10 + i)));
			dao.add(note);
		}
		RefuserTimeFieldListActivity list = Robolectric.buildActivity(RefuserTimeFieldListActivity.class).setup().get();
		ListView fields = (ListView) list.findViewById(R.id.lvTiemField);
		View row0 = fields.getAdapter().getView(0, null, fields);
		fields.performItemClick(row0, 0, 0);
		View row1 = fields.getAdapter().getView(1, null, fields);
		fields.performItemClick(row1, 1, 1);
		List<TimeFieldNote> all = dao.selectAll();
		// Opening row 1 after row 0 leaves only row 1 open, so at most one field is open at a
		// time.
		assertEquals(0, all.get(0).getIsOpen());
		assertEquals(1, all.get(1).getIsOpen());
		// clicking the open one closes it
		fields.performItemClick(fields.getAdapter().getView(1, null, fields), 1, 1);
		// A second click on the open row closes it.
		assertEquals(0, dao.selectAll().get(1).getIsOpen());

		// long press, edit: the editor gets the field; lifting the finger opens no field
		shadowOf(Looper.getMainLooper()).idle();
		// The touch path is used so the test also checks that lifting the finger after a long
		// press does not open row 0.
		longPress(fields, 0);
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		assertEquals(0, dao.selectAll().get(0).getIsOpen());
		// Item 0 of the long-press menu edits and item 1 deletes.
		shadowOf(menu).clickOnItem(0);
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		TimeFieldNote passed = (TimeFieldNote) editIntent.getExtras().get("TIME_FIELD");
		// 480 minutes is 8 × 60, which the editor shows as 08:00.
		assertEquals("480", passed.getBeginTime());
		RefuserSelectTimeActivity edit = Robolectric.buildActivity(RefuserSelectTimeActivity.class, editIntent).setup().get();
		assertEquals("08:00", edit.findPreference("PKEY_CALLMSG_STA_TIME").getSummary());

		// long press, delete
		fields.getOnItemLongClickListener().onItemLongClick(fields, null, 0, 0);
		menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(1);
		// Deleting row 0 leaves one note in the DAO and one row in the list.
		assertEquals(1, dao.selectAll().size());
		assertEquals(1, fields.getAdapter().getCount());
	}
}
