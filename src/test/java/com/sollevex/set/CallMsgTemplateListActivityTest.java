/*
 * Checks the message-template screens against the stored templates. The first test covers the list
 * activity: adding templates, refusing a duplicate and deleting with a long press. The second
 * covers the auto-reply dialog on the call-message settings screen, which fills its edit box from
 * a template row and adds templates of its own. Each check compares the MessageDao contents with
 * what a ListView adapter shows, and refusals with the latest toast text. A @Before step empties
 * the store so the counts asserted start from zero.
 */
package com.sollevex.set;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.sollevex.common.dao.imp.MessageDao;
import com.sollevex.common.domain.Message;
import com.sollevex.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallMsgTemplateListActivityTest {

	@Before
	public void clearTemplates() {
		// Deletes every stored message by id, of any type, so both tests count only what they add
		// themselves.
		MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
		for (Message m : dao.selectAll()) {
			dao.delete(m.getId());
		}
	}

	/**
	 * Types the text into the content box and taps the add button, the same path a user takes; the
	 * screen decides whether to store or refuse it.
	 */
	private void add(CallMsgTemplateListActivity activity, String text) {
		((EditText) activity.findViewById(R.id.etContent)).setText(text);
		((ImageButton) activity.findViewById(R.id.btnAddMsg)).performClick();
	}

	@Test
	public void templatesAreAddedRefusedWhenTheyExistAndDeleted() {
		CallMsgTemplateListActivity activity = Robolectric.buildActivity(CallMsgTemplateListActivity.class).setup().get();
		MessageDao dao = new MessageDao(activity);
		ListView list = (ListView) activity.findViewById(R.id.lvMsgTemplate);

		add(activity, "Driving, later");
		add(activity, "At work");
		// Type 0 is the type the added templates are expected under; both the store and the list
		// must count two.
		assertEquals(2, dao.selectByType(0).size());
		assertEquals(2, list.getAdapter().getCount());

		// A repeat of existing content is refused: the store stays at two and a toast says the
		// data already exists.
		add(activity, "At work");
		assertEquals(2, dao.selectByType(0).size());
		assertEquals(activity.getString(R.string.data_already_exists), ShadowToast.getTextOfLatestToast());

		// newest first: long-press "At work" and confirm
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// The long press opens a confirmation dialog; nothing is deleted until its positive button
		// is pressed.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm click posted to the main thread before the store and the list
		// are read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, dao.selectByType(0).size());
		assertEquals("Driving, later", dao.selectByType(0).get(0).getContent());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void replyDialogPicksATemplateAndRefusesAnExistingOne() {
		CallMsgSetViewActivity activity = Robolectric.buildActivity(CallMsgSetViewActivity.class).setup().get();
		MyCustomPreference reply = (MyCustomPreference) activity.findPreference("PKEY_CALLMSG_SET_REP_MSG");
		PreferenceScreen screen = activity.getPreferenceScreen();
		// Opens the reply preference as a tap would, passing its order as the list position; this
		// assumes the preference's order matches its row in the screen's list.
		screen.onItemClick(null, null, reply.getOrder(), 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText edit = (EditText) dialog.findViewById(R.id.edMessage);
		ListView templates = (ListView) dialog.findViewById(R.id.lvMessageList);

		// pick: a row fills the edit box
		String second = activity.getResources().getStringArray(R.array.replay_message_default)[1];
		// Row 1 holds the second default reply text, so clicking it should copy that string into
		// the edit box.
		templates.performItemClick(null, 1, 1);
		assertEquals(second, edit.getText().toString());

		// add a new template, then the same again
		edit.setText("Back at five");
		dialog.findViewById(R.id.btnAddToTemplate).performClick();
		MessageDao dao = new MessageDao(activity);
		assertEquals(1, dao.selectByContent("Back at five").size());
		// The new template appears at position 0 of the dialog's list, newest first.
		assertEquals("Back at five", templates.getAdapter().getItem(0));
		dialog.findViewById(R.id.btnAddToTemplate).performClick();
		assertEquals(1, dao.selectByContent("Back at five").size());
		assertEquals(activity.getString(R.string.data_already_exists), ShadowToast.getTextOfLatestToast());

		// an empty text keeps the dialog open and saves nothing
		edit.setText("");
		// With empty text the positive button only shows a toast and leaves the dialog showing
		// instead of dismissing it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.automatic_reply_message_content_not_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(true, dialog.isShowing());
	}
}
