/*
 * Robolectric tests drive the call-recording list screen end to end. Each test seeds recordings
 * through the CallRecordings helper, starts TalkRecordActivity with an intent and drains the main
 * looper so list loading has run. It then inspects rows built straight from the list's wrapped
 * adapter. The tests cover paging, search, row marks, day and month filters, playback and its
 * two-minute limit without VIP, the row menu, multi-select deletion and the earpiece switch. The
 * DAOs read the same database the screen writes, so assertions check both what is shown and what
 * is stored.
 */
package com.sollevex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollevex.common.dao.imp.BlacklistDao;
import com.sollevex.common.dao.imp.EmailSendNoteDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.imp.RecordLocationDao;
import com.sollevex.common.domain.Blacklist;
import com.sollevex.common.domain.EmailSendNote;
import com.sollevex.common.domain.Record;
import com.sollevex.common.domain.RecordLocation;
import com.sollevex.common.util.Encryption;
import com.sollevex.dialog.BuyLimitDialog;
import com.sollevex.mail.MailSenderDetectService;
import com.sollevex.main.R;
import com.sollevex.set.SetRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TalkRecordActivityTest {

    /**
     * Robolectric application context, used for the DAOs and for string lookups in every test.
     */
    private Application app;
    /**
     * Reads records back to confirm what the screen stored, such as the heard flag after playback
     * or a row removed by delete.
     */
    private RecordDao dao;

    @Before
    public void setUp() {
        CallRecordings.setUp();
        app = RuntimeEnvironment.getApplication();
        dao = new RecordDao(app);
    }

    @After
    public void tearDown() {
        CallRecordings.tearDown();
    }

    /**
     * setup() runs create, start, resume and visible, and idling the main looper then runs work
     * posted during startup, like the first list load, before the test looks at any view.
     */
    private TalkRecordActivity start(Intent intent) {
        TalkRecordActivity activity = Robolectric.buildActivity(TalkRecordActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The list carries header or footer views, so getAdapter returns a HeaderViewListAdapter;
     * unwrapping it gives the screen's own adapter, whose count holds only recordings.
     */
    private static BaseAdapter adapter(TalkRecordActivity activity) {
        ListView list = activity.findViewById(R.id.lvTalkRecord);
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Asks the adapter for a view at the position with nothing to reuse, so each call binds the
     * row from current data; tests call it again after a change, except where they check that a
     * held row is updated in place.
     */
    private static View row(TalkRecordActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lvTalkRecord);
        return adapter(activity).getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id Robolectric records for the shown drawable, so icons can be compared
     * with R.drawable values.
     */
    private static int image(View row, int id) {
        Drawable drawable = ((ImageView) row.findViewById(id)).getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The whole query replaces the search text at once, and idling the looper lets any work posted
     * by the text change finish before counts are read.
     */
    private static void search(TalkRecordActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.etSearch)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expected duration text for the seeded recordings, two minutes and five seconds, built as "2"
     * plus the minute string plus "5" plus the second string.
     */
    private String length() {
        return "2" + app.getString(R.string.call_msg_activity_popup_minute) + "5"
                + app.getString(R.string.call_msg_activity_popup_second);
    }

    @Test
    public void listsCallRecordingsPageByPageWithSearchAndRowMarks() throws Exception {
        // Twelve recordings of one number at 08:10 through 08:21 today; the type cycles 1, 2, 3
        // through 1 + i % 3, and only the last, at 08:21, gets heard flag "1", which the rows show
        // as unheard.
        for (int i = 0; i < 12; i++) {
            CallRecordings.add(CallRecordings.time(0, "08" + (10 + i) + "00"), 1 + i % 3, CallRecordings.NUMBER,
                    i == 11 ? "1" : "0");
        }
        CallRecordings.add(CallRecordings.time(0, "090000"), 0, "note", "1");
        // Saving a contact for this number makes its row show the name Alice instead of the
        // number.
        CallRecordings.contact("Alice", "13900002222");
        CallRecordings.add(CallRecordings.time(1, "070000"), 2, "13900002222", "0");
        // A recording from a past month, added through the five-argument form, becomes the oldest
        // row and uses the dated time format.
        CallRecordings.add("20250101100000", 3, "13700003333", "0", null);
        // The first entry the DAO returns for the number is the 08:21 recording, and the location
        // and mail marks below are tied to it, the blacklist to its number.
        Record newest = dao.selectByFileName(dao.getTalkAllRecordByPhone(CallRecordings.NUMBER).get(0).getFilePath());
        Blacklist blacklist = new Blacklist();
        blacklist.setPhoneNumber(CallRecordings.NUMBER);
        new BlacklistDao(app).add(blacklist);
        RecordLocation location = new RecordLocation();
        // A location is matched to a recording by its set time, not its id.
        location.setRecordTime(newest.getSetTime());
        location.setLocation("Harbour Road");
        new RecordLocationDao(app).add(location);
        EmailSendNote note = new EmailSendNote();
        // The mail note points at the recording by id; these isSend and isNeedSend values light
        // the mail mark on that row.
        note.setfId(newest.getId());
        note.setIsSend("1");
        note.setIsNeedSend("2");
        new EmailSendNoteDao(app).add(note);

        TalkRecordActivity activity = start(new Intent(app, TalkRecordActivity.class));

        // The first ten come with the screen and the rest through "load more"; the voice note
        // (type 0) is not a call recording.
        ListView list = activity.findViewById(R.id.lvTalkRecord);
        // Twelve calls plus Alice's and the old one make fourteen, and no footer remains once all
        // of them are in the adapter.
        assertEquals(14, adapter(activity).getCount());
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(app.getString(R.string.main_call_record),
                ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());

        // Rows run newest first, so row 0 is the 08:21 recording, i = 11, whose type 1 + 11 % 3 =
        // 3 gives the unknown-direction icon.
        View first = row(activity, 0);
        assertEquals(CallRecordings.NUMBER, text(first, R.id.tvName));
        assertEquals(length(), text(first, R.id.tvTime));
        // A row from today shows the today label followed by HH:mm.
        assertEquals(app.getString(R.string.voice360_record_today) + "08:21", text(first, R.id.tvCallTime));
        // Unheard rows draw the name in this colour; heard rows, as in row 1, use 0xff333333.
        assertEquals(0xff2a82d3, ((TextView) first.findViewById(R.id.tvName)).getCurrentTextColor());
        assertEquals(R.drawable.call_flag_unknow, image(first, R.id.ivFlagOfCallOutOrIn));
        assertTrue(shown(first, R.id.ivReminderFlag));
        assertTrue(shown(first, R.id.ivFlagOfBlacklist));
        assertTrue(shown(first, R.id.ivFlagOfLocation));
        assertTrue(shown(first, R.id.ivEmailSendFlag));

        // Row 1 is i = 10, type 2, shown with the incoming icon; row 2 is i = 9, type 1, shown
        // with the outgoing icon.
        View second = row(activity, 1);
        assertEquals(0xff333333, ((TextView) second.findViewById(R.id.tvName)).getCurrentTextColor());
        assertEquals(R.drawable.call_flag_in, image(second, R.id.ivFlagOfCallOutOrIn));
        assertFalse(shown(second, R.id.ivReminderFlag));
        assertEquals(R.drawable.call_flag_out, image(row(activity, 2), R.id.ivFlagOfCallOutOrIn));
        // The location and mail marks belong to the 08:21 recording alone, so row 1 shows neither.
        assertFalse(shown(second, R.id.ivFlagOfLocation));
        assertFalse(shown(second, R.id.ivEmailSendFlag));

        // Row 12 is yesterday's call; its number has a contact but is not blacklisted.
        View alice = row(activity, 12);
        assertEquals("Alice", text(alice, R.id.tvName));
        assertFalse(shown(alice, R.id.ivFlagOfBlacklist));
        // Yesterday shows as the yesterday label plus time when it falls in the current month and
        // as MM/dd HH:mm otherwise, so on the first day of a month the expected text switches to
        // the second form.
        String yesterday = CallRecordings.time(1, "");
        String thisMonth = new SimpleDateFormat("yyyyMM").format(Calendar.getInstance().getTime());
        assertEquals(yesterday.startsWith(thisMonth) ? app.getString(R.string.voice360_record_yesterday) + "07:00"
                : yesterday.substring(4, 6) + "/" + yesterday.substring(6, 8) + " 07:00", text(alice, R.id.tvCallTime));

        // 20250101100000 is neither today nor yesterday, so it shows as 01/01 10:00.
        View old = row(activity, 13);
        assertEquals("13700003333", text(old, R.id.tvName));
        assertEquals("01/01 10:00", text(old, R.id.tvCallTime));

        // Number prefix, contact name and title.
        search(activity, "1390");
        // 1390 matches only Alice's number 13900002222 as a prefix.
        assertEquals(1, adapter(activity).getCount());
        assertEquals("Alice", text(row(activity, 0), R.id.tvName));
        // The lower-case query still finds the contact name Alice, and that row carries her
        // number.
        search(activity, "ali");
        assertEquals(1, adapter(activity).getCount());
        assertEquals("13900002222", text(row(activity, 0), R.id.tvPhoneNumber));
        search(activity, "13700003");
        assertEquals(1, adapter(activity).getCount());
        assertEquals("13700003333", text(row(activity, 0), R.id.tvPhoneNumber));
        // Clearing the query brings back all fourteen rows.
        search(activity, "");
        assertEquals(14, adapter(activity).getCount());

        // Each keystroke builds a new adapter; only the current one still listens for deletions.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("TALK_RECORD_ADAPTERRE_RECEIVER")).size());
    }

    @Test
    public void dayFlagTwoAndMonthFlagThree() throws Exception {
        // One recording today, plus three older ones: two on different January days and one in
        // February.
        CallRecordings.add(CallRecordings.time(0, "080000"), 1, CallRecordings.NUMBER, "0");
        CallRecordings.add("20250101100000", 2, CallRecordings.NUMBER, "0");
        CallRecordings.add("20250102100000", 2, CallRecordings.NUMBER, "0");
        CallRecordings.add("20250215100000", 2, CallRecordings.NUMBER, "0");

        // flag 2 with a yyyyMMdd param limits the list to that one day.
        TalkRecordActivity day = start(new Intent(app, TalkRecordActivity.class)
                .putExtra("flag", 2).putExtra("param", "20250102"));
        assertEquals(1, adapter(day).getCount());
        // The title turns the param into yyyy.MM.dd, and the search bar is hidden for a filtered
        // list.
        assertEquals("2025.01.02", ((TextView) day.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.GONE, day.findViewById(R.id.llSearch).getVisibility());

        // flag 3 with a yyyyMM param takes the whole month, here January 1 and 2 but not February
        // 15.
        TalkRecordActivity month = start(new Intent(app, TalkRecordActivity.class)
                .putExtra("flag", 3).putExtra("param", "202501"));
        assertEquals(2, adapter(month).getCount());
        assertEquals("2025.01", ((TextView) month.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void playDecryptsToATemporaryFileMarksHeardAndDeletesIt() throws Exception {
        // Heard flag "1" seeds an unheard recording.
        Record record = CallRecordings.add(CallRecordings.time(0, "080000"), 1, CallRecordings.NUMBER, "1");
        TalkRecordActivity activity = start(new Intent(app, TalkRecordActivity.class));
        View row = row(activity, 0);
        // The record's file path names a plain copy that exists only while playing; the stored
        // file lives at Encryption.formatName of that path.
        File temporary = new File(record.getFilePath());
        assertFalse(temporary.exists());

        // The first tap decrypts to that path, starts playback and stores heard flag "0"; the held
        // row is updated in place, with the heard name colour and the stop icon.
        CallRecordings.tap(row.findViewById(R.id.ivPlayButton));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(temporary.exists());
        assertEquals("0", dao.selectById(record.getId()).getIsRecordHeard());
        assertEquals(0xff333333, ((TextView) row.findViewById(R.id.tvName)).getCurrentTextColor());
        assertEquals(R.drawable.list_play_stop, image(row, R.id.ivPlayButton));

        // The second tap stops playback and removes the plain copy, while the encrypted file
        // stays.
        CallRecordings.tap(row.findViewById(R.id.ivPlayButton));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(temporary.exists());
        assertTrue(new File(Encryption.formatName(record.getFilePath())).exists());
        assertEquals(R.drawable.list_play_normal, image(row, R.id.ivPlayButton));
    }

    @Test
    public void withoutVipPlaybackStopsAtTwoMinutesWithBuyLimitDialog() throws Exception {
        Record record = CallRecordings.add(CallRecordings.time(0, "080000"), 1, CallRecordings.NUMBER, "0");
        TalkRecordActivity activity = start(new Intent(app, TalkRecordActivity.class));
        View row = row(activity, 0);

        // Without VIP, playback must stop at the two-minute mark.
        CallRecordings.tap(row.findViewById(R.id.ivPlayButton));
        // ShadowLooper moves the main looper's clock forward: at 119 s there is no dialog yet, and
        // three more seconds pass the two-minute mark.
        ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BuyLimitDialog);
        assertTrue(dialog.isShowing());
        // Reaching the limit also removes the plain copy and resets the play icon.
        assertFalse(new File(record.getFilePath()).exists());
        assertEquals(R.drawable.list_play_normal, image(row, R.id.ivPlayButton));
    }

    @Test
    public void vipPlaybackGoesPastTwoMinutes() throws Exception {
        // VIP is set before the screen starts, so playback runs without the limit.
        CallRecordings.vip();
        Record record = CallRecordings.add(CallRecordings.time(0, "080000"), 1, CallRecordings.NUMBER, "0");
        TalkRecordActivity activity = start(new Intent(app, TalkRecordActivity.class));
        View row = row(activity, 0);

        CallRecordings.tap(row.findViewById(R.id.ivPlayButton));
        // At 125 s, past two minutes, no dialog has appeared, and the plain copy and the stop icon
        // remain.
        ShadowLooper.idleMainLooper(125, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(new File(record.getFilePath()).exists());
        assertEquals(R.drawable.list_play_stop, image(row, R.id.ivPlayButton));
    }

    @Test
    public void rowOpensTheRecordingAndItsResultMarksTheRowHeard() throws Exception {
        Record record = CallRecordings.add(CallRecordings.time(0, "080000"), 1, CallRecordings.NUMBER, "1");
        TalkRecordActivity activity = start(new Intent(app, TalkRecordActivity.class));
        // Clicking the row body opens the detail screen with the record id and the row's position.
        row(activity, 0).findViewById(R.id.llRecordItem).performClick();
        Intent look = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkRecordLookActivity.class.getName(), look.getComponent().getClassName());
        assertEquals(record.getId(), look.getIntExtra("recordId", -1));
        assertEquals(0, look.getIntExtra("position", -1));

        // Coming back with result code 24578 and the position marks that row heard, which a
        // freshly bound row shows in the heard colour.
        shadowOf(activity).receiveResult(look, 24578, new Intent().putExtra("position", 0));
        assertEquals(0xff333333, ((TextView) row(activity, 0).findViewById(R.id.tvName)).getCurrentTextColor());
    }

    @Test
    public void recordingMenuCallsTextsSharesMailsBlacklistsAndDeletes() throws Exception {
        // The type 2 recording at 08:00 is newest, so it owns row 0; the 07:00 one is what remains
        // after the delete at the end.
        Record record = CallRecordings.add(CallRecordings.time(0, "080000"), 2, CallRecordings.NUMBER, "0");
        CallRecordings.add(CallRecordings.time(0, "070000"), 1, CallRecordings.NUMBER, "0");
        TalkRecordActivity activity = start(new Intent(app, TalkRecordActivity.class));
        View more = row(activity, 0).findViewById(R.id.ivRecordListMore);

        CallRecordings.tap(more);
        // This number gets six entries, used below by index: 0 call, 1 SMS, 2 share, 3 mail, 4
        // blacklist, 5 delete.
        String[] labels = CallRecordings.menuLabels();
        assertEquals(6, labels.length);
        assertEquals(app.getString(R.string.new_add_contact), labels[4]);
        // Index 0 calls at once with ACTION_CALL to the row's number.
        CallRecordings.choose(0);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + CallRecordings.NUMBER, call.getDataString());

        CallRecordings.tap(more);
        // Index 1 opens a text message to the number.
        CallRecordings.choose(1);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + CallRecordings.NUMBER, sms.getDataString());

        // Sharing is for VIP users only.
        CallRecordings.tap(more);
        // Without VIP, share shows BuyLimitDialog and starts no activity.
        CallRecordings.choose(2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuyLimitDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
        CallRecordings.vip();
        CallRecordings.tap(more);
        CallRecordings.choose(2);
        // With VIP, share wraps an ACTION_SEND in a chooser whose stream URI ends in the
        // recording's file name, the part of the path from its last slash.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(
                record.getFilePath().substring(record.getFilePath().lastIndexOf('/'))));

        CallRecordings.tap(more);
        // Mail stores note state "2" for the record and starts MailSenderDetectService with the
        // file path and isSend true.
        CallRecordings.choose(3);
        EmailSendNote note = new EmailSendNoteDao(app).selectByFId(record.getId());
        assertEquals("2", note.getIsSend());
        Intent mail = shadowOf(app).getNextStartedService();
        assertEquals(MailSenderDetectService.class.getName(), mail.getComponent().getClassName());
        assertEquals(record.getFilePath(), mail.getStringExtra("fileName"));
        assertTrue(mail.getBooleanExtra("isSend", false));

        BlacklistDao blacklistDao = new BlacklistDao(app);
        CallRecordings.tap(more);
        // Index 4 toggles: the first choice blacklists the number and changes the entry's label,
        // and the second removes it.
        CallRecordings.choose(4);
        assertNotNull(blacklistDao.selectByPhoneNumber(CallRecordings.NUMBER));
        CallRecordings.tap(more);
        assertEquals(app.getString(R.string.new_cancel_contact), CallRecordings.menuLabels()[4]);
        CallRecordings.choose(4);
        assertNull(blacklistDao.selectByPhoneNumber(CallRecordings.NUMBER));

        CallRecordings.tap(more);
        // Delete removes the record, its mail note and its encrypted file, and the adapter drops
        // to the remaining 07:00 recording.
        CallRecordings.choose(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dao.selectById(record.getId()));
        assertNull(new EmailSendNoteDao(app).selectByFId(record.getId()));
        assertFalse(new File(Encryption.formatName(record.getFilePath())).exists());
        assertEquals(1, adapter(activity).getCount());
    }

    @Test
    public void aDeleteAfterPagingIntoAContactsNumberGoesOnWhereItWas() throws Exception {
        // Thirty-five recordings of Alice's number at 08:00 through 08:34, each at its own minute.
        CallRecordings.contact("Alice", "13900002222");
        for (int i = 0; i < 35; i++) {
            CallRecordings.add(CallRecordings.time(0, String.format("08%02d00", i)), 1, "13900002222", "0");
        }
        TalkRecordActivity activity = start(new Intent(app, TalkRecordActivity.class));
        // Searching by contact name still pages, so only the first ten are loaded.
        search(activity, "ali");
        assertEquals(10, adapter(activity).getCount());
        // Deleting the first row leaves nine loaded while thirty-four remain stored, and the later
        // pages must line up with that.
        CallRecordings.tap(row(activity, 0).findViewById(R.id.ivRecordListMore));
        CallRecordings.choose(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, adapter(activity).getCount());

        ListView list = activity.findViewById(R.id.lvTalkRecord);
        // The scroll listener is a private ListView field, so reflection fetches it and the test
        // calls it by hand.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // Each pass reports the last loaded rows as visible and then the idle state, which asks
        // for the next page, and the loop ends once a pass adds nothing; with pages of ten the
        // count goes 9, 19, 29, 34 and then stays at 34.
        for (int shown = 0; shown < adapter(activity).getCount(); ) {
            shown = adapter(activity).getCount();
            // firstVisible plus visible equals the loaded count, so the last loaded row sits at
            // the bottom of the window, and the total is one more than the loaded rows.
            scroll.onScroll(list, shown - 6, 6, shown + 1);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Every recording left, each once.
        Set<String> times = new HashSet<>();
        // Each call time differs by minute, so a repeated row would make the set smaller than the
        // count, and a missing one would make the count fall short of 34.
        for (int i = 0; i < adapter(activity).getCount(); i++) {
            times.add(text(row(activity, i), R.id.tvCallTime));
        }
        assertEquals(34, adapter(activity).getCount());
        assertEquals(34, times.size());
    }

    @Test
    public void shortNumberMenuHasNoSms() throws Exception {
        CallRecordings.add(CallRecordings.time(0, "080000"), 1, "88886666", "0");
        TalkRecordActivity activity = start(new Intent(app, TalkRecordActivity.class));
        CallRecordings.tap(row(activity, 0).findViewById(R.id.ivRecordListMore));
        // This eight-digit number gets five entries without SMS, so the entries after call move up
        // by one and index 3 is blacklist.
        assertEquals(5, CallRecordings.menuLabels().length);
        CallRecordings.choose(3);
        assertNotNull(new BlacklistDao(app).selectByPhoneNumber("88886666"));
    }

    @Test
    public void deleteModeSelectsAllButOneAndDeletesInTheBackground() throws Exception {
        // The kept recording at 08:00 is newest and lands in row 0; three type 2 recordings at
        // 07:11 to 07:13 follow it.
        Record kept = CallRecordings.add(CallRecordings.time(0, "080000"), 1, CallRecordings.NUMBER, "0");
        for (int i = 1; i <= 3; i++) {
            CallRecordings.add(CallRecordings.time(0, "07" + (10 + i) + "00"), 2, CallRecordings.NUMBER, "0");
        }
        TalkRecordActivity activity = start(new Intent(app, TalkRecordActivity.class));
        TextView title = activity.findViewById(R.id.tvTitle);

        // A long press enters delete mode with that row chosen, shows the delete bar and the row
        // checkboxes, and the title counts the choices.
        assertTrue(row(activity, 1).findViewById(R.id.llRecordItem).performLongClick());
        assertEquals(String.format(app.getString(R.string.voice360_phone_number_choose), 1), title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDeleteAll).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.cbDelete).getVisibility());

        Button choose = activity.findViewById(R.id.btnChoose);
        // Select all ticks every row and flips the button to its deselect text.
        choose.performClick();
        assertEquals(app.getString(R.string.voice360_select_not_all), choose.getText().toString());
        assertTrue(((CheckBox) row(activity, 0).findViewById(R.id.cbDelete)).isChecked());
        // Unticks the first recording, so three remain chosen.
        row(activity, 0).findViewById(R.id.llRecordItem).performClick();
        assertEquals(String.format(app.getString(R.string.voice360_phone_number_choose), 3), title.getText().toString());
        assertEquals(app.getString(R.string.selectAll), choose.getText().toString());

        // Delete runs behind a progress popup that shows the delete text while records go away in
        // the background.
        activity.findViewById(R.id.btnDeleteAll).performClick();
        PopupWindow progress = shadowOf(app).getLatestPopupWindow();
        assertTrue(progress.isShowing());
        assertEquals(app.getString(R.string.delete),
                ((TextView) progress.getContentView().findViewById(R.id.multiAutoCompleteTextView1)).getText().toString());
        // Polls the database for up to 500 × 20 ms = 10 s until only one record is left.
        for (int i = 0; i < 500 && dao.getAllTalkRecordCount() > 1; i++) {
            Thread.sleep(20);
        }
        // A short wait and then an idle give the main thread the chance to run what the background
        // delete posts when it is done.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();

        List<Record> left = dao.selectAllTalkRecord();
        assertEquals(1, left.size());
        assertEquals(kept.getId(), left.get(0).getId());
        assertFalse(progress.isShowing());
        assertEquals(1, adapter(activity).getCount());
        // Not everything was chosen, so the screen stays in delete mode with nothing chosen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDeleteAll).getVisibility());
        assertEquals(String.format(app.getString(R.string.voice360_phone_number_choose), 0), title.getText().toString());

        // Back is consumed in delete mode: onKeyDown returns true and leaves delete mode without
        // finishing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, activity.findViewById(R.id.llDeleteAll).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void earpieceModeSwitchesTheAudioModeFromTheMenu() throws Exception {
        CallRecordings.add(CallRecordings.time(0, "080000"), 1, CallRecordings.NUMBER, "0");
        // Saving earpiece mode 1 before start makes the screen set MODE_IN_CALL and show the
        // earpiece icon.
        new com.sollevex.common.util.PreferenceUtil(app).setPrefrence("PKEY_INT_EARPICEC_MODE", 1);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        TalkRecordActivity activity = start(new Intent(app, TalkRecordActivity.class));
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivEarpiece).getVisibility());

        // The top menu's first entry names the mode to switch to, loudspeaker while earpiece is
        // on, and index 2 opens settings.
        activity.findViewById(R.id.btnLookList).performClick();
        String[] labels = CallRecordings.menuLabels();
        assertEquals(app.getString(R.string.loudspeaker_pop_up), labels[0]);
        assertEquals(app.getString(R.string.app_set), labels[2]);
        // Switching to loudspeaker stores 0, hides the icon and returns the audio mode to
        // MODE_NORMAL.
        CallRecordings.choose(0);
        assertEquals(0, new com.sollevex.common.util.PreferenceUtil(app).getInt("PKEY_INT_EARPICEC_MODE", -1));
        assertEquals(View.GONE, activity.findViewById(R.id.ivEarpiece).getVisibility());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        activity.findViewById(R.id.btnLookList).performClick();
        // With loudspeaker on, the first entry now offers earpiece.
        assertEquals(app.getString(R.string.earpicec_pop_up), CallRecordings.menuLabels()[0]);
        CallRecordings.choose(2);
        assertEquals(SetRecordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
