/*
 * Finishes the activity it was built with when the phone rings, and does nothing for other call
 * events. Every instance counts as equal to every other.
 */
package com.sollevex.remind.receiver;

import android.app.Activity;
import android.content.Context;

import com.sollevex.common.observer.PhoneStateObserver;

public class RemindPhoneListener implements PhoneStateObserver.PhoneStateChangeListener {
    private Context mContext;

    public RemindPhoneListener(Context context) {
        mContext = context;
    }

    @Override
    public boolean onRing(String number) {
        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity) mContext;
        activity.finish();
        return false;
    }

    @Override
    public boolean onIdle() {
        return false;
    }

    @Override
    public boolean onOutCall(String number) {
        return false;
    }

    @Override
    public boolean onInCall(String number, long duration) {
        return false;
    }

    @Override
    public boolean onInComingCallNoAnswer(String number, long count) {
        return false;
    }

    @Override
    public boolean equals(Object object) {
        // Equality rests only on hash codes, so any two listeners of this class match.
        return (object.hashCode() == hashCode());
    }

    @Override
    public int hashCode() {
        // A fixed hash of the class name makes all instances hash alike.
        return "RemindPhoneListener".hashCode();
    }
}
