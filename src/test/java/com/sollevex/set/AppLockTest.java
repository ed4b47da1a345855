/*
 * Tests the app's PIN lock under Robolectric: turning it on, changing it and turning it off in
 * SetCommonActivity, and what Back on the keypad does when the lock is raised over the main
 * screen, a settings screen and the voice-note list. The static helpers click a preference by its
 * list row, type on KeyActivity's keypad and fake the ActivityManager task list that decides
 * whether a screen asks for the lock. Each flow reads the intent a screen started for a result,
 * builds KeyActivity from it, then hands its result code back with receiveResult, since
 * Robolectric does not run started activities itself. Lock state is set and read through
 * PreferenceUtil keys PKEY_VOICE_OPEN_PASSWORD and PKEY_VOICE_KEY_SET.
 */
package com.sollevex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.activitys.KeyActivity;
import com.sollevex.activitys.RecordActivity;
import com.sollevex.activitys.Sdk35WallpaperShadow;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;
import com.sollevex.main.Voice360;
import com.sollevex.will.util.NewKeyList;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private final PreferenceUtil preferences = new PreferenceUtil(RuntimeEnvironment.getApplication());

    /**
     * Finds the adapter row whose item is the very Preference object for key and clicks it through
     * the list's shadow; if none matches, it throws an AssertionError naming the key.
     */
    static void click(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == activity.findPreference(key)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(key);
    }

    /** Types the digits on the keypad and waits for the check that runs after the fourth. */
    public static void type(KeyActivity key, String digits) throws InterruptedException {
        // Indexed by digit: digit - '0' maps '0' to '9' onto 0 to 9, so digits must hold only
        // decimal digits.
        int[] pads = {R.id.pad0, R.id.pad1, R.id.pad2, R.id.pad3, R.id.pad4, R.id.pad5,
                R.id.pad6, R.id.pad7, R.id.pad8, R.id.pad9};
        for (char digit : digits.toCharArray()) {
            key.findViewById(pads[digit - '0']).performClick();
        }
        // Sleeps in real time, then advances the main looper by a second so work posted after the
        // last digit has run before the caller asserts.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    public static KeyActivity keypad(Intent intent) {
        // Idling a second after setup lets work posted at start-up finish before any digit is
        // typed.
        KeyActivity key = Robolectric.buildActivity(KeyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return key;
    }

    /** The task list that ActivityIsRunning reads: one task with this screen alone in it. */
    private static void onlyScreen(Class<?> screen) {
        // Base and top are the same screen, i.e. nothing else is in the task.
        tasks(new ComponentName(RuntimeEnvironment.getApplication(), screen),
                new ComponentName(RuntimeEnvironment.getApplication(), screen));
    }

    /** The task list that ActivityIsRunning reads: one task, with these screens at its base and top. */
    private static void tasks(ComponentName base, ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = base;
        task.topActivity = top;
        // Replaces the whole task list with this single task, dropping whatever an earlier call
        // set.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void lockIsSetChangedAndTurnedOff() throws Exception {
        ActivityController<SetCommonActivity> controller = Robolectric.buildActivity(SetCommonActivity.class).setup();
        SetCommonActivity settings = controller.get();
        ShadowActivity shadow = shadowOf(settings);

        // On: no PIN yet, so the keypad asks for a new one (request 2).
        click(settings, "PKEY_VOICE_OPEN_PASSWORD");
        assertTrue(preferences.getBoolean("PKEY_VOICE_OPEN_PASSWORD", false));
        ShadowActivity.IntentForResult set = shadow.getNextStartedActivityForResult();
        assertEquals(2, set.requestCode);
        assertEquals("setKey", set.intent.getStringExtra("operation"));
        KeyActivity key = keypad(set.intent);
        // The first four digits only prompt for confirmation; the second matching entry stores the
        // PIN and closes the keypad.
        type(key, "1234");
        assertEquals(key.getString(R.string.please_confirmation_password_new),
                ((TextView) key.findViewById(R.id.keyText)).getText().toString());
        type(key, "1234");
        assertEquals("1234", preferences.getString("PKEY_VOICE_KEY_SET", ""));
        assertTrue(key.isFinishing());
        // Even a cancelled result leaves the checkbox checked.
        shadow.receiveResult(set.intent, Activity.RESULT_CANCELED, null);
        assertTrue(((CheckBoxPreference) settings.findPreference("PKEY_VOICE_OPEN_PASSWORD")).isChecked());

        // Change: the old PIN first (request 33), then the new one (request 34).
        click(settings, "PKEY_VOICE_SET_PASSWORD");
        ShadowActivity.IntentForResult old = shadow.getNextStartedActivityForResult();
        assertEquals(33, old.requestCode);
        assertEquals("openKey", old.intent.getStringExtra("operation"));
        key = keypad(old.intent);
        // A wrong PIN keeps the keypad open and shows key_password_not_correct_enter_again.
        type(key, "9999");
        assertFalse(key.isFinishing());
        assertEquals(key.getString(R.string.key_password_not_correct_enter_again),
                ((TextView) key.findViewById(R.id.keyText)).getText().toString());
        type(key, "1234");
        assertTrue(key.isFinishing());
        // Passing the keypad's own result code back is what makes the settings screen continue
        // with request 34.
        shadow.receiveResult(old.intent, shadowOf(key).getResultCode(), null);
        ShadowActivity.IntentForResult fresh = shadow.getNextStartedActivityForResult();
        assertEquals(34, fresh.requestCode);
        assertEquals("setKey", fresh.intent.getStringExtra("operation"));
        key = keypad(fresh.intent);
        type(key, "5678");
        type(key, "5678");
        assertEquals("5678", preferences.getString("PKEY_VOICE_KEY_SET", ""));

        // Off.
        click(settings, "PKEY_VOICE_OPEN_PASSWORD");
        assertFalse(preferences.getBoolean("PKEY_VOICE_OPEN_PASSWORD", true));
    }

    @Test
    public void backOnTheLockLeavesTheApp() {
        // Lock on with a PIN stored, so each screen asks as soon as it opens.
        preferences.setPrefrence("PKEY_VOICE_OPEN_PASSWORD", true);
        preferences.setPrefrence("PKEY_VOICE_KEY_SET", "1234");

        // The main screen (a BaseActivity) asks on resume with request 865; Back there closes it.
        onlyScreen(Voice360.class);
        // The main screen asks the server for the account: point it at a closed port here.
        String server = NewKeyList.SERVER_URL;
        // The address is replaced only while the main screen is set up; finally restores it even
        // if setup throws.
        NewKeyList.SERVER_URL = "http://127.0.0.1:9/v2";
        Voice360 main;
        try {
            main = Robolectric.buildActivity(Voice360.class).setup().get();
        } finally {
            NewKeyList.SERVER_URL = server;
        }
        ShadowActivity.IntentForResult lock = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(865, lock.requestCode);
        assertEquals("openKey", lock.intent.getStringExtra("operation"));
        KeyActivity key = keypad(lock.intent);
        // Back on the keypad sets result code 1; handed back, it makes the main screen finish.
        key.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(key).getResultCode());
        shadowOf(main).receiveResult(lock.intent, 1, null);
        assertTrue(main.isFinishing());

        // A settings screen asks too; Back there goes to the home screen.
        onlyScreen(NewSetStatic.class);
        // A settings screen alone in its task asks for the lock too; result 1 there starts a
        // home-category intent instead of finishing.
        NewSetStatic settings = Robolectric.buildActivity(NewSetStatic.class).setup().get();
        ShadowActivity.IntentForResult setLock = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(KeyActivity.class.getName(), setLock.intent.getComponent().getClassName());
        assertEquals("openKey", setLock.intent.getStringExtra("operation"));
        shadowOf(settings).receiveResult(setLock.intent, 1, null);
        assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    @Config(shadows = Sdk35WallpaperShadow.class)
    public void backOnTheLockOverTheNoteListGoesHomeAndAsksAgain() {
        preferences.setPrefrence("PKEY_VOICE_OPEN_PASSWORD", true);
        preferences.setPrefrence("PKEY_VOICE_KEY_SET", "1234");
        // The database singleton outlives earlier tests; this one lists an empty database of its own.
        ReflectionHelpers.setStaticField(DBOperation.class, "dbOperation", null);
        Context app = RuntimeEnvironment.getApplication();
        ComponentName main = new ComponentName(app, Voice360.class);
        ComponentName notes = new ComponentName(app, RecordActivity.class);

        // The voice-note list over the main screen opens without the lock.
        tasks(main, notes);
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity list = controller.get();
        assertEquals(null, shadowOf(list).getNextStartedActivityForResult());

        // Home, then back to the list: the lock asks.
        ComponentName launcher = new ComponentName("com.android.launcher", "Launcher");
        // While the list is stopped the launcher is the only task; on return the task list is back
        // to main and notes, and the lock is asked with request 865.
        tasks(launcher, launcher);
        controller.pause().stop();
        tasks(main, notes);
        controller.restart().start().resume();
        ShadowActivity.IntentForResult lock = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(865, lock.requestCode);
        KeyActivity key = keypad(lock.intent);
        // Back is sent through dispatchKeyEvent here, unlike the direct onKeyDown call above;
        // either way the keypad finishes.
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(key.isFinishing());

        // Back on the lock goes to the home screen, and the next return asks again.
        shadowOf(list).receiveResult(lock.intent, shadowOf(key).getResultCode(), null);
        assertTrue(shadowOf(list).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // With the task list unchanged from the first return, another stop and return still asks,
        // so Back on the lock does not leave the list open without it.
        controller.pause().stop().restart().start().resume();
        assertEquals(865, shadowOf(list).getNextStartedActivityForResult().requestCode);
    }
}
