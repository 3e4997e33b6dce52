/*
 * Minimal connection contract used by the manager and the heartbeat helper.
 */
package cc.quarovo.tdfutures.websocket;

public interface IWebSocketConnection {
    void connect(String url);
    void disconnect();
    boolean isOpen();
    void sendMessage(String data);
}
