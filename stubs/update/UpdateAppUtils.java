package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import model.UpdateConfig;

/**
 * Stand-in for UpdateAppUtils of the UpdateAppUtils library (served by no registry the build
 * uses): the chain of calls the app makes. update() shows a dialog with the title and content
 * over the activity in front (a forced update has no cancel button and can't be dismissed);
 * on confirm the apk is downloaded on a thread into the app's external cache (its cache when
 * there is none) and handed to the system's installer through UpdateFileProvider.
 */
public class UpdateAppUtils {

    static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private static UpdateAppUtils instance;

    private UpdateConfig config = new UpdateConfig();
    private String apkUrl;
    private String title;
    private String content;

    public static synchronized UpdateAppUtils getInstance() {
        if (instance == null) {
            instance = new UpdateAppUtils();
        }
        return instance;
    }

    public UpdateAppUtils updateConfig(UpdateConfig config) {
        this.config = config;
        return this;
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateAppUtils updateContent(String content) {
        this.content = content;
        return this;
    }

    /** Must be called on the main thread; does nothing while no activity of the app is open. */
    public void update() {
        Activity activity = UpdateFileProvider.frontActivity();
        if (activity == null) {
            return;
        }
        final Context app = activity.getApplicationContext();
        final String url = apkUrl;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        new Thread(() -> downloadAndInstall(app, url)).start());
        if (config.isForce()) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    private static void downloadAndInstall(Context app, String url) {
        File apk = UpdateFileProvider.apkFile(app);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(UpdateFileProvider.apkUri(app), APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        app.startActivity(intent);
    }
}
