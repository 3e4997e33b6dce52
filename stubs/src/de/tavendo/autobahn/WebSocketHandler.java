// Stands in for de.tavendo.autobahn.WebSocketHandler (autobahn, not served here): the callbacks
// AutoBahnWebSocketConnection.TDWebSocketHandler overrides, written from that caller.
// WebSocketConnection calls them one at a time on the Android main thread.
package de.tavendo.autobahn;

public class WebSocketHandler {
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
