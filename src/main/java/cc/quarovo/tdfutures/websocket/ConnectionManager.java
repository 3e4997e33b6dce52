/*
 * Drives one WebSocket connection through its life, reconnecting after closes with a delay that
 * grows with repeated failures. ABWebSocketConnection reports every status change back through
 * Connection_Changed_Response. That method records the status, then either resets the failure
 * count, stops for good, waits for the network, or posts reConnectRunnable on the Handler. The
 * runnable calls connectToServer, which connects only when the connection is not stopped, not
 * forced off and not already connecting or connected. destroyConnection and networkUnavailable
 * cancel pending retries, and enableConnection clears the stop and status so the next
 * connectToServer call goes through.
 */
package cc.quarovo.tdfutures.websocket;

import android.os.Handler;

import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.NetworkChangeListener;

import java.util.Date;

public class ConnectionManager implements ConnectionChangeListener.IConnectionChangeListener {
    private final Object objectLock = new Object();
    private Application_Framework appHost;
    private String urlString;
    private Handler mHandler;
    private INotifyMessageListener notifyMessageHandler;
    private IWebSocketConnection mWebSocket;

    // -------------------------------------------------------------------
    // connect control
    private ConnectionChangeListener.ConnectionStatus connectStatus = ConnectionChangeListener.ConnectionStatus.NONE;
    /**
     * Wall-clock milliseconds of the last connect attempt made by connectToServer.
     */
    private long timeConnect;
    private boolean mConnectStopped = false;
    /**
     * Retry delays in milliseconds, chosen by failConnectCount in reConnectDelay.
     */
    private int reConnectDelayDefault = 2000;
    private int connectDelayed_1 = 5000;
    private int connectDelayed_2 = 15000;
    private int connectDelayed_3 = 30000;
    private int connectDelayed_Max = 60000;

    /**
     * Failure-count thresholds for reConnectDelay; once the count reaches failConnectResetMax, a
     * forced logout happens instead of a retry.
     */
    private long failConnectMax_1 = 3;
    private long failConnectMax_2 = 5;
    private long failConnectMax_3 = 8;
    private long failConnectResetMax = 10;
    private long failConnectCount = 0;

    public long TimeConnect() {
        return timeConnect;
    }

    public ConnectionManager(String url, Handler handler, INotifyMessageListener messageHandler) {
        this.urlString = url;
        this.mHandler = handler;
        this.appHost = Application_Framework.GetInstance();
        this.notifyMessageHandler = messageHandler;
        this.mWebSocket = new ABWebSocketConnection(messageHandler, this);
    }

    private Runnable reConnectRunnable = () -> {
        connectToServer();
    };

    private void connectToServer() {
        Logger.i("---------");
        synchronized (objectLock) {
            // This check only logs; the returns below do the actual gating.
            if (mConnectStopped || connectStatus != ConnectionChangeListener.ConnectionStatus.CONNECTED) {
                Logger.d(String.format("connectToServer: mConnectStopped=%s, connectStatus=%s",
                        mConnectStopped, connectStatus));
            }
            if (mConnectStopped) {
                return;
            }

            // Forced states block reconnection until enableConnection resets the status to NONE.
            if (connectStatus == ConnectionChangeListener.ConnectionStatus.FORCE_LOGOUT
                    || connectStatus == ConnectionChangeListener.ConnectionStatus.FORCE_DISCONNECT) {
                return;
            }

            // Skipping connect while CONNECTING or CONNECTED keeps overlapping posted retries from
            // opening a second socket.
            if (connectStatus != ConnectionChangeListener.ConnectionStatus.CONNECTING
                    && connectStatus != ConnectionChangeListener.ConnectionStatus.CONNECTED) {
                this.mWebSocket.connect(this.urlString);
                Date theDate = new Date();
                timeConnect = theDate.getTime();
            }
        }
    }

    private void reConnectToServer(long time) {
        mHandler.postDelayed(reConnectRunnable, time);
    }

    /**
     * Counts failures and schedules a retry. Tracing counts 0 to 9: count 0 waits 2000 ms, counts
     * 1 and 2 wait 5000 ms, counts 3 and 4 wait 15000 ms, counts 5 to 7 wait 30000 ms, and counts
     * 8 and 9 wait 60000 ms. At 10 or more it calls forceLogout(false) and returns without
     * incrementing the count or scheduling a retry.
     */
    private void reConnectDelay() {
        int retryDelay;
        long failCount = failConnectCount;
        if (failCount == 0) {
            retryDelay = reConnectDelayDefault;
        } else if (failCount < failConnectMax_1) {
            retryDelay = connectDelayed_1;
        } else if (failCount < failConnectMax_2) {
            retryDelay = connectDelayed_2;
        } else if (failCount < failConnectMax_3) {
            retryDelay = connectDelayed_3;
        } else if (failCount >= failConnectResetMax) {
            Logger.w("Retry more than 10 times, to force logout");

            if (notifyMessageHandler != null)
                notifyMessageHandler.forceLogout(false);
            return;
        }
        else {
            retryDelay = connectDelayed_Max;
        }

        failConnectCount++;
        Logger.d("reConnectDelay(" + retryDelay / 1000 + "s), failConnectionCount: " + failConnectCount);
        reConnectToServer(retryDelay);
    }

