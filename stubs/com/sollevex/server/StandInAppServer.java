package com.sollevex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's account and billing server (NewKeyList.SERVER_URL), which can't be had
 * here: a plain HTTP server on this machine's loopback, answering the JSON the app reads. It is a
 * billing service's stand-in, so it answers unpaid: no VIP days, never purchased, no paid orders.
 * It keeps what the calls tell it (signed-in users, bound IMEIs) in memory. The app version it
 * reports comes from its own settings (the constructor). Point the app at it with
 * NewKeyList.SERVER_URL = server.url().
 */
public class StandInAppServer {

    private final HttpServer server;
    private final String versionCode;
    private final String forceFlag;
    private final String fileUrl;
    /** open_id of each signed-in user, by sign-in code. */
    private final Map<String, String> users = new HashMap<>();
    /** The IMEI bound to each open_id. */
    private final Map<String, String> imeis = new HashMap<>();
    /** Paid orders by open_id; this stand-in never pays, so it never adds one. */
    private final Map<String, List<JSONObject>> orders = new HashMap<>();

    public StandInAppServer(String versionCode, String forceFlag, String fileUrl) throws IOException {
        this.versionCode = versionCode;
        this.forceFlag = forceFlag;
        this.fileUrl = fileUrl;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String boundImei(String openId) {
        return imeis.get(openId);
    }

    /** The paid orders of a user, as /orderDetail reports them. */
    public synchronized List<JSONObject> orders(String openId) {
        List<JSONObject> list = orders.get(openId);
        if (list == null) {
            list = new ArrayList<>();
            orders.put(openId, list);
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), query).toString();
        } catch (JSONException e) {
            reply = "{}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> query) throws JSONException {
        JSONObject json = new JSONObject();
        String openId = query.containsKey("open_id") ? query.get("open_id") : "";
        boolean known = users.containsValue(openId);
        if (path.endsWith("/selectAppVersion")) {
            json.put("code", versionCode).put("force_flag", forceFlag).put("title", "Version " + versionCode)
                    .put("content", "What is new in " + versionCode).put("file_url", fileUrl);
        } else if (path.endsWith("/weixin/voice360/login")) {
            String code = query.get("code");
            if (code == null || code.isEmpty()) {
                return json.put("returnCode", "FAIL");
            }
            if (!users.containsKey(code)) {
                users.put(code, "o" + UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
            }
            account(json.put("returnCode", "SUCCESS").put("openId", users.get(code)));
        } else if (path.endsWith("/orderlist")) {
            if (known) {
                account(json);
            }
        } else if (path.endsWith("/bindIMEI")) {
            String imei = query.get("imei");
            if (known && imei != null && !imei.isEmpty()) {
                imeis.put(openId, imei);
                account(json);
            }
        } else if (path.endsWith("/prepay/weixin")) {
            if (known) {
                String prepay = UUID.randomUUID().toString().replace("-", "");
                json.put("returnCode", "SUCCESS").put("appid", "stand-in").put("partnerid", "stand-in")
                        .put("prepayid", prepay).put("noncestr", prepay.substring(0, 16))
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("package", "Sign=WXPay").put("sign", prepay.substring(16));
            } else {
                json.put("returnCode", "FAIL");
            }
        } else if (path.endsWith("/prepay/alipay")) {
            if (known) {
                json.put("returnCode", "SUCCESS").put("orderInfo", "open_id=" + openId + "&payType=" + query.get("payType"));
            } else {
                json.put("returnCode", "FAIL");
            }
        } else if (path.endsWith("/orderDetail")) {
            JSONArray list = new JSONArray();
            if (known) {
                for (JSONObject order : orders(openId)) {
                    list.put(order);
                }
            }
            json.put("orderList", list);
        }
        return json;
    }

    /** Unpaid: no VIP days and never purchased. */
    private void account(JSONObject json) throws JSONException {
        json.put("vipDay", "0").put("purchased", "0");
    }

    /** Runs the stand-in by hand: java ... StandInAppServer [versionCode] */
    public static void main(String[] args) throws IOException {
        StandInAppServer s = new StandInAppServer(args.length > 0 ? args[0] : "1.0", "0", "");
        System.out.println(s.url());
    }
}
