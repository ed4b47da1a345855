/*
 * Builds a request signature by sorting the given strings, joining them, and returning the
 * lowercase hex MD5 of the UTF-8 bytes, so argument order never changes the result.
 */
package com.obsato.ky.cs.util;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * 请求签名: 各段按字典序排列后拼接, 取 MD5 的十六进制小写串
 * (排序使签名与参数的先后无关, 服务端按同样规则校验)
 */
public class SignUtil {

	public static String encrypt(String... parts) {
		// The sort works on a clone, so the caller's array keeps its order; ("b","a") and
		// ("a","b") both hash "ab".
		String[] sorted = parts.clone();
		Arrays.sort(sorted);
		StringBuilder joined = new StringBuilder();
		for (String part : sorted) {
			joined.append(part);
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into two hex digits; -1 becomes "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
