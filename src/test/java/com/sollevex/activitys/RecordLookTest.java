/*
 * Robolectric tests that open RecordLookActivity for one stored note, passed as the "recordItem"
 * extra together with a list "position", and then drive its buttons, seek bar and pop-up menu.
 * Each test stores its notes and reminders before the screen is built, so the screen finds them
 * during setup. The checks cover the views, the database rows read back through the DAOs, the
 * activities and services that were started, and the result the screen returns. The menu helper
 * clicks the list button, finds the ListView inside the latest popup and clicks an item by index.
 * After each click it idles the main looper so that posted work runs before any assertion. The
 * last test saves an edit in RecordEditActivity while the look screen is still alive, then expects
 * that screen to show the new title.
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
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollevex.common.dao.imp.EmailSendNoteDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.domain.Record;
import com.sollevex.common.domain.Reminder;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.dialog.BuyLimitDialog;
import com.sollevex.mail.MailSenderDetectService;
import com.sollevex.main.R;
import com.sollevex.remind.control.MediaControl;
import com.sollevex.will.util.NewKeyList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/**
 * Job 3: RecordLookActivity shows one note, plays it, and offers its menu; job 4: a saved note is
 * edited through RecordEditActivity type "1" and the look screen reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordLookTest {

    /**
     * Robolectric gives each test a fresh application; every DAO and preference helper in this
     * class is built on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs first in every test, so the notes each test adds start from the state NoteFixtures
        // sets up.
        NoteFixtures.reset();
        // External storage is reported as mounted before any activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source reports 5000 ms of duration and no preparation delay. That value
        // yields the "00:00:05" length text, and seeking to half the bar yields 2500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @Test
    public void showsPlaysSeeksAndReturnsThePositionOnceHeard() throws Exception {
        // The note is stored first and then handed to the screen as list position 3, which the
        // back button returns after playback.
        Record note = NoteFixtures.addNote(app, "memo", "20261201103000", 0, "1");
        // A reminder in state "0" for the same file makes the reminder row visible; its text
        // begins with the first four characters of the set time.
        addReminder(note, "203012011030", "0");
        ActivityController<RecordLookActivity> controller = look(note, 3);
        RecordLookActivity activity = controller.get();

        assertEquals("memo", text(activity, R.id.tvRecordTitle));
        assertEquals("memo content", text(activity, R.id.tvRecordContent));
        // The 5000 ms duration is shown as hours, minutes and seconds.
        assertEquals("00:00:05", text(activity, R.id.tvRecordLength));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llRecordSet).getVisibility());
        assertTrue(text(activity, R.id.tvRecordSet).startsWith("2030"));

        // Play swaps the play button for the pause button.
        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnPlay).getVisibility());
        // Right after play starts, the stored heard flag still reads "0".
        assertEquals("0", new RecordDao(app).selectById(note.getId()).getIsRecordHeard());

        SeekBar seekBar = activity.findViewById(R.id.sbRecordProgress);
        seekBar.setProgress(50);
        // setProgress alone does not seek, so the listener's release callback is called directly,
        // as a finger lift would call it. The looper is then idled so that the seek is applied.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        // Progress 50 maps to 2500, which is half of the 5000 ms clip; the position is read
        // through MediaControl.getInstance().
        assertEquals(2500, MediaControl.getInstance().getCurrentPosition());

        activity.findViewById(R.id.btnPause).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPlay).getVisibility());

        // Because the note was played, back finishes the screen with result code 24577 and returns
        // the position it was given in "position".
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(24577, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
        // Ends the activity's lifecycle before the next test starts.
        controller.pause().stop().destroy();
    }

    /**
     * Without a reminder or any playback, the reminder row is hidden and back returns
     * RESULT_CANCELED with no position.
     */
    @Test
    public void backWithoutPlayingReturnsNoPosition() throws Exception {
        Record note = NoteFixtures.addNote(app, "memo", "20261201103000", 0, "1");
        RecordLookActivity activity = look(note, 3).get();
        assertEquals(View.GONE, activity.findViewById(R.id.llRecordSet).getVisibility());
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Menu indices as used here: 0 shares, 1 mails, 2 edits, 3 sets or cancels a reminder. Each
     * menu call reopens the popup.
     */
    @Test
    public void menuSharesForVipOnlyMailsEditsAndSetsOrCancelsAReminder() throws Exception {
        Record note = NoteFixtures.addNote(app, "memo", "20261201103000", 0, "0");
        RecordLookActivity activity = look(note, 0).get();

        menu(activity, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuyLimitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // getNextStartedActivity removes what it returns, so null here proves that the non-VIP
        // share started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The same screen shares on the next click, so the VIP flag is read at click time rather
        // than at setup.
        new PreferenceUtil(app).setPrefrence(NewKeyList.PREFERENCE_IS_VIP, true);
        menu(activity, 0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        // Mailing stores an EmailSendNoteDao row keyed by the note id and starts
        // MailSenderDetectService with "isSend" true.
        menu(activity, 1);
        assertNotNull(new EmailSendNoteDao(app).selectByFId(note.getId()));
        Intent mail = shadowOf(app).getNextStartedService();
        assertEquals(MailSenderDetectService.class.getName(), mail.getComponent().getClassName());
        assertTrue(mail.getBooleanExtra("isSend", false));

        // Edit opens RecordEditActivity with type "1", and the record id is carried in the
        // "remindId" extra.
        menu(activity, 2);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("type"));
        assertEquals(note.getId(), edit.getIntExtra("remindId", -1));

        // With no pending reminder, the item opens TimeSelectActivity with a new Reminder in state
        // "0" tied to the note's file path.
        menu(activity, 3);
        Intent set = shadowOf(app).getNextStartedActivity();
        assertEquals(TimeSelectActivity.class.getName(), set.getComponent().getClassName());
        Reminder fresh = (Reminder) set.getSerializableExtra("reminder");
        assertEquals("0", fresh.getState());
        assertEquals(note.getFilePath(), fresh.getFilePath());

        // Once a pending reminder exists for the file, the same item cancels it instead: its state
        // becomes "1" and the row hides. With nothing pending left, a further press opens the time
        // picker again.
        Reminder pending = addReminder(note, "203012011030", "0");
        menu(activity, 3);
        assertEquals("1", new RemindDao(app).seleteById(pending.getId()).getState());
        assertEquals(View.GONE, activity.findViewById(R.id.llRecordSet).getVisibility());
        menu(activity, 3);
        assertEquals(TimeSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Menu index 5 deletes the note. The screen finishes, and the record, its reminder and the
     * stored file under the Encryption.formatName path are all gone.
     */
    @Test
    public void menuDeleteRemovesTheNoteItsReminderAndFile() throws Exception {
        Record note = NoteFixtures.addNote(app, "memo", "20261201103000", 0, "0");
        Reminder reminder = addReminder(note, "203012011030", "0");
        RecordLookActivity activity = look(note, 0).get();

        menu(activity, 5);
        assertTrue(activity.isFinishing());
        assertNull(new RecordDao(app).selectById(note.getId()));
        assertNull(new RemindDao(app).seleteById(reminder.getId()));
        assertFalse(new File(Encryption.formatName(note.getFilePath())).exists());
    }

    @Test
    public void editingASavedNoteUpdatesItAndTheLookScreenReloads() throws Exception {
        Record note = NoteFixtures.addNote(app, "memo", "20261201103000", 0, "0");
        RecordLookActivity look = look(note, 0).get();

        // The "title" extra says "t", but the fields show the stored "memo", so the screen fills
        // them from the record found through "remindId".
        Intent intent = new Intent(app, RecordEditActivity.class)
                .putExtra("type", "1").putExtra("title", "t").putExtra("remindId", note.getId());
        RecordEditActivity edit = Robolectric.buildActivity(RecordEditActivity.class, intent).setup().get();
        EditText title = edit.findViewById(R.id.edit_titleID_itemrecorder);
        assertEquals("memo", title.getText().toString());
        assertEquals("memo content", ((EditText) edit.findViewById(R.id.edit_contentID_itemrecorder)).getText().toString());
        title.setText("groceries");
        edit.findViewById(R.id.edit_store_itemrecorder).performClick();
        // Lets any work posted by the save run before the edit screen, the database and the look
        // screen are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(edit.isFinishing());
        Record saved = new RecordDao(app).selectById(note.getId());
        assertEquals("groceries", saved.getTitle());
        // Saving an edit keeps the note's type at 0.
        assertEquals(0, saved.getType());
        assertEquals("groceries", text(look, R.id.tvRecordTitle));
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are
     * populated when this helper returns.
     */
    private ActivityController<RecordLookActivity> look(Record note, int position) {
        Intent intent = new Intent(app, RecordLookActivity.class)
                .putExtra("recordItem", note).putExtra("position", position);
        return Robolectric.buildActivity(RecordLookActivity.class, intent).setup();
    }

    /**
     * The remind time is the first eight characters of the twelve-character set time. The row is
     * read back by file path, so the returned reminder carries its database id.
     */
    private Reminder addReminder(Record note, String setTime, String state) {
        Reminder reminder = new Reminder();
        reminder.setTitle(note.getTitle());
        reminder.setContent("");
        reminder.setRemindTime(setTime.substring(0, 8));
        reminder.setSetTime(setTime);
        reminder.setState(state);
        reminder.setFilePath(note.getFilePath());
        RemindDao dao = new RemindDao(app);
        dao.add(reminder);
        return dao.selectByFileName(note.getFilePath());
    }

    private void menu(RecordLookActivity activity, int position) {
        activity.findViewById(R.id.btnLookList).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        // The view is null and the id equals the index; the list's click listener receives that
        // index as the menu choice.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the views depth first in child order and returns the first ListView found, or null
     * when there is none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException if the id does not name a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
