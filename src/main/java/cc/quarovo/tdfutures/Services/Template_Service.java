/*
 * Base for the network services: it lazily builds one HttpClient per instance, keeps it in
 * requestClient until ResetClient clears it, and runs blocking GET requests through it. The
 * four-argument executeHttpGet creates the request and attaches per-request socket and connect
 * timeouts, then delegates to the private overload, which executes it and turns a 200 reply into a
 * string through CommunicTools. A missing client, a malformed URL, a non-200 status and any
 * exception all end in a null return, so callers treat null as the error signal.
 */
package cc.quarovo.tdfutures.Services;

import android.content.Context;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public abstract class Template_Service {
    /**
     * Defaults in milliseconds that WebRequest uses when a request does not supply its own
     * timeouts.
     */
    protected static final int CONNECT_TIMEOUT = 40000;
    protected static final int SOCKET_TIMEOUT = 40000;
    protected Context callerContext;

    protected static final String httpProtocolAgent = "Android app/1.0.0";
    protected static final int sslPort = 8000;
    protected static final String httpPostAgent = "MangoServiceAgent/1.0";

    private String className = null;

    /**
     * Caches the runtime subclass name on first use, so log tags name the concrete service, such
     * as SpWebManager, rather than this base class.
     */
    protected String GetIdentity() {
        if (className == null) {
            className = this.getClass().getName();
        }
        return className;
    }

    public Template_Service(Context iContext) {
        callerContext = iContext;
    }

    private void trustEveryone() {
        try {
            HttpsURLConnection
                    .setDefaultHostnameVerifier(new HostnameVerifier() {
                        public boolean verify(String hostname,
                                SSLSession session) {
                            return true;
                        }
                    });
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
            HttpsURLConnection.setDefaultSSLSocketFactory(context
                    .getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static final int RETRY_DELAY_TIME = 300;


    /**
     * Only drops the cached client; the next GetDefaultHttpClient call builds a new one with fresh
     * connection state and an empty cookie store, so cookies given to SpWebManager.setCookie do
     * not carry over.
     */
    protected void ResetClient(){ requestClient = null; }

    protected HttpClient requestClient = null;

    /**
     * Returns the cached client when present, otherwise builds and caches one; if construction
     * throws, requestClient stays null and null is returned.
     */
    protected HttpClient GetDefaultHttpClient() {

        if (requestClient != null) {
            return requestClient;
        }

        try {
            trustEveryone();


            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Plain HTTP uses port 80 and HTTPS goes through EasySSLSocketFactory on port 443; a
            // URL with any other scheme has no registered route and its request ends as null.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https",
                    new EasySSLSocketFactory(), 443));

            HttpParams params = new BasicHttpParams();
            params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
            params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE,
                    new ConnPerRouteBean(30));
            params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
            params.setParameter(CoreProtocolPNames.USER_AGENT, "SPMobile");
            // Requests go out as HTTP/1.0 with the user agent SPMobile and without an Expect:
            // 100-continue handshake.
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_0);

            ClientConnectionManager cm = new SingleClientConnManager(params,
                    schemeRegistry);

            requestClient = new DefaultHttpClient(cm, params);

        } catch (Exception e) {
            TDFutureLog.e(GetIdentity(), "GetDefaultHttpClient=>Exception: " + e.toString());
            e.printStackTrace();
        }

        return requestClient;
    }

    protected String executeHttpGet(String urlString, int socketTimeout, int connectTimeout)
    {
        return executeHttpGet(urlString,socketTimeout,connectTimeout,false);
    }

    protected String executeHttpGet(String urlString, int socketTimeout, int connectTimeout,boolean withLineSeparator) {
        HttpClient client = GetDefaultHttpClient();
        if (client == null)
            return null;
        HttpGet request = null;
        try {
            // HttpGet rejects a malformed URL with IllegalArgumentException, which is logged and
            // turned into null before any network work.
            request = new HttpGet(urlString);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            TDFutureLog.e(GetIdentity(), "executeHttpGet=>IllegalArgumentException: "
                    + e.toString());
            return null;
        }

        // Below comment is to update HttpParams, which is used in current
        // request's per transaction.
        HttpParams modParams = request.getParams();
        // The timeouts are written into this request's own parameters, so they apply to this call
        // only and leave the shared client's settings unchanged.
        HttpConnectionParams.setSoTimeout(modParams, socketTimeout);

        // connection timeout is set per request
        HttpConnectionParams.setConnectionTimeout(modParams, connectTimeout);

        request.setParams(modParams);
        return executeHttpGet(client, request, withLineSeparator);
    }

    private String executeHttpGet(HttpClient iClient, HttpGet iRequest,boolean withLineSeparator) {

        try {
            // only the path is logged, the query string carries the session hash
            TDFutureLog.i(GetIdentity(), "HttpClient Request Enter: " + iRequest.getURI().getPath());
            HttpResponse webResponse = iClient.execute(iRequest);

            TDFutureLog.i(GetIdentity(), "HttpClient after iClient.execute: " + webResponse.toString());
            // Only status 200 yields a body; CommunicTools may still return null, which falls
            // through to the final null.
            if (webResponse != null && webResponse.getStatusLine().getStatusCode() == 200) {
                StringBuffer sBuffer = CommunicTools.GetWebResponseInStringBuffer(webResponse,withLineSeparator);
                if (sBuffer != null) {
                    return sBuffer.toString();
                }
            } else {
                // For other statuses the entity stream is closed so the connection is released
                // before this client sends its next request.
                webResponse.getEntity().getContent().close();
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            TDFutureLog.e(GetIdentity(), "SendDataSun=>ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            TDFutureLog.e(GetIdentity(), "SendDataSun=>IOException: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            TDFutureLog.e(GetIdentity(), "SendDataSun=>Exception: " + e.toString());
        }
        // Reached after any caught exception or a non-200 reply, so this method never throws to
        // its caller.
        return null;
    }


}
