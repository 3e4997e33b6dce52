/*
 * Wraps an Autobahn WebSocket so a listener gets connection status changes and application
 * messages, while heartbeat traffic is handled here. connect() opens the socket and installs
 * callbacks that route open, close and message events to the private handlers; each handler feeds
 * HeartbeatHelper and then the two listeners. onOpen starts the heartbeat and reports CONNECTED,
 * onClose stops it and maps the close code to a ConnectionStatus, and onMessage consumes "ka," and
 * "ak," frames itself. mActiveConnect is set by connect() and cleared by disconnect(), so messages
 * that arrive after a local disconnect close the socket instead of being delivered.
 */
package cc.quarovo.tdfutures.websocket;

import io.crossbar.autobahn.websocket.WebSocketConnection;
import io.crossbar.autobahn.websocket.WebSocketConnectionHandler;
import io.crossbar.autobahn.websocket.interfaces.IWebSocket;
import io.crossbar.autobahn.websocket.types.WebSocketOptions;

public class ABWebSocketConnection implements IWebSocketConnection {
    private IWebSocket webSocket;
    private HeartbeatHelper hbHelper;
    private INotifyMessageListener notifyMessageHandler;
    private ConnectionChangeListener.IConnectionChangeListener connectChangeHandler;
    /**
     * True from a connect() call until disconnect(); it is checked in onMessageHandle to drop and
     * close traffic that arrives after a local disconnect.
     */
    private boolean mActiveConnect;

    public ABWebSocketConnection(INotifyMessageListener messageHandler,
                                 ConnectionChangeListener.IConnectionChangeListener connectChangeHandler) {
        this.notifyMessageHandler = messageHandler;
        this.connectChangeHandler = connectChangeHandler;
        this.webSocket = new WebSocketConnection();
        this.hbHelper = new HeartbeatHelper(this);

        mActiveConnect = false;
    }

