package com.sollevex.phonestate.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.activitys.TalkRecordActivity;
import com.sollevex.common.dao.imp.EmailSendNoteDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.domain.Record;
import com.sollevex.common.observer.PhoneStateObserver;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.contacts.GetNameList;
import com.sollevex.mail.MailSenderDetectService;
import com.sollevex.main.R;
import com.sollevex.record.RecordFloatViewControl;
import com.sollevex.record.RecordLargeFloatView;
import com.sollevex.record.RecordSmallFloatView;
import com.sollevex.services.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Calls driven through MainService's observer: the shadow TelephonyManager's call state and the
 * NEW_OUTGOING_CALL broadcast. Robolectric's MediaRecorder writes nothing, so a test writes bytes
 * into the file the code named before the call ends.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {

    private Application app;
    private PreferenceUtil prefs;

    @Before
    public void setUp() throws Exception {
        resetDatabase();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS);
        // The observer's lists are static; drop listeners that earlier tests' services left.
        PhoneStateObserver.getListeners().clear();
        GetNameList.mapName = null;
        prefs = new PreferenceUtil(app);
        Robolectric.buildService(MainService.class).create();
    }

    /** DBOperation keeps one static instance bound to the first context; each test has its own files. */
    @After
    public void resetDatabase() throws Exception {
        java.lang.reflect.Field field = DBOperation.class.getDeclaredField("dbOperation");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void outgoingCallIsRecordedStoredAndMailed() throws Exception {
        prefs.setPrefrence("PKEY_VOICE360_RECORD_STYLE", "1");
        prefs.setPrefrence("PKEY_RECORD_MUTI_SELECT_LIST", "0#@1");

        outgoingCall("13800000001");
        File file = recordingFile("out", "13800000001");
        writeBytes(file, 100);
        setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        Record record = waitForRecord(file.getPath());
        assertEquals(1, record.getType());
        assertEquals("13800000001", record.getPhoneNumber());
        assertEquals("1", record.getIsRecordHeard());
        assertEquals(100, record.getFileLength());
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), record.getSetTime().substring(0, 8));
        // Kept in the app's stored format under the md5 name.
        assertTrue(new File(Encryption.formatName(file.getPath())).exists());
        assertNotNull(new EmailSendNoteDao(app).selectByFId(record.getId()));
        Intent mail = shadowOf(app).getNextStartedService();
        assertEquals(MailSenderDetectService.class.getName(), mail.getComponent().getClassName());
        assertEquals(file.getPath(), mail.getStringExtra("fileName"));
        assertTrue(broadcastSent("RECORD_SAVE_DB_RECEIVER"));
    }

    @Test
    public void numberFilterChoosesWhichIncomingCallsAreRecorded() throws Exception {
        prefs.setPrefrence("PKEY_VOICE360_RECORD_STYLE", "1");
        GetNameList.mapName = new HashMap<String, String>();
        GetNameList.mapName.put("13800000002", "Li");

        // Contacts only: a stranger is not recorded, a contact is.
        prefs.setPrefrence("PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER", "1");
        assertFalse(incomingCallRecords("13900000009"));
        assertTrue(incomingCallRecords("13800000002"));
        // Chosen numbers only.
        prefs.setPrefrence("PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER", "2");
        prefs.setPrefrence("PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER_LIST", "13700000003,");
        assertTrue(incomingCallRecords("13700000003"));
        assertFalse(incomingCallRecords("13800000002"));
        // Not in contacts; a call without a number follows the other-number box.
        prefs.setPrefrence("PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER", "3");
        assertFalse(incomingCallRecords("13800000002"));
        assertTrue(incomingCallRecords("13900000009"));
        assertFalse(incomingCallRecords(null));
        prefs.setPrefrence("PKEY_BOOL_VOICE_TALK_OTHER_NUMBER", true);
        assertTrue(incomingCallRecords(null));
        // Not recording at all.
        prefs.setPrefrence("PKEY_VOICE360_RECORD_STYLE", "3");
        assertFalse(incomingCallRecords("13900000009"));
    }

    @Test
    public void answeredCallFromAPlusNumberIsListedWithItsTime() throws Exception {
        prefs.setPrefrence("PKEY_VOICE360_RECORD_STYLE", "1");
        incomingCall("+8613912345678");
        File file = recordingFile("in", "+8613912345678");
        writeBytes(file, 100);
        setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        // The date folder and the HHmmss that starts the file name, the number after it.
        String time = dayDir("in").getName() + file.getName().substring(0, 6);
        assertEquals(time, waitForRecord(file.getPath()).getSetTime());
        TalkRecordActivity screen = Robolectric.buildActivity(TalkRecordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.lvTalkRecord);
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.voice360_record_today) + time.substring(8, 10) + ":" + time.substring(10, 12),
                ((TextView) row.findViewById(R.id.tvCallTime)).getText().toString());
    }

    @Test
    public void emptyRecordingIsNotKeptAndTheUserIsTold() throws Exception {
        prefs.setPrefrence("PKEY_VOICE360_RECORD_STYLE", "1");
        incomingCall("13600000004");
        File file = recordingFile("in", "13600000004");
        setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        Notification notification = waitForNotification();
        assertEquals(app.getString(R.string.not_support_recording),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(new RecordDao(app).selectByFileName(file.getPath()));
    }

    @Test
    public void floatingWindowRecordsByHandAndCloses() throws Exception {
        prefs.setPrefrence("PKEY_VOICE360_RECORD_STYLE", "2");
        prefs.setPrefrence("PKEY_INT_LARGE_PARAMS_X", 40);
        outgoingCall("13500000005");

        RecordFloatViewControl control = RecordFloatViewControl.getRecordFloatViewControl();
        assertNotNull(control);
        assertTrue(control.getFloatView() instanceof RecordSmallFloatView);
        assertTrue(control.getFloatView().isShowing());
        // Nothing is recorded until the user asks.
        assertNull(findRecordingFile("out", "13500000005"));

        shownView().findViewById(R.id.maxRecorder_hint).performClick();
        assertTrue(control.getFloatView() instanceof RecordLargeFloatView);
        assertEquals("large", prefs.getString("PKEY_RECORD_VIEW_STATUS", ""));
        View large = shownView();
        assertEquals(40, ((android.view.WindowManager.LayoutParams) large.getLayoutParams()).x);
        large.findViewById(R.id.openRecorder_hint).performClick();
        assertTrue(control.isRecording());
        File file = recordingFile("out", "13500000005");
        writeBytes(file, 64);

        // The end of the call stops the recording and takes the window away.
        setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertNull(RecordFloatViewControl.getRecordFloatViewControl());
        assertFalse(control.getFloatView().isShowing());
        Record record = waitForRecord(file.getPath());
        assertEquals(1, record.getType());
        assertEquals("13500000005", record.getPhoneNumber());
        // The next window opens at the size last shown.
        outgoingCall("13500000006");
        assertTrue(RecordFloatViewControl.getRecordFloatViewControl().getFloatView() instanceof RecordLargeFloatView);
        setCallState(TelephonyManager.CALL_STATE_IDLE, null);
    }

    private void outgoingCall(String number) {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
    }

    private void incomingCall(String number) {
        setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number);
    }

    /** Answers a call, reports whether a recording file was opened, and ends the call. */
    private boolean incomingCallRecords(String number) throws Exception {
        deleteRecordings();
        incomingCall(number);
        boolean recording = findRecordingFile("in", number == null ? "unknow" : number) != null;
        setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        if (recording) {
            waitForNotification();
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
        return recording;
    }

    private void setCallState(int state, String number) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state, number);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View shownView() {
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(android.view.WindowManager.class))).getViews();
        return views.get(views.size() - 1);
    }

    private File recordingFile(String dir, String number) {
        File file = findRecordingFile(dir, number);
        assertNotNull("no recording file for " + number, file);
        return file;
    }

    private File findRecordingFile(String dir, String number) {
        File[] files = dayDir(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(number + ".amr")) {
                    return f;
                }
            }
        }
        return null;
    }

    private File dayDir(String dir) {
        return new File(Environment.getExternalStorageDirectory(), "Voice360/" + dir + "/"
                + new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    private void deleteRecordings() {
        Encryption.delete(new File(Environment.getExternalStorageDirectory(), "Voice360"));
    }

    private static void writeBytes(File file, int n) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[n]);
        out.close();
    }

    /** The recorder's worker thread posts the end of the recording to the main looper. */
    private Record waitForRecord(String path) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Record record = new RecordDao(app).selectByFileName(path);
            if (record != null) {
                return record;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no record for " + path);
    }

    private Notification waitForNotification() throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!shadowOf(nm).getAllNotifications().isEmpty()) {
                return shadowOf(nm).getAllNotifications().get(0);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no notification");
    }

    private boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
