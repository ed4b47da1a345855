/*
 * HTTP client for the customer-service server, with one instance per Context string. Each request
 * gets a fresh DefaultHttpClient over a shared thread-safe connection pool, after a connectivity
 * check and, when WiFi is off, an APN proxy lookup. post() adds the customer parameters, signs
 * every parameter and returns the parsed JSON reply. bind() makes a signed long-poll GET and
 * passes the reply to CmdResolver, followed by a bindReturn or bindTimeOut marker. shutdown()
 * aborts the pending bind, closes the pool and forgets every instance.
 */
package com.obsato.ky.cs.net;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.obsato.ky.cs.cmd.CmdResolver;
import com.obsato.ky.cs.util.DeviceUuidFactory;
import com.obsato.ky.cs.util.SignUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http连接器
 */
public class Requester {

	/**
	 * Keyed by Context.toString(), so different Context objects get separate Requesters, each with
	 * its own pool and resolver.
	 */
	private static Map instanceMap = new HashMap();
	// 服务器地址, 可由系统属性 ky.cs.server 指向别处(如本机的替身服务器)
	private final String SERVER_URL = System.getProperty("ky.cs.server", "http://cs-server.example:8292");
	private DefaultHttpClient httpClient;
	private ThreadSafeClientConnManager connManager;// 连接池
	private HttpParams httpParams;
	private HttpGet bindGet;// 用于长连接
	private Context context;
	/**
	 * Fixed for the Requester's lifetime. bind sends it as both clientId and customerkey, and
	 * every post sends it as customerkey.
	 */
	private String customerkey;
	private CmdResolver cmdResolver;

	private Requester(Context context) {
		this.context = context;
		cmdResolver = new CmdResolver(context);
		try {
			customerkey = new DeviceUuidFactory(context).getDeviceUuid()
					.toString();
		} catch (Exception e) {
			// 无法获取设备唯一标识时生成随机标识
			customerkey = SignUtil.encrypt("customerkey"
					+ System.currentTimeMillis() + Math.random() * 100);
		}
		// 设置默认参数
		httpParams = new BasicHttpParams();
		// A 10-second connect timeout and a 30-second read timeout. A bind that gets no reply
		// within 30 s throws and is reported as bindTimeOut.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// The pool gets default params. The timeouts above are applied per client in
		// getHttpClient.
		connManager = new ThreadSafeClientConnManager(new BasicHttpParams(),
				schemeRegistry);
	}

