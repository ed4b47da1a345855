/*
 * Exercises the app's self-update paths against a local HTTP server: the forced-upgrade screen,
 * the download screen, the new-version detail screen, the background UpgradeService and the
 * resumable DownloadThread. setUp starts a server on a free port that serves fixed bytes as an
 * apk. On a /held path it sends the same bytes in two halves with a pause between them; any other
 * path gets 404, and the Range header of every request is recorded. Downloads run on background
 * threads, so tests poll with waitFor and then inspect the files under the external files
 * directory, the install Intent started and the flags left in PreferenceUtil. A held response is
 * released by its test or, at the latest, by tearDown.
 */
package com.sollevex.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;
import com.sollevex.view.DownloadActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    /**
     * Arbitrary bytes; the tests compare the saved files with them byte for byte.
     */
    private static final byte[] APK = "not really an apk, but bytes to download".getBytes();
    /**
     * Integer half of the length; with an odd length the second write sends the extra byte.
     */
    private static final int HALF = APK.length / 2;
    private HttpServer server;
    /**
     * Holds one entry per request, null when no Range header was sent; guarded by its own lock
     * because handlers run on pool threads.
     */
    private final List<String> ranges = new ArrayList<>();
    /**
     * A count of one, so a single countDown releases every held response.
     */
    private final CountDownLatch held = new CountDownLatch(1);
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted so the code that writes there finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A local HTTP server: /voice360_common.apk is served, everything else is missing.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            synchronized (ranges) {
                ranges.add(exchange.getRequestHeaders().getFirst("Range"));
            }
            if (exchange.getRequestURI().getPath().equals("/held/voice360_common.apk")) {
                // Sends half the bytes, then the rest once the test lets it go.
                exchange.sendResponseHeaders(200, APK.length);
                OutputStream out = exchange.getResponseBody();
                try {
                    out.write(APK, 0, HALF);
                    out.flush();
                    // Blocks this handler thread until the latch is released.
                    held.await();
                    out.write(APK, HALF, APK.length - HALF);
                    out.close();
                } catch (Exception stopped) {
                    // A write that fails, for example because the client gave up or the server
                    // stopped, just closes the exchange.
                    exchange.close();
                }
            } else if (exchange.getRequestURI().getPath().equals("/voice360_common.apk")) {
                exchange.sendResponseHeaders(200, APK.length);
                OutputStream out = exchange.getResponseBody();
                out.write(APK);
                out.close();
            } else {
                // -1 means no body follows.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        // A cached pool lets a held request block without stalling the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void tearDown() {
        // Releases any handler still held before stopping, so no pool thread is left waiting on
        // the latch.
        held.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Checks once before sleeping, then up to 1000 times at 10 ms with the main looper drained
     * each round, about ten seconds; fails if the condition never held.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean met = condition.call();
        for (int i = 0; i < 1000 && !met; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.call();
        }
        assertTrue(met);
    }

    /**
     * Extras the forced-upgrade screen reads: release notes, download URL and version "5", which
     * ends up in the saved file name.
     */
    private Intent forceUpgrade(String path) {
        return new Intent(app, ForceUpgradeActivity.class)
                .putExtra("upgrade_content", "What is new")
                .putExtra("upgrade_url", url(path))
                .putExtra("upgrade_version", "5");
    }

    /**
     * True when the intent views the given file as an Android package archive; null means no
     * activity was started.
     */
    private static boolean installs(Intent intent, File apk) {
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction())
                && "application/vnd.android.package-archive".equals(intent.getType())
                && apk.getAbsolutePath().equals(intent.getData().getPath());
    }

    @Test
    public void forcedUpgradeDownloadsAndOffersTheInstall() throws Exception {
        ForceUpgradeActivity screen = Robolectric.buildActivity(ForceUpgradeActivity.class,
                forceUpgrade("/voice360_common.apk")).setup().get();
        assertEquals("What is new", ((android.widget.TextView) screen.findViewById(R.id.tvNewVersionDetail)).getText().toString());
        screen.findViewById(R.id.btnConfirmUpgrade).performClick();
        // Confirming closes the screen at once; the download goes on in the background.
        assertTrue(screen.isFinishing());
        // The saved name is the served file's base name with version 5 appended before .apk.
        final File apk = new File(new File(app.getExternalFilesDir(null), "upgradeApkFile"), "voice360_common5.apk");
        final Intent[] started = new Intent[1];
        // Takes the next intent started on the application, since the screen is already closed,
        // and keeps it for the checks below.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(installs(started[0], apk));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // The default of true means the downloading flag must have been stored as false once done.
        assertFalse(new PreferenceUtil(app).getBoolean("VOICE360_BOOLEAN_FORCE_UPGRADE_DOWNING", true));
    }

    @Test
    public void interruptedForcedDownloadLeavesNoApkToInstall() throws Exception {
        Robolectric.buildActivity(ForceUpgradeActivity.class, forceUpgrade("/held/voice360_common.apk")).setup().get()
                .findViewById(R.id.btnConfirmUpgrade).performClick();
        File dir = new File(app.getExternalFilesDir(null), "upgradeApkFile");
        // Waits until the target directory holds a single file containing exactly the first half.
        waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() == HALF);
        // Were the app killed now, the next start would install what it finds under the apk's name.
        assertFalse(new File(dir, "voice360_common5.apk").exists());
        // Releases the second half; the download then completes and the install is offered under
        // the final name.
        held.countDown();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(installs(started[0], new File(dir, "voice360_common5.apk")));
        assertArrayEquals(APK, Files.readAllBytes(new File(dir, "voice360_common5.apk").toPath()));
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        ForceUpgradeActivity screen = Robolectric.buildActivity(ForceUpgradeActivity.class,
                forceUpgrade("/missing.apk")).setup().get();
        screen.findViewById(R.id.btnConfirmUpgrade).performClick();
        // A 404 reply ends in the load-error toast.
        waitFor(() -> app.getString(R.string.voice360_web_load_error).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is left under the name the missing file would have had.
        assertFalse(new File(new File(app.getExternalFilesDir(null), "upgradeApkFile"), "missing5.apk").exists());
        assertFalse(new PreferenceUtil(app).getBoolean("VOICE360_BOOLEAN_FORCE_UPGRADE_DOWNING", true));

        // A later tap asks the server again.
        int asked = ranges.size();
        Robolectric.buildActivity(ForceUpgradeActivity.class, forceUpgrade("/missing.apk")).setup().get()
                .findViewById(R.id.btnConfirmUpgrade).performClick();
        waitFor(() -> ranges.size() > asked);
    }

    @Test
    public void downloadScreenDownloadsWithItsDialog() throws Exception {
        Intent intent = new Intent(app, DownloadActivity.class).putExtra("url", url("/voice360_common.apk"))
                .putExtra("title", "New version").putExtra("text", "Download it now?");
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        assertEquals("New version", ((android.widget.TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Download it now?", ((android.widget.TextView) screen.findViewById(R.id.tvDownLoad)).getText().toString());
        screen.findViewById(R.id.btnDownload).performClick();
        assertTrue(screen.isFinishing());
        // This screen appends no version, so the saved name equals the served one.
        final File apk = new File(new File(app.getExternalFilesDir(null), "upgradeApkFile"), "voice360_common.apk");
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(installs(started[0], apk));
    }

    @Test
    public void detailScreenInstallsTheDownloadedVersion() {
        // The newest version 12 becomes part of the file name the detail screen installs from.
        new PreferenceUtil(app).setPrefrence("PKEY_NEWEST_VERSION", 12);
        // the notes come from the online setting, with "@" for line breaks
        System.setProperty("new_version_detail", "Faster@Smaller");
        NewVersionDetailActivity screen;
        try {
            screen = Robolectric.buildActivity(NewVersionDetailActivity.class).setup().get();
        } finally {
            System.clearProperty("new_version_detail");
        }
        // Each "@" in the notes becomes a line break.
        assertEquals("Faster\nSmaller", ((android.widget.TextView) screen.findViewById(R.id.voice_new_version_detail)).getText().toString());
        screen.findViewById(R.id.voice_new_version_update).performClick();
        File apk = new File(new File(app.getExternalFilesDir(null), "apkFile"), "Voice36012.apk");
        // The install intent is started right away by the screen and points at the file under
        // apkFile.
        assertTrue(installs(shadowOf(screen).getNextStartedActivity(), apk));
        screen.findViewById(R.id.voice_new_version_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backgroundUpdateStopsWithoutWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as disconnected before the service is created.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        UpgradeService service = Robolectric.buildService(UpgradeService.class).create().get();
        // The service stops itself during creation.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void restartedDownloadStartsOverWhenTheSizeChanged() throws Exception {
        // A stopped download of a file that has since changed size: its offset no longer holds.
        PreferenceUtil preferences = new PreferenceUtil(app);
        // A saved resume offset of 10 bytes and a stored length 100 bytes larger than the served
        // file, with a 10-byte temp file to match.
        preferences.setPrefrence("PKEY_DOWNLOAD_WHERE", 10L);
        preferences.setPrefrence("PKEY_DOWNLOAD_CONTENT_LENGTH", APK.length + 100);
        File dir = new File(app.getExternalFilesDir(null), "apkFile");
        dir.mkdirs();
        Files.write(new File(dir, "voice360_common.apk.temp").toPath(), new byte[10]);
        final int[] result = {-1};
        // Records the what code of each message the thread posts; the wait below ends at the first
        // one.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result[0] = msg.what;
            }
        };
        // The last argument, 7, appears in the apk name checked below.
        new DownloadThread(app, url("/voice360_common.apk"), handler, 7).start();
        waitFor(() -> result[0] != -1);
        synchronized (ranges) {
            // The last request asks from byte 0, not from the saved offset of 10.
            assertEquals("bytes=0-", ranges.get(ranges.size() - 1));
        }
        // The bytes are no app signed like this one, so the download is refused.
        assertEquals(UpgradeService.MESSAGE_DOWNLOAD_ERROR, result[0]);
        // No apk is left under the name built from 7.
        assertFalse(new File(dir, "Voice3607.apk").exists());
    }

    @Test
    public void resumedDownloadFromAServerIgnoringTheRangeWritesFromTheStart() throws Exception {
        PreferenceUtil preferences = new PreferenceUtil(app);
        // Here the stored length matches the file, so the saved offset of 10 is kept.
        preferences.setPrefrence("PKEY_DOWNLOAD_WHERE", 10L);
        preferences.setPrefrence("PKEY_DOWNLOAD_CONTENT_LENGTH", APK.length);
        File dir = new File(app.getExternalFilesDir(null), "apkFile");
        dir.mkdirs();
        File temp = new File(dir, "voice360_common.apk.temp");
        Files.write(temp.toPath(), new byte[10]);
        // The held path sends a full 200 reply whatever the Range header says, then pauses
        // halfway.
        new DownloadThread(app, url("/held/voice360_common.apk"), new Handler(Looper.getMainLooper()), 7).start();
        // Since the body starts at byte 0, the temp file must hold exactly the first half, not the
        // 10 zero bytes followed by data.
        waitFor(() -> Arrays.equals(Arrays.copyOf(APK, HALF), Files.readAllBytes(temp.toPath())));
        synchronized (ranges) {
            // The request did ask to resume at byte 10.
            assertEquals("bytes=10-", ranges.get(ranges.size() - 1));
        }
    }
}
