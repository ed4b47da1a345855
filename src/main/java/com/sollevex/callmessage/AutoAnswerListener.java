/*
 * Answers incoming calls on its own. It needs the answer feature turned on and the current time
 * inside an open time field. onRing stores the number and posts a delayed answer on the main
 * thread. answer() picks up the call and can send an SMS reply. onInCall then records only the
 * call this listener answered. Idle or unanswered-call events cancel any pending answer and stop
 * the recording.
 */
package com.sollevex.callmessage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.sollevex.common.observer.PhoneStateObserver;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PhoneUtil;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.common.util.TimeUtil;
import com.sollevex.contacts.GetNameList;
import com.sollevex.record.RecordProperties;
import com.sollevex.record.RecorderHandler;
import com.sollevex.record.interceptor.RecordInDBInterceptor;

/**
 * 自动接听：开启接电话功能且当前处于开启的时间段内时，响铃后按设置的延时接听来电，
 * 可关闭音量，把来电录成自动接听录音，并可给来电号码回复短信。
 * 只在自己接听的那个来电接通时返回true，其余事件都交给后面的监听。
 */
public class AutoAnswerListener implements PhoneStateObserver.PhoneStateChangeListener {
	private static final String TAG = "AutoAnswerListener";

	private Context mContext;
	private PreferenceUtil mPreferenceUtil;
	private Handler mHandler;
	// 等待接听的来电号码，null表示没有
	private String mWaitNumber;
	// 已由本监听接听的来电号码，null表示没有
	private String mAnsweredNumber;
	private RecorderHandler mRecorderHandler;

	/**
	 * This is kept as a field so reset() can cancel exactly this pending post with
	 * removeCallbacks.
	 */
	private Runnable mAnswerRunnable = new Runnable() {
		@Override
		public void run() {
			answer();
		}
	};

	public AutoAnswerListener(Context context) {
		mContext = context;
		mPreferenceUtil = new PreferenceUtil(context);
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public boolean onRing(String number) {
		// Outside the feature or time window the ring is ignored, and other listeners still get
		// it.
		if (!mPreferenceUtil.getBoolean("PKEY_CALLMSG_OPEN_FUNC", false)
				|| !TimeUtil.isNowSpecialTime(mContext)) {
			return false;
		}
		mWaitNumber = number;
		if (mPreferenceUtil.getBoolean("PKEY_CALLMSG_CLOSE_VOL", false)) {
			// 响铃静音，来电结束后PhoneUtil自己恢复
			PhoneUtil.silentCall(mContext);
		}
		// 延时以秒为单位
		int delay = mPreferenceUtil.getInt("PKEY_CALLMSG_SET_HANGUP", 0);
		LogManager.i(TAG, "auto answer " + number + " after " + delay + "s");
		// Multiplying by 1000L does the math as a long. A setting of 5 gives 5000 ms; 0 runs the
		// answer as soon as the queue allows.
		mHandler.postDelayed(mAnswerRunnable, delay * 1000L);
		// Returns false even when an answer is scheduled, so later listeners still see the ring.
		return false;
	}

	private void answer() {
		// The number is read and cleared in one step. A run after reset(), or a repeated run,
		// finds null and does nothing.
		String number = mWaitNumber;
		mWaitNumber = null;
		if (number == null) {
			return;
		}
		// If answering throws, mAnsweredNumber stays null. onInCall then returns false and normal
		// call recording handles the call.
		try {
			PhoneUtil.autoAnswer(mContext);
		} catch (Exception e) {
			LogManager.printStackTrace(e);
			return;
		}
		mAnsweredNumber = number;
		if (mPreferenceUtil.getBoolean("PKEY_CALLMSG_REP_SMS", false)) {
			sendReply(number);
		}
	}

	/**
	 * 陌生号码回复PKEY_CALLMSG_UNKNOW_PHONE_REP_MSG，其余回复PKEY_CALLMSG_SET_REP_MSG；
	 * 没有号码或回复内容为空时不发
	 */
	private void sendReply(String number) {
		// This is the placeholder PhoneStateObserver uses for a call with no number, so there is
		// nothing to reply to.
		if ("unknow".equals(number)) {
			return;
		}
		String message;
		if (GetNameList.isStrange(number)) {
			message = mPreferenceUtil.getString("PKEY_CALLMSG_UNKNOW_PHONE_REP_MSG", "");
		} else {
			message = mPreferenceUtil.getString("PKEY_CALLMSG_SET_REP_MSG", "");
		}
		// A null value or one made only of spaces sends nothing.
		if (message == null || message.trim().equals("")) {
			return;
		}
		SmsManager.getDefault().sendTextMessage(number, null, message, null, null);
		LogManager.i(TAG, "reply sms sent to " + number);
	}

	@Override
	public boolean onInCall(String number, long callTime) {
		if (mAnsweredNumber == null) {
			return false;
		}
		// Each answered call gets a new RecorderHandler. The same save interceptor is registered
		// both before and after recording.
		mRecorderHandler = new RecorderHandler(mContext, null);
		// 与通话录音一样保存（类型3）
		RecordInDBInterceptor save = new RecordInDBInterceptor(mContext);
		mRecorderHandler.addBeforeRecord(save);
		mRecorderHandler.addAfterRecord(save);
		try {
			// A failed start is only logged, and the method still returns true, so no other
			// listener records this call.
			mRecorderHandler.startRecord(RecordProperties.ENVIROMENT_IN_CALL_AUTO_ANSWER, mAnsweredNumber);
		} catch (Exception e) {
			LogManager.printStackTrace(e);
		}
		// 这个来电由自动接听录音，不再交给通话录音
		return true;
	}

	@Override
	public boolean onIdle() {
		reset();
		return false;
	}

	@Override
	public boolean onInComingCallNoAnswer(String number, long ringTime) {
		reset();
		return false;
	}

	@Override
	public boolean onOutCall(String number) {
		return false;
	}

	/**
	 * Cancelling the runnable keeps a late delayed answer from picking up after the call already
	 * ended. stopRecord runs only if onInCall created a recorder.
	 */
	private void reset() {
		mHandler.removeCallbacks(mAnswerRunnable);
		mWaitNumber = null;
		mAnsweredNumber = null;
		if (mRecorderHandler != null) {
			mRecorderHandler.stopRecord();
			mRecorderHandler = null;
		}
	}
}
