/*
 * Posts a notification with the given title and text that opens Voice360 when tapped.
 */
package com.sollevex.will.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sollevex.main.R;
import com.sollevex.main.Voice360;

public class MyNotification {

    public void setNotification(Context context, String title, String content) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(context);
        Intent intent = new Intent(context, Voice360.class);

        // With request code 0 and flags 0, repeated calls get the same PendingIntent for this
        // Voice360 intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.getNotification();
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The fixed id 1 makes each call replace the previous notification instead of adding
        // another.
        notificationManager.notify(1, notification);

    }

}
