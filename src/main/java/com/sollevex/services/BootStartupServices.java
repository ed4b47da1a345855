package com.sollevex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sollevex.common.util.PreferenceUtil;

/**
 * 启动后台服务：MainService，以及打开了摇一摇时的ShakeService
 */
public class BootStartupServices extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService(new Intent(this, MainService.class));
		if (new PreferenceUtil(this).getBoolean("PKEY_VOICE_SHAKE_IS_OPEN", false)) {
			startService(new Intent(this, ShakeService.class));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
