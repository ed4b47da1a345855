/*
 * Checks that CallMsgSetViewActivity writes each call-and-message setting through PreferenceUtil
 * and updates the matching summaries. Checkboxes go through onPreferenceClick, the hang-up delay
 * and the unknown-caller text through onPreferenceChange, the reply text through its dialog, and
 * the time-field entry starts RefuserTimeFieldListActivity. The listener methods are called
 * directly, except for the two entries reached through the screen's onItemClick.
 */
package com.sollevex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;

import com.sollevex.activitys.refuser.RefuserTimeFieldListActivity;
import com.sollevex.common.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallMsgSetViewActivityTest {

	@Test
	public void settingsShowAndSaveIntoThe360Preferences() {
		CallMsgSetViewActivity activity = Robolectric.buildActivity(CallMsgSetViewActivity.class).setup().get();
		PreferenceUtil pref = new PreferenceUtil(activity);

		CheckBoxPreference open = (CheckBoxPreference) activity.findPreference("PKEY_CALLMSG_OPEN_FUNC");
		// The checked state is set before onPreferenceClick, as it would already have flipped when
		// the click reaches the listener; the stored boolean follows it both ways.
		open.setChecked(true);
		activity.onPreferenceClick(open);
		assertTrue(pref.getBoolean("PKEY_CALLMSG_OPEN_FUNC", false));
		open.setChecked(false);
		activity.onPreferenceClick(open);
		assertFalse(pref.getBoolean("PKEY_CALLMSG_OPEN_FUNC", true));

		CheckBoxPreference vol = (CheckBoxPreference) activity.findPreference("PKEY_CALLMSG_CLOSE_VOL");
		vol.setChecked(true);
		activity.onPreferenceClick(vol);
		assertTrue(pref.getBoolean("PKEY_CALLMSG_CLOSE_VOL", false));

		ListPreference hangup = (ListPreference) activity.findPreference("PKEY_CALLMSG_SET_HANGUP");
		// Returning true accepts the value; the string "10" is stored as the int 10 and the
		// summary becomes "10 seconds".
		assertTrue(activity.onPreferenceChange(hangup, "10"));
		assertEquals(10, pref.getInt("PKEY_CALLMSG_SET_HANGUP", 0));
		assertEquals("10 seconds", hangup.getSummary());

		// the reply text is chosen in its dialog and saved on OK
		MyCustomPreference reply = (MyCustomPreference) activity.findPreference("PKEY_CALLMSG_SET_REP_MSG");
		// Clicks the screen row at the position given by the preference's order, which opens the
		// reply dialog.
		activity.getPreferenceScreen().onItemClick(null, null, reply.getOrder(), 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(com.sollevex.main.R.id.edMessage)).setText("In a meeting");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK is pressed, then the main looper is idled so anything posted by the click has run
		// before the stored text and summary are read.
		ShadowLooper.idleMainLooper();
		assertEquals("In a meeting", pref.getString("PKEY_CALLMSG_SET_REP_MSG", ""));
		assertEquals("In a meeting", reply.getSummary());

		MyCustomPreference unknown = (MyCustomPreference) activity.findPreference("PKEY_CALLMSG_UNKNOW_PHONE_REP_MSG");
		// This reply text is set through onPreferenceChange directly, without its dialog.
		assertTrue(activity.onPreferenceChange(unknown, "Who is this?"));
		assertEquals("Who is this?", pref.getString("PKEY_CALLMSG_UNKNOW_PHONE_REP_MSG", ""));

		// the time fields entry opens the time-field list
		Preference timeField = activity.findPreference("PKEY_CALLMSG_SET_TIME_FIELD");
		// The same row click on the time-field entry starts the time-field list screen.
		activity.getPreferenceScreen().onItemClick(null, null, timeField.getOrder(), 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RefuserTimeFieldListActivity.class.getName(), next.getComponent().getClassName());
	}
}
