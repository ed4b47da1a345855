package com.sollevex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sollevex.set.SetCommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void postsTheNoticeThatOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        PushNotification.pushNotificationBar(app, "Check the mail box", "Voice", 3, 15, 0, true);
        Notification n = shadowOf(nm).getNotification(3);
        assertEquals("Check the mail box", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Voice", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(SetCommonActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // NOTIFICATION_NORMAL opens nothing; not auto-cancelled when not asked.
        PushNotification.pushNotificationBar(app, "Mail sent", "Voice", 4, PushNotification.NOTIFICATION_NORMAL, 0, false);
        n = shadowOf(nm).getNotification(4);
        assertNull(n.contentIntent);
        assertEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
    }
}
