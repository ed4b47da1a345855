/*
 * Robolectric tests that drive KyConversation against a StandInChatServer: connecting, the error,
 * offline and ended states with their links, sending and receiving, loading history, exiting when
 * the screen closes, and an unreachable server. open starts the chat through KYCSService, takes
 * the intent it fired and builds the activity from it. await polls a condition for up to 10 s,
 * idling the main looper between polls so posted UI work runs while background threads progress.
 * tearDown closes the activity before stopping the server, so any request sent on leaving still
 * reaches it.
 */
package com.obsato.ky.cs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.obsato.ky.cs.server.StandInChatServer;
import com.obsato.ky.cs.service.KYCSService;
import com.obsato.ky.cs.util.DeviceUuidFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class KyConversationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInChatServer server;
    private String customerkey;
    private ActivityController<KyConversation> controller;
    private KyConversation chat;

    @Before
    public void setUp() throws Exception {
        server = new StandInChatServer().start(0);
        server.addService("app1", "svc1", "Alice", true);
        System.setProperty("ky.cs.server", server.url());
        customerkey = new DeviceUuidFactory(app).getDeviceUuid().toString();
    }

    @After
    public void tearDown() {
        // controller is null if open was never called or a test already destroyed the activity
        // itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void openingConnectsAndShowsTheAgentsUnreadReplyAndThatThereIsHistory() {
        // Log times are in seconds, so this entry lies 100 s in the past.
        int now = (int) (System.currentTimeMillis() / 1000);
        // A third argument of 1 gives a row shown as "Me" and 2 one shown as the agent, as the
        // sending test's history rows show.
        server.addLog("svc1", customerkey, 1, "earlier question", now - 100, false);
        server.reply("svc1", customerkey, "are you there?");// no session yet: kept unread

        open();
        await(() -> text("ky_cs_top_title").equals("Online customer service"));
        assertEquals(View.GONE, view("ky_cs_service_state_description").getVisibility());
        // Only the unread reply is in the list; the earlier log stays hidden until check more is
        // used, which the visible checkMore button offers.
        assertEquals("Alice: are you there?", row(0));
        await(() -> chat.checkMore.getVisibility() == View.VISIBLE);
    }

    @Test
    public void serviceErrorOfflineAndTimeOutStatesCarryTheirLinks() {
        // An unavailable service drives the chat into the could-not-connect state, whose link the
        // next step clicks.
        server.setAvailable("svc1", false);
        open();
        await(() -> text("ky_cs_service_state_description").startsWith("Could not connect to customer service"));

        server.setAvailable("svc1", true);
        server.setOnline("svc1", false);
        clickTheLink();// connect_service: login again
        await(() -> text("ky_cs_top_title").equals("Leave a message"));

        // Kicking the session ends it and shows the ended state with its own link.
        server.kick(customerkey);
        await(() -> text("ky_cs_service_state_description").startsWith("The conversation has ended"));
        await(() -> server.exits().contains(customerkey));
        sleep(300);// the exit thread shuts the old connection down
        clickTheLink();// connect_time_out: bind and login again
        // Passes only once the session is open again, the title is back and the state line is
        // hidden.
        await(() -> server.isSessionOpen(customerkey) && text("ky_cs_top_title").equals("Leave a message")
                && view("ky_cs_service_state_description").getVisibility() == View.GONE);
    }

    @Test
    public void sentMessageReachesTheAgentAndTheReplyArrivesThroughTheBind() {
        int now = (int) (System.currentTimeMillis() / 1000);
        server.addLog("svc1", customerkey, 1, "my old question", now - 200, false);
        server.addLog("svc1", customerkey, 2, "my old answer", now - 100, false);
        open();
        // checkMore appears because two history entries exist for this customer.
        await(() -> chat.online && chat.checkMore.getVisibility() == View.VISIBLE);

        chat.editText.setText("hello");
        chat.btnSend.performClick();
        // Sending goes over the network, so the test waits until the server has recorded the text.
        await(() -> server.customerMessages("svc1", customerkey).contains("hello"));
        server.reply("svc1", customerkey, "hi there");
        // Two rows, the sent text and the reply; history is not loaded yet.
        await(() -> chat.adapter.getCount() == 2);
        assertEquals("Me: hello", row(0));
        assertEquals("Alice: hi there", row(1));

        chat.findViewById(id("ky_cs_btn_check_more")).performClick();
        // After check more, the two history rows are placed before the current ones, so there are
        // 4 rows with the oldest at positions 0 and 1.
        await(() -> chat.adapter.getCount() == 4);
        assertEquals("Me: my old question", row(0));
        assertEquals("Alice: my old answer", row(1));
    }

    @Test
    public void leavingPostsCustomerExit() {
        open();
        await(() -> chat.online);
        controller.pause().stop().destroy();
        // Cleared so tearDown does not destroy the activity a second time.
        controller = null;
        await(() -> server.exits().contains(customerkey) && !server.isSessionOpen(customerkey));
    }

    @Test
    public void whenTheServerIsDownTheChatSaysSoAndStaysOffline() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("ky.cs.server", "http://127.0.0.1:" + s.getLocalPort());
        }
        open();
        // String.valueOf turns a missing toast into "null", so the check just keeps polling
        // instead of throwing.
        await(() -> "Could not reach the server".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The state line stays at its connecting text because no connection was ever made.
        assertEquals("Connecting to customer service…", text("ky_cs_service_state_description"));
        assertFalse(chat.online);
    }

    private void open() {
        KYCSService.openKyConverstation(app, "app1", "svc1", "Bob", "test device");
        // The intent that openKyConverstation started on the application, used to build the
        // activity as the system would.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup takes the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(KyConversation.class, intent).setup();
        chat = controller.get();
    }

    private void clickTheLink() {
        TextView description = (TextView) view("ky_cs_service_state_description");
        // The state line must hold exactly one MyUrlSpan; calling its onClick stands for tapping
        // the link.
        KyConversation.MyUrlSpan[] spans = ((Spanned) description.getText()).getSpans(0, description.length(), KyConversation.MyUrlSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(description);
    }

    private String row(int i) {
        View v = chat.adapter.getView(i, null, null);
        return ((TextView) v.findViewById(id("ky_cs_conversation_item_name"))).getText() + ": "
                + ((TextView) v.findViewById(id("ky_cs_conversation_item_content"))).getText().toString().replace("\u00a0", "");
    }

    private int id(String name) {
        // Ids are looked up by name at runtime from the activity's own resources.
        return chat.getResources().getIdentifier(name, "id", chat.getPackageName());
    }

    private View view(String name) {
        return chat.findViewById(id(name));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs posted main-thread work, such as UI updates from network callbacks, before
            // checking again.
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers and lambdas need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }
}
