package cc.quarovo.tdfutures.Services;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The https socket factory of the HttpClient in Template_Service: TLS that accepts the server's
 * certificate without checking it, like Template_Service.trustEveryone().
 */
public class EasySSLSocketFactory implements LayeredSocketFactory {

    private static SSLContext sslContext = null;

    /** The shared TLS context that accepts any certificate; the wss:// feeds use it too. */
    public static synchronized SSLContext getSSLContext() throws IOException {
        if (sslContext == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] { new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType)
                            throws CertificateException {
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType)
                            throws CertificateException {
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                } }, null);
                sslContext = context;
            } catch (GeneralSecurityException e) {
                throw new IOException("TLS unavailable: " + e.toString(), e);
            }
        }
        return sslContext;
    }

    public Socket createSocket() throws IOException {
        return getSSLContext().getSocketFactory().createSocket();
    }

    /**
     * Connects the socket from createSocket (a new one when sock is null) and completes the TLS
     * handshake, with the connection and read timeouts of params.
     */
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
            int localPort, HttpParams params) throws IOException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        SSLSocket sslSock = (SSLSocket) ((sock != null) ? sock : createSocket());
        if (localAddress != null || localPort > 0) {
            sslSock.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        try {
            sslSock.connect(remoteAddress, connTimeout);
        } catch (SocketTimeoutException e) {
            throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
        }
        sslSock.setSoTimeout(soTimeout);
        sslSock.startHandshake();
        return sslSock;
    }

    public boolean isSecure(Socket sock) throws IllegalArgumentException {
        return true;
    }

    /**
     * Layers TLS over an already connected socket (a tunnel through a proxy).
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        SSLSocket sslSock = (SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        sslSock.startHandshake();
        return sslSock;
    }
}
