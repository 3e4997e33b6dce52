/*
 * Receives connection-open and application-message callbacks from a WebSocket connection.
 */
package cc.quarovo.tdfutures.websocket;

public interface IMessageListener {
    void onConnected(IWebSocketConnection webSocketConn);
    void onMessageHandle(String payload, IWebSocketConnection webSocketConn);
}
