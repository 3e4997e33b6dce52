// Stands in for de.tavendo.autobahn.WebSocketConnection (autobahn, not served here): only the
// members cc.quarovo.tdfutures.tdpush.connection.websocket.autobahn.AutoBahnWebSocketConnection
// calls, written from that caller. The websocket work is done by org.java-websocket:Java-WebSocket.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

import static de.tavendo.autobahn.WebSocketHandler.*;

/**
 * One websocket at a time; every connect() opens a new one (a Java-WebSocket client cannot be
 * reused) and silences the one before it. Handler callbacks run one at a time on the main thread.
 */
public class WebSocketConnection {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Client client;

    public synchronized void connect(String wsUri, WebSocketHandler wsHandler, WebSocketOptions options) {
        if (client != null) {
            Client old = client;
            client = null;
            old.stop();
        }
        Client c = new Client(URI.create(wsUri), wsHandler, options.getSocketConnectTimeout());
        c.setConnectionLostTimeout((options.getSocketReceiveTimeout() + 999) / 1000);
        c.setDaemon(true);
        client = c;
        c.connect();
    }

    /** Starts the closing handshake; the handler's onClose follows. */
    public synchronized void disconnect() {
        if (client != null) {
            client.stop();
        }
    }

    public boolean isConnected() {
        Client c = client;
        return c != null && c.isOpen();
    }

    /** Sends a text frame; throws WebsocketNotConnectedException when the connection is not open. */
    public synchronized void sendTextMessage(String payload) {
        if (client == null) {
            throw new WebsocketNotConnectedException();
        }
        client.send(payload);
    }

    private class Client extends WebSocketClient {
        private final WebSocketHandler handler;
        private volatile boolean wanted = true;
        private volatile boolean opened;
        private volatile Exception failure;

        Client(URI uri, WebSocketHandler handler, int connectTimeout) {
            super(uri, new Draft_6455(), null, connectTimeout);
            this.handler = handler;
        }

        /** Closes now if open, else as soon as the opening handshake is done. */
        void stop() {
            wanted = false;
            close();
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
                    handler.onTextMessage(message);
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
            if (!opened) return CLOSE_CANNOT_CONNECT;
            if (failure instanceof RuntimeException) return CLOSE_INTERNAL_ERROR;
            switch (code) {
                case CloseFrame.PROTOCOL_ERROR:
                case CloseFrame.REFUSE:
                case CloseFrame.NO_UTF8:
                case CloseFrame.TOOBIG:
                case CloseFrame.EXTENSION:
                    return CLOSE_PROTOCOL_ERROR;
                case CloseFrame.ABNORMAL_CLOSE:
                case CloseFrame.BUGGYCLOSE:
                case CloseFrame.FLASHPOLICY:
                    return CLOSE_CONNECTION_LOST;
                default:
                    return CLOSE_NORMAL;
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
