/*
 * Sensor listener that stores a context, but both callbacks have empty bodies, so sensor readings
 * and accuracy changes lead to no action.
 */
package com.sollevex.remind.Listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * ClassName: ShakeRemindListener.java <br/>
 * <p>
 * Description: 摇一摇播放监听
 * </p>
 */
public class ShakeRemindListener implements SensorEventListener {
    private Context mContext;

    public ShakeRemindListener(Context mContext){
        this.mContext = mContext;
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

}
