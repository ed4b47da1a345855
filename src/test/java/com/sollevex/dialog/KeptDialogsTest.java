package com.sollevex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.sollevex.main.R;
import com.sollevex.main.Voice360;
import com.sollevex.will.util.MyNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeptDialogsTest {

    @Test
    public void dialogsAndNotificationDoWhatTheySay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final String[] chosen = new String[1];
        ShareDialog share = new ShareDialog(activity, R.style.CustomDialog, new ShareDialog.ShareDialogListener() {
            @Override
            public void onShare() {
                chosen[0] = "share";
            }

            @Override
            public void onCancel() {
                chosen[0] = "cancel";
            }
        });
        share.show();
        share.findViewById(R.id.btShare).performClick();
        assertEquals("share", chosen[0]);
        assertFalse(share.isShowing());

        CustomImeiDialog imei = new CustomImeiDialog(activity, R.style.CustomDialog);
        imei.show();
        imei.setDialogContent("IMEI 123456789012345");
        assertEquals("IMEI 123456789012345", ((TextView) imei.findViewById(R.id.content)).getText().toString());
        imei.findViewById(R.id.cancel).performClick();
        assertFalse(imei.isShowing());

        new MyNotification().setNotification(activity, "title", "content");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(Voice360.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
