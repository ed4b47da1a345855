/*
 * Test that launches the app as the launcher would and prints what it ends up showing; it asserts
 * nothing. It starts a StandInAppServer reporting version "1.0", points NewKeyList.SERVER_URL at
 * it and resolves the launcher activity through the package manager. It then builds up to five
 * activities in a row, following the next started intent whenever an activity finishes itself, and
 * prints the last one's visible texts and any popup still showing over it.
 */
package com.sollevex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollevex.server.StandInAppServer;
import com.sollevex.will.util.NewKeyList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, under Robolectric on this machine, follows the screens it
 * opens by itself and prints the one it shows with its texts. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The app's server is the stand-in on loopback, reporting the installed version.
        StandInAppServer server = new StandInAppServer("1.0", "0", "");
        // Set before any activity is built, so the screens reach the loopback server.
        NewKeyList.SERVER_URL = server.url();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first launcher activity of this package and throws if there is none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent intent = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = null;
        // Five steps bound a chain of screens that start the next one and finish; the loop stops
        // as soon as an activity stays open.
        for (int i = 0; i < 5 && intent != null && intent.getComponent() != null; i++) {
            ActivityController<? extends Activity> controller = build(intent.getComponent().getClassName(), intent);
            activity = controller.setup().get();
            // Gives the window focus as a real launch would, so code that runs on gaining focus is
            // exercised too.
            controller.windowFocusChanged(true);
            // Only a finishing activity is followed; getNextStartedActivity may still return null,
            // which also ends the loop.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        // activity is set, because the first intent always has a component and the loop body runs
        // at least once.
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        // The latest popup of the whole application is printed only if it is still showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("Window over it:");
            print(popup.getContentView());
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> build(String name, Intent intent) {
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped and disabled views are marked, so the output lists only
        // readable, visible labels.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + (view.isEnabled() ? "" : ", disabled") + "] "
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
