package com.sollevex.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sollevex.common.dao.imp.BlacklistDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.domain.Blacklist;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.contacts.GetNameList;
import com.sollevex.will.util.NewKeyList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/** Stored call recordings for the call-recording screen tests. */
final class CallRecordings {

    static final String NUMBER = "13800001111";

    private CallRecordings() {
    }

    /** Mounted storage, a player that knows every file as 150 s long, no contacts, no VIP. */
    static void setUp() {
        clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150000, 0));
        GetNameList.mapName = new HashMap<String, String>();
        GetNameList.mapNumber = new HashMap<String, Object>();
    }

    static void tearDown() {
        clear();
        GetNameList.mapName = null;
        GetNameList.mapNumber = null;
    }

    /** The app keeps one open database for the whole run, so the rows a test leaves are removed. */
    private static void clear() {
        Application app = RuntimeEnvironment.getApplication();
        RecordDao records = new RecordDao(app);
        for (Record record : records.selectAll()) {
            records.delete(record.getId());
        }
        BlacklistDao blacklist = new BlacklistDao(app);
        for (Blacklist entry : blacklist.selectAll()) {
            blacklist.delete(entry.getId());
        }
    }

    static void contact(String name, String number) {
        GetNameList.mapName.put(number, name);
        GetNameList.mapNumber.put(name, number);
    }

    /** Turns VIP on, as a purchase would; only tests do this. */
    static void vip() {
        new PreferenceUtil(RuntimeEnvironment.getApplication()).setPrefrence(NewKeyList.PREFERENCE_IS_VIP, true);
    }

    /** yyyyMMddHHmmss of today's date at the given time, daysAgo days back. */
    static String time(int daysAgo, String hhmmss) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime()) + hhmmss;
    }

    /** Adds a call recording whose file is stored encrypted as the recorder leaves it. */
    static Record add(String setTime, int type, String number, String heard) throws Exception {
        return add(setTime, type, number, heard, number);
    }

    /** storedNumber may be null, as for recordings whose number is only in the title and file name. */
    static Record add(String setTime, int type, String number, String heard, String storedNumber) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Voice360/talk/" + setTime.substring(0, 8));
        dir.mkdirs();
        File file = new File(dir, setTime.substring(8) + number + ".amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("#!AMR\n" + setTime).getBytes());
        }
        Record record = new Record();
        record.setTitle(setTime + "-" + number);
        record.setContent("");
        record.setRecordTime(125);
        record.setFilePath(file.getAbsolutePath());
        record.setFileLength((int) file.length());
        record.setSetTime(setTime);
        record.setType(type);
        record.setPhoneNumber(storedNumber);
        record.setIsRecordCompleted("1");
        record.setIsRecordHeard(heard);
        Encryption.addHeader(record, Encryption.ENCRYPTION_ON);
        RecordDao dao = new RecordDao(RuntimeEnvironment.getApplication());
        dao.add(record);
        return dao.selectByFileName(record.getFilePath());
    }

    /** A quick tap (down, then up 100 ms later) on a view that reads raw touches. */
    static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Picks an item of the last popup menu shown. */
    static void choose(int position) {
        Application app = RuntimeEnvironment.getApplication();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        menu.performItemClick(null, position, position);
    }

    static String[] menuLabels() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        String[] labels = new String[menu.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) {
            Object item = menu.getAdapter().getItem(i);
            labels[i] = item instanceof java.util.Map ? String.valueOf(((java.util.Map<?, ?>) item).get("textView"))
                    : String.valueOf(item);
        }
        return labels;
    }
}
