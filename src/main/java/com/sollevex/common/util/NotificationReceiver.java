/*
 * Each received broadcast flips the "PKEY_STRING_REFUSER_REPLY_SMS_OPEN" flag and writes the new
 * value to both PreferenceUtil and DefaultPreferenceUtil. It then cancels or shows the
 * BlacklistNotification to match, and calls the listener registered through
 * addNotificationRefuser, if any.
 */
package com.sollevex.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

	public static NotificationRefuser mNotificationRefuser;

	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceUtil preferenceUtil = new PreferenceUtil(context);
		DefaultPreferenceUtil preUtil = new DefaultPreferenceUtil(context);

		// Only the PreferenceUtil copy is read; the DefaultPreferenceUtil copy just mirrors the
		// new value.
		boolean isAutoReply = (preferenceUtil
				.getBoolean("PKEY_STRING_REFUSER_REPLY_SMS_OPEN",
						false));

		if (isAutoReply) {
			preferenceUtil.setPrefrence(
					"PKEY_STRING_REFUSER_REPLY_SMS_OPEN", false);
			preUtil.setPrefrence(
					"PKEY_STRING_REFUSER_REPLY_SMS_OPEN", false);
			BlacklistNotification.getInstance(context).cancelNotification();

		} else {
			preferenceUtil.setPrefrence(
					"PKEY_STRING_REFUSER_REPLY_SMS_OPEN", true);
			preUtil.setPrefrence(
					"PKEY_STRING_REFUSER_REPLY_SMS_OPEN", true);
			BlacklistNotification.getInstance(context)
					.showNotification(true);

		}
		if (mNotificationRefuser != null) {
			mNotificationRefuser.refuser();

		}
	}

	public interface NotificationRefuser {
		public void refuser();
	}

	/**
	 * Replaces any earlier listener, and passing null stops the callback; the field is static, so
	 * the listener is shared by every receiver instance.
	 */
	public static void addNotificationRefuser(
			NotificationRefuser notificationRefuser) {
		mNotificationRefuser = notificationRefuser;
	}

}
