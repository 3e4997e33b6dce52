// Stands in for io.crossbar.autobahn.websocket.interfaces.IWebSocket (autobahn, not served here):
// only the members cc.quarovo.tdfutures.websocket.ABWebSocketConnection calls, written from that caller.
package io.crossbar.autobahn.websocket.interfaces;

import io.crossbar.autobahn.websocket.WebSocketConnectionHandler;
import io.crossbar.autobahn.websocket.types.WebSocketOptions;

import javax.net.ssl.SSLSocketFactory;

public interface IWebSocket {
    /** Opens a new connection to url; wss:// sockets come from sslSocketFactory. */
    void connect(String url, SSLSocketFactory sslSocketFactory, WebSocketConnectionHandler handler,
                 WebSocketOptions options);

    boolean isConnected();

    /** Starts the closing handshake; the handler's onClose follows. */
    void sendClose();

    void sendMessage(String payload);
}
