package cc.quarovo.tdfutures.Tools;

import cc.quarovo.tdfutures.Services.AESHelper;

public class EncryptionAlg {

	/**
	 * Encrypts plain with key (AES, hex output, see AESHelper).
	 */
	public static String encrypt(String key, String plain) {
		return AESHelper.encrypt(plain, key);
	}
}
