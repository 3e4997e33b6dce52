// Stands in for de.tavendo.autobahn.WebSocketHandler (autobahn, not served here): the callbacks
// AutoBahnWebSocketConnection.TDWebSocketHandler overrides and their close codes, written from that caller.
// WebSocketConnection calls them one at a time on the Android main thread.
package de.tavendo.autobahn;

public class WebSocketHandler {
    // close codes handed to onClose
    public static final int CLOSE_NORMAL = 1;
    public static final int CLOSE_CANNOT_CONNECT = 2;
    public static final int CLOSE_CONNECTION_LOST = 3;
    public static final int CLOSE_PROTOCOL_ERROR = 4;
    public static final int CLOSE_INTERNAL_ERROR = 5;

    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    /**
     * code: 1 closed normally, 2 cannot connect, 3 connection lost, 4 protocol error,
     * 5 internal error (the codes AbstractWSConnection.onCloseConnection compares).
     */
    public void onClose(int code, String reason) {
    }
}
