// Stands in for io.crossbar.autobahn.websocket.WebSocketConnection (autobahn, not served here):
// only the members cc.quarovo.tdfutures.websocket.ABWebSocketConnection calls, written from that
// caller. The websocket work is done by org.java-websocket:Java-WebSocket.
package io.crossbar.autobahn.websocket;

import android.os.Handler;
import android.os.Looper;

import io.crossbar.autobahn.websocket.interfaces.IWebSocket;
import io.crossbar.autobahn.websocket.types.WebSocketOptions;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;

/**
 * One websocket at a time; every connect() opens a new one (a Java-WebSocket client cannot be
 * reused) and silences the one before it. Handler callbacks run one at a time on the main thread.
 */
public class WebSocketConnection implements IWebSocket {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Client client;

    @Override
    public synchronized void connect(String url, SSLSocketFactory sslSocketFactory,
                                     WebSocketConnectionHandler handler, WebSocketOptions options) {
        if (client != null) {
            Client old = client;
            client = null;
            old.stop();
        }
        URI uri = URI.create(url);
        Client c = new Client(uri, handler, options.getSocketConnectTimeout());
        if ("wss".equalsIgnoreCase(uri.getScheme()) && sslSocketFactory != null) {
            c.setSocketFactory(sslSocketFactory);
        }
        c.setDaemon(true);
        client = c;
        c.connect();
    }

    @Override
    public boolean isConnected() {
        Client c = client;
        return c != null && c.isOpen();
    }

    @Override
    public synchronized void sendClose() {
        if (client != null) {
            client.stop();
        }
    }

    /** Sends a text frame; dropped when the connection is not open. */
    @Override
    public synchronized void sendMessage(String payload) {
        if (client == null) {
            return;
        }
        try {
            client.send(payload);
        } catch (WebsocketNotConnectedException e) {
            // closed meanwhile: the handler hears of it through onClose
        }
    }

    private class Client extends WebSocketClient {
        private final WebSocketConnectionHandler handler;
        private volatile boolean wanted = true;
        private volatile boolean opened;
        private volatile Exception failure;

        Client(URI uri, WebSocketConnectionHandler handler, int connectTimeout) {
            super(uri, new Draft_6455(), null, connectTimeout);
            this.handler = handler;
        }

        /** Closes now if open, else as soon as the opening handshake is done. */
        void stop() {
            wanted = false;
            close();
        }

        // The socket factory decides which certificates are trusted; no host name check on top.
        @Override
        protected void onSetSSLParameters(SSLParameters sslParameters) {
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            opened = true;
            if (!wanted) {
                close();
                return;
            }
            post(new Runnable() {
                public void run() {
                    handler.onOpen();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            post(new Runnable() {
                public void run() {
                    handler.onMessage(message);
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            failure = ex;
        }

        @Override
        public void onClose(int code, final String reason, boolean remote) {
            final int closeCode = closeCode(code);
            post(new Runnable() {
                public void run() {
                    handler.onClose(closeCode, reason);
                }
            });
        }

        private int closeCode(int code) {
            if (!opened) return WebSocketConnectionHandler.CLOSE_CANNOT_CONNECT;
            if (failure instanceof RuntimeException) return WebSocketConnectionHandler.CLOSE_INTERNAL_ERROR;
            switch (code) {
                case CloseFrame.PROTOCOL_ERROR:
                case CloseFrame.REFUSE:
                case CloseFrame.NO_UTF8:
                case CloseFrame.TOOBIG:
                case CloseFrame.EXTENSION:
                    return WebSocketConnectionHandler.CLOSE_PROTOCOL_ERROR;
                case CloseFrame.ABNORMAL_CLOSE:
                case CloseFrame.BUGGYCLOSE:
                case CloseFrame.FLASHPOLICY:
                    return WebSocketConnectionHandler.CLOSE_CONNECTION_LOST;
                case CloseFrame.UNEXPECTED_CONDITION:
                case CloseFrame.SERVICE_RESTART:
                case CloseFrame.TRY_AGAIN_LATER:
                case CloseFrame.BAD_GATEWAY:
                    return WebSocketConnectionHandler.CLOSE_SERVER_ERROR;
                default:
                    return WebSocketConnectionHandler.CLOSE_NORMAL;
            }
        }

        /** Runs r on the main thread unless a later connect() has replaced this client. */
        private void post(final Runnable r) {
            mainHandler.post(new Runnable() {
                public void run() {
                    if (client == Client.this) {
                        r.run();
                    }
                }
            });
        }
    }
}
