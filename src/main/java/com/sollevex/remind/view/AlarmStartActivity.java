/*
 * Full-screen alarm that, on creation, wakes the screen, disables the keyguard, listens for phone
 * state changes, raises music volume to maximum, starts MediaService and starts vibrating. finish
 * undoes all of this, and onDestroy undoes it only when the activity is destroyed without
 * finishing, so each teardown runs once. The PKEY_VOICE_ALARM_RUN preference is true from onCreate
 * until onDestroy.
 */
package com.sollevex.remind.view;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.Button;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.common.domain.Reminder;
import com.sollevex.common.observer.PhoneStateObserver;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.R;
import com.sollevex.remind.receiver.RemindPhoneListener;
import com.sollevex.remind.services.MediaService;

public class AlarmStartActivity extends BaseActivity {
	PreferenceUtil preferences;
	String reminderTime;
	Context context;
	Reminder reminder;
	private Button stopButton;
	private Button snoozeButton;
	private Intent mediaServiceIntent;
	private Vibrator vibrator;
	/**
	 * Music-stream volume read before onCreate raises it to maximum; finish and onDestroy write it
	 * back.
	 */
	private int originalVolume;
	private RemindPhoneListener phoneListener;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private PowerManager.WakeLock wakeLock;
	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	protected final void findViews() {
		setContentView(R.layout.voicealarm_media);
		snoozeButton = (Button) findViewById(R.id.Voice_reminderSnooze);
		stopButton = (Button) findViewById(R.id.Voice_reminderStop);
	}

	@Override
	protected final void initViews() {

	}

	@Override
	protected final void addListeners() {
		snoozeButton.setOnClickListener(new SnoozeClickListener(this));
		stopButton.setOnClickListener(new StopClickListener(this));
	}

	@Override
	protected final void refresh() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The starting intent must carry extras, because getString is called on the bundle
		// directly; a launch without extras throws here.
		Bundle b = getIntent().getExtras();
		reminderTime = b.getString("reminderTime");
		preferences = new PreferenceUtil(this);
		preferences.setPrefrence("PKEY_VOICE_ALARM_RUN",
				true);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		if (!pm.isScreenOn()) {
			// Wake up the phone when the alarm triggers.
			wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.SCREEN_DIM_WAKE_LOCK, "SimpleTimer");
			// Not reference-counted, so the single release in finish or onDestroy frees the lock
			// completely.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}

		// Disable the lock screen.
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		if (keyguardLock == null) {
			keyguardLock = km.newKeyguardLock("");
			keyguardLock.disableKeyguard();
		}

		phoneListener = new RemindPhoneListener(context);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		PhoneStateObserver.registerPhoneStateChangeListener(phoneListener);
		mediaServiceIntent = new Intent(context, MediaService.class);
		vibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);// 音量控制,初始化定义
		originalVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC,
				am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				AudioManager.FLAG_PLAY_SOUND);
		context.startService(mediaServiceIntent);
		long[] pattern = { 1000, 50, 1000, 50 }; // 停止 开启 停止 开启
		// Repeat index 1 means: wait 1000 ms, vibrate 50, wait 1000, vibrate 50, then loop again
		// from the 50 ms entry until vibrator.cancel() is called.
		vibrator.vibrate(pattern, 1);
	}

	@Override
	protected void onDestroy() {
		preferences.setPrefrence("PKEY_VOICE_ALARM_RUN",
				false);
		// Destroyed without finish (recreated or reclaimed): undo what onCreate set up, as finish does.
		if (!isFinishing()) {
			PhoneStateObserver.unRegisterPhoneStateChangeListener(phoneListener);
			context.stopService(mediaServiceIntent);
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			am.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
			vibrator.cancel();
			if (keyguardLock != null) {
				keyguardLock.reenableKeyguard();
			}
			if (wakeLock != null) {
				wakeLock.release();
			}
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// This runs when the alarm is dismissed, before the activity is torn down; onDestroy skips
		// its own copy of these steps because isFinishing is then true.
		PhoneStateObserver.unRegisterPhoneStateChangeListener(phoneListener);
		context.stopService(mediaServiceIntent);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);// 音量控制,初始化定义
		am.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
		vibrator.cancel();
		try {
			// Blocks the calling thread for one second between silencing the alarm and re-enabling
			// the keyguard; an interrupt is only logged.
			Thread.sleep(1000);
		} catch (InterruptedException error) {
			LogManager.printStackTrace(error);
		}

		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
		// wakeLock is only created when the screen was off in onCreate, so it may be null here.
		if (wakeLock != null) {
			wakeLock.release();
		}
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
