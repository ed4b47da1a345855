/*
 * Vibrates the phone for 100 ms when recording starts and again after it ends. Each hook then
 * returns the base class's false, so this interceptor never blocks a recording and never claims
 * the after-record step.
 */
package com.sollevex.record.interceptor;

import android.content.Context;
import android.os.Vibrator;

import com.sollevex.common.util.LogManager;

/**
 * 震动拦截器，使得录音启动和停止时，手机都会震动一下。
 */
public class VibrationInterceptor extends AbstractInterceptor {

	/**
	 * 构造VibrationInterceptor实例
	 * 
	 * @param context
	 *            Context
	 */
	public VibrationInterceptor(Context context) {
		super(context);
	}

	@Override
	public boolean interceptBeforeRecord(int recordEnviroment, String phoneNum) {
		LogManager.d("devtrace", "VibrationInterceptor");
		// Vibrator.vibrate needs the VIBRATE permission in the app manifest.
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
		return super.interceptBeforeRecord(recordEnviroment, phoneNum);
	}

	@Override
	public boolean interceptAfterRecord(String fileName, int recordLength) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
		return super.interceptAfterRecord(fileName, recordLength);
	}
}
