/*
 * Keeps one process-wide controller that ties a phone-state listener to a floating record window.
 * The first getInstance registers a ManuallyPhoneStateListener and shows the large or small view
 * saved under PKEY_RECORD_VIEW_STATUS. The views call startRecord and stopRecord, which go to the
 * listener, and they keep the isRecording flag themselves.
 */
package com.sollevex.record;

import android.content.Context;

import com.sollevex.common.observer.PhoneStateObserver;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.phonestate.listener.ManuallyPhoneStateListener;
import com.sollevex.view.FloatView;

public class RecordFloatViewControl {
    private Context mContext;
    private ManuallyPhoneStateListener mPhoneStateListener;
    private int mRecordEnviroment;
    private String mPhoneNumber;
    /**
     * Set by the float views after their record buttons are pressed, not by the listener.
     * Unregistering also resets it to false.
     */
    private boolean mIsRecording = false;
    private PreferenceUtil mPreferenceUtil;
    private static RecordFloatViewControl mRecordFloatViewControl;
    private FloatView mFloatView;

    private RecordFloatViewControl(Context context, int recordEnviroment,
            String phoneNumber) {
        mContext = context;
        mRecordEnviroment = recordEnviroment;
        mPhoneNumber = phoneNumber;
        mPreferenceUtil = new PreferenceUtil(context);
        registerPhoneStateChangeListener();
        mIsRecording = false;
        // Any value other than "large", including the default "small", shows the small view.
        String viewStatus = mPreferenceUtil.getString("PKEY_RECORD_VIEW_STATUS", "small");
        if (viewStatus.equals("large")) {
            mFloatView = new RecordLargeFloatView(context);
        } else {
            mFloatView = new RecordSmallFloatView(context);
        }
        mFloatView.show();
    }

    public FloatView getFloatView() {
        return mFloatView;
    }

    public void setFloatView(FloatView floatView) {
        mFloatView = floatView;
    }

    /**
     * Calling this again replaces mPhoneStateListener, and unregistering removes only the current
     * listener.
     */
    public void registerPhoneStateChangeListener() {

        mPhoneStateListener = new ManuallyPhoneStateListener(mContext, mRecordEnviroment);
        PhoneStateObserver.registerPhoneStateChangeListener(mPhoneStateListener);
    }

    public void unRegisterPhoneStateChangeListener() {
        PhoneStateObserver.unRegisterPhoneStateChangeListener(mPhoneStateListener);
        mIsRecording = false;
    }

    /**
     * The arguments are used only when no instance exists yet; later calls return the existing
     * controller unchanged.
     */
    public static RecordFloatViewControl getInstance(Context context,
            int recordEnviroment, String phoneNumber) {
        if (mRecordFloatViewControl == null) {
            mRecordFloatViewControl = new RecordFloatViewControl(context,
                    recordEnviroment, phoneNumber);
        }
        return mRecordFloatViewControl;
    }

    /**
     * Passing null lets the next getInstance build a fresh controller and window from new
     * arguments.
     */
    public static void setRecordFloatViewControl(RecordFloatViewControl recordFloatViewControl) {
        mRecordFloatViewControl = recordFloatViewControl;
    }

    public static RecordFloatViewControl getRecordFloatViewControl() {
        return mRecordFloatViewControl;
    }

    public void startRecord() {
        // Passes the number captured at construction to the listener.
        if (mPhoneStateListener != null) {
            mPhoneStateListener.startRecord(mPhoneNumber);
        }
    }

    public void stopRecord() {
        if (mPhoneStateListener != null) {
            mPhoneStateListener.stopRecord();
        }
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void setIsRecording(boolean isRecording) {
        mIsRecording = isRecording;
    }
    
}
