/*
 * Encrypts and decrypts strings with single DES in ECB mode with PKCS5 padding under one fixed
 * key, wrapping the ciphertext in Base64 so it can be stored as text; decrypt undoes only text
 * that encrypt produced with this key, and other input throws to the caller.
 */
package com.android.uct.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * DES encryption of the strings that SharedPreferencesManager stores; the result is Base64 text.
 */
public class DesUtils {

	private static final byte[] KEY = "UctLibPref".getBytes(StandardCharsets.UTF_8);

	/**
	 * Builds a fresh Cipher on each call, so the static methods share no cipher state between
	 * threads; DESKeySpec uses only the first 8 key bytes.
	 */
	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
		return cipher;
	}

	public static String encrypt(String text) throws Exception {
		return Base64.encodeBase64String(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decodeBase64(text)), StandardCharsets.UTF_8);
	}
}
