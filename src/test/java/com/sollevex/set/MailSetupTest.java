/*
 * Drives the mail-backup switch of the common settings screen against a GreenMail SMTP server on a
 * free local port. setUp points the app's SMTP host and port preferences at that server, and
 * fillIn taps the switch, fills the account dialog and confirms it. A user without VIP is offered
 * the buy dialog instead. A correct password stores the account, sends one verification mail and
 * ticks the box, while a wrong password leaves the box unticked. The broadcast receiver the
 * verification registers must stay single and must go away with the screen. Background results are
 * awaited through a polling helper.
 */
package com.sollevex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.dialog.BuyLimitDialog;
import com.sollevex.dialog.CustomMailDialog;
import com.sollevex.main.R;
import com.sollevex.will.util.NewKeyList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailSetupTest {
    private static final String ACCOUNT = "owner@example.com";
    private GreenMail greenMail;
    private Application app;
    private PreferenceUtil preferences;

    @Before
    public void setUp() {
        // Port 0 asks for a free port; setUp reads the real one back from getSmtp().getPort() for
        // the preference.
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        // The server accepts only this account with this password, so the password passed to
        // fillIn decides whether the login succeeds.
        greenMail.setUser(ACCOUNT, ACCOUNT, "secret");
        app = RuntimeEnvironment.getApplication();
        preferences = new PreferenceUtil(app);
        preferences.setPrefrence("PKEY_STR_EMAIL_SMTP_HOST", "127.0.0.1");
        // Host and port are both stored as strings.
        preferences.setPrefrence("PKEY_STR_EMAIL_SMTP_PORT", String.valueOf(greenMail.getSmtp().getPort()));
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls up to 1000 times at 10 ms, about ten seconds, draining the main looper each round
        // so results posted from background threads get handled; the final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Callers must set VIP first; without it the switch opens the buy dialog instead and the cast
     * below fails.
     */
    private CustomMailDialog fillIn(SetCommonActivity settings, String password) {
        AppLockTest.click(settings, "PKEY_BOOL_OPEN_EMAIL");
        CustomMailDialog dialog = (CustomMailDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getMailNameAutoCompleteTv().setText(ACCOUNT);
        dialog.getMailPassWordEditText().setText(password);
        // Confirming starts the verification; the caller waits for its outcome.
        dialog.getDetermineButton().performClick();
        return dialog;
    }

    @Test
    public void mailBackupIsForVipOnly() {
        SetCommonActivity settings = Robolectric.buildActivity(SetCommonActivity.class).setup().get();
        AppLockTest.click(settings, "PKEY_BOOL_OPEN_EMAIL");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BuyLimitDialog);
        assertTrue(dialog.isShowing());
        assertFalse(((CheckBoxPreference) settings.findPreference("PKEY_BOOL_OPEN_EMAIL")).isChecked());
        // The default of true means this passes only if false is actually stored.
        assertFalse(preferences.getBoolean("PKEY_BOOL_OPEN_EMAIL", true));
    }

    @Test
    public void verifiedAccountTicksTheBox() throws Exception {
        preferences.setPrefrence(NewKeyList.PREFERENCE_IS_VIP, true);
        final SetCommonActivity settings = Robolectric.buildActivity(SetCommonActivity.class).setup().get();
        final CustomMailDialog dialog = fillIn(settings, "secret");
        // Account and password are stored right after confirming, before the mail verification has
        // finished.
        assertEquals(ACCOUNT, preferences.getString("PKEY_STR_EMAIL_ACCOUNT", ""));
        assertEquals("secret", preferences.getString("PKEY_STR_EMAIL_PASSWORD", ""));
        // The dialog closes and the box gets ticked only after the verification mail went out, so
        // both are awaited together.
        waitFor(() -> !dialog.isShowing()
                && ((CheckBoxPreference) settings.findPreference("PKEY_BOOL_OPEN_EMAIL")).isChecked());
        assertTrue(preferences.getBoolean("PKEY_BOOL_OPEN_EMAIL", false));
        // Exactly one message reaches the server, the verification mail.
        assertEquals(1, greenMail.getReceivedMessages().length);
        assertEquals(ACCOUNT, settings.findPreference("email_preference").getSummary());

        // The kinds mailed on their own: the codes as the recording screens read them.
        ListPreference kinds = (ListPreference) settings.findPreference("PKEY_RECORD_MUTI_SELECT_LIST");
        // Calls the listener directly; the value is stored as given, and the expected summary is
        // the labels of entries 0 and 1, each followed by a space.
        kinds.getOnPreferenceChangeListener().onPreferenceChange(kinds, "0#@1");
        assertEquals("0#@1", preferences.getString("PKEY_RECORD_MUTI_SELECT_LIST", ""));
        assertEquals(kinds.getEntries()[0] + " " + kinds.getEntries()[1] + " ", kinds.getSummary());
    }

    @Test
    public void wrongPasswordLeavesTheBoxClear() throws Exception {
        preferences.setPrefrence(NewKeyList.PREFERENCE_IS_VIP, true);
        final SetCommonActivity settings = Robolectric.buildActivity(SetCommonActivity.class).setup().get();
        CustomMailDialog dialog = fillIn(settings, "wrong");
        waitFor(() -> app.getString(R.string.please_check_authentication_failed)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((CheckBoxPreference) settings.findPreference("PKEY_BOOL_OPEN_EMAIL")).isChecked());
        assertFalse(preferences.getBoolean("PKEY_BOOL_OPEN_EMAIL", true));
        // After a failed login the dialog stays open for another try.
        assertTrue(dialog.isShowing());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    /**
     * Counts the registered receivers whose filter carries the verification action.
     */
    private int verificationReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            count += wrapper.getIntentFilter().hasAction("EMAIL_VERIFICATION_RECEIVER") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void confirmingAgainKeepsOneVerificationReceiverUntilTheScreenGoes() throws Exception {
        ActivityController<SetCommonActivity> screen = Robolectric.buildActivity(SetCommonActivity.class).setup();
        // Opens the dialog through the account row rather than the switch, which shows the mail
        // dialog here even though VIP is not set.
        AppLockTest.click(screen.get(), "email_preference");
        CustomMailDialog dialog = (CustomMailDialog) ShadowDialog.getLatestDialog();
        dialog.getMailNameAutoCompleteTv().setText(ACCOUNT);
        dialog.getMailPassWordEditText().setText("wrong");
        for (int i = 0; i < 2; i++) {
            // Clearing toasts before each confirm makes the wait see this round's failure toast,
            // not the previous one.
            ShadowToast.reset();
            dialog.getDetermineButton().performClick();
            waitFor(() -> app.getString(R.string.please_check_authentication_failed)
                    .equals(ShadowToast.getTextOfLatestToast()));
        }
        // Two confirmations still leave a single receiver registered.
        assertEquals(1, verificationReceivers());
        // Destroying the activity must unregister it.
        screen.pause().stop().destroy();
        assertEquals(0, verificationReceivers());
    }
}
