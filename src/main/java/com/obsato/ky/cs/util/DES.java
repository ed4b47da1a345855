/*
 * Encrypts and decrypts UTF-8 text with DES in ECB mode with PKCS5 padding, and carries the
 * ciphertext as unwrapped Base64. Both public methods build a new Cipher through the shared cipher
 * helper, so both sides must pass the same key string.
 */
package com.obsato.ky.cs.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 消息加解密: DES (ECB, PKCS5 填充), 密钥取 key 的前 8 个字节, 密文以 Base64 传输
 */
public class DES {

	/**
	 * NO_WRAP makes the result a single Base64 line with no line breaks.
	 */
	public static String encrypt(String text, String key) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String text, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}

	/**
	 * DESKeySpec uses only the first 8 bytes of the UTF-8 key and throws InvalidKeyException when
	 * fewer than 8 are present, so two keys with the same 8-byte prefix act as the same key.
	 */
	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}
}
