package com.sollevex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sollevex.common.observer.PhoneStateObserver;
import com.sollevex.common.util.LogManager;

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
		// 拦截黑名单来电; 先于通话监听登记, 开始监听时的第一次状态回调就把它加进去
		PhoneStateObserver.registerPhoneStateChangeListener(new RefuserPhoneListener(this));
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
