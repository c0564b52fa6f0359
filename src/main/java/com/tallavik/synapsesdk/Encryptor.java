/*
 * Static helpers that encrypt and decrypt strings with a key that is recomputed on every call.
 * Encrypt draws a fresh IV each time, so equal inputs give different outputs. Decrypt splits the
 * IV off the front again. It fails with GeneralSecurityException on bad Base64, on data that is
 * too short, and on a wrong key or bad padding.
 */
package com.tallavik.synapsesdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the credentials the SDK keeps in its preferences (AES-CBC). The key is derived from the
 * app's package name and the device's ANDROID_ID, so stored data only decrypts on the device that
 * wrote it. Output is Base64 of a random IV followed by the cipher text.
 */
class Encryptor {
	private static final String CHARSET = "UTF-8";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * AES block size; a CBC IV must be exactly one block long.
	 */
	private static final int IV_LENGTH = 16;

	private Encryptor() {
	}

	public static String Encrypt(String plainText) throws UnsupportedEncodingException, GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, GetKey(), new IvParameterSpec(iv));
		byte[] cipherText = cipher.doFinal(plainText.getBytes(CHARSET));

		// The layout is bytes 0 to 15 for the IV and the rest for the cipher text. E.g. 5 plain
		// bytes pad to 16 cipher bytes, giving 32 bytes and 44 Base64 characters.
		byte[] result = new byte[IV_LENGTH + cipherText.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(cipherText, 0, result, IV_LENGTH, cipherText.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public static String Decrypt(String encrypted) throws UnsupportedEncodingException, GeneralSecurityException {
		byte[] data;
		try {
			// Bad Base64 is rethrown as GeneralSecurityException, so callers only need to handle
			// one exception type.
			data = Base64.decode(encrypted, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("Not an encrypted value", e);
		}
		// At least one cipher block must follow the IV; exactly 16 bytes would mean there is no
		// cipher text.
		if (data.length <= IV_LENGTH) {
			throw new GeneralSecurityException("Encrypted value is too short");
		}

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, GetKey(), new IvParameterSpec(data, 0, IV_LENGTH));
		// A value written on another device or by another app derives a different key, so doFinal
		// usually fails with a padding error.
		byte[] plainText = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(plainText, CHARSET);
	}

	private static SecretKeySpec GetKey() throws UnsupportedEncodingException, GeneralSecurityException {
		Context context = SynapseSDK.AppContext;
		String seed = "";
		if (context != null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			seed = context.getPackageName() + ":" + androidId;
		}
		// The key is deterministic: the same package name and ANDROID_ID always give the same key,
		// which is what lets Decrypt read earlier output.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(CHARSET));
		// AES-128 key from the first 16 bytes of the hash
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
