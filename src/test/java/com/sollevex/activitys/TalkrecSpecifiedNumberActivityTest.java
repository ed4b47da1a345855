/*
 * Robolectric tests for the screen that keeps the phone numbers stored under the LIST preference.
 * setUp prepares the CallRecordings fixture and adds three contacts, and tearDown undoes it after
 * each test. The first test opens the screen from the recording settings. The second walks the
 * whole path: choosing numbers in ChooseNumberActivity, handing them back as a result, skipping a
 * duplicate, and deleting one after a long press. The row helper finds a list row by the number it
 * shows, and stored reads the comma-joined preference back into a set.
 */
package com.sollevex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;
import com.sollevex.set.SetRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class TalkrecSpecifiedNumberActivityTest {

    /**
     * The same key names the settings entry that the first test clicks and the preference that
     * stored() reads.
     */
    private static final String LIST = "PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER_LIST";
    private Application app;

    @Before
    public void setUp() {
        CallRecordings.setUp();
        app = RuntimeEnvironment.getApplication();
        // These three contacts are the three rows ChooseNumberActivity is expected to show, and
        // Alice's entry supplies the name checked on the kept list.
        CallRecordings.contact("Alice", "13900002222");
        CallRecordings.contact("Bob", "13500005555");
        CallRecordings.contact("Carol", "13600006666");
    }

    @After
    public void tearDown() {
        CallRecordings.tearDown();
    }

    /**
     * Builds each row fresh through getView with no recycled view, so it works before the ListView
     * has laid out any children. A missing number ends the test with an AssertionError naming that
     * number.
     */
    private static View row(ListView list, String number) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (number.equals(((TextView) row.findViewById(R.id.tvPhoneNumber)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + number);
    }

    /** The numbers in the preference list the recorder's filter reads. */
    private HashSet<String> stored() {
        // split on an empty preference gives one empty string, and a doubled comma gives an empty
        // item in the middle. Removing "" lets an empty list read as an empty set, so "a,,b" reads
        // as {a, b}.
        HashSet<String> numbers = new HashSet<>(Arrays.asList(new PreferenceUtil(app).getString(LIST, "").split(",")));
        numbers.remove("");
        return numbers;
    }

    @Test
    public void setRecordEntryOpensTheChosenNumbers() {
        // The mode key is set before the settings screen is built; the test expects the LIST entry
        // to lead to TalkrecSpecifiedNumberActivity with this value in place.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER", "2").commit();
        SetRecordActivity settings = Robolectric.buildActivity(SetRecordActivity.class).setup().get();
        ListView list = settings.getListView();
        // Finds the adapter position whose Preference has the LIST key and clicks it there,
        // passing that position as the item id too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && LIST.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        // If no entry matched, nothing was started and getNextStartedActivity returns null, so the
        // test fails on the dereference.
        assertEquals(TalkrecSpecifiedNumberActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenNumbersAreKeptInTheRecordedListAndCanBeDeleted() {
        ActivityController<TalkrecSpecifiedNumberActivity> controller =
                Robolectric.buildActivity(TalkrecSpecifiedNumberActivity.class).setup();
        TalkrecSpecifiedNumberActivity specified = controller.get();
        ListView numbers = specified.findViewById(R.id.lvPhone);
        // The list starts empty, which makes the later counts of 2 and then 1 exact.
        assertEquals(0, numbers.getAdapter().getCount());

        specified.findViewById(R.id.btnAdd).performClick();
        Intent pick = shadowOf(specified).getNextStartedActivity();
        assertEquals(ChooseNumberActivity.class.getName(), pick.getComponent().getClassName());

        // Select all, then untick Carol.
        ChooseNumberActivity choose = Robolectric.buildActivity(ChooseNumberActivity.class, pick).setup().get();
        ListView contacts = choose.findViewById(R.id.lvPhone);
        assertEquals(3, contacts.getAdapter().getCount());
        choose.findViewById(R.id.btnCanle).performClick();
        row(contacts, "13600006666").findViewById(R.id.llPhone).performClick();
        // Three contacts minus the unticked Carol leaves 2, the count the title is formatted with.
        assertEquals(String.format(app.getString(R.string.voice360_phone_number_choose), 2),
                ((TextView) choose.findViewById(R.id.btnTitle)).getText().toString());
        choose.findViewById(R.id.btnOK).performClick();
        assertTrue(choose.isFinishing());
        // The result code 2 is the one fed back through receiveResult below.
        assertEquals(2, shadowOf(choose).getResultCode());
        ArrayList<String> chosen = shadowOf(choose).getResultIntent().getStringArrayListExtra("mContactsFiltrations");
        assertEquals(new HashSet<>(Arrays.asList("13900002222", "13500005555")), new HashSet<>(chosen));

        // Delivers the picker's own result against the pick request, then a second result that
        // repeats Alice alone.
        shadowOf(specified).receiveResult(pick, 2, shadowOf(choose).getResultIntent());
        // Choosing a number already on the list does not add it twice.
        shadowOf(specified).receiveResult(pick, 2, new Intent().putStringArrayListExtra("mContactsFiltrations",
                new ArrayList<>(Arrays.asList("13900002222"))));
        // Pausing and resuming, then running queued main-looper work, lets the activity reload its
        // list before the counts are read.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Alice and Bob from the first result give 2 rows; the repeated Alice adds none.
        assertEquals(2, numbers.getAdapter().getCount());
        assertEquals(new HashSet<>(chosen), stored());
        assertEquals("Alice", ((TextView) row(numbers, "13900002222").findViewById(R.id.tvName)).getText().toString());

        // A long press chooses Alice for deletion.
        row(numbers, "13900002222").findViewById(R.id.llPhone).performLongClick();
        // A long press is expected to enter a selection state: the delete button shows and the
        // title counts one chosen number.
        assertEquals(View.VISIBLE, specified.findViewById(R.id.btnDelete).getVisibility());
        assertEquals(String.format(app.getString(R.string.voice360_phone_number_choose), 1),
                ((TextView) specified.findViewById(R.id.btnTitle)).getText().toString());
        specified.findViewById(R.id.btnDelete).performClick();
        // After the delete only Bob stays, both in the preference and in the list, and the add
        // button comes back.
        assertEquals(new HashSet<>(Arrays.asList("13500005555")), stored());
        assertEquals(1, numbers.getAdapter().getCount());
        assertEquals(View.VISIBLE, specified.findViewById(R.id.btnAdd).getVisibility());
    }
}
