/*
 * Runs the lifecycle of one websocket. StartWebSocket records the context and URL, registers
 * system listeners and connects. Two flags separate a logical start (isStarted) from a live
 * session (isSessionStarted). Screen-off and unlock events pause and resume the session without
 * clearing the start, while a force logout clears both. Network events ask the current
 * ConnectionManager to reconnect or to mark the network down. Connections are made on a single
 * background thread under the object's lock, each replacing the previous ConnectionManager, and
 * subclasses override onMessageHandle and onConnected to receive traffic.
 */
package cc.quarovo.tdfutures.websocket;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;

import cc.quarovo.tdfutures.Activity.Tempate_Activity;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.DisplayChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.NetworkChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.UnLockScreenListener;
import cc.quarovo.tdfutures.TDFutureApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebSocketManager implements
        DisplayChangeListener.IDisplayOnOffChangeListener,
        UnLockScreenListener.IUnLockScreenListener,
        NetworkChangeListener.INetworkChangeListener,
        INotifyMessageListener
{
    protected Context actContext;
    protected String tag;
    /**
     * Stays true across temporary stops; only AppForceLogoutStop clears it.
     */
    private boolean isStarted = false;
    private boolean isSessionStarted = false;
    protected Application_Framework appHost;
    protected String IndexSocketURL;

    private ConnectionManager connectManager;
    /**
     * Bound to the Looper of the constructing thread and handed to every ConnectionManager.
     */
    private final Handler handler = new Handler();
    private final ExecutorService connectExecutor = Executors.newSingleThreadExecutor();

    protected WebSocketManager() {
        appHost = Application_Framework.GetInstance();
        // Every subclass other than the per-screen manager is tagged "Notify".
        if (!(this instanceof UIDataWebSocketManager))
            tag = "Notify";
        else
            tag = "Activity";
    }

    //获取当前连接顺序号ID
    public long getCurSocketID(){
        long id = 0;
        // Read into a local once, so a reconnect that replaces the field between the null check
        // and the call cannot matter. A result of 0 means there is no connection yet.
        ConnectionManager manager = connectManager;
        if (null != manager){
            id = manager.TimeConnect();
        }
        return id;
    }
    protected boolean getIsStarted() {
        return isStarted;
    }
    protected synchronized void StartWebSocket(Context activity, String socketURL) {
        Logger.i("StartWebSocket for " + tag);
        actContext = activity;
        // Only non-per-screen managers follow display and unlock events, while every manager
        // follows network changes. A resume calls this method again, so registration runs again
        // too.
        if (!(this instanceof UIDataWebSocketManager)) {
            appHost.RegisterToListenDisplayChange(this);
            appHost.RegisterToListenUnlockScreen(this);
        }
        appHost.RegisterToListenNetworkChange(this);
        isStarted = true;
        isSessionStarted = true;
        IndexSocketURL = socketURL;
        connect();
    }

    protected void connect() {
        // Runs on the single connect thread, so connects never overlap. The session flag is
        // rechecked under the lock because a stop may happen after the task was queued. The old
        // connection is destroyed before its replacement is enabled.
        connectExecutor.execute(() -> {
            synchronized (this) {
                if (!isSessionStarted) return;
                if (connectManager != null) {
                    connectManager.destroyConnection();
                    connectManager = null;
                }
                connectManager = new ConnectionManager(IndexSocketURL, handler, this);
                connectManager.enableConnection();
            }
        });
    }

    /**
     * Ends the live connection but keeps isStarted and the manager reference, so a later resume
     * can reconnect.
     */
    protected synchronized void StopWebSocket() {
        if (isSessionStarted) {
            if (connectManager != null)
                connectManager.destroyConnection();
            isSessionStarted = false;
        }
    }

    /**
     * Full stop: unregisters the listeners and clears isStarted. After this, resume calls do
     * nothing until StartWebSocket is called again.
     */
    public void AppForceLogoutStop() {
        if (isStarted) {
            Logger.i("AppForceLogoutStop StopWebSocket for " + tag);
            if (!(this instanceof UIDataWebSocketManager)) {
                appHost.UnregisterToListenDisplayChange(this);
                appHost.UnregisterToListenUnlockScreen(this);
            }
            appHost.UnregisterToListenNetworkChange(this);
            StopWebSocket();
            isStarted = false;
        }
    }

    public void AppTempStopSocket() {
        if (isStarted && isSessionStarted) {
            Logger.i("AppTempStopSocket StopWebSocket for " + tag);
            StopWebSocket();
        }
    }

    public void AppResumeTempStoppedSocket() {
        AppResumeTempStoppedSocket(IndexSocketURL);
    }

    /**
     * The URL is stored even when no restart happens, so the next resume uses it.
     */
    public void AppResumeTempStoppedSocket(String socketURL) {
        IndexSocketURL = socketURL;
        if (isStarted && !isSessionStarted) {
            Logger.i("AppResumeTempStoppedSocket StartWebSocket for " + tag);
            StartWebSocket(actContext, IndexSocketURL);
        }
    }

    @Override
    public void DisplayOnOff_Response(boolean iOnOff) {
        // Screen-on is ignored; the session resumes on unlock instead.
        if (!iOnOff) {
            AppTempStopSocket();
        }
    }

    @Override
    public void UnLockScreen_Response() {
        AppResumeTempStoppedSocket();
    }

    @Override
    public void NetworkChange_Response(NetworkChangeListener.CONNECT_TYPE iConnect, NetworkInfo iNetInfo) {
        Logger.i(tag + " NetworkChange_Response, CONNECT_TYPE=" + iConnect + ", NetworkInfo=" + (iNetInfo == null ? "null" : iNetInfo.getTypeName()));
        if (!isStarted) return;
        if (null == connectManager) return;

        // Wi-Fi or mobile data resets the failure count and forces a close-and-reconnect. No
        // network or an unknown type marks the connection unavailable.
        switch (iConnect) {
            case WIFI:
            case MOBILE_DATA:
            case GRPS_DATA:
                connectManager.resetFailConnectCount();
                connectManager.Connection_Changed_Response(ConnectionChangeListener.ConnectionStatus.CLOSE_RECONNECT, "NetworkChange");
                break;

            case NONE:
            case UNKNOWN:
                connectManager.networkUnavailable();
                break;

            default:
                break;
        }
    }

    @Override
    public void onConnected(IWebSocketConnection webSocket) {

    }

    @Override
    public void onMessageHandle(String message, IWebSocketConnection webSocket) {

    }

    @Override
    public void forceLogout(boolean showMsg){
        // showMsg sets the global flag that makes both subclasses force a logout on every later
        // message. With false, the socket stops and logs out without setting the flag.
        if (showMsg) {
            TDFutureApplication.isForceLogoutFromNotify = true;
        }
        AppForceLogoutStop();
        // Only a current Tempate_Activity performs the UI logout; otherwise the socket has still
        // been stopped.
        if (TDFutureApplication.GetInstance().GetCurrentActivity() == null) return;
        if (!(TDFutureApplication.GetInstance().GetCurrentActivity() instanceof Tempate_Activity))
            return;

        ((Tempate_Activity) TDFutureApplication.GetInstance().GetCurrentActivity()).performLogoutHandle(showMsg);
    }
}
