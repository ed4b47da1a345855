/*
 * Robolectric tests for automatic answering of ringing calls and for storing what such a call
 * records. A shadow TelecomManager counts answer requests instead of answering. setUp resets that
 * count, the static listener list, the name map, stored fields and records, and the last sent SMS.
 * It then turns the function on with a 10 second delay, SMS replies on, two reply texts and volume
 * closing on. Calls are played by setting call states on the shadow TelephonyManager, and time
 * passes through ShadowLooper. Fields come from addField, built around the current minute and
 * weekday so they hold at run time.
 */
package com.sollevex.callmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.imp.TimeFieldNoteDao;
import com.sollevex.common.domain.Record;
import com.sollevex.common.domain.TimeFieldNote;
import com.sollevex.common.observer.PhoneStateObserver;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.contacts.GetNameList;
import com.sollevex.services.MainService;

import org.junit.Before;
import com.sollevex.record.interceptor.RecordInDBInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AutoAnswerListenerTest.CountingTelecomManager.class)
public class AutoAnswerListenerTest {

	/** Counts the calls the platform was asked to answer. */
	@Implements(TelecomManager.class)
	public static class CountingTelecomManager extends ShadowTelecomManager {
		/**
		 * Static so the count reached through any shadow instance is the same one; setUp sets it
		 * back to 0.
		 */
		static int accepted;

		@Implementation
		@Override
		protected void acceptRingingCall() {
			// Counts the request and answers nothing, so a test can assert how many calls were
			// taken.
			accepted++;
		}
	}

