/*
 * Follows the activity in front through lifecycle callbacks registered when the provider is
 * created, and serves the downloaded apk read-only under a content address. UpdateAppUtils reads
 * frontActivity for its dialog, then apkFile and apkUri to save the file and hand it to the
 * installer. A destroyed activity clears the reference only when it is still the one held.
 */
package update;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

/**
 * Part of the stand-in for the UpdateAppUtils library (served by no registry the build uses),
 * which finds the app's context by itself: declared in the manifest, this provider is created
 * with the app, follows which activity is in front (for UpdateAppUtils' dialog), and serves the
 * downloaded apk read-only to the installer as content://<package>.updateapp/update.apk, since
 * a file:// address may not leave the app.
 */
public class UpdateFileProvider extends ContentProvider {

    private static final String APK_NAME = "update.apk";

    private static volatile WeakReference<Activity> front = new WeakReference<>(null);

    static Activity frontActivity() {
        return front.get();
    }

    static File apkFile(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, APK_NAME);
    }

    static Uri apkUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".updateapp/" + APK_NAME);
    }

    @Override
    public boolean onCreate() {
        Application app = (Application) getContext().getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityResumed(Activity activity) {
                front = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (front.get() == activity) {
                    front = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!APK_NAME.equals(uri.getLastPathSegment())) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(apkFile(getContext()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return UpdateAppUtils.APK_MIME_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
