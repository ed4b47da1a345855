package com.sollevex.move;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.sollevex.activitys.RestoreFileActivity;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.domain.Record;
import com.sollevex.common.domain.Reminder;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.services.BootStartupServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoveDataServiceTest {

    private Application app;
    private String voice360;
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // DBOperation keeps its first helper; each test has a new application.
        ReflectionHelpers.setStaticField(DBOperation.class, "dbOperation", null);
        voice360 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Voice360/";
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent.getStringExtra("isCompleteType") + ":" + intent.getStringExtra("recordType"));
            }
        }, new IntentFilter(RestoreFileActivity.ACTION_RECEIVER), null, new Handler(Looper.getMainLooper()) {
            // The service reuses one Intent for both reports (a real device copies it when it is
            // sent); reading it at once, on the sending thread, sees each report as sent.
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                msg.getCallback().run();
                return true;
            }
        });
    }

    /** Starts the service and waits for its thread to start BootStartupServices. */
    private void runService() throws InterruptedException {
        Robolectric.buildService(MoveDataService.class).create();
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("BootStartupServices was not started", started);
        assertEquals(BootStartupServices.class.getName(), started.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** A recording in the stored format: the .dat file with its header. */
    private Record storedRecording(String path) throws Exception {
        write(new File(Encryption.formatName(path)), new byte[] {1, 2, 3, 4, 5});
        Record record = new Record();
        record.setTitle("in--Anna");
        record.setContent("");
        record.setFilePath(path);
        record.setFileLength(5);
        record.setRecordTime(12);
        record.setSetTime("20261217101500");
        record.setType(2);
        Encryption.addHeader(record, Encryption.ENCRYPTION_YES);
        return record;
    }

    @Test
    public void rescanStoresEachRecordingFromItsHeaderAndSkipsADamagedFile() throws Exception {
        String path = voice360 + "in/20261217/101500Anna.amr";
        storedRecording(path);
        // A damaged file: the header mark, then nothing.
        write(new File(voice360 + "in/20261217/" + Encryption.getMD5("bad".getBytes()) + ".dat"),
                Encryption.ENCRYPTION_HEADER.getBytes());

        runService();

        assertEquals("[3:2, 4:0]", reports.toString());
        RecordDao dao = new RecordDao(app);
        assertEquals(1, dao.selectAll().size());
        Record read = dao.selectByFileName(path);
        assertEquals("in--Anna", read.getTitle());
        assertEquals(12, read.getRecordTime());
        assertEquals(2, read.getType());
    }

    @Test
    public void rescanOfAnEmptyFolderReportsNoFilesAndStillStartsTheServices() throws Exception {
        new File(voice360).mkdirs();

        runService();

        assertEquals("[3:0, 4:0]", reports.toString());
        assertTrue(new RecordDao(app).selectAll().isEmpty());
    }

    @Test
    public void oldVersionMovesOldRowsFilesAndSettings() throws Exception {
        // The database of the old version: the record table exists, and so does its talkRecord.
        DBOperation.getInstance(app).getCount("select count(*) from record", null);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("VR").getPath(), null, 0);
        db.execSQL("create table talkRecord (title varchar, content varchar, timeLength varchar, exactDay varchar, time varchar)");
        db.execSQL("create table recorder (title varchar, content varchar, timeLength varchar, exactDay varchar, time varchar)");
        db.execSQL("create table telMessage (title varchar, content varchar, timeLength varchar, exactDay varchar, time varchar)");
        db.execSQL("insert into talkRecord values (?, ?, ?, ?, ?)",
                new Object[] {"out--Bob", "call", "00:01:05", "20100102", "0930"});
        db.close();
        // The old file: plain (inverted) audio under its own name.
        String oldPath = voice360 + "out/20100102/0930Bob.amr";
        write(new File(oldPath), new byte[] {~1, ~2, ~3});
        new PreferenceUtil(app).setPrefrence("PKEY_INT_OLD_DATABASE_VERSION", 8);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("startApps", true).commit();

        runService();

        Record moved = new RecordDao(app).selectByFileName(oldPath);
        assertNotNull(moved);
        assertEquals(65, moved.getRecordTime());
        assertEquals(1, moved.getType());
        assertFalse(new File(oldPath).exists());
        File stored = new File(Encryption.formatName(oldPath));
        assertEquals(Encryption.ENCRYPTION_YES, Encryption.checkStatusFile(stored.getPath()));
        assertTrue(new PreferenceUtil(app).getBoolean("PKEY_VOICE_SHAKE_IS_OPEN", false));
        assertEquals("[3:1, 4:0]", reports.toString());
    }

    /** A reminder's voice note in the stored format: the .dat file with its header. */
    private Reminder storedReminder(String path) throws Exception {
        write(new File(Encryption.formatName(path)), new byte[] {6, 7, 8});
        Reminder reminder = new Reminder();
        reminder.setTitle("Call Anna");
        reminder.setContent("about Friday");
        reminder.setFilePath(path);
        reminder.setSetTime("20261217101600");
        reminder.setState("0");
        Encryption.addHeader(reminder, Encryption.ENCRYPTION_YES);
        return reminder;
    }

    /** What the player gets: the plain copy that decrypting the stored file writes. */
    private static byte[] played(String path) throws IOException {
        assertTrue(Encryption.encryptionData(path));
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void oldVersionKeepsPlayedRecordingsAndRemindersReadable() throws Exception {
        // A recording and a reminder's note, each played once, so the plain copy lies beside it.
        String recordPath = voice360 + "in/20261217/101500Anna.amr";
        new RecordDao(app).add(storedRecording(recordPath));
        byte[] recording = played(recordPath);
        String notePath = voice360 + "note/20261217/101600.amr";
        new RemindDao(app).add(storedReminder(notePath));
        byte[] note = played(notePath);
        new PreferenceUtil(app).setPrefrence("PKEY_INT_OLD_DATABASE_VERSION", 8);

        runService();

        assertFalse(new File(recordPath).exists());
        assertArrayEquals(recording, played(recordPath));
        assertFalse(new File(notePath).exists());
        assertArrayEquals(note, played(notePath));
    }

    @Test
    public void rescanStoresAReminderFromItsHeaderAndLeavesNoCopyOfIt() throws Exception {
        String notePath = voice360 + "note/20261217/101600.amr";
        storedReminder(notePath);

        runService();

        Reminder read = new RemindDao(app).selectByFileName(notePath);
        assertEquals("Call Anna", read.getTitle());
        assertEquals("about Friday", read.getContent());
        // Title, content and path stay in the app: no file on shared storage holds them.
        assertFalse(new File(voice360 + "temp1.temp").exists());
    }
}
