package cc.quarovo.tdfutures.Services;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a 256-bit key taken from the SHA-256 of the key string. The same
 * data and key always give the same result, written as lower-case hex so that it can go into a
 * URL as it is.
 */
public class AESHelper {

	public static String encrypt(String data, String key) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

			StringBuilder hex = new StringBuilder(encrypted.length * 2);
			for (byte b : encrypted) {
				hex.append(Character.forDigit((b >> 4) & 0xF, 16));
				hex.append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			// AES and SHA-256 are present on every platform
			throw new IllegalStateException("AES encryption unavailable", e);
		}
	}
}
