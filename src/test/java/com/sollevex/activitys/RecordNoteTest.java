/*
 * Records a note from end to end. recordOneNote presses the record button in RecordActivity, waits
 * one real second so the elapsed counter ticks, and writes 64 bytes into the single file the
 * recorder created under Voice360 and today's yyyyMMdd folder. It then presses the button again to
 * stop, and polls for the RecordEditActivity intent. Each test builds RecordEditActivity from that
 * intent and either saves or presses Back. It then checks the stored Record, the files on disk,
 * and whether MailSenderDetectService was started. The mail setting "PKEY_RECORD_MUTI_SELECT_LIST"
 * is written before recording, and Sdk35WallpaperShadow stands in for WallpaperManager so that the
 * record popup can open.
 */
package com.sollevex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollevex.common.dao.imp.EmailSendNoteDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.common.util.TimeUtil;
import com.sollevex.mail.MailSenderDetectService;
import com.sollevex.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Job 1: the record button in RecordActivity records a note, stopping opens RecordEditActivity,
 * saving stores it (and mails it when notes are to be mailed), Back discards the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Sdk35WallpaperShadow.class)
public class RecordNoteTest {

    @Before
    public void freshDatabase() {
        // Each test starts from the state NoteFixtures sets up.
        NoteFixtures.reset();
    }


    @Test
    public void recordStopAndSaveStoresTheNoteAndMailsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the setting "0", saving both queues a mail row and starts the mail service.
        new PreferenceUtil(app).setPrefrence("PKEY_RECORD_MUTI_SELECT_LIST", "0");

        Intent edit = recordOneNote();
        // Type "0" marks a new recording, as opposed to the "1" used when editing a saved note.
        assertEquals("0", edit.getStringExtra("type"));
        String path = edit.getStringExtra("fileName");

        RecordEditActivity editActivity = Robolectric.buildActivity(RecordEditActivity.class, edit).setup().get();
        ((EditText) editActivity.findViewById(R.id.edit_titleID_itemrecorder)).setText("Shopping");
        ((EditText) editActivity.findViewById(R.id.edit_contentID_itemrecorder)).setText("milk and bread");
        // No looper idle follows, so the record is already stored by the time the click returns.
        editActivity.findViewById(R.id.edit_store_itemrecorder).performClick();
        assertTrue(editActivity.isFinishing());

        Record saved = new RecordDao(app).selectByFileName(path);
        assertNotNull(saved);
        assertEquals("Shopping", saved.getTitle());
        assertEquals("milk and bread", saved.getContent());
        assertEquals(0, saved.getType());
        // The recording is kept in the stored format; the plain copy is made again for the mail.
        assertTrue(new File(Encryption.formatName(path)).length() > 64);
        // The plain file still holds exactly the 64 bytes that recordOneNote wrote.
        assertEquals(64, new File(path).length());
        // The mail row is keyed by the saved record's id, and the service receives the plain file
        // path.
        assertNotNull(new EmailSendNoteDao(app).selectByFId(saved.getId()));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, MailSenderDetectService.class), service.getComponent());
        assertEquals(path, service.getStringExtra("fileName"));
    }

    @Test
    public void aSettingLeadingWithTheOldCode2StillMailsTheNote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A value of two entries joined by "#@" still leads to a mail. After the save, the setting
        // has been rewritten to "0".
        new PreferenceUtil(app).setPrefrence("PKEY_RECORD_MUTI_SELECT_LIST", "2#@0");

        Intent edit = recordOneNote();
        RecordEditActivity editActivity = Robolectric.buildActivity(RecordEditActivity.class, edit).setup().get();
        editActivity.findViewById(R.id.edit_store_itemrecorder).performClick();

        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(new ComponentName(app, MailSenderDetectService.class), service.getComponent());
        assertEquals("0", new PreferenceUtil(app).getString("PKEY_RECORD_MUTI_SELECT_LIST", ""));
    }

    @Test
    public void backOnTheEditScreenDiscardsTheRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent edit = recordOneNote();
        String path = edit.getStringExtra("fileName");
        // The recording must exist beforehand, so its absence afterwards shows that Back deleted
        // it.
        assertTrue(new File(path).exists());

        RecordEditActivity editActivity = Robolectric.buildActivity(RecordEditActivity.class, edit).setup().get();
        // The key is sent through onKeyDown directly. Back deletes the file, stores no record and
        // starts no service.
        editActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertFalse(new File(path).exists());
        assertNull(new RecordDao(app).selectByFileName(path));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Presses record, writes audio into the file the recorder named, presses stop; returns the edit intent. */
    private Intent recordOneNote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // The recorder is expected to have created exactly one file in this folder by the time
        // stop is pressed.
        File dir = new File(Environment.getExternalStorageDirectory(), "Voice360/"
                + new SimpleDateFormat("yyyyMMdd").format(new Date()));

        activity.findViewById(R.id.btn_bottom).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        // The window counts the recording time up (the recorder reads the wall clock).
        Thread.sleep(1100);
        // Advancing the looper clock one second lets the posted counter update run;
        // TimeUtil.getLastTime(1) gives the text expected for one second.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals(TimeUtil.getLastTime(1),
                ((TextView) popup.getContentView().findViewById(R.id.voicerecord_countdowntime)).getText().toString());
        File[] files = dir.listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        // Overwrites the recorder's file with 64 zero bytes, the size later checked on the plain
        // file.
        FileOutputStream out = new FileOutputStream(files[0]);
        out.write(new byte[64]);
        out.close();

        // The second press stops recording and closes the popup.
        activity.findViewById(R.id.btn_bottom).performClick();
        assertFalse(popup.isShowing());
        Intent started = null;
        // Stopping does not start the edit screen within the click. The loop therefore idles the
        // main looper and sleeps 10 ms between tries, giving up after 500 tries, about 5 s of
        // sleeping.
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(10);
            }
        }
        assertNotNull(started);
        assertEquals(RecordEditActivity.class.getName(), started.getComponent().getClassName());
        // The edit intent names the same file the recorder created.
        assertEquals(files[0].getAbsolutePath(), started.getStringExtra("fileName"));
        return started;
    }
}
