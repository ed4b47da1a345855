/*
 * Checks the recording settings screen: summaries built from stored values, the number-list row
 * opening the chosen-numbers activity, and change listeners that write into PreferenceUtil and
 * enable or disable dependent rows. Values are seeded in the default shared preferences and in
 * PreferenceUtil before the activity is built, since the screen reads them during setup.
 */
package com.sollevex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.sollevex.activitys.TalkrecSpecifiedNumberActivity;
import com.sollevex.common.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRecordActivityTest {

    @Test
    public void showsSavesAndOpensTheNumberList() {
        // commit writes synchronously, so the values are in place when the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PKEY_VOICE360_RECORD_STYLE", "1")
                .putString("PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER", "2").commit();
        PreferenceUtil prefs = new PreferenceUtil(RuntimeEnvironment.getApplication());
        // Two numbers stored as a comma-terminated list; the list row's summary is expected to
        // mention 2.
        prefs.setPrefrence("PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER_LIST", "138,139,");

        SetRecordActivity activity = Robolectric.buildActivity(SetRecordActivity.class).setup().get();
        ListPreference style = (ListPreference) activity.findPreference("PKEY_VOICE360_RECORD_STYLE");
        ListPreference filtration = (ListPreference) activity.findPreference("PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER");
        PreferenceScreen list = (PreferenceScreen) activity.findPreference("PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER_LIST");
        CheckBoxPreference other = (CheckBoxPreference) activity.findPreference("PKEY_BOOL_VOICE_TALK_OTHER_NUMBER");
        // Stored style "1" should show entry 0 as its summary, and filtration "2" should show
        // entry 2.
        assertEquals(style.getEntries()[0], style.getSummary());
        assertEquals(filtration.getEntries()[2], filtration.getSummary());
        assertTrue(list.isEnabled());
        assertTrue(list.getSummary().toString().contains("2"));

        // The number-list entry opens the list of chosen numbers.
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        // Clicks the row whose adapter item is the very number-list preference object.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == list) {
                screen.onItemClick(activity.getListView(), null, i, i);
            }
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkrecSpecifiedNumberActivity.class.getName(), started.getComponent().getClassName());

        // A change is written into the "360" preferences that recording reads.
        style.getOnPreferenceChangeListener().onPreferenceChange(style, "2");
        assertEquals("2", prefs.getString("PKEY_VOICE360_RECORD_STYLE", ""));
        // Style "2" disables the filtration choice.
        assertFalse(filtration.isEnabled());
        filtration.getOnPreferenceChangeListener().onPreferenceChange(filtration, "0");
        assertEquals("0", prefs.getString("PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER", ""));
        // Filtration "0" disables the other-number switch.
        assertFalse(other.isEnabled());
        // The box is ticked first because the click listener is expected to store the box's
        // current state.
        other.setChecked(true);
        other.getOnPreferenceClickListener().onPreferenceClick(other);
        assertTrue(prefs.getBoolean("PKEY_BOOL_VOICE_TALK_OTHER_NUMBER", false));

    }
}
