package com.sollevex.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class EmailSenderTest {
    private static final String ACCOUNT = "owner@example.com";
    private GreenMail greenMail;
    private Application app;

    @Before
    public void setUp() {
        // Port 0 lets the system pick a free port on loopback.
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        greenMail.setUser(ACCOUNT, ACCOUNT, "secret");
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil preferences = new PreferenceUtil(app);
        preferences.setPrefrence("PKEY_STR_EMAIL_ACCOUNT", ACCOUNT);
        preferences.setPrefrence("PKEY_STR_EMAIL_SMTP_HOST", "127.0.0.1");
        preferences.setPrefrence("PKEY_STR_EMAIL_SMTP_PORT",
                String.valueOf(greenMail.getSmtp().getPort()));
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private boolean send(String fileName, String password, int callType) throws Exception {
        new PreferenceUtil(app).setPrefrence("PKEY_STR_EMAIL_PASSWORD", password);
        final boolean[] sent = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        new EmailSender().sendMail(fileName, app, 1, callType, false,
                new EmailSender.EmailStatusInterface() {
                    @Override
                    public void onSuccessSend() {
                        sent[0] = true;
                        done.countDown();
                    }

                    @Override
                    public void onError() {
                        done.countDown();
                    }
                });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return sent[0];
    }

    @Test
    public void recordingGoesToTheOwnAccountAsAttachment() throws Exception {
        File recording = new File(app.getCacheDir(), "20261217101500.amr");
        byte[] voice = new byte[256];
        for (int i = 0; i < voice.length; i++) {
            voice[i] = (byte) i;
        }
        FileOutputStream out = new FileOutputStream(recording);
        out.write(voice);
        out.close();

        assertTrue(send(recording.getAbsolutePath(), "secret", 0));

        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertEquals(ACCOUNT, message.getFrom()[0].toString());
        assertEquals(ACCOUNT, message.getAllRecipients()[0].toString());
        Multipart parts = (Multipart) message.getContent();
        Part attachment = parts.getBodyPart(0);
        assertEquals(Part.ATTACHMENT, attachment.getDisposition());
        assertEquals("20261217101500.amr", attachment.getFileName());
        InputStream in = attachment.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            body.write(b);
        }
        assertArrayEquals(voice, body.toByteArray());
    }

    @Test
    public void wrongPasswordReportsAnError() throws Exception {
        // callType 2 is the account check from the settings: no file, only a toast on failure.
        assertTrue(!send(null, "wrong", 2));
        assertEquals(0, greenMail.getReceivedMessages().length);
        // The send thread posts the toast message just after the callback.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.please_check_authentication_failed),
                ShadowToast.getTextOfLatestToast());
    }
}
