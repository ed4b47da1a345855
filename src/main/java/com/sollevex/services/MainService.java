package com.sollevex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sollevex.callmessage.AutoAnswerListener;
import com.sollevex.common.observer.PhoneStateObserver;
import com.sollevex.common.util.LogManager;
import com.sollevex.phonestate.listener.AutoRecordPhoneStateListener;

/**
 * 常驻服务：注册一次通话状态监听，通话录音、拒接和自动接听都挂在它上面
 */
public class MainService extends Service {

	private static final String TAG = "MainService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs once per service instance; repeated startService calls only reach onStartCommand.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		LogManager.i(TAG, "onCreate");
		// Listeners join at the next call-state change, which starting the observer gives. The chain
		// stops at the first listener that handles an event: blacklisted callers are refused first,
		// then auto-answer goes before call recording, since it records the calls it answers itself.
		PhoneStateObserver.registerPhoneStateChangeListener(new RefuserPhoneListener(this));
		PhoneStateObserver.registerPhoneStateChangeListener(new AutoAnswerListener(this));
		PhoneStateObserver.registerPhoneStateChangeListener(new AutoRecordPhoneStateListener(this));
		PhoneStateObserver.registerPhoneCallStateObserver(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		PhoneStateObserver.unRegisterPhoneCallStateObserver(this);
		super.onDestroy();
	}
}
