/*
 * Robolectric tests for the single-recording detail screen, which is opened with a record id and a
 * list position, as the list screen does. Each test starts from one unheard type 1 recording
 * seeded in setUp and opens the screen through look(). It then checks the views, the shared
 * MediaControl player, the database and the result handed back. tearDown stops the shared player
 * before the helper cleans up.
 */
package com.sollevex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollevex.common.dao.imp.BlacklistDao;
import com.sollevex.common.dao.imp.EmailSendNoteDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.imp.RecordLocationDao;
import com.sollevex.common.domain.Record;
import com.sollevex.common.domain.RecordLocation;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.dialog.BuyLimitDialog;
import com.sollevex.mail.MailSenderDetectService;
import com.sollevex.main.R;
import com.sollevex.remind.control.MediaControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TalkRecordLookActivityTest {

    private Application app;
    /**
     * The seeded unheard recording the screen opens; one test replaces it with a later one.
     */
    private Record record;

    @Before
    public void setUp() throws Exception {
        CallRecordings.setUp();
        app = RuntimeEnvironment.getApplication();
        record = CallRecordings.add("20251203143000", 1, CallRecordings.NUMBER, "1");
    }

    @After
    public void tearDown() {
        // MediaControl is reached through getInstance, so its player outlives the activity;
        // stopping it here keeps one test's playback from reaching the next.
        MediaControl.getInstance().stopMedia();
        CallRecordings.tearDown();
    }

    /**
     * Returns the controller rather than the activity, so a test can run pause, stop and destroy
     * itself; the position comes back in the result.
     */
    private ActivityController<TalkRecordLookActivity> look(int position) {
        Intent intent = new Intent(app, TalkRecordLookActivity.class)
                .putExtra("recordId", record.getId()).putExtra("position", position);
        ActivityController<TalkRecordLookActivity> controller =
                Robolectric.buildActivity(TalkRecordLookActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(TalkRecordLookActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRecordingPlaysPausesSeeksAndReturnsItsPosition() {
        RecordLocation location = new RecordLocation();
        location.setRecordTime(record.getSetTime());
        location.setLocation("Harbour Road");
        new RecordLocationDao(app).add(location);

        ActivityController<TalkRecordLookActivity> controller = look(4);
        TalkRecordLookActivity activity = controller.get();
        // The time reads as year, month and day joined by string resources, then HH:mm; the length
        // reads 00:02:05, and type 1 shows the "to" label.
        assertEquals("2025" + app.getString(R.string.one_DisplayCalendar) + "12" + app.getString(R.string.two_DisplayCalendar)
                + "03" + app.getString(R.string.call_message_sun) + " 14:30", text(activity, R.id.tvTime));
        assertEquals("00:02:05", text(activity, R.id.tvLength));
        assertEquals(app.getString(R.string.to), text(activity, R.id.tvStyle));
        // A location stored with the recording's set time makes the location row visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llRecordLocation).getVisibility());
        assertEquals("Harbour Road", text(activity, R.id.tvLocation));
        File temporary = new File(record.getFilePath());
        // Unlike the list, this screen makes the plain copy as soon as it opens.
        assertTrue(temporary.exists());

        // Play swaps the play button for pause, starts the shared player and marks the record
        // heard.
        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.btnPlay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPause).getVisibility());
        assertTrue(MediaControl.getInstance().playerVedio.isPlaying());
        assertEquals("0", new RecordDao(app).selectById(record.getId()).getIsRecordHeard());

        activity.findViewById(R.id.btnPause).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPlay).getVisibility());
        assertFalse(MediaControl.getInstance().playerVedio.isPlaying());

        // Dropping the bar at half way seeks to 75 s of the 150 s recording.
        SeekBar bar = activity.findViewById(R.id.sbTalkRecord);
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(75000, MediaControl.getInstance().getCurrentPosition());

        // Back finishes with result code 24578 and the position the screen was opened with, which
        // the list uses to recolour that row.
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(24578, shadowOf(activity).getResultCode());
        assertEquals(4, shadowOf(activity).getResultIntent().getIntExtra("position", -1));

        // Destroying the activity removes the plain copy.
        controller.pause().stop().destroy();
        assertFalse(temporary.exists());
    }

    @Test
    public void playingASecondRecordingReleasesTheFirstPlayer() throws Exception {
        // The first screen's player is kept so its state can be read after a second recording
        // plays.
        ActivityController<TalkRecordLookActivity> first = look(0);
        first.get().findViewById(R.id.btnPlay).performClick();
        MediaPlayer firstPlayer = MediaControl.getInstance().playerVedio;
        first.get().findViewById(R.id.btnBack).performClick();
        first.pause().stop().destroy();

        record = CallRecordings.add("20251203150000", 1, CallRecordings.NUMBER, "1");
        look(0).get().findViewById(R.id.btnPlay).performClick();
        assertTrue(MediaControl.getInstance().playerVedio.isPlaying());
        // END is the state Robolectric reports for a MediaPlayer after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstPlayer).getState());
    }

    @Test
    public void seekingPastTwoMinutesStopsAUserWithoutVip() {
        TalkRecordLookActivity activity = look(0).get();
        activity.findViewById(R.id.btnPlay).performClick();
        SeekBar bar = activity.findViewById(R.id.sbTalkRecord);
        // 90 % of the 150 s recording is 135 s, past two minutes; without VIP this shows
        // BuyLimitDialog, stops playback and resets the bar to 0.
        bar.setProgress(90);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuyLimitDialog);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPlay).getVisibility());
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void seekingPastTwoMinutesIsAllowedForVip() {
        CallRecordings.vip();
        TalkRecordLookActivity activity = look(0).get();
        activity.findViewById(R.id.btnPlay).performClick();
        SeekBar bar = activity.findViewById(R.id.sbTalkRecord);
        bar.setProgress(90);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // With VIP the same seek goes on playing, and the progress text shows 135 s as 00:02:15.
        assertEquals("00:02:15", text(activity, R.id.tvProgress));
    }

    @Test
    public void menuMailsTogglesEarpieceAndDeleteDropsTheRowFromTheList() {
        // A list screen is opened first, so the test can check later that a delete made from the
        // detail screen empties it without a restart.
        TalkRecordActivity list = Robolectric.buildActivity(TalkRecordActivity.class,
                new Intent(app, TalkRecordActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(R.id.lvTalkRecord);
        assertEquals(1, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());

        TalkRecordLookActivity activity = look(0).get();
        activity.findViewById(R.id.btnLookList).performClick();
        // Seven entries here, and index 0 opens the dialer with ACTION_DIAL rather than calling.
        assertEquals(7, CallRecordings.menuLabels().length);
        CallRecordings.choose(0);
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.btnLookList).performClick();
        CallRecordings.choose(3);
        // Mail creates the note for the record and starts MailSenderDetectService.
        assertNotNull(new EmailSendNoteDao(app).selectByFId(record.getId()));
        Intent mail = shadowOf(app).getNextStartedService();
        assertEquals(MailSenderDetectService.class.getName(), mail.getComponent().getClassName());
        assertTrue(mail.getBooleanExtra("isSend", false));

        activity.findViewById(R.id.btnLookList).performClick();
        CallRecordings.choose(4);
        assertNotNull(new BlacklistDao(app).selectByPhoneNumber(CallRecordings.NUMBER));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        activity.findViewById(R.id.btnLookList).performClick();
        // Index 5 offers earpiece while loudspeaker is on; choosing it stores mode 1, shows the
        // icon and sets MODE_IN_CALL.
        assertEquals(app.getString(R.string.earpicec_pop_up), CallRecordings.menuLabels()[5]);
        CallRecordings.choose(5);
        assertEquals(1, new PreferenceUtil(app).getInt("PKEY_INT_EARPICEC_MODE", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivEarpiece).getVisibility());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());

        activity.findViewById(R.id.btnLookList).performClick();
        // Index 6 deletes the record, its mail note and its encrypted file, closes this screen and
        // leaves the open list with no rows.
        CallRecordings.choose(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(new RecordDao(app).selectById(record.getId()));
        assertNull(new EmailSendNoteDao(app).selectByFId(record.getId()));
        assertFalse(new File(Encryption.formatName(record.getFilePath())).exists());
        assertEquals(0, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
    }
}
