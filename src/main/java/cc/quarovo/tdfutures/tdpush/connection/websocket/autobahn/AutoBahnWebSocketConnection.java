/*
 * Binds the abstract push connection to the Autobahn WebSocket client. connect sets timeouts,
 * drops any live socket, reports CONNECTING and opens the endpoint fixed in the constructor. The
 * inner handler forwards open, text and close events to the base class, which runs login, message
 * dispatch and heartbeat control. close, isOpen and sendTextMessage delegate to the single
 * WebSocketConnection.
 */
package cc.quarovo.tdfutures.tdpush.connection.websocket.autobahn;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.tdpush.connection.ConnectionChangeListener;
import cc.quarovo.tdfutures.tdpush.connection.IConnection;
import cc.quarovo.tdfutures.tdpush.connection.websocket.AbstractWSConnection;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketHandler;
import de.tavendo.autobahn.WebSocketOptions;

/**
 * Implements AutoBanh WebSocket connector {@link AbstractWSConnection AbstractWSConnection}
 */
public class AutoBahnWebSocketConnection extends AbstractWSConnection implements IConnection{
    private String wsuri;
    private WebSocketConnection wsConnection;
    private TDWebSocketHandler tdwebSocket;

    public AutoBahnWebSocketConnection(ConnectionChangeListener.IConnectionChangeListener connectionChangeListener) {
        super(connectionChangeListener);
        TDFutureLog.i("TimDebug", "TDPush AutoBahnWebSocketConnection");
        wsConnection = new WebSocketConnection();
        tdwebSocket = new TDWebSocketHandler();
        // Captured once, so later host or port changes in WSContsants take effect only in a new
        // instance.
        wsuri = getWsUriString();
        TDFutureLog.i("TimDebug", "TDPush AutoBahnWebSocketConnection wsuri=" + wsuri);
    }

    /**
     * Implements the WebSocket connection.<br>
     * If iConnChangedHandler != null, connect status change callback.
     * @see ConnectionChangeListener
     */
    @Override
    public void connect() {
        try{
            TDFutureLog.i("TimDebug", "TDPush AutoBahnWebSocketConnection connect");
            WebSocketOptions options = new WebSocketOptions();
            // Both timeouts use the shared 30000 ms value from the base class.
            options.setSocketConnectTimeout(timeout);
            options.setSocketReceiveTimeout(timeout);

            // The same connection object is reused, and a live socket is closed first so connect
            // is not attempted on an open one.
            if(wsConnection == null)
                wsConnection = new WebSocketConnection();
            else if(wsConnection.isConnected())
                wsConnection.disconnect();

            // The listener hears CONNECTING before the attempt; success or failure arrives later
            // through the handler.
            if(iConnChangedHandler != null)
                iConnChangedHandler.Connection_Changed_Response(ConnectionChangeListener.ConnectionStatus.CONNECTING, "Connecting");

            wsConnection.connect(wsuri, tdwebSocket, options);
        }catch (Exception e){
            TDFutureLog.d(LOG_TAG, "AutoBahnWebScoket Connect Exception: " +e.toString());
            // An exception from connect is reported as a cannot-connect close, which also stops
            // the heartbeat and notifies the listener.
            onCloseConnection(WebSocketHandler.CLOSE_CANNOT_CONNECT, e.toString());
        }
    }

    /**
     * End the Connection.My by user to disconnect.
     */
    @Override
    public void close() {
        if (wsConnection != null) wsConnection.disconnect();
    }

    /**
     * To send text message of the method. Not directly call this method.
     */
    @Override
    public void sendTextMessage(String message) throws Exception{
        wsConnection.sendTextMessage(message);
    }

    /**
     * Connection is open.
     * @return true,WebSocket has BeenOpen
     */
    @Override
    public boolean isOpen() {
        // Returns false rather than throwing when no connection object exists.
        return (wsConnection != null && wsConnection.isConnected());
    }

    /**
     * WebSocket Handler<br>
     * Call AbstractWebSocketConnection relative method.<br>
     * Do not directly call this method.
     * @see AbstractWSConnection
     */
    class TDWebSocketHandler extends WebSocketHandler {
        @Override
        public void onOpen() {
            TDFutureLog.i("TimDebug", "TDPush TDWebSocketHandler onOpen");
            // Passes the outer instance so the heartbeat thread sends through this connection.
            onOpenConnection(AutoBahnWebSocketConnection.this);
        }

        @Override
        public void onTextMessage(String payload) {
            TDFutureLog.i("TimDebug", "TDPush TDWebSocketHandler onTextMessage payload=" + payload);
            onMessage(payload);
        }

        @Override
        public void onClose(int code, String reason) {
            TDFutureLog.i("TimDebug", "TDPush TDWebSocketHandler onClose");
            // Hands the close code straight to the base class, which maps it to a connection
            // status.
            onCloseConnection(code, reason);
        }
    }
}
