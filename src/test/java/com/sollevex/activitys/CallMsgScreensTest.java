/*
 * Robolectric tests of the call-message screens, backed by RecordDao and TimeFieldNoteDao. setUp
 * deletes every stored record and time field and gives GetNameList exactly one contact, Alice, so
 * name lookups are predictable. add stores a recording with a fresh temp file path and reads it
 * back by that path. rows counts list items without header views. The tests cover searching,
 * playing and the row menu, day and month modes with paging and select-all, per-day calendar
 * counts, and adding, toggling and deleting a time field.
 */
package com.sollevex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.activitys.refuser.RefuserTimeFieldListActivityTest;
import com.sollevex.callmessage.CallMsgSelectTimeActivity;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.imp.TimeFieldNoteDao;
import com.sollevex.common.domain.Record;
import com.sollevex.common.domain.TimeFieldNote;
import com.sollevex.contacts.GetNameList;
import com.sollevex.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallMsgScreensTest {
	private RecordDao dao;

	@Before
	public void setUp() {
		dao = new RecordDao(RuntimeEnvironment.getApplication());
		// Both tables are emptied so every count asserted below covers only the rows the test
		// adds.
		for (Record record : dao.selectAll()) {
			dao.delete(record.getId());
		}
		TimeFieldNoteDao fields = new TimeFieldNoteDao(RuntimeEnvironment.getApplication());
		for (TimeFieldNote note : fields.selectAll()) {
			fields.delete(note.getId());
		}
		// The maps are static and shared, so they are replaced outright; Alice's number maps both
		// ways.
		GetNameList.mapNumber = new HashMap<String, Object>();
		GetNameList.mapNumber.put("Alice", "13911112222");
		GetNameList.mapName = new HashMap<String, String>();
		GetNameList.mapName.put("13911112222", "Alice");
	}

	private Record add(String number, String setTime, int type) throws Exception {
		// A new temp file gives each record a unique path, which selectByFileName uses to fetch
		// the stored row with its id.
		File file = File.createTempFile("msg", ".amr");
		Record record = new Record();
		record.setTitle(number);
		record.setContent("");
		record.setFilePath(file.getAbsolutePath());
		record.setFileLength(100);
		record.setRecordTime(12);
		record.setSetTime(setTime);
		record.setType(type);
		record.setPhoneNumber(number);
		dao.add(record);
		return dao.selectByFileName(file.getAbsolutePath());
	}

	private int rows(CallMsgActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.call_msg_list);
		// The adapter count includes header views, so they are subtracted to count records only.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	@Test
	public void listSearchesByNumberAndContactNamePlaysAndDeletesFromTheRowMenu() throws Exception {
		add("13800001111", "20261215093000", 3);
		add("13911112222", "20261216100000", 3);
		add("13700003333", "20261216110000", 1); // a call recording, not an auto-answer one
		CallMsgActivity activity = Robolectric.buildActivity(CallMsgActivity.class).setup().get();
		// Only the two type-3 records are listed.
		assertEquals(2, rows(activity));

		EditText search = (EditText) activity.findViewById(R.id.call_msg_search);
		search.setText("1380");
		assertEquals(1, rows(activity));
		// "ali" finds Alice's number through the contact name, whatever the letter case, so one
		// row and a totalCount of 1.
		search.setText("ali");
		assertEquals(1, rows(activity));
		assertEquals(1, activity.totalCount);
		activity.findViewById(R.id.call_msg_search_clear).performClick();
		assertEquals(2, rows(activity));

		ListView list = (ListView) activity.findViewById(R.id.call_msg_list);
		// The first record row is Alice's, the newer of the two listed, so rows run newest first.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("Alice", ((TextView) row.findViewById(R.id.call_msg_item_name)).getText().toString());

		// play marks the recording heard
		row.findViewById(R.id.call_msg_item_play).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1", dao.selectByFileName(((Record) list.getAdapter().getItem(1)).getFilePath()).getIsRecordHeard());

		// the row menu: call back, then delete
		row.findViewById(R.id.call_msg_item_more).performClick();
		// Menu item 0 places a call to the row's number with ACTION_CALL and a tel: URI.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13911112222", call.getDataString());
		row.findViewById(R.id.call_msg_item_more).performClick();
		// Menu item 2 deletes the record; both the stored count and the list drop to 1.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		assertEquals(1, dao.getCallMsgCount());
		assertEquals(1, rows(activity));
	}

	@Test
	public void dayAndMonthModesPageThroughAndSelectAll() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Twelve type-3 records dated 20261216 with numbers ending 1000 to 1011; one more on
			// the 17th follows.
			add("1380000" + (1000 + i), "202612160" + (i < 10 ? "0" + i : "" + i) + "000", 3);
		}
		add("13800009999", "20261217080000", 3);
		Intent byDay = new Intent(RuntimeEnvironment.getApplication(), CallMsgActivity.class)
				.putExtra("flag", 2).putExtra("param", "20261216");
		CallMsgActivity activity = Robolectric.buildActivity(CallMsgActivity.class, byDay).setup().get();
		assertEquals("2026.12.16", ((TextView) activity.findViewById(R.id.call_msg_title)).getText().toString());
		// Only the first page of 10 out of 12 is shown at first.
		assertEquals(10, rows(activity));
		ListView list = (ListView) activity.findViewById(R.id.call_msg_list);
		// showing the last row loads the next page
		list.getAdapter().getView(list.getHeaderViewsCount() + 9, null, list);
		// Polls up to 500 × 20 ms, about 10 s, idling the looper until the second page arrives.
		for (int i = 0; i < 500 && rows(activity) < 12; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(12, rows(activity));

		activity.findViewById(R.id.call_msg_op).performClick();
		// In selection mode the batch button selects all 12 on the first click and clears them on
		// the second.
		activity.findViewById(R.id.call_record_batch_ok).performClick();
		assertEquals(12, activity.selectedCount);
		activity.findViewById(R.id.call_record_batch_ok).performClick();
		assertEquals(0, activity.selectedCount);
		activity.findViewById(R.id.call_record_batch_cancel).performClick();
		assertFalse(activity.selectionMode);

		Intent byMonth = new Intent(RuntimeEnvironment.getApplication(), CallMsgActivity.class)
				.putExtra("flag", 3).putExtra("param", "202612");
		CallMsgActivity month = Robolectric.buildActivity(CallMsgActivity.class, byMonth).setup().get();
		assertEquals("2026.12", ((TextView) month.findViewById(R.id.call_msg_title)).getText().toString());
		assertEquals(13, month.totalCount);
	}

	@Test
	public void calendarCountsAutoAnswerRecordingsPerDay() throws Exception {
		java.util.Calendar now = java.util.Calendar.getInstance();
		// Records go in the current month because the calendar opens on it.
		String month = new java.text.SimpleDateFormat("yyyyMM").format(now.getTime());
		add("13800001111", month + "03090000", 3);
		add("13800002222", month + "03100000", 3);
		add("13800003333", month + "03110000", 1);
		CallMsgCalendarActivity activity = Robolectric.buildActivity(CallMsgCalendarActivity.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		// The cell tagged yyyyMMdd for the 3rd shows "3" and a count of 2; the type-1 record is
		// not counted, and the 4th, with no records, shows only "4".
		assertEquals("3\n2", ((TextView) decor.findViewWithTag(month + "03")).getText().toString());
		assertEquals("4", ((TextView) decor.findViewWithTag(month + "04")).getText().toString());

		decor.findViewWithTag(month + "03").performClick();
		Intent day = shadowOf(activity).getNextStartedActivity();
		assertEquals(CallMsgActivity.class.getName(), day.getComponent().getClassName());
		// A day click opens the list in day mode (flag 2); displayByMonth opens it in month mode
		// (flag 3).
		assertEquals(2, day.getIntExtra("flag", 0));
		activity.displayByMonth(month);
		assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("flag", 0));
	}

	@Test
	public void otherVersionTimeFieldScreensAddAndRefuseAFieldThatEndsTooEarly() {
		CallMsgTimeFieldListActivity list = Robolectric.buildActivity(CallMsgTimeFieldListActivity.class).setup().get();
		list.findViewById(R.id.call_msg_back_chooser).performClick();
		ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		// Adding a field starts the editor for a result with this request code.
		assertEquals(65534, request.requestCode);

		CallMsgSelectTimeActivity edit = Robolectric.buildActivity(CallMsgSelectTimeActivity.class, request.intent).setup().get();
		RefuserTimeFieldListActivityTest.pickTime(edit, "PKEY_CALLMSG_STA_TIME", 22, 0);
		RefuserTimeFieldListActivityTest.pickTime(edit, "PKEY_CALLMSG_END_TIME", 7, 0);
		edit.findViewById(R.id.btnOk).performClick();
		// 22:00 to 07:00 is refused with the time_field_error toast and the editor stays open.
		assertEquals(edit.getString(R.string.time_field_error), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		RefuserTimeFieldListActivityTest.pickTime(edit, "PKEY_CALLMSG_END_TIME", 23, 59);
		edit.findViewById(R.id.btnOk).performClick();
		assertTrue(edit.isFinishing());

		// The editor's result is handed back to the list, which then stores the field.
		shadowOf(list).receiveResult(request.intent, 0, shadowOf(edit).getResultIntent());
		List<TimeFieldNote> saved = new TimeFieldNoteDao(list).selectAll();
		assertEquals(1, saved.size());
		// Times are stored as minutes since midnight: 22 × 60 = 1320 and 23 × 60 + 59 = 1439.
		assertEquals("1320", saved.get(0).getBeginTime());
		assertEquals("1439", saved.get(0).getEndTime());

		ListView fields = (ListView) list.findViewById(R.id.call_msg_time_list);
		// A click on the row sets the field's isOpen to 1.
		fields.performItemClick(fields.getAdapter().getView(0, null, fields), 0, 0);
		assertEquals(1, new TimeFieldNoteDao(list).selectAll().get(0).getIsOpen());
		fields.getOnItemLongClickListener().onItemLongClick(fields, null, 0, 0);
		// Item 1 of the long-click menu deletes the field from storage and from the list.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(0, new TimeFieldNoteDao(list).selectAll().size());
		assertEquals(0, fields.getAdapter().getCount());
	}
}