    public void resetFailConnectCount() {
        failConnectCount = 0;
    }

    @Override
    public synchronized void Connection_Changed_Response(ConnectionChangeListener.ConnectionStatus connectionStatus, String reason) {
        // A status change is ignored only when the network is unavailable and its type is also
        // UNKNOWN or NONE; an unavailable network with a known type still proceeds.
        NetworkChangeListener.CONNECT_TYPE connectType = appHost.GetConnectionType();
        Logger.d("Connection_Changed_Response: [" + connectionStatus + "], connectType=" + connectType);
        // ignore status changes while no network is available
        if (!appHost.IsNetworkAvailable()) {
            if (connectType == NetworkChangeListener.CONNECT_TYPE.UNKNOWN ||
                    connectType == NetworkChangeListener.CONNECT_TYPE.NONE)
                return;
        }

        // After destroyConnection, late close callbacks neither change the status nor schedule
        // retries.
        if (mConnectStopped) {
            Logger.w("Connection_Changed_Response: mConnectStopped=true");
            return;
        }

        // The status is stored before branching, so connectToServer sees CONNECTING or CONNECTED
        // and will not start a duplicate connect.
        connectStatus = connectionStatus;

        if (connectionStatus == ConnectionChangeListener.ConnectionStatus.CONNECTING) {
            return;
        }

        if (connectionStatus == ConnectionChangeListener.ConnectionStatus.CONNECTED) {
            resetFailConnectCount();

            return;
        }

        if (connectionStatus == ConnectionChangeListener.ConnectionStatus.FORCE_LOGOUT) {
            Logger.w("FORCE_LOGOUT: destroy connection");
            destroyConnection();
        } else if (connectionStatus == ConnectionChangeListener.ConnectionStatus.FORCE_DISCONNECT) {
            Logger.w("FORCE_DISCONNECT: no reconnection unless network availability again");
        } else if (connectionStatus == ConnectionChangeListener.ConnectionStatus.DISCONNECT ||
                closeFromConnected(connectionStatus)) {
            reConnectToServer(reConnectDelayDefault);
        } else {
            reConnectDelay();
        }
    }

    /**
     * Returns true for the close codes that follow an established connection, which get a quick
     * retry instead of backoff.
     */
    private boolean closeFromConnected(ConnectionChangeListener.ConnectionStatus connectionStatus) {
        switch (connectionStatus) {
            case CLOSE_NORMAL:
            case CLOSE_CONNECTION_LOST:
            case CLOSE_RECONNECT:
                return true;
            default:
                return false;
        }
    }

    public void disconnect() {
        Logger.e("disconnect...");
        this.mWebSocket.disconnect();

        // Set after the socket close is requested; the later onClose callback can overwrite it and
        // so trigger a reconnect.
        this.connectStatus = ConnectionChangeListener.ConnectionStatus.DISCONNECT;
    }

    public void networkUnavailable() {
        Logger.e("networkUnavailable...");
        // Cancels any pending retry, and sets FORCE_DISCONNECT before closing, so the close
        // callback and connectToServer leave the connection down.
        mHandler.removeCallbacks(reConnectRunnable);

        this.connectStatus = ConnectionChangeListener.ConnectionStatus.FORCE_DISCONNECT;
        this.mWebSocket.disconnect();
    }

    public void destroyConnection() {
        Logger.e("destroyConnection...");
        mHandler.removeCallbacks(reConnectRunnable);

        // Set before disconnecting so the resulting close callback is ignored at the
        // mConnectStopped check.
        this.mConnectStopped = true;
        this.mWebSocket.disconnect();
    }

    public void enableConnection() {
        Logger.e("enableConnection...");

        // Resetting to NONE clears FORCE_LOGOUT or FORCE_DISCONNECT, which would otherwise make
        // connectToServer return without connecting.
        this.mConnectStopped = false;
        this.connectStatus = ConnectionChangeListener.ConnectionStatus.NONE;

        connectToServer();
    }
}
