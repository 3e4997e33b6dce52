package cc.quarovo.tdfutures.websocket;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factory for the wss:// feeds. Like Template_Service.trustEveryone(), it accepts whatever
 * certificate the server presents.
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
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null,
                    new X509TrustManager[] { new X509TrustManager() {
                        public void checkClientTrusted(
                                X509Certificate[] chain,
                                String authType) throws CertificateException {
                        }

                        public void checkServerTrusted(
                                X509Certificate[] chain,
                                String authType) throws CertificateException {
                        }

                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    } }, new SecureRandom());
            sslSocketFactory = context.getSocketFactory();
        } catch (Exception e) {
            Logger.e("EasyWSSSocketFactory: " + e.getMessage(), e);
        }
        return sslSocketFactory;
    }
}
