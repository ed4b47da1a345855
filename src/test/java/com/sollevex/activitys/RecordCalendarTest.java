/*
 * Robolectric tests for the day and month calendar lists of saved notes. Each test seeds notes
 * with known dates and types through NoteFixtures, then opens the screen on one day or month
 * through an intent extra. After every action the main looper is idled so the list reload has run
 * before counts and header text are read. Deletion finishes off the main thread, so those tests
 * wait with idleUntil for the delete bar to hide before checking the database. count unwraps the
 * list's header/footer adapter so only note rows are counted.
 */
package com.sollevex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.domain.Record;
import com.sollevex.mail.MultiPartSender;
import com.sollevex.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 5: RecordCalendarByDay and RecordCalendarByMonth list one day's or one month's notes, move
 * by a day or a month, open a note and delete the chosen ones; job 6: RecordDeleteByDay shows its
 * layout.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordCalendarTest {

    /**
     * Shared Robolectric application, used as the context for fixtures, DAOs and intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        // Each test starts from freshly reset singletons.
        NoteFixtures.reset();
    }

    @Test
    public void byDayListsOneDayMovesByADayAndOpensANote() throws Exception {
        // Only types 0 and 4 are listed, so the type 1 note of the same day and the note of the
        // 16th are left out: the 15th shows three rows.
        Record first = NoteFixtures.addNote(app, "a", "20261215080000", 0, "0");
        NoteFixtures.addNote(app, "b", "20261215090000", 4, "0");
        NoteFixtures.addNote(app, "c", "20261215100000", 0, "0");
        NoteFixtures.addNote(app, "call", "20261215110000", 1, "0");
        NoteFixtures.addNote(app, "next", "20261216080000", 0, "0");

        // exactDay is yyyyMMdd; the header shows it as yyyy.MM.dd.
        RecordCalendarByDay activity = Robolectric.buildActivity(RecordCalendarByDay.class,
                new Intent(app, RecordCalendarByDay.class).putExtra("exactDay", "20261215")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026.12.15", text(activity, R.id.header_text));
        assertEquals(3, count(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_cancel_delete).getVisibility());

        activity.findViewById(R.id.next_day).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026.12.16", text(activity, R.id.header_text));
        assertEquals(1, count(activity));
        // Two steps back from the 16th lands on the 14th, which has no notes; one step forward
        // then returns to the 15th and its three notes.
        activity.findViewById(R.id.last_day).performClick();
        activity.findViewById(R.id.last_day).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026.12.14", text(activity, R.id.header_text));
        assertEquals(0, count(activity));
        activity.findViewById(R.id.next_day).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, count(activity));

        // Newest first: the last row is the earliest note; a tap opens it.
        ListView list = activity.findViewById(R.id.record_list);
        // An explicit 480x800 measure and layout makes sure the third row has a child view to
        // click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(2).findViewById(R.id.llRecordItem).performClick();
        Intent look = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordLookActivity.class.getName(), look.getComponent().getClassName());
        // The started intent carries the tapped Record as the serializable recordItem extra; its
        // id must be the earliest note's.
        assertEquals(first.getId(), ((Record) look.getSerializableExtra("recordItem")).getId());

        // A mail status change reloads the list.
        NoteFixtures.addNote(app, "late", "20261215230000", 0, "0");
        // The mail sender's broadcast makes the screen reload, which picks up the note added after
        // it opened: four rows.
        app.sendBroadcast(new Intent(MultiPartSender.EMAIL_SENDER_RECEIVER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, count(activity));

        // Outside delete mode the back button finishes the screen.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void byDayDeletesTheChosenNotesInTheBackground() throws Exception {
        Record a = NoteFixtures.addNote(app, "a", "20261215080000", 0, "0");
        Record b = NoteFixtures.addNote(app, "b", "20261215090000", 4, "0");
        Record c = NoteFixtures.addNote(app, "c", "20261215100000", 0, "0");
        Record call = NoteFixtures.addNote(app, "call", "20261215110000", 1, "0");
        Record other = NoteFixtures.addNote(app, "next", "20261216080000", 0, "0");

        RecordCalendarByDay activity = Robolectric.buildActivity(RecordCalendarByDay.class,
                new Intent(app, RecordCalendarByDay.class).putExtra("exactDay", "20261215")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.record_list);
        TextView confirm = activity.findViewById(R.id.talkrecord_delete_clear);

        // A long press on the first row enters delete mode with that row chosen: the lin_list bar
        // shows and the header shows the number chosen.
        list.getChildAt(0).findViewById(R.id.llRecordItem).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_list).getVisibility());
        assertEquals(activity.getString(R.string.mask_selected, 1), text(activity, R.id.header_text));

        // The back button first leaves delete mode.
        activity.findViewById(R.id.btn_back).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("2026.12.15", text(activity, R.id.header_text));
        assertEquals(View.GONE, activity.findViewById(R.id.lin_list).getVisibility());

        list = activity.findViewById(R.id.record_list);
        list.getChildAt(0).findViewById(R.id.llRecordItem).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The clear button toggles: from one chosen it chooses all three listed notes and its
        // label turns to the unselect text; pressed again it chooses none.
        confirm.performClick();
        assertEquals(activity.getString(R.string.mask_selected, 3), text(activity, R.id.header_text));
        assertEquals(activity.getString(R.string.mask_clear_unselected), confirm.getText().toString());
        confirm.performClick();
        assertEquals(activity.getString(R.string.mask_selected, 0), text(activity, R.id.header_text));
        assertEquals(activity.getString(R.string.mask_clear_selected), confirm.getText().toString());

        // All but b (the middle row).
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.record_list);
        // Row 1 is b in newest-first order; tapping a chosen row in delete mode unchooses it.
        list.getChildAt(1).findViewById(R.id.llRecordItem).performClick();
        // Deletion runs in the background; idleUntil waits for the delete bar to hide.
        activity.findViewById(R.id.talkrecord_delete_start).performClick();
        NoteFixtures.idleUntil(() -> activity.findViewById(R.id.lin_list).getVisibility() == View.GONE);

        RecordDao dao = new RecordDao(app);
        assertNull(dao.selectById(a.getId()));
        assertNull(dao.selectById(c.getId()));
        assertNotNull(dao.selectById(b.getId()));
        // Notes outside the listed day or type, the call record and the 16th's note, stay even
        // though all rows were chosen.
        assertNotNull(dao.selectById(call.getId()));
        assertNotNull(dao.selectById(other.getId()));
        // The list reloads the same day with only b left.
        assertEquals(1, count(activity));
        assertEquals("2026.12.15", text(activity, R.id.header_text));
    }

    @Test
    public void byMonthListsAMonthPageByPageAndMovesByAMonth() throws Exception {
        // Twelve notes, one a day from the 1st to the 12th, alternating types 0 and 4; the
        // November note and the type 3 note below fall outside the month's list.
        for (int i = 0; i < 12; i++) {
            NoteFixtures.addNote(app, "d" + i, String.format("202612%02d080000", i + 1), i % 2 == 0 ? 0 : 4, "0");
        }
        NoteFixtures.addNote(app, "nov", "20261130080000", 0, "0");
        NoteFixtures.addNote(app, "call", "20261205090000", 3, "0");

        RecordCalendarByMonth activity = Robolectric.buildActivity(RecordCalendarByMonth.class,
                new Intent(app, RecordCalendarByMonth.class).putExtra("yearAndMonth", "202612")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026.12", text(activity, R.id.header_text));
        // Ten on the first page, two more loaded at once.
        assertEquals(12, count(activity));
        // Once every row of the month is loaded, no load-more footer is left on the list.
        assertEquals(0, ((ListView) activity.findViewById(R.id.record_list)).getFooterViewsCount());

        // On this screen last_day and next_day step by a month: back to 2026.11 with one note,
        // then forward twice to 2027.01 with none, across the year boundary.
        activity.findViewById(R.id.last_day).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026.11", text(activity, R.id.header_text));
        assertEquals(1, count(activity));
        activity.findViewById(R.id.next_day).performClick();
        activity.findViewById(R.id.next_day).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2027.01", text(activity, R.id.header_text));
        assertEquals(0, count(activity));
    }

    @Test
    public void byMonthDeletesAllOfTheMonthAndBackKeyLeavesDeleteMode() throws Exception {
        Record a = NoteFixtures.addNote(app, "a", "20261201080000", 0, "0");
        Record b = NoteFixtures.addNote(app, "b", "20261220080000", 4, "0");
        Record nov = NoteFixtures.addNote(app, "nov", "20261130080000", 0, "0");

        RecordCalendarByMonth activity = Robolectric.buildActivity(RecordCalendarByMonth.class,
                new Intent(app, RecordCalendarByMonth.class).putExtra("yearAndMonth", "202612")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.record_list);
        list.getChildAt(0).findViewById(R.id.llRecordItem).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // onKeyDown returns true because back is consumed to leave delete mode rather than to
        // close the screen; the header returns to the month.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("2026.12", text(activity, R.id.header_text));
        // Nothing chosen any more: delete does nothing.
        activity.findViewById(R.id.talkrecord_delete_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count(activity));

        list = activity.findViewById(R.id.record_list);
        list.getChildAt(0).findViewById(R.id.llRecordItem).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the long press chose one row, one clear click chooses all, so delete removes both
        // December notes.
        activity.findViewById(R.id.talkrecord_delete_clear).performClick();
        activity.findViewById(R.id.talkrecord_delete_start).performClick();
        NoteFixtures.idleUntil(() -> activity.findViewById(R.id.lin_list).getVisibility() == View.GONE);

        RecordDao dao = new RecordDao(app);
        assertNull(dao.selectById(a.getId()));
        assertNull(dao.selectById(b.getId()));
        // The November note is outside the listed month and is kept.
        assertNotNull(dao.selectById(nov.getId()));
        assertEquals(0, count(activity));
    }

    @Test
    public void recordDeleteByDayShowsItsLayout() {
        RecordDeleteByDay activity = Robolectric.buildActivity(RecordDeleteByDay.class).setup().get();
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof LinearLayout);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) content).getOrientation());
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added;
     * unwrapping keeps those views out of the count.
     */
    private static int count(Activity activity) {
        ListView list = activity.findViewById(R.id.record_list);
        android.widget.ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter.getCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
