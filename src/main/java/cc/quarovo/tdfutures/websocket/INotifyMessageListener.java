/*
 * Adds a forced-logout callback; true means the server reported a session conflict.
 */
package cc.quarovo.tdfutures.websocket;

public interface INotifyMessageListener extends IMessageListener {
    void forceLogout(boolean isConflict);
}
