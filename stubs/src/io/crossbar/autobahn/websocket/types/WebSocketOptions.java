// Stands in for io.crossbar.autobahn.websocket.types.WebSocketOptions (autobahn, not served here):
// only the connect timeout that cc.quarovo.tdfutures.websocket.ABWebSocketConnection sets.
package io.crossbar.autobahn.websocket.types;

public class WebSocketOptions {
    private int socketConnectTimeout;   // ms, 0 = no limit

    public void setSocketConnectTimeout(int socketConnectTimeout) {
        this.socketConnectTimeout = socketConnectTimeout;
    }

    public int getSocketConnectTimeout() {
        return socketConnectTimeout;
    }
}
