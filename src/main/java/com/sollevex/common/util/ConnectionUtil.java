/*
 * Downloads the body at a URL as text through HttpURLConnection, decoding it with the platform
 * default charset.
 */
package com.sollevex.common.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionUtil {

	public static String getContentFromUrl(String pUrl) throws Exception {
		try {
			String tmp = null;
			StringBuffer buffer = new StringBuffer();
			URL url = new URL(pUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set (2000 ms); reading uses the connection's default
			// read timeout.
			conn.setConnectTimeout(2000);
			conn.connect();
			InputStream in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in));
			// readLine drops line terminators, so a body of "a\nb" is returned as "ab".
			while ((tmp = reader.readLine()) != null) {
				buffer.append(tmp);
			}
			reader.close();
			in.close();
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed, then rethrown as a bare Exception with no message or cause.
			throw new Exception();
		}
	}
}
