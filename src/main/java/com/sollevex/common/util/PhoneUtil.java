package com.sollevex.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.TelecomManager;

import com.sollevex.common.observer.PhoneStateObserver;

public class PhoneUtil {
	private static int mVibrateType = 0;
	private static int mVibrateNotificationType = 0;
	private static int mRingerMode = 0;
	private static int mCurrentVolume = 0;


	public static void silentCall(Context context){
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			mVibrateType = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			mVibrateNotificationType = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
			mRingerMode = am.getRingerMode();

			LogManager.e("Constants", "silentRingVibrate type:"
					+ mVibrateType);

			if (am != null) {
				mCurrentVolume = am.getStreamVolume(AudioManager.STREAM_RING);

				am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
				am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
			}
		
		
		LogManager.e(PhoneUtil.class.getSimpleName(), "register no silence reset");
		PhoneStateObserver.registerPhoneStateChangeListener(new PhoneStateObserver.PhoneStateChangeListener() {
			
			@Override
			public boolean onRing(String phoneNum) {
				return false;
			}
			
			@Override
			public boolean onOutCall(String phoneNum) {
				return false;
			}
			
			@Override
			public boolean onInComingCallNoAnswer(String phoneNum, long timeSpan) {
				onIdle();
				return false;
			}
			
			@Override
			public boolean onInCall(String phoneNum, long timeSpan) {
				return false;
			}
			
			@Override
			public boolean onIdle() {
				AudioManager am = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				if (am != null) {
					am.setStreamVolume(AudioManager.STREAM_RING, 
							mCurrentVolume, 0);
					am.setRingerMode(mRingerMode);
				}
				LogManager.e(PhoneUtil.class.getSimpleName(), "RESET");
				if (mVibrateType == AudioManager.VIBRATE_SETTING_ON) {
					am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
				}
				if (mVibrateNotificationType == AudioManager.VIBRATE_SETTING_ON) {
					am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
				}
				PhoneStateObserver.unRegisterPhoneStateChangeListener(this);
				
				return false;
			}
			
			@Override
			public boolean equals(Object o) {
				return o.hashCode() == this.hashCode();
			}

			@Override
			public int hashCode() {
				String code = PhoneUtil.class.getSimpleName();
				return code.hashCode();
			}
			
		});
	}
	
	
	public static String getPhoneType(){
		return Build.MODEL;
	} 
	
	public static void autoAnswer(Context context)throws Exception{
		// 交给系统的通话服务接听正在响铃的来电
		TelecomManager tm = (TelecomManager) context
				.getSystemService(Context.TELECOM_SERVICE);
		tm.acceptRingingCall();
	}
	
	public static void endCall(Context context)throws Exception{
		// 交给系统的通话服务挂断
		TelecomManager tm = (TelecomManager) context
				.getSystemService(Context.TELECOM_SERVICE);
		tm.endCall();
	}
	
	
	
	
}