	private Application app;
	private PreferenceUtil pref;
	private TelephonyManager telephony;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pref = new PreferenceUtil(app);
		telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		CountingTelecomManager.accepted = 0;
		// The listener list is reached statically, so it is cleared to drop listeners registered
		// by an earlier test.
		PhoneStateObserver.getListeners().clear();
		GetNameList.mapName = new HashMap<String, String>();
		// 13900000000 is a known name; 13700000000, used later, is not in the map and so gets the
		// unknown-number reply.
		GetNameList.mapName.put("13900000000", "Friend");
		TimeFieldNoteDao dao = new TimeFieldNoteDao(app);
		for (TimeFieldNote note : dao.selectAll()) {
			dao.delete(note.getId());
		}
		RecordDao recordDao = new RecordDao(app);
		for (Record record : recordDao.selectAll()) {
			recordDao.delete(record.getId());
		}
		// Clearing the last sent message lets the assertNull below see only messages sent in this
		// test.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		pref.setPrefrence("PKEY_CALLMSG_OPEN_FUNC", true);
		// A delay of 10: the first test expects no answer after 9 seconds and one answer after 10.
		pref.setPrefrence("PKEY_CALLMSG_SET_HANGUP", 10);
		pref.setPrefrence("PKEY_CALLMSG_REP_SMS", true);
		pref.setPrefrence("PKEY_CALLMSG_SET_REP_MSG", "Busy, call you later");
		pref.setPrefrence("PKEY_CALLMSG_UNKNOW_PHONE_REP_MSG", "Who is this?");
		pref.setPrefrence("PKEY_CALLMSG_CLOSE_VOL", true);
	}

	private int nowMinute() {
		Calendar c = Calendar.getInstance();
		// Minute of the day, the scale the fields use: 14:25 gives 14 × 60 + 25 = 865.
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	private void addField(int begin, int end, int isOpen, boolean today) {
		TimeFieldNote note = new TimeFieldNote();
		note.setBeginTime("" + begin);
		note.setEndTime("" + end);
		note.setIsOpen(isOpen);
		boolean[] days = new boolean[7];
		// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6 with Sunday
		// at 0.
		int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		for (int i = 0; i < 7; i++) {
			// With today true only today's flag is set; with false every other day is set. On a
			// Wednesday (week 3) true sets only days[3], and false sets all but days[3].
			days[i] = today == (i == week);
		}
		note.setWeekFlag(days);
		new TimeFieldNoteDao(app).add(note);
	}

	/** A field open around now, today. */
	private void addOpenField() {
		// Opens five minutes before now and closes five minutes after.
		addField(nowMinute() - 5, nowMinute() + 5, 1, true);
	}

	private void ring(String number) {
		// The shadow passes the new state and number to listeners registered on this
		// TelephonyManager.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
	}

	@Test
	public void mainServiceAnswersAfterTheDelayRecordsAndRepliesWithTheChosenText() {
		addOpenField();
		// No listener is registered by hand here; the test relies on the service creating and
		// registering its own.
		MainService service = Robolectric.buildService(MainService.class).create().get();
		// the service listens through its own TelephonyManager
		telephony = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);

		ring("13900000000");
		// Nine seconds is one short of the delay, so nothing is answered yet; the next second
		// reaches it.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertEquals(0, CountingTelecomManager.accepted);

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, CountingTelecomManager.accepted);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000000", sms.getDestinationAddress());
		// A known caller gets the text stored under PKEY_CALLMSG_SET_REP_MSG.
		assertEquals("Busy, call you later", sms.getText());

		// the answered call is taken from the chain: later listeners do not hear it
		final boolean[] heard = {false};
		// The probe marks only onInCall; it is registered after the auto answer listener, so it
		// stays false if the answered call is not passed on.
		PhoneStateObserver.registerPhoneStateChangeListener(new RecordingProbe(heard));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13900000000");
		assertTrue(!heard[0]);
		// Ends the call so no call is left active when the test finishes.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
	}

	@Test
	public void unknownNumberGetsTheUnknownNumberReply() {
		addOpenField();
		PhoneStateObserver.registerPhoneCallStateObserver(app);
		PhoneStateObserver.registerPhoneStateChangeListener(new AutoAnswerListener(app));
		// Puts the observer into the idle state before the first ring.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		// A delay of 0 lets one idle of the main looper answer the call.
		pref.setPrefrence("PKEY_CALLMSG_SET_HANGUP", 0);
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		ring("13700000000");
		// the volume is closed while the call rings
		assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
		ShadowLooper.idleMainLooper();
		assertEquals(1, CountingTelecomManager.accepted);
		assertEquals("Who is this?", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13700000000");
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
	}

	@Test
	public void switchesOffAndHangingUpBeforeTheDelayLeaveTheCallAlone() {
		addOpenField();
		PhoneStateObserver.registerPhoneCallStateObserver(app);
		PhoneStateObserver.registerPhoneStateChangeListener(new AutoAnswerListener(app));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");

		// reply switch off: answered, no text
		pref.setPrefrence("PKEY_CALLMSG_REP_SMS", false);
		ring("13900000000");
		// Ten seconds reach the delay, so the call is answered, but with replies off no SMS is
		// sent.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(1, CountingTelecomManager.accepted);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");

		// caller hangs up before the delay: nothing answered
		ring("13900000000");
		// The caller hangs up at 5 seconds, before the 10 second delay; a further 10 seconds leave
		// the count at the 1 from the first call.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(1, CountingTelecomManager.accepted);

		// function off
		pref.setPrefrence("PKEY_CALLMSG_OPEN_FUNC", false);
		ring("13900000000");
		// With the function off, even 20 seconds, twice the delay, answer nothing.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertEquals(1, CountingTelecomManager.accepted);
	}

	@Test
	public void onlyAnOpenFieldOfTodayThatHoldsNowAnswers() {
		PhoneStateObserver.registerPhoneCallStateObserver(app);
		PhoneStateObserver.registerPhoneStateChangeListener(new AutoAnswerListener(app));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		int now = nowMinute();
		// no field at all, a closed field, a field of another day, a field that ends now
		addField(now - 5, now + 5, 0, true);
		addField(now - 5, now + 5, 1, false);
		// This field ends at the current minute, so an end equal to now does not count as holding
		// now.
		addField(now - 5, now, 1, true);
		ring("13900000000");
		// Twenty seconds is well past the delay, so any field that matched would have answered.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertEquals(0, CountingTelecomManager.accepted);
	}

	@Test
	public void aFinishedAutoAnswerRecordingIsSavedAsACallMessage() throws Exception {
		// Recordings of a day go in a folder named by that date, yyyyMMdd, under the app's files
		// directory; getCallMsgByDayCount is queried with the same string.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		File dir = new File(app.getFilesDir(), today);
		dir.mkdirs();
		File file = new File(dir, "101500" + "13900000000.amr");
		FileOutputStream out = new FileOutputStream(file);
		// 64 bytes written give the file length of 64 checked below.
		out.write(new byte[64]);
		out.close();
		RecordInDBInterceptor save = new RecordInDBInterceptor(app);
		// The type and number go in before recording, and the path and duration 7 after; the saved
		// record is expected to carry all four.
		save.interceptBeforeRecord(3, "13900000000");
		save.interceptAfterRecord(file.getAbsolutePath(), 7);

		RecordDao dao = new RecordDao(app);
		List<Record> list = dao.selectCallMsg();
		assertEquals(1, list.size());
		assertEquals(1, dao.getCallMsgCount());
		Record record = list.get(0);
		assertEquals(3, record.getType());
		assertEquals("13900000000", record.getPhoneNumber());
		assertEquals(7, record.getRecordTime());
		assertEquals(64, record.getFileLength());
		assertEquals(1, dao.getCallMsgByDayCount(today));
	}

	/**
	 * Returns false from every callback and records only that onInCall was reached.
	 */
	private static class RecordingProbe implements PhoneStateObserver.PhoneStateChangeListener {
		private final boolean[] heard;

		RecordingProbe(boolean[] heard) {
			this.heard = heard;
		}

		public boolean onIdle() { return false; }
		public boolean onRing(String number) { return false; }
		public boolean onOutCall(String number) { return false; }
		public boolean onInComingCallNoAnswer(String number, long ringTime) { return false; }
		public boolean onInCall(String number, long callTime) { heard[0] = true; return false; }
	}
}
