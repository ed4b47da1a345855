/*
 * Drives the blacklist screen from start to finish in Robolectric. BlacklistDao puts one number in
 * the table, and GetNameList's static maps get two contacts. The add button opens
 * BlacklistChooseNumberActivity. The test builds that chooser from the request intent, picks Tom,
 * and passes the chooser's result back to the blacklist screen. Delete mode then selects every row
 * and removes it. The add and the delete both land in the table from another thread, so waitFor
 * polls the DAO before it runs the main looper and the test checks the list.
 */
package com.sollevex.refuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.activitys.blacklist.BlacklistActivity;
import com.sollevex.activitys.blacklist.BlacklistChooseNumberActivity;
import com.sollevex.common.dao.imp.BlacklistDao;
import com.sollevex.common.domain.Blacklist;
import com.sollevex.contacts.GetNameList;
import com.sollevex.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlacklistActivityTest {

    private Application app;
    /**
     * Built on the same test Application as the activity, so it reads the rows the activity
     * writes, and the test can seed and check the table directly.
     */
    private BlacklistDao dao;

    @Before
    public void setUp() {
        RefuserStatics.reset();
        app = RuntimeEnvironment.getApplication();
        dao = new BlacklistDao(app);
        // Both maps are replaced before any add so that contacts cached by an earlier test do not
        // stay in the static fields.
        GetNameList.mapNumber = new HashMap<String, Object>();
        GetNameList.mapName = new HashMap<String, String>();
        GetNameList.add("Tom", "13900002222");
        GetNameList.add("Ann", "13700003333");
    }

    @Test
    public void addsNumbersChosenFromTheContactsCacheThenSelectsAndDeletes() throws Exception {
        // One number is listed before the activity is built, so the list starts with exactly one
        // row.
        Blacklist listed = new Blacklist();
        listed.setPhoneNumber("13800001111");
        dao.add(listed);
        BlacklistActivity blacklist = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        ListView rows = (ListView) blacklist.findViewById(R.id.lvPhone);
        assertEquals(1, rows.getAdapter().getCount());

        // add: the chooser lists the cached contacts and returns the chosen numbers with result 2
        blacklist.findViewById(R.id.btnAdd).performClick();
        // The add button starts the chooser for a result. Its request intent is used twice: to
        // build the chooser and to send the result back.
        ShadowActivity.IntentForResult request = shadowOf(blacklist).getNextStartedActivityForResult();
        assertEquals(BlacklistChooseNumberActivity.class.getName(), request.intent.getComponent().getClassName());
        BlacklistChooseNumberActivity chooser = Robolectric.buildActivity(BlacklistChooseNumberActivity.class, request.intent)
                .setup().get();
        ListView contacts = (ListView) chooser.findViewById(R.id.lvPhone);
        // One row for each contact cached in setUp.
        assertEquals(2, contacts.getAdapter().getCount());
        // The test finds Tom's row by its shown name, so it does not depend on the order the
        // adapter gives. The value -1 stays only if no row shows "Tom".
        int tom = -1;
        for (int i = 0; i < 2; i++) {
            // A null convertView makes the adapter build a new row. Clicking that row's llPhone is
            // how the test picks Tom.
            View row = contacts.getAdapter().getView(i, null, contacts);
            if ("Tom".equals(((TextView) row.findViewById(R.id.tvName)).getText().toString())) {
                row.findViewById(R.id.llPhone).performClick();
                tom = i;
            }
        }
        assertTrue(tom >= 0);
        chooser.findViewById(R.id.btnDelete).performClick();
        assertEquals(2, shadowOf(chooser).getResultCode());
        Intent chosen = shadowOf(chooser).getResultIntent();
        // Passes result code 2 and the chooser's intent to the blacklist screen, together with the
        // original request intent.
        shadowOf(blacklist).receiveResult(request.intent, 2, chosen);
        // Two rows are expected: the number seeded first plus Tom's.
        waitFor(blacklist, 2);
        assertEquals("13900002222", dao.selectByPhoneNumber("13900002222").getPhoneNumber());
        assertEquals(2, rows.getAdapter().getCount());
        // Tom's row is at position 1, after the seeded number. Its name comes from the contacts
        // cache, looked up by number.
        View tomRow = rows.getAdapter().getView(1, null, rows);
        assertEquals("Tom", ((TextView) tomRow.findViewById(R.id.tvName)).getText().toString());

        // select all and delete
        blacklist.findViewById(R.id.btnDeleteMore).performClick();
        // btnDeleteMore enters delete mode, btnDeleteChoose selects every row, and btnDelete
        // removes the selected rows.
        blacklist.findViewById(R.id.btnDeleteChoose).performClick();
        blacklist.findViewById(R.id.btnDelete).performClick();
        waitFor(blacklist, 0);
        assertNull(dao.selectByPhoneNumber("13800001111"));
        assertEquals(0, dao.selectAll().size());
        assertEquals(0, rows.getAdapter().getCount());
        // The add button is visible again once delete mode has ended.
        assertEquals(View.VISIBLE, blacklist.findViewById(R.id.btnAdd).getVisibility());
    }

    /** The add and the delete run on a thread and hand back to the main looper. */
    private void waitFor(BlacklistActivity blacklist, int rowsInTable) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, until the table holds the expected
        // count. If the count is never reached, it carries on and the assertions fail. The extra
        // 200 ms gives the worker thread time to post its UI update, and idle then runs that
        // update so the adapter matches the table.
        for (int i = 0; i < 100 && dao.selectAll().size() != rowsInTable; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
