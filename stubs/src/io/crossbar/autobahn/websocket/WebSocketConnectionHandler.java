// Stands in for io.crossbar.autobahn.websocket.WebSocketConnectionHandler (autobahn, not served here):
// the callbacks and close codes cc.quarovo.tdfutures.websocket.ABWebSocketConnection overrides and maps,
// written from that caller. WebSocketConnection calls them one at a time on the Android main thread.
package io.crossbar.autobahn.websocket;

public class WebSocketConnectionHandler {
    /** Closed by either side with a normal (or application) close code. */
    public static final int CLOSE_NORMAL = 1;
    /** The connection or its opening handshake failed. */
    public static final int CLOSE_CANNOT_CONNECT = 2;
    /** The connection broke after it was open (no close handshake, or no answer to pings). */
    public static final int CLOSE_CONNECTION_LOST = 3;
    /** A side closed because of a websocket protocol violation or unacceptable data. */
    public static final int CLOSE_PROTOCOL_ERROR = 4;
    /** An error inside the websocket code on this side. */
    public static final int CLOSE_INTERNAL_ERROR = 5;
    /** The server closed because of an error or restart on its side. */
    public static final int CLOSE_SERVER_ERROR = 6;
    /** Closed for an automatic reconnect (this stand-in makes none). */
    public static final int CLOSE_RECONNECT = 7;

    public void onOpen() {
    }

    public void onClose(int code, String reason) {
    }

    public void onMessage(String payload) {
    }
}
