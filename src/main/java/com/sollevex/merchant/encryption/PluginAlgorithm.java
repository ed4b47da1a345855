/*
 * Signs data with MD5withRSA using a private key loaded by CertificateCoder, from a stream in one
 * overload and from a string path in the other, and returns the signature as line-wrapped Base64.
 */
package com.sollevex.merchant.encryption;

import android.util.Log;

import java.io.InputStream;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;

public class PluginAlgorithm {

	/**
	 * 签名
	 */
	public static String signBase64(byte[] data, InputStream certFileIn,
			String password) {
		// Any failure, such as a wrong password or a bad key, is caught and logged, and the method
		// returns null.
		String signBase64 = null;
		try {
			RSAPrivateKey priKey = (RSAPrivateKey) CertificateCoder.getPrivateKey(certFileIn,
					password);
			Signature signature = Signature.getInstance("MD5withRSA");
			signature.initSign(priKey);
			signature.update(data);
			signBase64 = Base64.encodeLines(signature.sign());
		} catch (Exception e) {
			Log.e("PinBlockUtil", e.getMessage());
		}
		return signBase64;
	}

	/**
	 * 签名
	 * (sign)
	 */
	public static String signBase64(byte[] data, String pfxFileIn, String pfxPassword) {
		String signBase64 = null;
		try {
			// Same steps as the stream overload; only the way CertificateCoder loads the key
			// differs.
			RSAPrivateKey priKey = (RSAPrivateKey) CertificateCoder.getPrivateKey(pfxFileIn, pfxPassword);
			Signature signature = Signature.getInstance("MD5withRSA");
			signature.initSign(priKey);
			signature.update(data);
			signBase64 = Base64.encodeLines(signature.sign());
		} catch (Exception e) {
			Log.e("PinBlockUtil", e.getMessage());
		}
		return signBase64;
	}
}
