package com.sollevex.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sollevex.activitys.RecordEditActivity;
import com.sollevex.common.dao.imp.EmailSendNoteDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.domain.EmailSendNote;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;
import com.sollevex.main.Voice360;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import javax.mail.Multipart;

@RunWith(RobolectricTestRunner.class)
public class MailSendTest {
    private static final String ACCOUNT = "owner@example.com";
    private GreenMail greenMail;
    private Application app;
    private PreferenceUtil preferences;

    @Before
    public void setUp() {
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        greenMail.setUser(ACCOUNT, ACCOUNT, "secret");
        app = RuntimeEnvironment.getApplication();
        preferences = new PreferenceUtil(app);
        preferences.setPrefrence("PKEY_STR_EMAIL_ACCOUNT", ACCOUNT);
        preferences.setPrefrence("PKEY_STR_EMAIL_PASSWORD", "secret");
        preferences.setPrefrence("PKEY_STR_EMAIL_SMTP_HOST", "127.0.0.1");
        preferences.setPrefrence("PKEY_STR_EMAIL_SMTP_PORT", String.valueOf(greenMail.getSmtp().getPort()));
    }

    @After
    public void tearDown() {
        greenMail.stop();
        // The app keeps one database helper for the whole run: leave no rows to the next tests.
        RecordDao records = new RecordDao(app);
        for (Record record : records.selectAll()) {
            new EmailSendNoteDao(app).deleteByFId(record.getId());
            records.delete(record.getId());
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private File recording() throws Exception {
        File dir = new File(app.getCacheDir(), "20261217");
        dir.mkdirs();
        File file = new File(dir, "101500.amr");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        out.close();
        return file;
    }

    /** Saves a new voice note on its edit screen, as after recording one. */
    private String saveVoiceNote() throws Exception {
        String path = recording().getAbsolutePath();
        Intent intent = new Intent(app, RecordEditActivity.class);
        intent.putExtra("type", "0");
        intent.putExtra("title", "note");
        intent.putExtra("fileName", path);
        RecordEditActivity edit = Robolectric.buildActivity(RecordEditActivity.class, intent).setup().get();
        edit.findViewById(R.id.edit_store_itemrecorder).performClick();
        assertNotNull(new RecordDao(app).selectByFileName(path));
        return path;
    }

    private EmailSendNote note(String path) {
        return new EmailSendNoteDao(app).selectByFId(new RecordDao(app).selectByFileName(path).getId());
    }

    private static boolean broadcast(Application app, String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void savedNoteOfAChosenKindIsMailed() throws Exception {
        preferences.setPrefrence("PKEY_RECORD_MUTI_SELECT_LIST", "0");
        final String path = saveVoiceNote();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MailSenderDetectService.class.getName(), service.getComponent().getClassName());
        assertEquals(path, service.getStringExtra("fileName"));
        assertEquals(0, service.getIntExtra("recordEnviroment", -1));
        assertEquals(1, service.getIntExtra("callType", -1));

        Robolectric.buildService(MailSenderDetectService.class, service).create().startCommand(0, 1);
        assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        Multipart parts = (Multipart) greenMail.getReceivedMessages()[0].getContent();
        assertEquals("101500.amr", parts.getBodyPart(0).getFileName());
        waitFor(() -> EmailSendNote.SENT.equals(note(path).getIsSend()));
        assertTrue(broadcast(app, MultiPartSender.EMAIL_SENDER_RECEIVER));
    }

    @Test
    public void kindNotChosenIsNotMailed() throws Exception {
        // Only call recordings are mailed on their own.
        preferences.setPrefrence("PKEY_RECORD_MUTI_SELECT_LIST", "1");
        saveVoiceNote();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private Intent byHand(String path) {
        Record record = new RecordDao(app).selectByFileName(path);
        EmailSendNote note = new EmailSendNote();
        note.setIsNeedSend("2");
        note.setIsSend("2");
        note.setfId(record.getId());
        new EmailSendNoteDao(app).add(note);
        Intent intent = new Intent(app, MailSenderDetectService.class);
        Bundle bundle = new Bundle();
        bundle.putString("fileName", path);
        bundle.putInt("recordEnviroment", 0);
        bundle.putInt("callType", 0);
        bundle.putBoolean("isSend", true);
        intent.putExtras(bundle);
        return intent;
    }

    private String savedRecord() throws Exception {
        String path = recording().getAbsolutePath();
        Record record = new Record();
        record.setType(0);
        record.setFilePath(path);
        record.setTitle("note");
        new RecordDao(app).add(record);
        return path;
    }

    @Test
    public void mailedByHandIsMarkedSent() throws Exception {
        final String path = savedRecord();
        Robolectric.buildService(MailSenderDetectService.class, byHand(path)).create().startCommand(0, 1);
        assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        waitFor(() -> EmailSendNote.SENT.equals(note(path).getIsSend()));
        assertEquals(EmailSendNote.NO_NEED_SEND, note(path).getIsNeedSend());
        waitFor(() -> broadcast(app, MultiPartSender.EMAIL_SENDER_RECEIVER));
        // The file is still in use on the screen that mailed it.
        assertTrue(new File(path).exists());
    }

    @Test
    public void failedLoginSaysSoAndKeepsTheNote() throws Exception {
        preferences.setPrefrence("PKEY_STR_EMAIL_PASSWORD", "wrong");
        final String path = savedRecord();
        Robolectric.buildService(MailSenderDetectService.class, byHand(path)).create().startCommand(0, 1);
        waitFor(() -> app.getString(R.string.please_check_email_info).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(EmailSendNote.NEED_SEND, note(path).getIsNeedSend());
        assertEquals(EmailSendNote.NO_SENT, note(path).getIsSend());
        assertEquals(Voice360.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void mailThatCannotBeBuiltSaysSoAndKeepsTheNote() throws Exception {
        // A typo in the account: a comma for the dot.
        preferences.setPrefrence("PKEY_STR_EMAIL_ACCOUNT", "owner@example,com");
        final String path = savedRecord();
        Robolectric.buildService(MailSenderDetectService.class, byHand(path)).create().startCommand(0, 1);
        waitFor(() -> app.getString(R.string.does_not_support_such_mailbox).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(EmailSendNote.NEED_SEND, note(path).getIsNeedSend());
        assertEquals(EmailSendNote.NO_SENT, note(path).getIsSend());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void noNetworkSendsNothing() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final String path = savedRecord();
        Robolectric.buildService(MailSenderDetectService.class, byHand(path)).create().startCommand(0, 1);
        Thread.sleep(500);
        assertEquals(0, greenMail.getReceivedMessages().length);
        assertEquals("2", note(path).getIsSend());
    }
}