	/**
	 * 判断网络是否可用
	 */
	private boolean checkNetwork(Context context) {
		boolean hasNetwork = false;
        // 得到网络连接信息
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
	        // 去进行判断网络是否连接
	        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
	        if (networkInfos != null) {
	            for (int i = 0; i < networkInfos.length; i++) {
	                if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
	                	hasNetwork = true;
	                    break; 
	                }
	            }
	        }
        }
        return hasNetwork;
    }

	private DefaultHttpClient getHttpClient() throws Exception {
		if (!checkNetwork(context)) {
			throw new Exception("no network");
		}
		if (httpClient != null) {
			httpClient = null;
		}
		// A new client is built over the same connManager on every call, so pooled connections are
		// kept but a proxy set on an earlier client does not carry over.
		httpClient = new DefaultHttpClient(connManager, httpParams);
		// 设置代理
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr == null || !wifiMgr.isWifiEnabled()) {
			/**
			 * 通过APN获取代理
			 */
			final Uri PREFERRED_APN_URI = Uri
					.parse("content://telephony/carriers/preferapn");
			Cursor cursor = context.getContentResolver().query(
					PREFERRED_APN_URI, null, null, null, null);
			if (cursor != null) {
				// Reads the first row of the preferred APN. A non-blank "proxy" column becomes the
				// default proxy on port 80.
				cursor.moveToNext();
				String proxyStr = cursor.getString(cursor.getColumnIndex("proxy"));
				cursor.close();
				if (proxyStr != null && proxyStr.trim().length() > 0) {
					httpClient.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY,
							new HttpHost(proxyStr, 80));
				}
			}
		}
		return httpClient;
	}

	public static Requester getInstance(Context context) {
		Requester requester = (Requester) instanceMap.get(context.toString());
		if (requester == null) {
			requester = new Requester(context);
			instanceMap.put(context.toString(), requester);
		}
		return requester;
	}

	/**
	 * 解析服务器返回的json
	 */
	private JSONObject parse(String content) {
		// Malformed content gives null. CmdResolver.response then throws on it and catches the
		// exception itself.
		JSONObject json = null;
		try {
			json = new JSONObject(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 长连接
	 */
	public void bind() {
		try {
			bindGet = null;
			// The sign is SignUtil.encrypt over four strings, each made of a parameter name, the
			// customerkey and the value, for example "cmd" + customerkey + "bind".
			bindGet = new HttpGet(SERVER_URL + "?cmd=bind&clientId="
					+ customerkey + "&customerkey=" + customerkey
					+ "&target=customer"
					+ "&sign="
					+ SignUtil.encrypt("cmd" + customerkey + "bind",
							"clientId" + customerkey + customerkey,
							"customerkey" + customerkey + customerkey, "target"
									+ customerkey + "customer"));
			HttpResponse response = getHttpClient().execute(bindGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Only a 200 reply is parsed and dispatched. Other statuses go straight to
				// bindReturn.
				cmdResolver.response(parse(EntityUtils.toString(
						response.getEntity())));
			}
			response.getEntity().consumeContent();
			// 成功退出
			try {
				// Sent after every request that did not throw, whatever its status, so the
				// bindReturn handler runs once per completed poll.
				JSONObject json = new JSONObject();
				json.put("cmd", "bindReturn");
				cmdResolver.response(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			try {
				// Any failure dispatches bindTimeOut, including no network, the 30 s read timeout,
				// or abort() from shutdown.
				JSONObject json = new JSONObject();
				json.put("cmd", "bindTimeOut");
				cmdResolver.response(json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}


	public String getCustomerKey() {
		return customerkey;
	}

	/**
	 * 通用http请求
	 */
	public JSONObject post(Map map) {
		JSONObject json = null;
		try {
			// 添加通用参数...
			map.put("customerkey", customerkey);
			map.put("target", "customer");// 表明请求方为客户端
			List formParams = new ArrayList();// 存放请求参数
			if (map != null) {
				int i = 0;
				String[] signArray = new String[map.size()];
				Iterator it = map.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					formParams.add(new BasicNameValuePair(key, (String) map
							.get(key)));
					// Each sign piece is key + customerkey + URL-encoded value. hasMessage's five
					// entries give five pieces, such as "cmd" + customerkey + "hasMessage". The
					// order follows HashMap iteration, the same order as the form fields. A
					// non-String value makes the cast throw, and the method then returns null.
					signArray[i] = key + customerkey
							+ URLEncoder.encode((String) map.get(key), "UTF-8");
					i++;
				}
				formParams.add(new BasicNameValuePair("sign", SignUtil
						.encrypt(signArray)));
			}
			HttpPost httpPost = new HttpPost(SERVER_URL);
			httpPost.setEntity(new UrlEncodedFormEntity(formParams, HTTP.UTF_8));
			HttpResponse response = getHttpClient().execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				json = parse(EntityUtils.toString(response.getEntity()));
			}
			response.getEntity().consumeContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when there is no network, the status is not 200, or the body cannot be parsed.
		return json;
	}

	/**
	 * 关闭链接
	 */
	public void shutdown() {
		if (bindGet != null) {
			// Aborting makes the blocked execute in bind() throw, so bind reports bindTimeOut.
			bindGet.abort();
		}
		connManager.shutdown();
		// Clears every instance, not only this one, so the next getInstance for any Context builds
		// a fresh Requester.
		instanceMap.clear();
	}

}
