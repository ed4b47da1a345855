/*
 * Checks how MainService handles an incoming call. setUp seeds one blacklisted number and two
 * reply texts, only the second of them selected, then starts the service. Each test writes the
 * refuse hours and the reply switch to PreferenceUtil and rings by setting CALL_STATE_RINGING with
 * a number on the shadow TelephonyManager. The outcome is read from four places: the ringer mode,
 * the endCall counter in EndCallTelecomManager, the last multipart SMS on the shadow SmsManager,
 * and the rows in RefuseDao. The two shadows declared here are installed through @Config.
 */
package com.sollevex.refuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.sollevex.common.dao.imp.BlacklistDao;
import com.sollevex.common.dao.imp.MessageContentDao;
import com.sollevex.common.dao.imp.RefuseDao;
import com.sollevex.common.domain.Blacklist;
import com.sollevex.common.domain.MessageContent;
import com.sollevex.common.domain.Refuse;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.services.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A ringing call reaches MainService's listener through the shadow TelephonyManager; ended calls
 * are counted by the shadow TelecomManager and replies read from the shadow SmsManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RefuseCallTest.EndCallTelecomManager.class, RefuseCallTest.DividingSmsManager.class})
public class RefuseCallTest {

    /** The stock shadow's endCall keeps no trace; this one counts the calls ended. */
    @Implements(TelecomManager.class)
    public static class EndCallTelecomManager extends ShadowTelecomManager {
        /**
         * Static because Robolectric creates the shadow instances itself. setUp sets it back to
         * zero because it would otherwise carry over between tests.
         */
        static int endedCalls;

        @Implementation
        @Override
        public boolean endCall() {
            // Each call adds one and reports that the call was ended.
            endedCalls++;
            return true;
        }
    }

    /**
     * The stock shadow leaves divideMessage to the platform, which asks for the phone's SMS
     * service and throws here; a reply shorter than one SMS stays one part.
     */
    @Implements(SmsManager.class)
    public static class DividingSmsManager extends ShadowSmsManager {
        @Implementation
        protected static ArrayList<String> divideMessage(String text) {
            // Always returns one mutable part holding the whole text, whatever its length.
            return new ArrayList<String>(Collections.singletonList(text));
        }
    }

    // Stored as bare digits, while the tests ring it in other formats.
    private static final String BLACKLISTED = "13800001111";

    private Application app;
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        RefuserStatics.reset();
        EndCallTelecomManager.endedCalls = 0;
        // the default SmsManager outlives the test that used it
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        app = RuntimeEnvironment.getApplication();
        Blacklist blacklist = new Blacklist();
        blacklist.setPhoneNumber(BLACKLISTED);
        new BlacklistDao(app).add(blacklist);
        MessageContentDao replies = new MessageContentDao(app);
        // Only the second reply is selected, and the SMS that is sent carries that text.
        replies.add(reply("I am driving.", false));
        replies.add(reply("I am in a meeting; please text me.", true));
        // The service is set up after the DAO rows exist. The TelephonyManager is taken from the
        // service, so the call states the test sets reach the same manager the service's listener
        // works with.
        MainService service = Robolectric.setupService(MainService.class);
        telephony = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void blacklistedCallerInRefuseHoursIsSilencedEndedLoggedAndAnswered() {
        refuseAllDay();
        replyOn(true);

        // A formatted number with +86, a space and dashes still matches the listed digits.
        ring("+86 138-0000-1111");

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(1, EndCallTelecomManager.endedCalls);
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault())
                .getLastSentMultipartTextMessageParams();
        assertEquals("+86 138-0000-1111", sms.getDestinationAddress());
        assertEquals(Collections.singletonList("I am in a meeting; please text me."), sms.getParts());
        List<Refuse> refused = new RefuseDao(app).selectAll();
        assertEquals(1, refused.size());
        assertEquals(BLACKLISTED, refused.get(0).getPhoneNumber());
        // Set to 1 when a reply went out. The test with the reply switched off expects 0.
        assertEquals(1, refused.get(0).getIsReflex());
        // The stored call time begins with today's date in yyyyMMdd.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                refused.get(0).getCallTime().substring(0, 8));

        // the ring ends unanswered: the ringer comes back
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void numberNotOnTheBlacklistRingsThrough() {
        refuseAllDay();
        replyOn(true);

        // The first ring is ended with IDLE, so the second ring starts from a new call.
        ring("13900002222");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // a number that the listed one contains is another number
        ring("1111");

        assertEquals(0, EndCallTelecomManager.endedCalls);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        assertEquals(0, new RefuseDao(app).getCountAll());
    }

    @Test
    public void blacklistedCallerOutsideRefuseHoursRingsThrough() {
        // start and end on the same hour, two hours from now: the refuse time is that hour only
        int hour = (Integer.parseInt(new SimpleDateFormat("HH").format(new Date())) + 2) % 24;
        PreferenceUtil pref = new PreferenceUtil(app);
        pref.setPrefrence("PKEY_INTEGER_REFUSER_START_TIME", hour);
        pref.setPrefrence("PKEY_INTEGER_REFUSER_END_TIME", hour);
        replyOn(true);

        ring(BLACKLISTED);

        assertEquals(0, EndCallTelecomManager.endedCalls);
        assertEquals(0, new RefuseDao(app).getCountAll());
    }

    @Test
    public void replySwitchedOffEndsTheCallWithoutSms() {
        refuseAllDay();
        replyOn(false);

        ring(BLACKLISTED);

        assertEquals(1, EndCallTelecomManager.endedCalls);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        List<Refuse> refused = new RefuseDao(app).selectAll();
        assertEquals(1, refused.size());
        assertEquals(0, refused.get(0).getIsReflex());
    }

    private void ring(String number) {
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    private void refuseAllDay() {
        PreferenceUtil pref = new PreferenceUtil(app);
        // A start of 0 and an end of 23 cover every hour of the day, so the time window never
        // stops a refusal.
        pref.setPrefrence("PKEY_INTEGER_REFUSER_START_TIME", 0);
        pref.setPrefrence("PKEY_INTEGER_REFUSER_END_TIME", 23);
    }

    private void replyOn(boolean on) {
        // The switch is stored as a boolean under this key.
        new PreferenceUtil(app).setPrefrence("PKEY_STRING_REFUSER_REPLY_SMS_OPEN", on);
    }

    private static MessageContent reply(String text, boolean chosen) {
        MessageContent content = new MessageContent();
        content.setContent(text);
        content.setSelect(chosen);
        return content;
    }
}
