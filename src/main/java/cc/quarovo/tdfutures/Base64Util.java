/*
 * Converts text to and from Base64 using the platform default charset and Base64.DEFAULT, which
 * breaks encoded output into lines.
 */
package cc.quarovo.tdfutures;

import android.util.Base64;

/**
 * Base64 編解碼工具類<br>
 *
 */
public class Base64Util {

    public static String encoder(String str) {
        String re = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
        return re;
    }
    public static String decoder(String str) {
        String re = new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
        return re;
    }
}
