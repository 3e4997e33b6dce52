package cc.quarovo.tdfutures.websocket;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

import cc.quarovo.tdfutures.Services.EasySSLSocketFactory;

/**
 * Socket factory for the wss:// feeds. Like Template_Service.trustEveryone(), it accepts whatever
 * certificate the server presents (the TLS context of EasySSLSocketFactory).
 */
public class EasyWSSSocketFactory {
    private static SSLSocketFactory sslSocketFactory = null;

    /**
     * Built once and then shared. Returns null if the TLS context cannot be made.
     */
    public static synchronized SSLSocketFactory getSSLSocketFactory() {
        if (sslSocketFactory != null) {
            return sslSocketFactory;
        }

        try {
            sslSocketFactory = EasySSLSocketFactory.getSSLContext().getSocketFactory();
        } catch (IOException e) {
            Logger.e("EasyWSSSocketFactory: " + e.getMessage(), e);
        }
        return sslSocketFactory;
    }
}
