/*
 * Counts ticks and writes elapsed or remaining time into static ValueUtil views. Message what 1
 * drives a count-up in ValueUtil.dynamicTime, and what 2 drives a count-down from defaultTime in
 * ValueUtil.countdowntime. Both add to the same mlCount and keep elapsed time in
 * ValueUtil.timeLength, and delete() stops the ValueUtil timer and clears that shared state.
 */
package com.sollevex.remind.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sollevex.main.R;
import com.sollevex.view.calendar.TimeUtil;
import com.sollevex.view.calendar.ValueUtil;

public class TimeDisplayHandler extends Handler {

    private Context context;

    /**
     * Ticks handled so far, shared by both modes and not reset by delete(), so sending both what
     * values to one handler advances both displays.
     */
    private int mlCount = 0;

    /**
     * Countdown length in ticks; each tick is split into hours, minutes and seconds as one second.
     */
    private int defaultTime = 120;

    public TimeDisplayHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            createDynamicTime();
            break;
        case 2:
            createCountDowntime();
            break;
        default:
            break;
        }
        super.handleMessage(msg);
    }

    private void createDynamicTime() {
        mlCount++;
        // Example: after 75 ticks min is 1, sec 15 and hour 0.
        int min = mlCount / 60;
        int sec = mlCount % 60;
        int hour = mlCount / 3600;
        try {
            String temp = TimeUtil.createTime(hour, min, sec);
            ValueUtil.dynamicTime.setText(temp);
            ValueUtil.timeLength = temp;
        } catch (Exception e) {
            ValueUtil.dynamicTime.setText(hour + ":" + min + ":" + sec);
        }
    }

    private void createCountDowntime() {
        mlCount++;
        // Remaining ticks are split the same way: after 30 ticks, 90 remain, giving 0, 1 and 30.
        int cdmin = (defaultTime - mlCount) / 60;
        int cdsec = (defaultTime - mlCount) % 60;
        int cdhour = (defaultTime - mlCount) / 3600;

        int min = mlCount / 60;
        int sec = mlCount % 60;
        int hour = mlCount / 3600;
        try {
            String temp = TimeUtil.createTime(cdhour, cdmin, cdsec);
            ValueUtil.countdowntime.setText(temp);
            ValueUtil.timeLength = TimeUtil.createTime(hour, min, sec);
            // With the default length, this toasts from tick 120 on.
            if (defaultTime - mlCount <= 0) {
                Toast.makeText(context,
                        context.getString(R.string.timedown), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            ValueUtil.countdowntime.setText(cdhour + ":" + cdmin + ":" + cdsec);
        }
    }

    /**
     * Drops the queued ticks, stops the shared ValueUtil timer and clears the static display
     * state. The null check lets this run more than once.
     */
    public void delete() {
        removeCallbacksAndMessages(null);
        if (ValueUtil.timer != null) {
            ValueUtil.timer.cancel();
            ValueUtil.timer = null;
        }
        ValueUtil.countdowntime = null;
        ValueUtil.timeLength = "";
    }
}
