/*
 * Tracks phone call state in static fields and turns telephony state changes into calls on
 * registered PhoneStateChangeListener objects. An outgoing-call broadcast receiver records the
 * dialed number and marks the call as outgoing. The PhoneStateListener does the dispatch: ringing
 * then idle becomes an unanswered call with its ring time, offhook becomes an outgoing or incoming
 * call, and any other idle becomes onIdle. Listeners are asked in list order, and each dispatch
 * stops once one returns true. Adds and removes are deferred: adds merge at the start of the next
 * state change, and removes apply only after the next idle dispatch.
 */
package com.sollevex.common.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sollevex.common.util.LogManager;

import java.util.ArrayList;
import java.util.List;

public class PhoneStateObserver {
	/**
	 * Written by both the outgoing-call receiver and the ringing branch; the offhook and idle
	 * callbacks report whichever came last.
	 */
	public static String mPhoneNumber;

	/**
	 * Set when ringing starts. It is the base for both the unanswered ring time and the incoming
	 * callTime.
	 */
	private static long mRingingTime = 0;

	public static boolean isOutCall = false;

	/**
	 * True from a ring until offhook or idle. At idle it picks onInComingCallNoAnswer over onIdle.
	 */
	private static boolean isNoAnswer = false;

	/**
	 * True from the first offhook to the next idle. While it is set, new rings and outgoing-call
	 * broadcasts are ignored, so a second call cannot overwrite the first call's number or times.
	 */
	private static boolean isbusy = false;
	
	private static Context mContext;
	
	private static boolean isOffhook = false;

	private static List<PhoneStateChangeListener> mListeners = new ArrayList<PhoneStateChangeListener>();
	/**
	 * Removals wait here until the next idle dispatch ends, so mListeners is never changed while a
	 * dispatch loop walks it.
	 */
	private static List<PhoneStateChangeListener> mNeedRemoveListeners = new ArrayList<PhoneStateChangeListener>();
	/**
	 * Additions wait here until the next state change, for the same reason.
	 */
	private static List<PhoneStateChangeListener> mNeedAddListeners = new ArrayList<PhoneStateChangeListener>();

	private static String TAG = "PhoneCallStateObserver";

	/**
	 * Returns the live list itself, so a caller's changes to it affect dispatch at once, bypassing
	 * the deferred add and remove lists.
	 */
	public static List<PhoneStateChangeListener> getListeners() {
		return mListeners;
	}

