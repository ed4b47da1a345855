package com.sollevex.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sollevex.activitys.RecordActivity;
import com.sollevex.activitys.TalkRecordLookActivity;
import com.sollevex.activitys.refuser.RefuserActivity;
import com.sollevex.main.R;
import com.sollevex.set.SetCommonActivity;

public class PushNotification {
	
	public static final int NOTIFICATION_NORMAL = 14;
	public static final int NOTIFICATION_SET = 15;
	public static final int NOTIFICATION_WARNING = 16;
	public static final int NOTIFICATION_ACCOUNT = 17;
	
	public static int NOTIFICATION_ANTO_RECORD = 10;
	public static int NOTIFICATION_EMAIL_SENDER = 11;
	public static int NOTIFICATION_PERMISSION = 12;

	public static void pushNotificationBar(Context context, String title,
			String content, int notificationId, int tag, int notifyDefaults,boolean isAutoCancel) {
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.bar_icon)
				.setContentTitle(title)
				.setContentText(content)
				.setTicker(title)
				.setWhen(System.currentTimeMillis())
				.setDefaults(notifyDefaults)
				.setAutoCancel(isAutoCancel);
		// 有对应界面时点击通知打开该界面，NOTIFICATION_NORMAL没有界面
		Class<?> clazz = getClass(tag);
		if (clazz != null) {
			Intent intent = new Intent(context, clazz);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(context, tag,
					intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notificationId, builder.build());
	}
	
	private static void cancel(final Context context,final int notificationId){
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					LogManager.printStackTrace(e);
				}
				
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(notificationId);
			}
		});
		
		t.start();
	}
	
	public static void cancelNotifi(Context context,int notificationId){
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
	}
	
	private static Class<?> getClass(int tag){
		Class<?> clazz = null;
		
		switch (tag) {
		case 2:
		case 3:
		case 1:
			clazz = TalkRecordLookActivity.class;
			break;
		case 0:
			clazz = RecordActivity.class;
			break;
		case NOTIFICATION_NORMAL:
			clazz = null;
			break;
		case 4:
			clazz = RefuserActivity.class;
			break;
		default:
			clazz = SetCommonActivity.class;
		}
		return clazz;
	}


}
