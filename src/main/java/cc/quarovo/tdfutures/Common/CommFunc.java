/*
 * Builds a random string of iCharCount digits and letters using SecureRandom; a count of zero or
 * less gives an empty string.
 */
package cc.quarovo.tdfutures.Common;

import java.security.SecureRandom;
import java.util.Random;

public class CommFunc {
	public static String GetRandomKeyValue(int iCharCount) {
		// 取大小寫加數字
		final int NUM_OF_CHARS = 62;
		StringBuffer id = new StringBuffer();
		Random r = new SecureRandom();
		for (int x = 0; x < iCharCount; x++) {
			// Draws 0–61: 0–9 become digits, 10–35 uppercase letters and 36–61 lowercase letters,
			// so 40 becomes 'e'.
			int index = r.nextInt(NUM_OF_CHARS);
			if (index < 10) {
				id.append((char) ('0' + index));
			} else if (10 <= index && index < 36) {
				index = index - 10;
				id.append((char) ('A' + index));
			} else {
				index = index - 36;
				id.append((char) ('a' + index));
			}
		}
		return id.toString();
	}
}
