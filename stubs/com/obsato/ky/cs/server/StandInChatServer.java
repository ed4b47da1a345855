package com.obsato.ky.cs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the customer-service chat server that com.obsato.ky.cs.net.Requester talks to (the
 * real server can't be had). A plain HTTP server on the loopback address, keeping services, sessions
 * and messages in memory. It speaks the protocol of Requester, CmdResolver and the KyConversation
 * tasks: "GET /?cmd=bind&..." is the long poll that hands the customer the next pushed command
 * (answer, customerExit, serviceExit, serviceLogin); "POST /" with a form carries connectService,
 * hasHistory, history, conversation, customerExit and hasMessage. Every request is signed like
 * Requester signs it (parts "name + customerkey + URL-encoded value", sorted, joined, MD5 hex) and a
 * wrong signature is answered with {"cmd":"error"}. Messages travel DES-enciphered with the customer
 * key (ECB, PKCS5, Base64), as com.obsato.ky.cs.util.DES does.
 *
 * The agent's side is whatever a test or a person posts: in Java through reply/kick/setOnline, or
 * over HTTP to /agent (form: action=reply|kick|online|offline, servicekey, customer, text); GET /agent
 * lists services, sessions and messages. Run by hand (android-all on the class path, for org.json):
 *   java com.obsato.ky.cs.server.StandInChatServer 8292 appkey servicekey AgentName
 * and start the app with -Dky.cs.server=http://127.0.0.1:8292 (the setting Requester reads).
 */
public class StandInChatServer {

	/** One stored message. type 1 customer, 2 agent, 3 notice. */
	public static class Log {
		public long id;
		public int type;
		public String serviceName;
		public int state;
		public String message;
		public int recordTime;
		public boolean unread;
	}

	private static class Service {
		String appkey;
		String name;
		boolean online = true;
		boolean available = true;
	}

	private static class Session {
		String id;
		String servicekey;
		String customerName;
		String clientInfo;
		boolean open = true;
	}

	private final Map<String, Service> services = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();// customerkey -> session
	private final Map<String, List<Log>> logs = new HashMap<>();// servicekey + "/" + customerkey
	private final Map<String, LinkedBlockingQueue<JSONObject>> pushes = new HashMap<>();// customerkey
	private final List<String> exits = new ArrayList<>();
	private long nextId = 1;
	private int sessionCount = 0;
	private long bindHoldMillis = 20000;
	private HttpServer server;
	private ExecutorService executor;

	/** Starts on 127.0.0.1; port 0 picks a free one. */
	public StandInChatServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-chat-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/agent", this::agent);
		server.createContext("/", this::customer);
		server.start();
		return this;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** How long a bind waits for a pushed command before it is answered empty. */
	public void setBindHoldMillis(long millis) {
		bindHoldMillis = millis;
	}

	public synchronized void addService(String appkey, String servicekey, String name, boolean online) {
		Service s = new Service();
		s.appkey = appkey;
		s.name = name;
		s.online = online;
		services.put(servicekey, s);
	}

	/** The agent comes online (pushes serviceLogin) or leaves (pushes serviceExit) to the open sessions. */
	public synchronized void setOnline(String servicekey, boolean online) {
		services.get(servicekey).online = online;
		for (Map.Entry<String, Session> e : sessions.entrySet()) {
			if (e.getValue().open && e.getValue().servicekey.equals(servicekey)) {
				push(e.getKey(), obj("cmd", online ? "serviceLogin" : "serviceExit"));
			}
		}
	}

	/** A service that takes no customers just now: connectService answers 111. */
	public synchronized void setAvailable(String servicekey, boolean available) {
		services.get(servicekey).available = available;
	}

	/** Stores a message at a given time (seconds), e.g. earlier history. */
	public synchronized Log addLog(String servicekey, String customerkey, int type, String message, int recordTime, boolean unread) {
		Log log = new Log();
		log.id = nextId++;
		log.type = type;
		log.serviceName = services.get(servicekey).name;
		log.state = type == 1 ? 2 : 1;
		log.message = message;
		log.recordTime = recordTime;
		log.unread = unread;
		logs(servicekey, customerkey).add(log);
		return log;
	}

	/** The agent answers: pushed through the bind when the customer is in a session, else kept unread. */
	public synchronized void reply(String servicekey, String customerkey, String text) {
		Session session = sessions.get(customerkey);
		boolean live = session != null && session.open && session.servicekey.equals(servicekey);
		Log log = addLog(servicekey, customerkey, 2, text, now(), !live);
		if (live) {
			push(customerkey, obj("cmd", "answer", "recordTime", log.recordTime,
					"msg", des(Cipher.ENCRYPT_MODE, text, customerkey)));
		}
	}

	/** The server ends the customer's session (pushes customerExit). */
	public synchronized void kick(String customerkey) {
		Session session = sessions.get(customerkey);
		if (session != null) {
			session.open = false;
		}
		push(customerkey, obj("cmd", "customerExit"));
	}

	/** The messages the customer sent, oldest first. */
	public synchronized List<String> customerMessages(String servicekey, String customerkey) {
		List<String> list = new ArrayList<>();
		for (Log log : logs(servicekey, customerkey)) {
			if (log.type == 1) {
				list.add(log.message);
			}
		}
		return list;
	}

	/** Customer keys in the order their customerExit arrived. */
	public synchronized List<String> exits() {
		return new ArrayList<>(exits);
	}

	public synchronized boolean isSessionOpen(String customerkey) {
		Session session = sessions.get(customerkey);
		return session != null && session.open;
	}

	// ---- the customer's side (the app) ----

	private void customer(HttpExchange ex) throws IOException {
		Map<String, String> p = "POST".equals(ex.getRequestMethod()) ? form(readAll(ex.getRequestBody()))
				: form(ex.getRequestURI().getRawQuery());
		String cmd = p.get("cmd");
		JSONObject out;
		if (!signed(p)) {
			out = obj("cmd", "error", "code", 101, "error", "sign");
		} else if ("bind".equals(cmd)) {
			out = bind(p.get("customerkey"));
		} else {
			synchronized (this) {
				out = handle(cmd, p);
			}
		}
		send(ex, out);
	}

	private JSONObject bind(String customerkey) {
		LinkedBlockingQueue<JSONObject> queue;
		synchronized (this) {
			queue = queue(customerkey);
		}
		try {
			JSONObject json = queue.poll(bindHoldMillis, TimeUnit.MILLISECONDS);
			return json != null ? json : obj("cmd", "none");
		} catch (InterruptedException e) {
			return obj("cmd", "none");
		}
	}

	private JSONObject handle(String cmd, Map<String, String> p) {
		String customerkey = p.get("customerkey");
		String out = cmd;
		if ("connectService".equals(cmd)) {
			Service service = services.get(p.get("servicekey"));
			if (service == null || !service.appkey.equals(p.get("appkey"))) {
				return obj("cmd", out, "code", 112);
			}
			if (!service.available) {
				return obj("cmd", out, "code", 111);
			}
			Session session = new Session();
			session.id = "s" + (++sessionCount);
			session.servicekey = p.get("servicekey");
			session.customerName = p.get("customerName");
			session.clientInfo = p.get("clientInfo");
			sessions.put(customerkey, session);
			JSONArray unreads = new JSONArray();
			for (Log log : logs(session.servicekey, customerkey)) {
				if (log.unread) {
					log.unread = false;
					unreads.put(json(log));
				}
			}
			return obj("cmd", out, "code", service.online ? 100 : 110, "sessionId", session.id,
					"serviceName", enc(service.name), "time", System.currentTimeMillis(), "unreads", unreads);
		} else if ("hasHistory".equals(cmd)) {
			return obj("cmd", out, "code", 100, "count", older(p.get("servicekey"), customerkey, p.get("recordTime")).size());
		} else if ("history".equals(cmd)) {
			List<Log> older = older(p.get("servicekey"), customerkey, p.get("recordTime"));
			JSONArray array = new JSONArray();
			for (int i = older.size() - 1; i >= 0 && array.length() < Integer.parseInt(p.get("size")); i--) {
				array.put(json(older.get(i)));// 新的在前
			}
			return obj("cmd", out, "code", 100, "logs", array);
		} else if ("conversation".equals(cmd)) {
			Session session = sessions.get(customerkey);
			if (session == null || !session.open || !session.id.equals(p.get("sessionId"))) {
				return obj("cmd", out, "code", 111);
			}
			addLog(session.servicekey, customerkey, 1, des(Cipher.DECRYPT_MODE, p.get("msg"), customerkey), now(), false);
			return obj("cmd", out, "code", 100);
		} else if ("customerExit".equals(cmd)) {
			Session session = sessions.get(customerkey);
			if (session != null) {
				session.open = false;
			}
			exits.add(customerkey);
			return obj("cmd", out, "code", 100);
		} else if ("hasMessage".equals(cmd)) {
			Service service = services.get(p.get("servicekey"));
			if (service == null || !service.appkey.equals(p.get("appkey"))) {
				return obj("cmd", out, "code", 112);
			}
			int count = 0;
			for (Log log : logs(p.get("servicekey"), customerkey)) {
				count += log.unread ? 1 : 0;
			}
			return obj("cmd", out, "code", 100, "count", count);
		}
		return obj("cmd", "error", "code", 102);
	}

	// ---- the agent's side (a test or a person) ----

	private void agent(HttpExchange ex) throws IOException {
		JSONObject out = obj("code", 100);
		if ("POST".equals(ex.getRequestMethod())) {
			Map<String, String> p = form(readAll(ex.getRequestBody()));
			String action = String.valueOf(p.get("action"));
			if (action.equals("reply")) {
				reply(p.get("servicekey"), p.get("customer"), p.get("text"));
			} else if (action.equals("kick")) {
				kick(p.get("customer"));
			} else if (action.equals("online") || action.equals("offline")) {
				setOnline(p.get("servicekey"), action.equals("online"));
			} else {
				out = obj("code", 102);
			}
		} else {
			synchronized (this) {
				JSONObject all = new JSONObject();
				for (Map.Entry<String, List<Log>> e : logs.entrySet()) {
					JSONArray array = new JSONArray();
					for (Log log : e.getValue()) {
						array.put(obj("id", log.id, "type", log.type, "message", log.message, "recordTime", log.recordTime, "unread", log.unread));
					}
					all = obj(all, e.getKey(), array);
				}
				out = obj("code", 100, "services", new JSONArray(services.keySet()), "sessions", new JSONArray(sessions.keySet()), "logs", all);
			}
		}
		send(ex, out);
	}

	// ---- helpers ----

	private List<Log> logs(String servicekey, String customerkey) {
		return logs.computeIfAbsent(servicekey + "/" + customerkey, k -> new ArrayList<>());
	}

	/** Logs older than recordTime (all when it is 0), oldest first. */
	private List<Log> older(String servicekey, String customerkey, String recordTime) {
		int before = recordTime == null ? 0 : Integer.parseInt(recordTime);
		List<Log> list = new ArrayList<>();
		for (Log log : logs(servicekey, customerkey)) {
			if (!log.unread && (before == 0 || log.recordTime < before)) {
				list.add(log);
			}
		}
		return list;
	}

	private LinkedBlockingQueue<JSONObject> queue(String customerkey) {
		return pushes.computeIfAbsent(customerkey, k -> new LinkedBlockingQueue<>());
	}

	private void push(String customerkey, JSONObject json) {
		queue(customerkey).add(json);
	}

	private JSONObject json(Log log) {
		return obj("id", log.id, "type", log.type, "serviceName", enc(log.serviceName),
				"state", log.state, "message", enc(log.message), "recordTime", log.recordTime);
	}

	private static JSONObject obj(Object... kv) {
		return obj(new JSONObject(), kv);
	}

	private static JSONObject obj(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
			return o;
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private static boolean signed(Map<String, String> p) {
		String sign = p.get("sign");
		String customerkey = p.get("customerkey");
		if (sign == null || customerkey == null) {
			return false;
		}
		List<String> parts = new ArrayList<>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("sign")) {
				parts.add(e.getKey() + customerkey + enc(e.getValue()));
			}
		}
		String[] sorted = parts.toArray(new String[0]);
		Arrays.sort(sorted);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.join("", sorted).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString().equals(sign);
		} catch (Exception e) {
			return false;
		}
	}

	private static String des(int mode, String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			if (mode == Cipher.ENCRYPT_MODE) {
				return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
			}
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> map = new LinkedHashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				map.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}

	private static void send(HttpExchange ex, JSONObject json) throws IOException {
		byte[] body = json.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		StandInChatServer s = new StandInChatServer().start(Integer.parseInt(args[0]));
		s.addService(args[1], args[2], args[3], true);
		System.out.println("stand-in chat server on " + s.url());
	}
}
