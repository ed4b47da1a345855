/*
 * Robolectric tests for RecordActivity's main note list: paging, in-place playback, and choosing
 * and deleting notes in delete mode. Each test seeds notes with NoteFixtures after a reset, builds
 * the activity and idles the main looper so the first load has run. Paging is driven by taking the
 * ListView's scroll listener through reflection and calling it with chosen first-visible, visible
 * and total counts, then reporting the idle scroll state. Counts are read from the RecordAdapter
 * wrapped inside the list's HeaderViewListAdapter.
 */
package com.sollevex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.Encryption;
import com.sollevex.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Job 2: RecordActivity lists the notes of types 0 and 4 page by page, plays one in place and
 * deletes the chosen ones in delete mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Sdk35WallpaperShadow.class)
public class RecordListTest {

    @Before
    public void freshDatabase() {
        NoteFixtures.reset();
    }


    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsNotesPageByPageWithLoadMore() throws Exception {
        // 35 notes, ten a day from the 1st to the 4th, with minute i keeping times distinct and
        // types alternating 0 and 4; the type 1 note added next must never be listed.
        for (int i = 0; i < 35; i++) {
            NoteFixtures.addNote(app, "n" + i, String.format("202612%02d10%02d00", 1 + i / 10, i), i % 2 == 0 ? 0 : 4, "0");
        }
        NoteFixtures.addNote(app, "call", "20261230100000", 1, "0");

        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lvRecord);
        RecordAdapter adapter = (RecordAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page and the page loaded at once: a full page, so paging goes on.
        assertEquals(30, adapter.getCount());

        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // First visible 25 with 6 visible out of 31 puts the last row on screen; the idle state
        // then loads the next page, bringing in the last five notes.
        scroll.onScroll(list, 25, 6, 31);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(35, adapter.getCount());
        // The page of five is short, so no footer remains to ask for more.
        assertEquals(0, list.getFooterViewsCount());

        // The short page ends paging; every note once, the call record not among them.
        scroll.onScroll(list, 30, 6, 36);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(35, adapter.getCount());
        Set<String> titles = new HashSet<>();
        // Only rows that have child views are read, which is enough to find n34 and to see that no
        // call row appears.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvRecordName)).getText().toString());
        }
        assertFalse(titles.contains("call"));
        assertTrue(titles.contains("n34"));
    }

    @Test
    public void aNoteDeletedOnItsScreenLeavesTheNextPageWhole() throws Exception {
        // 100 type 0 notes, ten a day from the 1st to the 10th; minute i % 60 stays in range and
        // is distinct within each day.
        for (int i = 0; i < 100; i++) {
            NoteFixtures.addNote(app, "n" + i, String.format("202612%02d10%02d00", 1 + i / 10, i % 60), 0, "0");
        }
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lvRecord);
        RecordAdapter adapter = (RecordAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(30, adapter.getCount());

        // Tapping the first row opens RecordLookActivity, which is built here from the intent the
        // list started.
        list.getChildAt(0).findViewById(R.id.llRecordItem).performClick();
        RecordLookActivity look = Robolectric.buildActivity(RecordLookActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        look.findViewById(R.id.btnLookList).performClick();
        // Item 5 of the look screen's list popup deletes the shown note, as the drop from 30 to 29
        // rows confirms.
        RecordLookTest.findList(shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(29, adapter.getCount());

        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // Each page goes on from the row after the last one shown, to the end.
        for (int shown = 29; shown < 99; shown = adapter.getCount()) {
            // Each round reports the last shown row as visible; the count must grow every time and
            // must end at 99, the 100 notes less the deleted one, so skipped or repeated rows
            // would fail.
            scroll.onScroll(list, shown - 6, 6, shown + 1);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(adapter.getCount() > shown);
        }
        assertEquals(99, adapter.getCount());
    }

    @Test
    public void playsANoteInPlaceAndMarksItHeard() throws Exception {
        // Mounted storage and a 5000 ms duration reported for every media source set up playback
        // under Robolectric.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Stored with the heard flag 1; starting playback must set it to 0.
        Record note = NoteFixtures.addNote(app, "memo", "20261201100000", 0, "1");

        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lvRecord);
        View row = list.getChildAt(0);
        ImageView play = row.findViewById(R.id.ivRecordPlayButton);
        long now = SystemClock.uptimeMillis();
        // The play button reads raw touch events, so a down and an up 100 ms apart are dispatched
        // instead of performClick.
        play.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        play.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The playing icon is identified by the resource its drawable was created from.
        assertEquals(R.drawable.list_play_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals("0", new RecordDao(app).selectById(note.getId()).getIsRecordHeard());
        // The plain copy made for the player is removed again when playback stops.
        assertTrue(new File(note.getFilePath()).exists());
        // A second tap, 200 ms later, stops playback.
        play.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_DOWN, 1, 1, 0));
        play.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.list_play_normal, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertFalse(new File(note.getFilePath()).exists());
    }

    @Test
    public void deleteModeSelectsAllOrNoneAndDeletesInTheBackground() throws Exception {
        // Three listed notes plus a type 2 note the list leaves out, so choosing all covers three.
        Record a = NoteFixtures.addNote(app, "a", "20261201100000", 0, "0");
        Record b = NoteFixtures.addNote(app, "b", "20261202100000", 4, "0");
        Record c = NoteFixtures.addNote(app, "c", "20261203100000", 0, "0");
        Record call = NoteFixtures.addNote(app, "call", "20261204100000", 2, "0");

        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lvRecord);
        View deleteBar = activity.findViewById(R.id.llDeleteAll);
        TextView choose = activity.findViewById(R.id.btnChoose);
        assertEquals(View.GONE, deleteBar.getVisibility());

        // Long press enters delete mode with that note chosen (rows are newest first: c, b, a).
        list.getChildAt(0).findViewById(R.id.llRecordItem).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, deleteBar.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_bottom).getVisibility());
        assertEquals(activity.getString(R.string.voice360_phone_number_choose, 1),
                ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());

        // btnChoose toggles between all and none; while all are chosen its label shows the
        // unselect-all text.
        choose.performClick();
        assertEquals(activity.getString(R.string.voice360_phone_number_choose, 3),
                ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(activity.getString(R.string.voice360_select_not_all), choose.getText().toString());
        choose.performClick();
        assertEquals(activity.getString(R.string.voice360_phone_number_choose, 0),
                ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // Nothing chosen: delete does nothing.
        activity.findViewById(R.id.btnDeleteAll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, deleteBar.getVisibility());

        // All, then keep b by tapping its row.
        choose.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is b in newest-first order.
        list.getChildAt(1).findViewById(R.id.llRecordItem).performClick();
        activity.findViewById(R.id.btnDeleteAll).performClick();
        // Deletion runs in the background; wait for the delete bar to hide before checking the
        // results.
        NoteFixtures.idleUntil(() -> deleteBar.getVisibility() == View.GONE);

        RecordDao dao = new RecordDao(app);
        assertEquals(null, dao.selectById(a.getId()));
        assertEquals(null, dao.selectById(c.getId()));
        assertNotNull(dao.selectById(b.getId()));
        assertNotNull(dao.selectById(call.getId()));
        // The files at the paths given by Encryption.formatName go with their rows: a's is gone
        // and b's remains.
        assertFalse(new File(Encryption.formatName(a.getFilePath())).exists());
        assertTrue(new File(Encryption.formatName(b.getFilePath())).exists());
        RecordAdapter adapter = (RecordAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The list reloads with only b, and the bottom button shows again once delete mode ends.
        assertEquals(1, adapter.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_bottom).getVisibility());
    }
}
