// Stands in for de.tavendo.autobahn.WebSocketOptions (autobahn, not served here): only the two
// timeouts cc.quarovo.tdfutures.tdpush.connection.websocket.autobahn.AutoBahnWebSocketConnection sets.
package de.tavendo.autobahn;

public class WebSocketOptions {
    private int socketConnectTimeout;   // ms, 0 = no limit
    private int socketReceiveTimeout;   // ms, 0 = no limit

    public void setSocketConnectTimeout(int socketConnectTimeout) {
        this.socketConnectTimeout = socketConnectTimeout;
    }

    public int getSocketConnectTimeout() {
        return socketConnectTimeout;
    }

    /** The connection counts as lost when the server stays silent (not even a pong) about this long. */
    public void setSocketReceiveTimeout(int socketReceiveTimeout) {
        this.socketReceiveTimeout = socketReceiveTimeout;
    }

    public int getSocketReceiveTimeout() {
        return socketReceiveTimeout;
    }
}
