/*
 * Exercises a reminder alarm from firing to its end. Before each test every stored reminder is
 * deleted and one new pending reminder is scheduled. fire() passes that reminder's time to
 * AlarmReceiver and returns the activity it started, or null. ring() builds AlarmStartActivity
 * from that intent. The tests check the ringing side effects, snooze, stop, teardown without
 * finish, a second sound in MediaService and two silent cases, each reading the reminder row back
 * by its file path.
 */
package com.sollevex.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.domain.Reminder;
import com.sollevex.common.observer.PhoneStateObserver;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;
import com.sollevex.remind.control.SetRemindAlarm;
import com.sollevex.remind.receiver.AlarmReceiver;
import com.sollevex.remind.receiver.RemindPhoneListener;
import com.sollevex.remind.services.MediaService;
import com.sollevex.remind.view.AlarmStartActivity;
import com.sollevex.services.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Job 2: the alarm fires, AlarmReceiver opens AlarmStartActivity, which rings until Snooze, Stop
 * or a ringing call closes it. Job 4: the "alarm off" setting keeps it silent.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * row() looks the reminder up by this file path.
     */
    private static final String FILE = "/sdcard/Voice360/20261217/101500.amr";
    /**
     * Minute-precision yyyyMMddHHmm time of the pending reminder, passed to AlarmReceiver as the
     * reminderTime extra.
     */
    private String setTime;

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void pendingReminder() {
        RemindDao dao = new RemindDao(app());
        // Deleting every row first means selectByFileName finds only the reminder made below.
        for (Reminder reminder : dao.seleteAll()) {
            dao.delete(reminder.getId());
        }
        Calendar when = Calendar.getInstance();
        // Three hours ahead, then minute 30. For example, 14:05 becomes 17:30 and 14:50 also
        // becomes 17:30, so the time stays in the future.
        when.add(Calendar.HOUR_OF_DAY, 3);
        when.set(Calendar.MINUTE, 30);
        setTime = new SimpleDateFormat("yyyyMMddHHmm").format(when.getTime());
        Reminder reminder = new Reminder();
        reminder.setState("0");
        reminder.setFilePath(FILE);
        reminder.setSetTime(setTime);
        // Schedules the reminder while its state is "0"; row() later finds it by file path.
        new SetRemindAlarm(app()).setReminAlarm(reminder);
    }

    private Intent fire() {
        Intent alarm = new Intent(app(), AlarmReceiver.class);
        alarm.putExtra("reminderTime", setTime);
        // onReceive is called directly, so firing does not wait for the clock to reach setTime.
        new AlarmReceiver().onReceive(app(), alarm);
        // Null means the receiver started no activity, which the silent cases assert.
        return shadowOf(app()).getNextStartedActivity();
    }

    private AlarmStartActivity ring() {
        Intent started = fire();
        assertEquals(AlarmStartActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built with the receiver's intent, so it receives the same extras.
        return Robolectric.buildActivity(AlarmStartActivity.class, started).setup().get();
    }

    private Reminder row() {
        return new RemindDao(app()).selectByFileName(FILE);
    }

    @Test
    public void theAlarmOpensTheRingingScreen() {
        // The call-state observer runs in MainService, as the app starts it; earlier tests' listeners go.
        PhoneStateObserver.getListeners().clear();
        ((List<?>) ReflectionHelpers.getStaticField(PhoneStateObserver.class, "mNeedAddListeners")).clear();
        // Only create() is run. The service is kept so the test can reach the telephony manager
        // through it below.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        AlarmStartActivity activity = ring();
        // The state is already "1" while ringing, before Snooze or Stop is pressed.
        assertEquals("1", row().getState());
        // This is the same flag that stops a shake from opening the app in RemindExtrasTest.
        assertTrue(new PreferenceUtil(app()).getBoolean("PKEY_VOICE_ALARM_RUN", false));
        assertEquals(MediaService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // a call that rings once closes it
        TelephonyManager telephony = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // The screen is checked right after this call without idling the looper.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertTrue(activity.isFinishing());
        assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Puts the call state back to idle once the checks are done.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
    }

    @Test
    public void snoozeRingsAgainFiveMinutesLater() throws Exception {
        AlarmStartActivity activity = ring();
        activity.findViewById(R.id.Voice_reminderSnooze).performClick();
        assertTrue(activity.isFinishing());
        Reminder reminder = row();
        assertEquals("0", reminder.getState());
        Calendar later = Calendar.getInstance();
        // Snooze adds 5 minutes to the original time, carrying into the hour when needed. For
        // example, 1730 becomes 1735 and 1755 becomes 1800.
        later.setTime(new SimpleDateFormat("yyyyMMddHHmm").parse(setTime));
        later.add(Calendar.MINUTE, 5);
        assertEquals(new SimpleDateFormat("yyyyMMddHHmm").format(later.getTime()), reminder.getSetTime());
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // later was parsed at minute precision, so its seconds and milliseconds are zero, matching
        // the scheduled trigger time.
        assertEquals(later.getTimeInMillis(), shadowOf(am).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void stopEndsTheReminder() {
        AlarmStartActivity activity = ring();
        activity.findViewById(R.id.Voice_reminderStop).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("1", row().getState());
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // After Stop no alarm is left scheduled.
        assertNull(shadowOf(am).getNextScheduledAlarm());

        // the look screen's menu still holds the reminder as pending and cancels it: no crash
        Reminder stale = row();
        // Passes a reminder with state "1" to setReminAlarm, the cancel path, and the row must
        // stay "1".
        stale.setState("1");
        new SetRemindAlarm(app()).setReminAlarm(stale);
        assertEquals("1", row().getState());
    }

    @Test
    public void aScreenDestroyedWithoutFinishStopsRinging() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Volume is set to 3 before ringing, and the teardown must leave it at 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The removal queue is cleared first, so the contains check below can only match a
        // listener queued during this screen's teardown.
        List<?> expected = ReflectionHelpers.getStaticField(PhoneStateObserver.class, "mNeedRemoveListeners");
        expected.clear();
        ActivityController<AlarmStartActivity> screen = Robolectric.buildActivity(AlarmStartActivity.class, fire()).setup();
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Tears down through pause, stop and destroy without calling finish.
        screen.pause().stop().destroy();
        assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(MediaService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A fresh RemindPhoneListener is compared, so the match goes through its equals, not
        // identity.
        assertTrue(expected.contains(new RemindPhoneListener(app())));
    }

    @Test
    public void aSecondAlarmLeavesOneSoundPlayingAndNoneAfterStop() {
        // Every source reports 3000 ms of duration and no preparation delay, so the shadow player
        // can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ServiceController<MediaService> sound = Robolectric.buildService(MediaService.class).create().startCommand(0, 1);
        // The private player from the first start is kept so it can be checked after the second
        // start.
        MediaPlayer first = ReflectionHelpers.getField(sound.get(), "player");
        sound.startCommand(0, 2);
        // Start id 2 must have stopped the first player rather than leaving two sounds playing.
        assertFalse(first.isPlaying());
        sound.destroy();
        assertFalse(first.isPlaying());
    }

    @Test
    public void theAlarmOffSettingKeepsItSilent() {
        // With the alarm-off setting on, the receiver starts nothing but still marks the reminder
        // done.
        new PreferenceUtil(app()).setPrefrence("PKEY_VOICE_ALARM_CLOSE", true);
        assertNull(fire());
        assertEquals("1", row().getState());
    }

    @Test
    public void duringACallTheAlarmIsDroppedSilently() {
        // The finally block puts the busy flag back so later tests are not treated as being in a
        // call.
        ReflectionHelpers.setStaticField(PhoneStateObserver.class, "isbusy", true);
        try {
            assertNull(fire());
            assertEquals("1", row().getState());
        } finally {
            ReflectionHelpers.setStaticField(PhoneStateObserver.class, "isbusy", false);
        }
    }
}
