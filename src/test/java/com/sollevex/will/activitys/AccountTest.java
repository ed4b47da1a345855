/*
 * Tests the account and payment flows against the app server built in setUp, whose URL is placed
 * in NewKeyList.SERVER_URL before each test. The flows are the main activity's account banner and
 * update check, the payment choice screens, the orders list and the buy-limit dialog. signIn logs
 * a user in at that server and stores the returned open id where the app reads it, so later
 * screens talk to the server as that user. Replies arrive on background threads, so tests poll
 * with await. Where the check is that nothing happens, they instead sleep briefly and drain the
 * main looper.
 */
package com.sollevex.will.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.activitys.NewOrderActivity;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.dialog.BuyLimitDialog;
import com.sollevex.main.R;
import com.sollevex.main.Voice360;
import com.sollevex.server.StandInAppServer;
import com.sollevex.will.util.GetPrepayId;
import com.sollevex.will.util.NewKeyList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import update.UpdateFileProvider;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private StandInAppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInAppServer("1.0", "0", "");
        // A static field, so each test points the app at its own server; the update test replaces
        // it again with a new one.
        NewKeyList.SERVER_URL = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs a user in at the server, as WeChat's reply would, and keeps the open_id as the app does. */
    private String signIn() {
        // The login reply is JSON; optString yields an empty string if it has no openId.
        String openId = GetPrepayId.getPrepayId(server.url() + "/weixin/voice360/login?code=c1").optString("openId");
        // commit writes synchronously, so an activity built right after finds the id.
        app.getSharedPreferences("cfg", 0).edit().putString(NewKeyList.PREFERENCE_OPEN_ID, openId).commit();
        return openId;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, draining the main looper each round;
        // fails if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void mainScreenShowsTheAccountAndTheBannerOpensPayment() throws Exception {
        signIn();
        Voice360 main = Robolectric.buildActivity(Voice360.class).setup().get();
        View banner = main.findViewById(R.id.llTimeoutTitle);
        // The banner shows only once the account reply has been handled.
        await(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.user_common), ((TextView) main.findViewById(R.id.accountText)).getText().toString());
        assertEquals(main.getString(R.string.buy_package_toast_time_out_default),
                ((TextView) main.findViewById(R.id.tvScrollingTimeOut)).getText().toString());
        // The default of true means false must actually have been stored.
        assertFalse(new PreferenceUtil(main).getBoolean(NewKeyList.PREFERENCE_IS_VIP, true));
        // Tapping the scrolling text in the banner opens the payment choice screen.
        main.findViewById(R.id.tvScrollingTimeOut).performClick();
        assertEquals(PayChooseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void replyWithoutVipDaysLeavesTheAccountAsItWas() throws Exception {
        // An open id the server does not know.
        app.getSharedPreferences("cfg", 0).edit().putString(NewKeyList.PREFERENCE_OPEN_ID, "unknown").commit();
        Voice360 main = Robolectric.buildActivity(Voice360.class).setup().get();
        // A fixed wait, since the check here is that nothing changes.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, main.findViewById(R.id.llTimeoutTitle).getVisibility());
        // The activation flag stays at its false default.
        assertFalse(new PreferenceUtil(main).getBoolean("activition", false));
    }

    @Test
    public void newerVersionOpensTheUpdateDialogForcedOrNot() throws Exception {
        // The provider is registered before the main activity starts its update check.
        Robolectric.setupContentProvider(UpdateFileProvider.class);
        server.stop();
        // A server reporting version 9.9 with an apk URL; this reply is expected to produce a
        // forced update dialog.
        server = new StandInAppServer("9.9", "1", server.url() + "/app.apk");
        NewKeyList.SERVER_URL = server.url();
        Robolectric.buildActivity(Voice360.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(forced.isShowing());
        assertEquals("Version 9.9", shadowOf(forced).getTitle().toString());
        // A forced update cannot be cancelled and hides its negative button.
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void sameVersionShowsNoUpdate() throws Exception {
        Robolectric.setupContentProvider(UpdateFileProvider.class);
        Robolectric.buildActivity(Voice360.class).setup();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // The server from setUp reports version 1.0, so no alert dialog is expected.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void paymentScreenKeepsTheUserSignedOutAndBindsThePhoneOfASignedInUser() throws Exception {
        PayChooseActivity signedOut = Robolectric.buildActivity(PayChooseActivity.class).setup().get();
        // No open id is stored at this point.
        assertEquals("", app.getSharedPreferences("cfg", 0).getString(NewKeyList.PREFERENCE_OPEN_ID, ""));
        signedOut.findViewById(R.id.tvVip).performClick();
        ShadowLooper.idleMainLooper();
        // Without an open id, the VIP tap shows the imei_error toast.
        assertEquals(signedOut.getString(R.string.imei_error), ShadowToast.getTextOfLatestToast());

        String openId = signIn();
        // The permission and a device id let the phone's id be read and bound.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        PayChooseActivity pay = Robolectric.buildActivity(PayChooseActivity.class).setup().get();
        TextView week = pay.findViewById(R.id.tvWeek);
        // The week row becomes visible once the package reply arrives.
        await(() -> week.getVisibility() == View.VISIBLE);
        pay.findViewById(R.id.tvVip).performClick();
        // The server records the device id against this user's open id.
        await(() -> "356938035643809".equals(server.boundImei(openId)));
        // After binding, the VIP row shows the remaining days, here 0, between the remain and day
        // strings.
        await(() -> ((TextView) pay.findViewById(R.id.tvVip)).getText().toString()
                .equals(pay.getString(R.string.remain) + "0" + pay.getString(R.string.day)));
        assertEquals(pay.getString(R.string.VIP_1), ((TextView) pay.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void alipayAnswersUnpaidAndWeChatIsOff() throws Exception {
        signIn();
        // Package type 7 is passed in the mType extra.
        Intent intent = new Intent(app, PayChooseTypeActivity.class).putExtra("mType", "7");
        PayChooseTypeActivity type = Robolectric.buildActivity(PayChooseTypeActivity.class, intent).setup().get();
        View weixin = type.findViewById(R.id.rlWeixin);
        weixin.performClick();
        // The first payment row stays enabled and only shows the pay_error4 toast.
        assertTrue(weixin.isEnabled());
        assertEquals(type.getString(R.string.pay_error4), ShadowToast.getTextOfLatestToast());
        View alipay = type.findViewById(R.id.rlAlipay);
        alipay.performClick();
        // The second row is disabled while its request runs and is enabled again once the reply is
        // handled.
        await(() -> alipay.isEnabled());
        assertEquals(type.getString(R.string.pay_error6), ShadowToast.getTextOfLatestToast());
        // An unpaid answer leaves the screen open.
        assertFalse(type.isFinishing());
    }

    @Test
    public void ordersListWhatWasPaidAndCloseWhenThereIsNone() throws Exception {
        String openId = signIn();
        NewOrderActivity none = Robolectric.buildActivity(NewOrderActivity.class).setup().get();
        // With no orders the screen closes itself after the order_query_0 toast.
        await(none::isFinishing);
        assertEquals(none.getString(R.string.order_query_0), ShadowToast.getTextOfLatestToast());

        // Adds one paid order for this user on the server before a new orders screen is built.
        server.orders(openId).add(new JSONObject().put("start_time", "2026-12-01").put("end_time", "2027-12-01")
                .put("pay_time", "2026-12-01 10:00"));
        NewOrderActivity orders = Robolectric.buildActivity(NewOrderActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.listView1);
        // The adapter is set only after the reply arrives.
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void serverDownClosesTheOrdersWithItsMessage() throws Exception {
        signIn();
        // Stopping the server makes the orders request fail.
        server.stop();
        NewOrderActivity orders = Robolectric.buildActivity(NewOrderActivity.class).setup().get();
        await(orders::isFinishing);
        assertEquals(orders.getString(R.string.order_query_1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyLimitDialogOpensPaymentAndCancelClearsTheFlag() {
        Voice360 host = Robolectric.buildActivity(Voice360.class).setup().get();
        PreferenceUtil prefs = new PreferenceUtil(host);
        // Set to true first, so that the cancel clearing it can be seen.
        prefs.setPrefrence("VOICE_BOOLEAN_IS_COMEINTO", true);
        BuyLimitDialog dialog = new BuyLimitDialog(host);
        dialog.show();
        dialog.findViewById(R.id.btCancel).performClick();
        assertFalse(prefs.getBoolean("VOICE_BOOLEAN_IS_COMEINTO", true));
        assertFalse(dialog.isShowing());

        BuyLimitDialog buy = new BuyLimitDialog(host);
        buy.show();
        buy.findViewById(R.id.btBuy).performClick();
        Intent next;
        // Drains started intents until the payment choice screen appears, skipping any the main
        // activity started during setup; null means none matched.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !PayChooseActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
    }
}
