/*
 * Bound service for file restore. onCreate registers a receiver for
 * RestoreFileActivity.ACTION_RECEIVER broadcasts, the same action MoveDataService uses for its
 * progress extras, gives that receiver a callback tied to this service, and starts
 * EncryptionServer. Clients that bind get a RestoreBinder built around this instance. Helper
 * methods post or clear the restore notification and broadcast ACTION_COMPLETE, and onDestroy
 * clears PKEY_BOOL_VOICE_FIRST_RUNING and unregisters the receiver.
 */
package com.sollevex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.sollevex.activitys.RestoreFileActivity;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;
import com.sollevex.receiver.RestoreInitViewReceiver;
import com.sollevex.restore.aidl.IRestoreService;

import java.util.ArrayList;
import java.util.List;

public class RestoreFileService extends Service{
	List pendingFiles;
	int notificationId;
	RestoreInitViewReceiver initViewReceiver;
	IntentFilter restoreFilter;
	Handler handler = new Handler();
	int totalCount = 0;
	int restoredCount = 0;
	int failedCount = 0;
	int restoredSize = 0;
	int failedSize = 0;
	int skippedCount = 0;
	int errorCount = 0;
	int maxRetries = 10;
	boolean running = false;
	boolean paused = false;
	boolean cancelled = false;
	boolean completed = false;
	boolean finished = false;
	String statusMessage = "";
	private final IRestoreService.Stub binder = new RestoreBinder(this);

	// Shows an ongoing notification that opens the given activity.
	void showNotification(String message, Class activityClass) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(getPackageName(), activityClass.getName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// With request code 0 and no flags, later calls for the same activity get the existing
		// PendingIntent back.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.restore_notify_icon).setTicker("").setWhen(0L)
				.setContentTitle(getString(R.string.restore_notify_title)).setContentText(message).setContentIntent(contentIntent).getNotification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.number = 1;
		// The fixed id means each call replaces the notification shown before instead of adding
		// another.
		notificationManager.notify(1298, notification);
	}

	void cancelNotifications() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}

	void sendCompleteBroadcast() {
		Intent intent = new Intent();
		intent.setAction(RestoreFileActivity.ACTION_COMPLETE);
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		pendingFiles = new ArrayList();
		RestoreInitCallback callback = new RestoreInitCallback(this);
		initViewReceiver = new RestoreInitViewReceiver(callback);
		restoreFilter = new IntentFilter(RestoreFileActivity.ACTION_RECEIVER);
		// Paired with unregisterReceiver in onDestroy, so each service instance registers exactly
		// one receiver for its lifetime.
		registerReceiver(initViewReceiver, restoreFilter);
		startService(new Intent(this, EncryptionServer.class));
	}

	@Override
	public void onDestroy() {
		PreferenceUtil preferenceHelper = new PreferenceUtil(this);
		preferenceHelper.setPrefrence("PKEY_BOOL_VOICE_FIRST_RUNING",false);
		unregisterReceiver(initViewReceiver);
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind, not onBind, when clients bind again after
		// all of them have unbound.
		return true;
	}
	
}
