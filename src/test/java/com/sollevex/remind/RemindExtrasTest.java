/*
 * Covers four reminder extras. The alarm-off checkbox writes its preference in both directions. A
 * shake seen by ShakeService opens the app or brings it forward, unless the alarm rings or shake
 * is off. Each of the widget's four images starts its screen, on two widget instances.
 * MoveReminderData copies an old reminder into the record table once and announces it by
 * broadcast. The shake and copy tests use real time: shake() sleeps between readings, and the copy
 * test polls with short sleeps until the row and broadcast appear.
 */
package com.sollevex.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.View;

import com.sollevex.activitys.RecordActivity;
import com.sollevex.activitys.TalkRecordActivity;
import com.sollevex.activitys.refuser.RefuserActivity;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.domain.Record;
import com.sollevex.common.domain.Reminder;
import com.sollevex.common.util.MoveReminderData;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;
import com.sollevex.main.Voice360;
import com.sollevex.services.BootStartupServices;
import com.sollevex.services.ShakeService;
import com.sollevex.set.SetRemindActivity;
import com.sollevex.widget.Widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 4 (the alarm-off setting), job 5 (shake), job 6 (widget) and job 7 (MoveReminderData).
 */
@RunWith(RobolectricTestRunner.class)
public class RemindExtrasTest {

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void theAlarmOffCheckboxIsSavedInThe360Preferences() {
        SetRemindActivity activity = Robolectric.buildActivity(SetRemindActivity.class).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) activity.findPreference(SetRemindActivity.PKEY_VOICE_ALARM_CLOSE);
        PreferenceScreen screen = activity.getPreferenceScreen();
        // performClick toggles the checkbox through its listener, and the value is then read back
        // through PreferenceUtil.
        ReflectionHelpers.callInstanceMethod(box, "performClick", ClassParameter.from(PreferenceScreen.class, screen));
        assertTrue(box.isChecked());
        assertTrue(new PreferenceUtil(app()).getBoolean(SetRemindActivity.PKEY_VOICE_ALARM_CLOSE, false));
        ReflectionHelpers.callInstanceMethod(box, "performClick", ClassParameter.from(PreferenceScreen.class, screen));
        // The default is true, so this passes only if false was written on the second click.
        assertTrue(!new PreferenceUtil(app()).getBoolean(SetRemindActivity.PKEY_VOICE_ALARM_CLOSE, true));
    }

    private static ActivityManager.RunningTaskInfo task(String pkg) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        // The class names are the package plus a suffix. The shake test expects pkg + ".Top" to be
        // the activity that is started.
        info.topActivity = new ComponentName(pkg, pkg + ".Top");
        info.baseActivity = new ComponentName(pkg, pkg + ".Base");
        return info;
    }

    /**
     * Starts at 0, matching the first reading, and each call to shake() flips it between 0 and 20.
     */
    private float level;

    /** A reading 200 ms after the last one that differs by 20 on each axis: a shake. */
    private void shake(SensorManager sm, Sensor sensor) throws InterruptedException {
        // Sleeps on the wall clock, so each shake adds at least 200 ms to the test.
        Thread.sleep(200);
        // 0 becomes 20 and 20 becomes 0, so each shake moves all three axes by 20 in the opposite
        // direction to the last one.
        level = 20 - level;
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {level, level, level}).build());
    }

    @Test
    public void aShakeOpensTheAppUnlessTheAlarmRings() throws Exception {
        PreferenceUtil prefs = new PreferenceUtil(app());
        prefs.setPrefrence("PKEY_VOICE_SHAKE_IS_OPEN", true);
        Robolectric.buildService(BootStartupServices.class).create().startCommand(0, 1);
        List<String> started = new ArrayList<>();
        Intent next;
        // Drains every started service, so ShakeService is found wherever it falls among the
        // services the boot service starts.
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.contains(ShakeService.class.getName()));

        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before ShakeService is created, so the service can find a
        // sensor when it starts.
        shadowOf(sm).addSensor(sensor);
        Robolectric.buildService(ShakeService.class).create().startCommand(0, 1);
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // the first reading only sets the starting point
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {0, 0, 0}).build());

        // the app has no task: Voice360 opens
        shadowOf(am).setTasks(Arrays.asList(task("com.android.launcher")));
        shake(sm, sensor);
        assertEquals(Voice360.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // the app has a task behind another one: its top screen comes to the front
        shadowOf(am).setTasks(Arrays.asList(task("com.android.launcher"), task("com.sollevex.main")));
        shake(sm, sensor);
        Intent front = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.sollevex.main.Top", front.getComponent().getClassName());
        // The app's own top activity is restarted with CLEAR_TOP instead of the app being opened
        // fresh.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // while the alarm rings a shake does nothing
        prefs.setPrefrence("PKEY_VOICE_ALARM_RUN", true);
        shake(sm, sensor);
        assertNull(shadowOf(app()).getNextStartedActivity());

        // shake turned off: the service stops itself
        prefs.setPrefrence("PKEY_VOICE_ALARM_RUN", false);
        prefs.setPrefrence("PKEY_VOICE_SHAKE_IS_OPEN", false);
        shake(sm, sensor);
        // With shake off, the reading starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void theWidgetsFourShortcutsOpenTheirScreens() {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app().getPackageName());
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA);
        // Exactly one receiver in the app's package answers widget updates, and it is Widget.
        assertEquals(1, receivers.size());
        assertEquals(Widget.class.getName(), receivers.get(0).activityInfo.name);

        // Two widgets: adding the second leaves the first one's shortcuts working.
        AppWidgetManager awm = AppWidgetManager.getInstance(app());
        // Each createWidget call inflates R.layout.widget under its own widget id.
        int first = shadowOf(awm).createWidget(Widget.class, R.layout.widget);
        int second = shadowOf(awm).createWidget(Widget.class, R.layout.widget);
        int[] images = {R.id.Widget_img0, R.id.Widget_img1, R.id.Widget_img2, R.id.Widget_img3};
        Class<?>[] screens = {RecordActivity.class, TalkRecordActivity.class, RefuserActivity.class, Voice360.class};
        for (int id : new int[] {first, second}) {
            View view = shadowOf(awm).getViewFor(id);
            for (int i = 0; i < images.length; i++) {
                view.findViewById(images[i]).performClick();
                // Idling lets the click's pending work run before the started activity is read.
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(app()).getNextStartedActivity();
                // A missing start becomes null, so the failure names the expected screen instead
                // of throwing a NullPointerException.
                assertEquals(screens[i].getName(), started == null ? null : started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void reminderRecordingsAreCopiedIntoRecordOnce() throws Exception {
        RemindDao remindDao = new RemindDao(app());
        RecordDao recordDao = new RecordDao(app());
        Reminder reminder = new Reminder();
        reminder.setTitle("dentist");
        reminder.setContent("at ten");
        // The remind time is 14 digits and the set time is 12. The copied record's set time is
        // checked against the remind time, not the set time.
        reminder.setRemindTime("20261201093000");
        reminder.setSetTime("202612021000");
        reminder.setState("1");
        reminder.setRemindTimes(7);
        reminder.setFilePath("/sdcard/Voice360/old/20261201093000.amr");
        remindDao.add(reminder);

        new MoveReminderData(app()).moveRemiderData();
        Record moved = null;
        // Polls at most 100 times at 50 ms each, about 5 seconds, until the copied row appears.
        for (int i = 0; i < 100 && moved == null; i++) {
            Thread.sleep(50);
            moved = recordDao.selectByFileName("/sdcard/Voice360/old/20261201093000.amr");
        }
        assertNotNull(moved);
        // Copied rows get type 4, and the reminder's 7 remind times become the record time.
        assertEquals(4, moved.getType());
        assertEquals("dentist", moved.getTitle());
        assertEquals("20261201093000", moved.getSetTime());
        assertEquals(7, moved.getRecordTime());
        // Waits up to another 5 seconds for the save broadcast to be sent.
        for (int i = 0; i < 100 && shadowOf(app()).getBroadcastIntents().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("RECORD_SAVE_DB_RECEIVER", shadowOf(app()).getBroadcastIntents().get(0).getAction());

        // the second start copies nothing again
        recordDao.delete(moved.getId());
        new MoveReminderData(app()).moveRemiderData();
        // There is nothing to poll for, so a fixed 300 ms wait is used.
        Thread.sleep(300);
        assertNull(recordDao.selectByFileName("/sdcard/Voice360/old/20261201093000.amr"));
        // Removes the reminder so it does not remain for later tests.
        remindDao.delete(remindDao.selectByFileName("/sdcard/Voice360/old/20261201093000.amr").getId());
    }
}
