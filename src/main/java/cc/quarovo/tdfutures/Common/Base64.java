package cc.quarovo.tdfutures.Common;

import java.io.IOException;

/**
 * Base64 with the standard alphabet and '=' padding, on one line (the encoded text is put into
 * URLs and comma-separated replies).
 */
public class Base64 {

	/**
	 * Decodes strictly: a character outside the alphabet (a space, a line break, a comma) is an
	 * error, so callers can tell plain text from Base64 text.
	 *
	 * @throws IOException when the text is not Base64
	 */
	public static byte[] decode(String s) throws IOException {
		try {
			return java.util.Base64.getDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException("Bad Base64 input: " + e.getMessage(), e);
		}
	}

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
