/*
 * Handles recording for every call. One RecorderHandler with vibration and database interceptors
 * is built once and reused. When a call connects, onCall reads the recording style. Style "1"
 * records if isRecordNumber accepts the number; style "2" shows the floating control. onIdle stops
 * only a recording this listener started.
 */
package com.sollevex.phonestate.listener;

import android.content.Context;

import com.sollevex.common.observer.PhoneStateObserver;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.contacts.GetNameList;
import com.sollevex.record.RecordFloatViewControl;
import com.sollevex.record.RecordProperties;
import com.sollevex.record.RecorderHandler;
import com.sollevex.record.interceptor.RecordInDBInterceptor;
import com.sollevex.record.interceptor.VibrationInterceptor;
import com.sollevex.set.SetRecordActivity;

/**
 * 通话录音监听：MainService注册一次。按录音方式设置（PKEY_VOICE360_RECORD_STYLE）
 * "1" 通话接通后按号码过滤自动录音，"2" 显示悬浮窗由用户手动录音，其他值不录音。
 * 所有回调都返回false，不影响其他监听。
 */
public class AutoRecordPhoneStateListener implements PhoneStateObserver.PhoneStateChangeListener {

	private static final String TAG = "AutoRecordPhoneStateListener";

	/** PhoneStateObserver对没有号码的来电使用的号码 */
	private static final String UNKNOWN_NUMBER = "unknow";

	private Context mContext;
	private PreferenceUtil mPreferenceUtil;
	private RecorderHandler mRecorderHandler;
	/** 本次通话是否已开始自动录音 */
	private boolean mIsRecording = false;

	public AutoRecordPhoneStateListener(Context context) {
		mContext = context;
		mPreferenceUtil = new PreferenceUtil(context);
		// The same interceptor objects are added before and after recording, with vibration ahead
		// of the database save both times.
		mRecorderHandler = new RecorderHandler(context, null);
		VibrationInterceptor vibration = new VibrationInterceptor(context);
		RecordInDBInterceptor recordInDB = new RecordInDBInterceptor(context);
		mRecorderHandler.addBeforeRecord(vibration);
		mRecorderHandler.addBeforeRecord(recordInDB);
		mRecorderHandler.addAfterRecord(vibration);
		mRecorderHandler.addAfterRecord(recordInDB);
	}

	@Override
	public boolean onIdle() {
		// The flag stops a call that was never recorded from calling stopRecord.
		if (mIsRecording) {
			mIsRecording = false;
			mRecorderHandler.stopRecord();
		}
		return false;
	}

	@Override
	public boolean onRing(String number) {
		return false;
	}

	@Override
	public boolean onOutCall(String number) {
		// Outgoing calls start at onOutCall and incoming calls at onInCall, so each direction
		// starts once per call.
		onCall(RecordProperties.ENVIROMENT_OUT_GOING_CALL, number);
		return false;
	}

	@Override
	public boolean onInComingCallNoAnswer(String number, long ringTime) {
		return false;
	}

	@Override
	public boolean onInCall(String number, long callTime) {
		onCall(RecordProperties.ENVIROMENT_IN_COMING_CALL, number);
		return false;
	}

	/**
	 * 通话接通：按录音方式自动录音或显示悬浮窗
	 */
	private void onCall(int recordEnviroment, String number) {
		// A missing setting counts as "1", so calls are recorded automatically by default.
		String style = mPreferenceUtil.getString(
				SetRecordActivity.PKEY_VOICE360_RECORD_STYLE, "1");
		LogManager.i(TAG, "onCall style=" + style + " number=" + number);
		if (style.equals("1")) {
			if (!isRecordNumber(number)) {
				return;
			}
			try {
				mRecorderHandler.startRecord(recordEnviroment, number);
				// The flag is set only after startRecord returns, so a failed start is never
				// stopped at idle.
				mIsRecording = true;
			} catch (Exception e) {
				// ExtMediaRecorder已通知用户录音启动失败
				LogManager.printStackTrace(e);
			}
		} else if (style.equals("2")) {
			// No flag is set in this branch, so onIdle does not stop a recording started from the
			// floating view.
			RecordFloatViewControl.getInstance(mContext, recordEnviroment, number);
		}
	}

	/**
	 * 号码过滤（PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER）："0" 所有号码，"1" 联系人，
	 * "2" 指定号码列表中的号码，"3" 不在联系人中的号码。没有号码的来电无从比对，
	 * 除"0"外由PKEY_BOOL_VOICE_TALK_OTHER_NUMBER决定是否录音。
	 */
	private boolean isRecordNumber(String number) {
		String filtration = mPreferenceUtil.getString(
				SetRecordActivity.PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER, "0");
		// Filter "0" accepts every number before any formatting or contact lookup.
		if (filtration.equals("0")) {
			return true;
		}
		String formatNumber = GetNameList.formatNumber(number);
		// The number is formatted once here and reused in the list comparison below.
		if (UNKNOWN_NUMBER.equals(number) || formatNumber.equals("")) {
			return mPreferenceUtil.getBoolean(
					SetRecordActivity.PKEY_BOOL_VOICE_TALK_OTHER_NUMBER, false);
		}
		// A number counts as a contact when GetNameList.getName returns non-null.
		boolean isContact = GetNameList.getName(number) != null;
		if (filtration.equals("1")) {
			return isContact;
		} else if (filtration.equals("2")) {
			String numbers = mPreferenceUtil.getString(
					SetRecordActivity.PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER_LIST, "");
			// Empty entries are skipped and each entry is formatted before comparing. For example,
			// "111,,222" checks only 111 and 222.
			for (String each : numbers.split(",")) {
				if (!each.equals("") && GetNameList.formatNumber(each).equals(formatNumber)) {
					return true;
				}
			}
			return false;
		} else if (filtration.equals("3")) {
			return !isContact;
		}
		// Any filter value other than "0" to "3" records the call.
		return true;
	}
}
