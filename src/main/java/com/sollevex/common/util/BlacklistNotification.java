/*
 * Builds one ongoing, non-clearable status-bar notification with a custom layout and reposts it
 * with an on or off icon on demand. Both the ibClose button and the notification body send the
 * "NOTIFY_OFF_OF" broadcast. The singleton keeps the same Notification object, so each
 * showNotification call updates one notification under a fixed id, and cancelNotification removes
 * it.
 */
package com.sollevex.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.sollevex.main.R;

/**
 * 设置状态栏标题滚动信息
 */
public class BlacklistNotification {
	/**
	 * Holds the context of the first getInstance call for the life of the process; later contexts
	 * are ignored.
	 */
	private static BlacklistNotification mBlacklistNotification;
	/**
	 * The same id is used by notify and cancel, so a repost replaces the shown notification
	 * instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 19172439;

	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private Context mContext;

	public static BlacklistNotification getInstance(Context context) {
		if (mBlacklistNotification == null) {
			mBlacklistNotification = new BlacklistNotification(context);
		}
		return mBlacklistNotification;
	}

	private BlacklistNotification(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 通知栏显示所用到的图标
		mNotification = new Notification(R.drawable.bar_icon,
				mContext.getString(R.string.new_call_no),
				System.currentTimeMillis());
		mNotification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notification);
		// 点击的效果
		Intent intent = new Intent("NOTIFY_OFF_OF");
		// The button and the content intent share this one PendingIntent, so a tap on either sends
		// the same broadcast.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
				intent, 0);
		mNotification.contentView.setOnClickPendingIntent(R.id.ibClose,
				pendingIntent);
		mNotification.contentIntent = pendingIntent;
		// FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the notification through a clear-all; only
		// cancelNotification removes it.
		mNotification.flags |= Notification.FLAG_NO_CLEAR;
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT;
		mNotification.defaults |= Notification.DEFAULT_LIGHTS;
		mNotification.number = 1;
	}

	public void showNotification(boolean isReplyOn) {
		if (mNotification == null || mNotificationManager == null)
			return;
		// true shows the notification_off image on the button; false shows notification_on.
		if (isReplyOn) {
			mNotification.contentView.setImageViewResource(R.id.ibClose,
					R.drawable.notification_off);
		} else {
			mNotification.contentView.setImageViewResource(R.id.ibClose,
					R.drawable.notification_on);
		}
		if (mNotificationManager != null) {
			// Reposting under the fixed id is what makes the changed RemoteViews image appear.
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}
	}

	public void cancelNotification() {
		if (mNotificationManager != null) {
			mNotificationManager.cancel(NOTIFICATION_ID);
		}
	}

}