    @Override
    public synchronized void connect(String url) {
        try {
            WebSocketOptions options = new WebSocketOptions();
            // Connect timeout in milliseconds, so 15 seconds.
            options.setSocketConnectTimeout(15000);

            // Recreates the socket if it was cleared; if it is still connected, a close is sent
            // first so the same object can be connected again.
            if (this.webSocket == null) {
                this.webSocket = new WebSocketConnection();
            } else if (this.webSocket.isConnected()) {
                this.webSocket.sendClose();
            }

            Logger.d("WebSocket connect: " + url);
            // The callbacks delegate to this object's private handlers, so heartbeat and listener
            // logic stay outside the anonymous handler.
            this.webSocket.connect(url, EasyWSSSocketFactory.getSSLSocketFactory(), new WebSocketConnectionHandler() {
                @Override
                public void onOpen() {
                    Logger.i("onOpen: " + isOpen());
                    if (isOpen()) {
                        onOpenConnection();
                    }
                    else {
                        // onOpen can fire while isConnected() is false; the socket is then closed
                        // rather than reported as CONNECTED.
                        disconnect();
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    Logger.w("onClose: " + code + ", reason: " + reason);
                    onCloseConnection(code, reason);
                }

                @Override
                public void onMessage(String payload) {
                    onMessageHandle(payload);
                }

            }, options);

            // Set only after connect() returns without throwing; if it throws, the exception is
            // logged and no CONNECTING status is reported.
            mActiveConnect = true;

            if (connectChangeHandler != null)
                connectChangeHandler.Connection_Changed_Response(ConnectionChangeListener.ConnectionStatus.CONNECTING,
                        "connect");
        } catch (Exception e) {
            Logger.e("Exception: " + e.getMessage(), e);
        }
    }

    @Override
    public void disconnect() {
        try {
            // Cleared before sendClose so any message that is still in flight is rejected in
            // onMessageHandle.
            mActiveConnect = false;
            if (webSocket != null) {
                Logger.i("sendClose.");
                this.webSocket.sendClose();
            }
        } catch (Exception e) {
            Logger.e("disconnect to close exception: " + e.getMessage(), e);
        }

        // Runs even when sendClose throws, so the heartbeat timer does not keep firing on a closed
        // socket.
        this.hbHelper.stopHeartbeat();
    }

    public boolean isOpen() {
        return this.webSocket != null && this.webSocket.isConnected();
    }

    public void sendMessage(String data) {
        if (this.isOpen()) {
            Logger.i("sendMessage: " + data);
            this.webSocket.sendMessage(data);
        }
    }

    private void onOpenConnection() {
        if (connectChangeHandler != null) {
            connectChangeHandler.Connection_Changed_Response(ConnectionChangeListener.ConnectionStatus.CONNECTED,
                    "onOpen");
        }

        // enableHeartbeat resets the counters before keepalive schedules the timer, so the first
        // send starts from clean state.
        hbHelper.enableHeartbeat();
        hbHelper.keepalive();

        if (notifyMessageHandler != null) {
            notifyMessageHandler.onConnected(this);
        }
    }

    private void onCloseConnection(int code, String reason) {
        hbHelper.stopHeartbeat();

        ConnectionChangeListener.ConnectionStatus iConnStatus;

        if (code == WebSocketConnectionHandler.CLOSE_NORMAL)
            iConnStatus = ConnectionChangeListener.ConnectionStatus.CLOSE_NORMAL;
        else if (code == WebSocketConnectionHandler.CLOSE_CANNOT_CONNECT)
            iConnStatus = ConnectionChangeListener.ConnectionStatus.CLOSE_CANNOT_CONNECT;
        else if (code == WebSocketConnectionHandler.CLOSE_CONNECTION_LOST)
            iConnStatus = ConnectionChangeListener.ConnectionStatus.CLOSE_CONNECTION_LOST;
        else if (code == WebSocketConnectionHandler.CLOSE_PROTOCOL_ERROR)
            iConnStatus = ConnectionChangeListener.ConnectionStatus.CLOSE_PROTOCOL_ERROR;
        else if (code == WebSocketConnectionHandler.CLOSE_INTERNAL_ERROR)
            iConnStatus = ConnectionChangeListener.ConnectionStatus.CLOSE_INTERNAL_ERROR;
        else if (code == WebSocketConnectionHandler.CLOSE_SERVER_ERROR)
            iConnStatus = ConnectionChangeListener.ConnectionStatus.CLOSE_SERVER_ERROR;
        else if (code == WebSocketConnectionHandler.CLOSE_RECONNECT)
            iConnStatus = ConnectionChangeListener.ConnectionStatus.CLOSE_RECONNECT;
        else
            iConnStatus = ConnectionChangeListener.ConnectionStatus.DISCONNECT;

        // A close reason containing this text overrides any code-based status: the listener is
        // told to log out with isConflict=true, and FORCE_LOGOUT is reported.
        if (reason != null && reason.contains("sessionid not matched")) {
            if (notifyMessageHandler != null)
                notifyMessageHandler.forceLogout(true);

            iConnStatus = ConnectionChangeListener.ConnectionStatus.FORCE_LOGOUT;
        }

        if (connectChangeHandler != null)
            connectChangeHandler.Connection_Changed_Response(iConnStatus, reason);
    }

    private void onMessageHandle(String payload) {
        // A message arriving after disconnect() closes the socket again and is not passed on.
        if (!mActiveConnect) {
            disconnect();
            return;
        }

        // Server "ka," probes are echoed back unchanged and count as heartbeat replies.
        if (payload.startsWith("ka,")) {
            Logger.d("onMessage: " + payload);
            sendMessage(payload);

            hbHelper.recordReceivedHB();
        } else if (payload.startsWith("ak,")) {
            Logger.d("onMessage: " + payload);
            hbHelper.recordReceivedHB();
        } else if (notifyMessageHandler != null) {
            notifyMessageHandler.onMessageHandle(payload, this);
        }
    }
}