	private static BroadcastReceiver mNewOutCallReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogManager.i(TAG, "Outgoing call Receiver");
			if(isbusy){
				return;
			}
			String action = intent.getAction();
			// Stored before the action is checked. Only ACTION_NEW_OUTGOING_CALL then sets
			// isOutCall.
			mPhoneNumber = intent.getExtras().getString(
					Intent.EXTRA_PHONE_NUMBER);
			if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
				isOutCall = true;
			}
		}

	};

	private static PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Pending registrations are merged before dispatch, so a listener registered between
			// two events hears the next one; one registered inside a callback joins from the
			// following event.
			for (PhoneStateChangeListener listener : mNeedAddListeners) {
				if (!mListeners.contains(listener)) {
					mListeners.add(listener);
				}
			}
			mNeedAddListeners.clear();
			// A null or empty number becomes a placeholder, so the log always gets a string. Only
			// the ringing branch stores it.
			if (incomingNumber == null || incomingNumber.equals("")) {
				incomingNumber = "unknow";
			}
			LogManager.i(TAG, "incomingNumber=" + incomingNumber);
			boolean isHandled = false;
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				LogManager.i(TAG, "CALL_STATE_IDLE");
				isbusy = false;
				isOffhook = false;
				isHandled = false;
				for (PhoneStateChangeListener listener : mListeners) {

					// isNoAnswer can still be true here only if the phone rang and went idle
					// without offhook. Example: a ring at 1000 ms and idle at 6000 ms give
					// onInComingCallNoAnswer(number, 5000).
					if (isNoAnswer) {
						if (!isHandled) {
							isHandled = listener.onInComingCallNoAnswer(
									mPhoneNumber,
									System.currentTimeMillis() - mRingingTime);
						}else{
							break;
						}
					} else {
						if (!isHandled) {
							isHandled = listener.onIdle();
						}else{
							break;
						}
					}

				}
				// Flags are reset only after the loop, because the loop reads isNoAnswer.
				isNoAnswer = false;
				isOutCall = false;
				mListeners.removeAll(mNeedRemoveListeners);
				mNeedRemoveListeners.clear();
			} else if (state == TelephonyManager.CALL_STATE_RINGING) {
				// A ring during an active call is ignored, keeping the first call's number and
				// ring time.
				if(isbusy){
					return;
				}
				mRingingTime = System.currentTimeMillis();
				mPhoneNumber = incomingNumber;
				LogManager.i(TAG, "CALL_STATE_RINGING");
				isNoAnswer = true;
				// stop at the first listener that handles the ring
				for (PhoneStateChangeListener listener : mListeners) {
					if (!listener.onRing(mPhoneNumber)) {
						
					} else {
						break;
					}
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				LogManager.i(TAG, "CALL_STATE_OFFHOOK");
				if(isbusy){
					return;
				}
				isbusy = true;
				if(isOffhook){
					return;
				}
				isOffhook = true;
				// Cleared so that the idle after this answered call reports onIdle rather than a
				// missed call.
				if (isNoAnswer) {
					isNoAnswer = false;
				}
				boolean isConsumed= false;
				for (PhoneStateChangeListener listener : mListeners) {
					LogManager.i(TAG,
							"mPhoneStateListener CALL_STATE_IDLE isOutCall is "
									+ isOutCall);
					
					// isOutCall comes from the outgoing-call broadcast. Without it, offhook counts
					// as answering an incoming call.
					if (isOutCall) {
						if (!isConsumed) {
							isConsumed = listener.onOutCall(mPhoneNumber);
						}else{
							break;
						}
					} else {
						if (!isConsumed) {
							// callTime is the time spent ringing before the answer. Example: a
							// ring at 1000 ms and offhook at 4000 ms give 3000.
							isConsumed = listener.onInCall(mPhoneNumber,
									System.currentTimeMillis() - mRingingTime);
						}else{
							break;
						}
					}

				}

			}
		}

	};

	public static void registerPhoneCallStateObserver(Context context) {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		context.registerReceiver(mNewOutCallReceiver, mIntentFilter);

		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		mContext=context;
	}

	public static void unRegisterPhoneCallStateObserver(Context context) {
		// Only the broadcast receiver is removed; the PhoneStateListener registered with it stays
		// registered.
		context.unregisterReceiver(mNewOutCallReceiver);
	}

	public static void registerPhoneStateChangeListener(PhoneStateChangeListener listener) {
		LogManager.e(TAG, "addPhoneStateChangeListener");
		LogManager.e(TAG,
				"addPhoneStateChangeListener add listeners is "
						+ mListeners.contains(listener));
		// A listener already active is ignored, even one pending removal, which is still dropped
		// at the next idle. A listener queued twice is merged once, because the merge checks
		// contains.
		if (!mListeners.contains(listener))
			mNeedAddListeners.add(listener);
	}

	public static void unRegisterPhoneStateChangeListener(PhoneStateChangeListener listener) {
		// Does not cancel a pending addition. Such a listener still joins at the next state change
		// and is dropped after the next idle dispatch.
		if (!mNeedRemoveListeners.contains(listener))
			mNeedRemoveListeners.add(listener);
	}

	public static boolean isOnCalling(){
		return isbusy;
	}
	
	public static boolean isOffhook(){
		return isOffhook;
	}
	
	public interface PhoneStateChangeListener {
		boolean onIdle();
		
		boolean onRing(String number);

		boolean onOutCall(String number);

		boolean onInComingCallNoAnswer(String number, long ringTime);

		boolean onInCall(String number, long callTime);
	}
}
