/*
 * Drives the refuser settings screens under Robolectric. The first test opens the settings and
 * checks that the default replies are seeded. It then toggles auto-reply and watches its
 * notification appear, then vanish when the button's broadcast arrives. It also checks that
 * choosing an incoming way dials a code and that three entries start their screens. The second
 * test sets the refuse hours, picks and long-presses a reply, adds an over-long reply and edits
 * the chosen one. Results are read back through PreferenceUtil and MessageContentDao, after setUp
 * has reset the static state.
 */
package com.sollevex.refuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.sollevex.activitys.blacklist.BlacklistActivity;
import com.sollevex.activitys.refuser.RefuseListDropActivity;
import com.sollevex.activitys.refuser.RefuserAutoActivity;
import com.sollevex.activitys.refuser.RefuserSelectTimeActivity;
import com.sollevex.activitys.refuser.RefuserTimeFieldListActivityTest;
import com.sollevex.common.dao.imp.MessageContentDao;
import com.sollevex.common.domain.MessageContent;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;
import com.sollevex.set.RefuserSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefuserSetActivityTest {

    /** BlacklistNotification's id. */
    private static final int NOTIFICATION_ID = 19172439;

    /**
     * Both fields are created fresh in setUp after the static reset, so the preference helper
     * binds to this test's application.
     */
    private Application app;
    private PreferenceUtil pref;

    @Before
    public void setUp() {
        RefuserStatics.reset();
        app = RuntimeEnvironment.getApplication();
        pref = new PreferenceUtil(app);
    }

    @Test
    public void replySwitchFollowsTheNotificationButtonAndTheEntriesOpenTheirScreens() {
        RefuserSetActivity set = Robolectric.buildActivity(RefuserSetActivity.class).setup().get();
        // The expected count and the first text come from the app's resource array, so they follow
        // whatever that array holds.
        String[] defaults = app.getResources().getStringArray(R.array.replay_message_default);
        // first open: the default reply texts are stored, the first one chosen
        MessageContentDao replies = new MessageContentDao(app);
        assertEquals(defaults.length, replies.selectAll().size());
        assertEquals(defaults[0], replies.selectByIsSelect(true).get(0).getContent());
        // The reply entry's summary shows the text currently marked as chosen.
        assertEquals(defaults[0], set.findPreference("PKEY_STRING_REFUSER_REPLY_SMS").getSummary().toString());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        CheckBoxPreference reply = (CheckBoxPreference) set.findPreference("PKEY_STRING_REFUSER_REPLY_SMS_OPEN");
        // Clicking through performClick runs the checkbox's own toggle and its change listener. A
        // plain setChecked would not call that listener.
        click(set, reply);
        assertTrue(reply.isChecked());
        assertTrue(pref.getBoolean("PKEY_STRING_REFUSER_REPLY_SMS_OPEN", false));
        assertNotNull(shadowOf(notifications).getNotification(NOTIFICATION_ID));

        // the notification's button goes to NotificationReceiver, which turns the reply off
        app.sendBroadcast(new Intent("NOTIFY_OFF_OF"));
        // The broadcast is delivered on the main looper, so the looper is idled before its effects
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The default is true, so this only passes if false was actually written.
        assertFalse(pref.getBoolean("PKEY_STRING_REFUSER_REPLY_SMS_OPEN", true));
        assertFalse(reply.isChecked());
        assertNull(shadowOf(notifications).getNotification(NOTIFICATION_ID));

        // the incoming way dials the carrier's busy-forwarding code
        ListPreference way = (ListPreference) set.findPreference("PKEY_STRING_REFUSER_INCOMING_WAY");
        // Calls the listener directly with the second entry's value "1". A true return is what
        // lets the list accept the change.
        assertTrue(way.getOnPreferenceChangeListener().onPreferenceChange(way, "1"));
        Intent dial = shadowOf(set).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", dial.getAction());
        // %23 is the percent-encoded form of #, so the dialled code ends with a hash.
        assertEquals("tel:**67*13800000000%23", dial.getDataString());
        // The chosen way is stored as an int, not as the list's string value.
        assertEquals(1, pref.getInt("PKEY_STRING_REFUSER_INCOMING_WAY", 0));
        assertEquals(way.getEntries()[1], way.getSummary());

        // Each assertOpens consumes the next started intent, so no other activity start may come
        // between these checks.
        assertOpens(set, "PKEY_STRING_REFUSER_SET_TIME", RefuserSelectTimeActivity.class);
        assertOpens(set, "PKEY_STRING_REFUSER_REPLY_SMS", RefuseListDropActivity.class);
        assertOpens(set, "PKEY_STRING_REFUSER_BLACK_LIST", BlacklistActivity.class);
    }

    @Test
    public void refuseHoursReplyChoiceAndReplyEditing() {
        RefuserSelectTimeActivity time = Robolectric.buildActivity(RefuserSelectTimeActivity.class).setup().get();
        ((TimePicker) time.findViewById(R.id.dpStartTime)).setCurrentHour(22);
        ((TimePicker) time.findViewById(R.id.dpEndTime)).setCurrentHour(7);
        // Clicking the add field stores both hours and finishes the screen. The pair 22 and 7
        // shows a span across midnight kept as entered, with the start above the end.
        time.findViewById(R.id.llAddField).performClick();
        // The default of -1 makes an unwritten key fail the check.
        assertEquals(22, pref.getInt("PKEY_INTEGER_REFUSER_START_TIME", -1));
        assertEquals(7, pref.getInt("PKEY_INTEGER_REFUSER_END_TIME", -1));
        assertTrue(time.isFinishing());

        MessageContentDao replies = new MessageContentDao(app);
        replies.add(reply("first", true));
        replies.add(reply("second", false));
        // Built after both rows are added, so its adapter holds 2 items.
        RefuseListDropActivity choose = Robolectric.buildActivity(RefuseListDropActivity.class).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.lvRefuser);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second row. Choosing it must clear the first row's flag, leaving
        // exactly one chosen reply.
        list.performItemClick(null, 1, 1);
        List<MessageContent> chosen = replies.selectByIsSelect(true);
        assertEquals(1, chosen.size());
        assertEquals("second", chosen.get(0).getContent());
        // a long press opens the edit/delete menu and leaves the choice alone
        shadowOf(Looper.getMainLooper()).idle();
        // Reuses the long-press helper kept in another test class.
        RefuserTimeFieldListActivityTest.longPress(list, 0);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("second", replies.selectByIsSelect(true).get(0).getContent());

        // a new text is cut at 1000 characters
        RefuserAutoActivity add = Robolectric.buildActivity(RefuserAutoActivity.class).setup().get();
        StringBuilder longText = new StringBuilder();
        // 1010 characters is 10 more than the limit, so exactly 10 must be dropped.
        for (int i = 0; i < 1010; i++) {
            longText.append('a');
        }
        EditText content = (EditText) add.findViewById(R.id.etContent);
        content.setText(longText);
        // The length is already 1000 inside the EditText, before the add button is pressed, so the
        // cap applies as the text is set.
        assertEquals(1000, content.getText().length());
        add.findViewById(R.id.btnAdd).performClick();
        // The two earlier rows plus this one make 3. The new reply is read at index 2, so the
        // check relies on selectAll returning rows in insertion order.
        assertEquals(3, replies.selectAll().size());
        assertEquals(1000, replies.selectAll().get(2).getContent().length());

        // editing an existing one
        Bundle extras = new Bundle();
        // chosen was read before the long press and still holds the stored second reply, which is
        // handed to the editor.
        extras.putSerializable("messageContent", chosen.get(0));
        Intent edit = new Intent(app, RefuserAutoActivity.class).putExtras(extras);
        RefuserAutoActivity editor = Robolectric.buildActivity(RefuserAutoActivity.class, edit).setup().get();
        content = (EditText) editor.findViewById(R.id.etContent);
        assertEquals("second", content.getText().toString());
        content.setText("second, edited");
        editor.findViewById(R.id.btnAdd).performClick();
        assertEquals("second, edited", replies.selectByIsSelect(true).get(0).getContent());
        // Still 3 rows, so saving an edit updates the existing row instead of adding another.
        assertEquals(3, replies.selectAll().size());
    }

    private static void click(RefuserSetActivity set, Preference preference) {
        // performClick(PreferenceScreen) is not public, so it is reached by reflection with its
        // parameter type given for the lookup.
        ReflectionHelpers.callInstanceMethod(preference, "performClick",
                ClassParameter.from(PreferenceScreen.class, set.getPreferenceScreen()));
    }

    /**
     * Clicks the entry with the given key and checks that the next started activity is the given
     * screen class.
     */
    private static void assertOpens(RefuserSetActivity set, String key, Class<?> screen) {
        click(set, set.findPreference(key));
        Intent started = shadowOf(set).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /**
     * Builds an unsaved reply with the given text and chosen flag, ready for
     * MessageContentDao.add.
     */
    private static MessageContent reply(String text, boolean chosen) {
        MessageContent content = new MessageContent();
        content.setContent(text);
        content.setSelect(chosen);
        return content;
    }
}
