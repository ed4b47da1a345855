/*
 * Robolectric tests of KYCSService.hasMessage against a StandInChatServer on loopback, plus one
 * hand-built signed POST. setUp starts the server on a free port, registers service svc1 of app1
 * with agent Alice, points the ky.cs.server property at it and takes this device's UUID as
 * customerkey. tearDown stops the server after every test.
 */
package com.obsato.ky.cs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obsato.ky.cs.server.StandInChatServer;
import com.obsato.ky.cs.util.DeviceUuidFactory;
import com.obsato.ky.cs.util.SignUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class KYCSServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInChatServer server;
    private String customerkey;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() then reports it.
        server = new StandInChatServer().start(0);
        server.addService("app1", "svc1", "Alice", true);
        System.setProperty("ky.cs.server", server.url());
        // Replies queued by the tests are filed under this key, so they are addressed to this
        // device.
        customerkey = new DeviceUuidFactory(app).getDeviceUuid().toString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void hasMessageCountsUnreadRepliesAndGivesZeroOnAFailedReply() {
        server.reply("svc1", customerkey, "are you there?");
        server.reply("svc1", customerkey, "hello?");

        // Two queued replies give a count of 2.
        assertEquals(2, KYCSService.hasMessage(app, "app1", "svc1"));
        assertEquals(0, KYCSService.hasMessage(app, "app1", "no-such-service"));// code 112
    }

    @Test
    public void hasMessageGivesZeroWhenTheServerIsDown() throws Exception {
        server.reply("svc1", customerkey, "are you there?");
        // The socket is opened and closed at once, so its port is known to be free and a
        // connection to it is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("ky.cs.server", "http://127.0.0.1:" + s.getLocalPort());
        }
        assertEquals(0, KYCSService.hasMessage(app, "app1", "svc1"));
    }

    @Test
    public void requestWithAWrongSignatureIsRefused() throws Exception {
        // Each entry joins a parameter name, customerkey and the value, in the same order as the
        // form fields; SignUtil.encrypt over them gives the sign value.
        String[] parts = { "cmd" + customerkey + "hasMessage", "appkey" + customerkey + "app1",
                "servicekey" + customerkey + "svc1", "customerkey" + customerkey + customerkey,
                "target" + customerkey + "customer" };
        String form = "cmd=hasMessage&appkey=app1&servicekey=svc1&customerkey=" + customerkey + "&target=customer&sign=";

        // A matching signature gets a normal answer carrying "code":100.
        assertTrue(post(form + SignUtil.encrypt(parts)).contains("\"code\":100"));
        parts[1] = "appkey" + customerkey + "app2";// signed for another app
        // The form still says app1, so the signature no longer matches and the server answers with
        // cmd error.
        assertTrue(post(form + SignUtil.encrypt(parts)).contains("\"cmd\":\"error\""));
    }

    private String post(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole response one token, so next returns the full body.
            return in.useDelimiter("\\A").next();
        }
    }
}
