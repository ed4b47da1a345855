package com.sollevex.phonestate.listener;

import android.content.Context;

import com.sollevex.common.observer.PhoneStateObserver;
import com.sollevex.common.util.LogManager;
import com.sollevex.record.RecordFloatViewControl;
import com.sollevex.record.RecorderHandler;
import com.sollevex.record.interceptor.RecordInDBInterceptor;
import com.sollevex.record.interceptor.VibrationInterceptor;
import com.sollevex.view.FloatView;

/**
 * 悬浮窗手动录音：开始、停止由悬浮窗调用；通话结束时停止录音并关闭悬浮窗
 */
public class ManuallyPhoneStateListener implements PhoneStateObserver.PhoneStateChangeListener {

	private static final String TAG = "ManuallyPhoneStateListener";

	private int mRecordEnviroment;
	private RecorderHandler mRecorderHandler;
	/** 是否正在录音 */
	private boolean mIsRecording = false;

	public ManuallyPhoneStateListener(Context context, int recordEnviroment) {
		mRecordEnviroment = recordEnviroment;
		mRecorderHandler = new RecorderHandler(context, null);
		VibrationInterceptor vibration = new VibrationInterceptor(context);
		RecordInDBInterceptor recordInDB = new RecordInDBInterceptor(context);
		mRecorderHandler.addBeforeRecord(vibration);
		mRecorderHandler.addBeforeRecord(recordInDB);
		mRecorderHandler.addAfterRecord(vibration);
		mRecorderHandler.addAfterRecord(recordInDB);
	}

	/**
	 * 开始录音
	 */
	public void startRecord(String number) {
		if (mIsRecording) {
			return;
		}
		try {
			mRecorderHandler.startRecord(mRecordEnviroment, number);
			mIsRecording = true;
		} catch (Exception e) {
			// ExtMediaRecorder已通知用户录音启动失败
			LogManager.printStackTrace(e);
		}
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		if (mIsRecording) {
			mIsRecording = false;
			mRecorderHandler.stopRecord();
		}
	}

	/**
	 * 通话结束：停止录音，关闭悬浮窗并注销监听
	 */
	@Override
	public boolean onIdle() {
		LogManager.i(TAG, "onIdle");
		stopRecord();
		RecordFloatViewControl control = RecordFloatViewControl.getRecordFloatViewControl();
		if (control != null) {
			FloatView floatView = control.getFloatView();
			if (floatView != null && floatView.isShowing()) {
				floatView.hidden();
			}
			control.unRegisterPhoneStateChangeListener();
			RecordFloatViewControl.setRecordFloatViewControl(null);
		}
		return false;
	}

	@Override
	public boolean onRing(String number) {
		return false;
	}

	@Override
	public boolean onOutCall(String number) {
		return false;
	}

	@Override
	public boolean onInComingCallNoAnswer(String number, long ringTime) {
		return false;
	}

	@Override
	public boolean onInCall(String number, long callTime) {
		return false;
	}
}
