/*
 * Checks RefuserActivity, the list of refused calls. setUp writes 25 calls from 13800001111 today,
 * with alternating reflex values, and 10 calls from Tom's 13900002222 on a day last month, then
 * caches Tom's name. The tests cover paging by ten, searching by number or by name, the call, SMS
 * and delete entries of each row's menu, day and month mode chosen by the "flag" and "param"
 * extras, delete mode, and the widget button. The helpers unwrap the list's HeaderViewListAdapter,
 * drive the scroll listener to request the next page, and open a row's popup with a touch.
 */
package com.sollevex.refuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.activitys.refuser.RefuserActivity;
import com.sollevex.common.dao.imp.RefuseDao;
import com.sollevex.common.domain.Refuse;
import com.sollevex.contacts.GetNameList;
import com.sollevex.main.R;
import com.sollevex.widget.Widget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RefuserActivityTest {

    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
    private static final String LAST_MONTH_DAY;

    static {
        Calendar c = Calendar.getInstance();
        // Setting the day to 15 before going back a month means the day exists in every month. The
        // result is therefore always a day in the previous month, never in the current one.
        c.set(Calendar.DAY_OF_MONTH, 15);
        c.add(Calendar.MONTH, -1);
        LAST_MONTH_DAY = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    private Application app;
    private RefuseDao dao;

    @Before
    public void setUp() {
        RefuserStatics.reset();
        app = RuntimeEnvironment.getApplication();
        dao = new RefuseDao(app);
        // 25 refused calls from 13800001111 today, 10 from Tom's 13900002222 last month
        for (int i = 0; i < 25; i++) {
            // The time is HHmmss appended to the date. For example, i = 3 gives "100300", so the
            // calls are one minute apart from 10:00. The i % 2 value alternates the reflex flag
            // between 0 and 1.
            dao.add(refuse("13800001111", TODAY + String.format("10%02d00", i), i % 2));
        }
        for (int i = 0; i < 10; i++) {
            // Ten times from "090000" to "090900" on the same day last month.
            dao.add(refuse("13900002222", LAST_MONTH_DAY + String.format("09%02d00", i), 0));
        }
        GetNameList.mapNumber = new HashMap<String, Object>();
        GetNameList.mapName = new HashMap<String, String>();
        GetNameList.add("Tom", "13900002222");
    }

    @Test
    public void listsTenAtATimeSearchesByNumberAndNameAndActsOnARow() {
        RefuserActivity activity = Robolectric.buildActivity(RefuserActivity.class).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.lvTalkRecord);
        // the first page and the one the list asks for at once
        assertEquals(20, rows(list).getCount());
        scrollToEnd(list);
        // Each scroll adds a page of up to 10 rows. The third page holds the last 5 of the 35
        // rows.
        assertEquals(30, rows(list).getCount());
        scrollToEnd(list);
        assertEquals(35, rows(list).getCount());

        EditText search = (EditText) activity.findViewById(R.id.etSearch);
        // "1380" matches only the 25 calls from 13800001111, which again show as two pages of 20
        // rows.
        search.setText("1380");
        idle();
        assertEquals(20, rows(list).getCount());
        assertEquals("13800001111", ((TextView) rowView(list, 0).findViewById(R.id.tvName)).getText().toString());

        // Lower-case "tom" finds the cached name "Tom", so the search ignores case and reaches
        // Tom's number through the contacts cache.
        search.setText("tom");
        idle();
        assertEquals(10, rows(list).getCount());
        View tomRow = rowView(list, 0);
        assertEquals("Tom", ((TextView) tomRow.findViewById(R.id.tvName)).getText().toString());

        // per row: call back, SMS, delete
        rowMenu(tomRow, 0);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900002222", call.getDataString());
        // Menu positions 0, 1 and 2 are call back, SMS and delete.
        rowMenu(rowView(list, 0), 1);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900002222", sms.getDataString());
        rowMenu(rowView(list, 0), 2);
        idle();
        // Delete removes one stored row, and the list drops from 10 to 9.
        assertEquals(9, dao.getCountByRefuse("13900002222"));
        assertEquals(9, rows(list).getCount());
    }

    @Test
    public void aDeletedRowLeavesTheNextPageWhole() {
        // Flag 3 with a yyyyMM param is month mode. This month holds only today's 25 calls.
        Intent month = new Intent(app, RefuserActivity.class).putExtra("flag", 3).putExtra("param", TODAY.substring(0, 6));
        RefuserActivity activity = Robolectric.buildActivity(RefuserActivity.class, month).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.lvTalkRecord);
        assertEquals(20, rows(list).getCount());
        rowMenu(rowView(list, 0), 2);
        idle();
        assertEquals(19, rows(list).getCount());
        scrollToEnd(list);
        // The 24 remaining rows all appear after the next page loads, so the delete did not shift
        // the page offset past a row.
        assertEquals(24, rows(list).getCount());
    }

    @Test
    public void aDeleteAfterPagingIntoAContactsNumbersGoesOnWhereItWas() {
        // Tom now has 15 calls. The search shows 10, one is deleted, and the next page brings the
        // list to the 14 that are left.
        for (int i = 10; i < 15; i++) {
            dao.add(refuse("13900002222", LAST_MONTH_DAY + String.format("09%02d00", i), 0));
        }
        RefuserActivity activity = Robolectric.buildActivity(RefuserActivity.class).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.lvTalkRecord);
        ((EditText) activity.findViewById(R.id.etSearch)).setText("tom");
        idle();
        assertEquals(10, rows(list).getCount());
        rowMenu(rowView(list, 0), 2);
        idle();
        assertEquals(9, rows(list).getCount());
        scrollToEnd(list);
        assertEquals(14, rows(list).getCount());
    }

    @Test
    public void dayAndMonthModesListOnlyThatDayOrMonth() {
        // Flag 2 with a yyyyMMdd param is day mode. The title shows that date as yyyy.MM.dd.
        Intent day = new Intent(app, RefuserActivity.class).putExtra("flag", 2).putExtra("param", LAST_MONTH_DAY);
        RefuserActivity byDay = Robolectric.buildActivity(RefuserActivity.class, day).setup().get();
        idle();
        ListView list = (ListView) byDay.findViewById(R.id.lvTalkRecord);
        assertEquals(10, rows(list).getCount());
        assertEquals(LAST_MONTH_DAY.substring(0, 4) + "." + LAST_MONTH_DAY.substring(4, 6) + "."
                + LAST_MONTH_DAY.substring(6, 8),
                ((TextView) byDay.findViewById(R.id.tvTitle)).getText().toString());

        Intent month = new Intent(app, RefuserActivity.class).putExtra("flag", 3).putExtra("param", TODAY.substring(0, 6));
        RefuserActivity byMonth = Robolectric.buildActivity(RefuserActivity.class, month).setup().get();
        idle();
        list = (ListView) byMonth.findViewById(R.id.lvTalkRecord);
        // One scroll brings the first 20 rows up to all 25 of this month's calls.
        scrollToEnd(list);
        assertEquals(25, rows(list).getCount());
        assertEquals(TODAY.substring(0, 4) + "." + TODAY.substring(4, 6),
                ((TextView) byMonth.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void deleteModeSelectsAllAndDeletesInTheBackground() throws Exception {
        Intent day = new Intent(app, RefuserActivity.class).putExtra("flag", 2).putExtra("param", LAST_MONTH_DAY);
        RefuserActivity activity = Robolectric.buildActivity(RefuserActivity.class, day).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.lvTalkRecord);
        // A long click on a row opens delete mode and shows the delete bar.
        rowView(list, 0).findViewById(R.id.llRecordItem).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDeleteAll).getVisibility());

        activity.findViewById(R.id.btnChoose).performClick();
        activity.findViewById(R.id.btnDeleteAll).performClick();
        // The delete runs on another thread, so the test polls the table about five seconds and
        // then idles, as BlacklistActivityTest does.
        for (int i = 0; i < 100 && dao.getCountByRefuse("13900002222") > 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        idle();
        assertEquals(0, dao.getCountByRefuse("13900002222"));
        // Only that day's rows are gone. Today's 25 calls are left.
        assertEquals(25, dao.getCountAll());
        assertEquals(View.GONE, activity.findViewById(R.id.llDeleteAll).getVisibility());
        assertEquals(0, rows(list).getCount());
    }

    @Test
    public void widgetOpensTheRefusedCalls() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The shadow builds the widget from R.layout.widget, and a click on Widget_img2 starts the
        // activity from the application.
        int id = shadowOf(manager).createWidget(Widget.class, R.layout.widget);
        shadowOf(manager).getViewFor(id).findViewById(R.id.Widget_img2).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RefuserActivity.class.getName(), started.getComponent().getClassName());
    }

    private static Refuse refuse(String number, String time, int reflex) {
        Refuse refuse = new Refuse();
        refuse.setPhoneNumber(number);
        refuse.setCallTime(time);
        refuse.setIsReflex(reflex);
        return refuse;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListAdapter rows(ListView list) {
        // The list's adapter is a HeaderViewListAdapter. The wrapped adapter gives counts and rows
        // without the header or footer views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View rowView(ListView list, int position) {
        return rows(list).getView(position, null, list);
    }

    /** The list asks for the next page once it stops on its last row. */
    private static void scrollToEnd(ListView list) {
        // ListView has no getter for its scroll listener, so it is read from the private field.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int total = list.getAdapter().getCount();
        // Reports every row, the last one included, as visible. Settling to IDLE then makes the
        // list ask for the next page, and idle runs that load.
        listener.onScroll(list, 0, total, total);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }

    /** Taps the row's more button and picks an entry of the menu it opens. */
    private static void rowMenu(View row, int position) {
        View more = row.findViewById(R.id.ivRecordListMore);
        long now = SystemClock.uptimeMillis();
        // A down event followed by an up 100 ms later counts as a tap and opens the row's popup.
        // The popup's content is a ListView, and the given position is clicked in it.
        more.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        more.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, position, position);
    }
}
