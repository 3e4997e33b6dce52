/*
 * Defines the connection states and the callback that reports them with a reason.
 */
package cc.quarovo.tdfutures.websocket;

public class ConnectionChangeListener {
    public enum ConnectionStatus {
        CONNECTED,
        CONNECTING,
        DISCONNECT,
        FORCE_DISCONNECT,
        FORCE_LOGOUT,
        NONE,

        /**
         * These values correspond one to one to the Autobahn close codes mapped in
         * ABWebSocketConnection.onCloseConnection.
         */
        CLOSE_NORMAL,
        CLOSE_CANNOT_CONNECT,
        CLOSE_CONNECTION_LOST,
        CLOSE_PROTOCOL_ERROR,
        CLOSE_INTERNAL_ERROR,
        CLOSE_SERVER_ERROR,
        CLOSE_RECONNECT
    }

    public interface IConnectionChangeListener {
        void Connection_Changed_Response(ConnectionStatus connectionStatus, String reason);
    }
}
