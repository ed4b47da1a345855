/*
 * Checks the settings hub: its version row shows the app's version name, each listed row starts
 * the activity it belongs to, and the feedback entry closes itself on start. Each row is found by
 * the identity of its Preference in the list adapter and clicked through the ListView shadow. The
 * started Intent's class is then compared with the expected one, and most of the started screens
 * are built once to see that they set up.
 */
package com.sollevex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import com.sollevex.activitys.AboutActivity;
import com.sollevex.activitys.NewOrderActivity;
import com.sollevex.will.util.CompareVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewSetStaticTest {

    @Test
    public void rowsOpenTheirScreens() {
        NewSetStatic activity = Robolectric.buildActivity(NewSetStatic.class).setup().get();
        assertEquals(CompareVersion.getVersionName(activity),
                activity.findPreference("PKEY_STRING_VOICE_CHECK_PREFERENCE").getSummary());
        // Each pair is a preference key and the class name of the activity its row must start.
        String[][] rows = {
                {"PKEY_SET_COMMON", SetCommonActivity.class.getName()},
                {"PKEY_SET_RECORD", SetRecordActivity.class.getName()},
                {"PKEY_SET_REFUSER", RefuserSetActivity.class.getName()},
                {"PKEY_SET_CALLMSG", CallMsgSetViewActivity.class.getName()},
                {"PKEY_SET_REMIND", SetRemindActivity.class.getName()},
                {"PKEY_NEW_BUY_RECORD", NewOrderActivity.class.getName()},
                {"PKEY_NEW_ABOUT_US", AboutActivity.class.getName()},
        };
        ListView list = activity.getListView();
        for (String[] row : rows) {
            Preference preference = activity.findPreference(row[0]);
            int position = -1;
            // The row is the adapter position holding this very Preference object; -1 means it is
            // not shown, and the assert below then fails with the key as its message.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) == preference) {
                    position = i;
                }
            }
            assertTrue(row[0], position >= 0);
            shadowOf(list).performItemClick(position);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(row[0], row[1], started.getComponent().getClassName());
            // The blocking and auto-answer screens' own contents belong to their issues.
            if (!row[0].equals("PKEY_SET_REFUSER") && !row[0].equals("PKEY_SET_CALLMSG")) {
                // Builds the started activity with the intent it received, so a screen that throws
                // during setup fails this test.
                open(started);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void open(Intent intent) {
        try {
            // The class name is turned back into a Class so it can be built; a missing class
            // becomes an IllegalStateException.
            Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void feedbackClosesAtOnce() {
        // The feedback activity is expected to finish during its own setup.
        assertTrue(Robolectric.buildActivity(SetUmengFeedBack.class).setup().get().isFinishing());
    }
}
