/*
 * When an alarm broadcast arrives, this looks up the reminders stored at its reminderTime extra
 * and cancels that clock through ClockControl, which also updates the store. During a call, or for
 * a first reminder whose state is not "0", nothing rings. Otherwise AlarmStartActivity opens
 * unless the voice-alarm-close setting is on.
 */
package com.sollevex.remind.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.domain.Reminder;
import com.sollevex.common.observer.PhoneStateObserver;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.remind.control.ClockControl;
import com.sollevex.remind.view.AlarmStartActivity;
import com.sollevex.set.SetRemindActivity;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Only the first reminder at this time is used below.
        List<Reminder> remList = new RemindDao(context).seleteByDateAndTime(bundle.getString("reminderTime"));
        if (PhoneStateObserver.isOnCalling()) {
            if (!remList.isEmpty()) {
                // Even during a call the clock is cancelled and the store updated, but no alarm
                // screen opens.
                new ClockControl(context).cancelClockAndUpdateDB(bundle.getString("reminderTime"),
                        Integer.toString(remList.get(0).getId()));
            }

            return;
        }

        // 只处理状态为 "0" 的提醒
        if (remList.isEmpty() || !remList.get(0).getState().equals("0")) {
            return;
        }

        new ClockControl(context).cancelClockAndUpdateDB(bundle.getString("reminderTime"),
                Integer.toString(remList.get(0).getId()));
        // 设置中关闭了提醒时不响铃
        if (new PreferenceUtil(context).getBoolean(SetRemindActivity.PKEY_VOICE_ALARM_CLOSE, false)) {
            return;
        }
        Intent alarmIntent = new Intent(context, AlarmStartActivity.class);
        // The whole bundle, reminderTime included, goes on to the alarm screen.
        alarmIntent.putExtras(bundle);
        // A receiver context is not an activity, so starting one needs a new task.
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmIntent);
    }
}
