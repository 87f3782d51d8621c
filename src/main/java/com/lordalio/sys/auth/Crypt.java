/*
 * Turns text such as passwords into Base64 AES ciphertext and back again, deriving the key on
 * every call from the cryptKey setting read through LaunchProcess. encrypt and decrypt use the
 * same TRANSFORMATION and getKey, so text only decrypts under the same setting that encrypted it.
 * Both methods log any error and return null rather than throwing.
 */
package com.lordalio.sys.auth;

import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Reversible password encryption. AES/ECB is deterministic, so the same plain text always gives
 * the same Base64 text, which lets stored passwords be compared as strings at login.
 */
public class Crypt {
	private static Logger logger = Logger.getLogger(Crypt.class);

	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * The AES key is the first 16 bytes of the SHA-256 of the "cryptKey" setting.
	 */
	private static SecretKeySpec getKey() throws Exception {
		// Hashing first turns a setting of any length into a 32-byte digest, and the first 16
		// bytes of that digest become a 128-bit AES key.
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		byte[] key = sha.digest(LaunchProcess.getProperty("cryptKey").getBytes(StandardCharsets.UTF_8));
		// A missing cryptKey setting fails here on getBytes. That exception reaches the caller's
		// catch, so encrypt or decrypt returns null.
		return new SecretKeySpec(Arrays.copyOf(key, 16), ALGORITHM);
	}

	/**
	 * Returns null if encryption fails.
	 */
	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			// A null text fails at getBytes and is returned as null through the catch below.
			return Base64.encodeBase64String(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}
		return null;
	}

	/**
	 * Returns null if decryption fails.
	 */
	public static String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey());
			// Text encrypted under a different key, or text that is not Base64 ciphertext of this
			// form, normally fails the padding check in doFinal and ends as null.
			return new String(cipher.doFinal(Base64.decodeBase64(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}
		return null;
	}
}
