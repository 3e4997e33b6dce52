/*
 * Per-screen socket that forwards connection and message events to the listener given at
 * construction, after the shared force-logout check. Unlike the notify manager, it registers only
 * for network changes.
 */
package cc.quarovo.tdfutures.websocket;

import android.content.Context;

import cc.quarovo.tdfutures.TDFutureApplication;

public class UIDataWebSocketManager extends WebSocketManager implements IMessageListener {
    private IMessageListener messageHandler;

    public UIDataWebSocketManager(IMessageListener messageHandler) {
        this.messageHandler = messageHandler;
    }

    @Override
    public synchronized void StartWebSocket(Context activity, String socketURL) {
        // The tag becomes the starting activity's class name, replacing the constructor's
        // "Activity", so log lines name the screen.
        tag = activity.getClass().getSimpleName();
        super.StartWebSocket(activity, socketURL);
    }

    @Override
    public void onConnected(IWebSocketConnection connection) {
        if (null != messageHandler)
            messageHandler.onConnected(connection);
    }

    @Override
    public void onMessageHandle(String message, IWebSocketConnection connection) {
        // Once a force logout has been flagged, messages are no longer forwarded. Each message
        // instead stops this socket and runs the logout again.
        if (TDFutureApplication.isForceLogoutFromNotify) {
            forceLogout(true);
            return;
        }

        if (null != messageHandler)
            messageHandler.onMessageHandle(message, connection);
    }
}
