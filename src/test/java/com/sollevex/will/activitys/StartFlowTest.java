package com.sollevex.will.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollevex.contacts.DataObserverService;
import com.sollevex.main.R;
import com.sollevex.main.Voice360;
import com.sollevex.services.BootStartupServices;
import com.sollevex.services.MainService;
import com.sollevex.will.util.NewKeyList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // No server on this port: the version and VIP checks fail quietly.
        NewKeyList.SERVER_URL = "http://127.0.0.1:9/v2";
    }

    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void freshInstallGoesThroughTermsAndWalkthroughToTheMainScreen() {
        SplashActivity first = splash();
        assertTrue(first.isFinishing());
        assertEquals(ProtocolActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        ActivityController<ProtocolActivity> protocol = Robolectric.buildActivity(ProtocolActivity.class).setup();
        protocol.windowFocusChanged(true);
        PopupWindow terms = shadowOf(app).getLatestPopupWindow();
        assertTrue(terms.isShowing());
        terms.getContentView().findViewById(R.id.btnAgree).performClick();
        assertFalse(app.getSharedPreferences("cfg", 0).getBoolean(NewKeyList.PREFERENCE_SWITCH_PROTOCOL_OK, true));
        assertEquals(SplashActivity.class.getName(), shadowOf(protocol.get()).getNextStartedActivity().getComponent().getClassName());
        protocol.windowFocusChanged(false);
        protocol.windowFocusChanged(true);
        assertFalse("the terms show once", shadowOf(app).getLatestPopupWindow().isShowing());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        SplashActivity walk = splash();
        Button storage = walk.findViewById(R.id.btnTwo);
        Button contacts = walk.findViewById(R.id.btnThree);
        Button mic = walk.findViewById(R.id.btnFour);
        assertFalse(contacts.isEnabled());
        storage.performClick();
        assertEquals(walk.getString(R.string.check_two_ok), storage.getText().toString());
        assertTrue(contacts.isEnabled());
        assertFalse(mic.isEnabled());
        contacts.performClick();
        assertFalse(contacts.isEnabled());
        assertTrue(mic.isEnabled());
        // The microphone is asked for; the answer comes back denied and the walkthrough ends.
        mic.performClick();
        assertEquals(104, shadowOf(walk).getLastRequestedPermission().requestCode);
        walk.onRequestPermissionsResult(104, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(walk.getString(R.string.check_four_error), mic.getText().toString());
        assertEquals(Voice360.class.getName(), shadowOf(walk).getNextStartedActivity().getComponent().getClassName());

        ActivityController<Voice360> main = Robolectric.buildActivity(Voice360.class).setup();
        ShadowLooper.idleMainLooper();
        TextView version = main.get().findViewById(R.id.app_version);
        assertTrue(version.getText().toString().startsWith(main.get().getString(R.string.version_code)));
        assertEquals(app.getString(R.string.main_voice_record),
                ((TextView) ((android.view.ViewGroup) main.get().findViewById(R.id.voiceRecorder_only)).getChildAt(0)).getText().toString());
        Set<String> started = new HashSet<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(MainService.class.getName()));
        assertTrue(started.contains(DataObserverService.class.getName()));
        assertTrue(started.contains(BootStartupServices.class.getName()));
        // A second resume starts them again without harm.
        main.pause().resume();
        assertNotNull(shadowOf(app).getNextStartedService());

        SplashActivity next = splash();
        assertEquals(Voice360.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingTheTermsClosesTheAppAndKeepsThemPending() {
        ActivityController<ProtocolActivity> protocol = Robolectric.buildActivity(ProtocolActivity.class).setup();
        protocol.windowFocusChanged(true);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnRefuse).performClick();
        assertTrue(protocol.get().isFinishing());
        assertNull(shadowOf(protocol.get()).getNextStartedActivity());
        assertTrue(app.getSharedPreferences("cfg", 0).getBoolean(NewKeyList.PREFERENCE_SWITCH_PROTOCOL_OK, true));
    }

    @Test
    public void unfinishedWalkthroughStaysOnItsStepAfterTermsWereAccepted() {
        app.getSharedPreferences("cfg", 0).edit().putBoolean(NewKeyList.PREFERENCE_SWITCH_PROTOCOL_OK, false).commit();
        SplashActivity walk = splash();
        assertFalse(walk.isFinishing());
        // Storage not granted and no rationale: the request goes out and step two stays open.
        ((Button) walk.findViewById(R.id.btnTwo)).performClick();
        assertEquals(102, shadowOf(walk).getLastRequestedPermission().requestCode);
        assertTrue(walk.findViewById(R.id.btnTwo).isEnabled());
        assertFalse(walk.findViewById(R.id.btnThree).isEnabled());
        assertFalse(walk.isFinishing());
    }
}
