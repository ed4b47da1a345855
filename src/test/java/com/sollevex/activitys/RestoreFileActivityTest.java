/*
 * Tests the restore screen against a real RestoreFileService binder, with Voice360 files prepared
 * on external storage beforehand. openScreen creates the service, which starts EncryptionServer,
 * and registers the service's binder for the activity's bindService. It then sets up the activity
 * and idles so the connection is delivered. Progress reaches the screen either from a running
 * EncryptionServer scan or from ACTION_RECEIVER broadcasts built by report. The checks cover which
 * layout is visible, the status text, the restored and failed counts with their byte sizes, and
 * the RestoreFile rows in the list. The last check is the notification posted once the screen has
 * been left.
 */
package com.sollevex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.Encryption;
import com.sollevex.main.R;
import com.sollevex.restore.aidl.RestoreFile;
import com.sollevex.services.EncryptionServer;
import com.sollevex.services.RestoreFileService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RestoreFileActivityTest {

    private Application app;
    private String voice360;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // DBOperation keeps its first helper; each test has a new application.
        ReflectionHelpers.setStaticField(DBOperation.class, "dbOperation", null);
        // Root of the recordings tree on external storage, ending in a slash so that relative
        // paths can be appended.
        voice360 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Voice360/";
    }

    private static void write(File file, byte[] bytes) throws IOException {
        // Creates missing parent folders first; the stream then truncates or creates the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** Creates RestoreFileService and lets the activity's bindService reach it; then opens the screen. */
    private ActivityController<RestoreFileActivity> openScreen() {
        RestoreFileService service = Robolectric.buildService(RestoreFileService.class).create().get();
        // Creating the service must start EncryptionServer, and reading it here removes that start
        // from the queue.
        assertEquals(EncryptionServer.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Routes bindService calls for RestoreFileService to this service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RestoreFileService.class), service.onBind(new Intent()));
        ActivityController<RestoreFileActivity> controller = Robolectric.buildActivity(RestoreFileActivity.class).setup();
        // Delivers the service connection to the activity before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(RestoreFileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * All four extras are strings. Idling after the broadcast lets the screen's receiver update
     * its views.
     */
    private void report(String filePath, String fileName, String recordType, String isCompleteType) {
        Intent intent = new Intent(RestoreFileActivity.ACTION_RECEIVER);
        intent.putExtra("filePath", filePath);
        intent.putExtra("fileName", fileName);
        intent.putExtra("recordType", recordType);
        intent.putExtra("isCompleteType", isCompleteType);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rescanThroughTheServiceShowsRestoredAndFailedCountsAndSizesAndTheFiles() throws Exception {
        String path = voice360 + "in/20261217/101500Anna.amr";
        // The stored copy is written under the Encryption.formatName path of the record's file
        // path.
        File stored = new File(Encryption.formatName(path));
        write(stored, new byte[] {1, 2, 3, 4, 5});
        Record record = new Record();
        record.setTitle("in--Anna");
        record.setFilePath(path);
        record.setRecordTime(12);
        record.setSetTime("20261217101500");
        record.setType(2);
        // The record goes to Encryption.addHeader with ENCRYPTION_YES; after the scan, exactly one
        // record is expected in the database.
        Encryption.addHeader(record, Encryption.ENCRYPTION_YES);
        // A damaged file: the header mark, then nothing.
        File damaged = new File(voice360 + "in/20261217/" + Encryption.getMD5("bad".getBytes()) + ".dat");
        write(damaged, Encryption.ENCRYPTION_HEADER.getBytes());
        // The size is taken before the scan and expected in the restored summary as "1 files,
        // <bytes>".
        long storedSize = stored.length();

        RestoreFileActivity activity = openScreen().get();
        // Before any progress arrives, the screen shows its progress layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restoring_layout_process).getVisibility());

        // flags 0, startId 1. The server runs until it stops itself, so the loop waits at most 200
        // × 50 ms, about 10 s.
        ServiceController<EncryptionServer> server = Robolectric.buildService(EncryptionServer.class).create().startCommand(0, 1);
        for (int i = 0; i < 200 && !shadowOf(server.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(server.get()).isStoppedBySelf());
        // Delivers the progress the scan reported to the screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, activity.findViewById(R.id.restoring_layout_process).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restoring_done_content).getVisibility());
        assertEquals("Restore done", text(activity, R.id.restoring_status_text));
        assertEquals("1 files, " + storedSize, text(activity, R.id.restore_done_recovery));
        assertEquals("1 files, " + damaged.length(), text(activity, R.id.restore_done_failed));
        ListView list = activity.findViewById(R.id.restore_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, new RecordDao(app).selectAll().size());
        for (int i = 0; i < 2; i++) {
            RestoreFile file = (RestoreFile) list.getAdapter().getItem(i);
            // The stored file's row is marked "1" and the damaged file's row "2".
            assertEquals(file.getFileName().equals(stored.getName()) ? "1" : "2", file.getComplete());
        }
    }

    @Test
    public void allHandledButNothingRestoredWaitsAndAHiddenScreenGetsTheEndAsANotification() throws Exception {
        // A file with no header, reported below as the failed file.
        File failed = new File(voice360 + "in/20261217/plain.amr");
        write(failed, new byte[] {9, 9, 9});
        ActivityController<RestoreFileActivity> controller = openScreen();
        RestoreFileActivity activity = controller.get();

        // A report for the Voice360 folder with type "1" and state "3" leaves the progress layout
        // showing.
        report("Voice360", "Voice360", "1", "3");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restoring_layout_process).getVisibility());
        // A failed file while nothing was restored switches the screen to the waiting content and
        // status.
        report(failed.getPath(), failed.getName(), "0", "2");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restoring_content).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restoring_waiting_text).getVisibility());
        assertEquals("Restoring waiting", text(activity, R.id.restoring_status_text));

        // Leaving the screen closes it; the end then shows in the notification bar.
        controller.pause();
        assertTrue(activity.isFinishing());
        // This end report arrives after the screen has finished, so it produces exactly one
        // notification.
        report("Voice360", "Voice360", "0", "4");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Restoring recordings", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Restore done", notification.extras.getString(Notification.EXTRA_TEXT));
        // The icon's resource id is compared with the expected value.
        assertEquals(0x7f020017, notification.getSmallIcon().getResId());
    }
}
