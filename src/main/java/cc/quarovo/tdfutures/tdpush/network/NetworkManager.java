/*
 * Keeps the push connection in step with the device network. A single shared instance owns a
 * NetworkChangeListener that calls back into NetworkChange_Response, plus a ConnectionManager
 * built with this object. Enabled turns on reconnection and registers the listener, Dispose
 * unregisters it and destroys the connection, and dismiss also drops the shared instance. On each
 * network event the active network is compared with prevNetworkInfo to choose between
 * reconnecting, doing nothing, or reporting that no network exists.
 */
package cc.quarovo.tdfutures.tdpush.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.tdpush.connection.ConnectionManager;

public class NetworkManager implements NetworkChangeListener.INetworkChangeListener
{
    public Context hostContext;
    private ConnectionManager connectManager;
    private NetworkChangeListener networkListener;
    /**
     * Baseline for detecting a change of network type. NetworkChange_Response and
     * IsNetworkAvailable write it, and it is cleared when the network is lost or on Dispose.
     */
    private NetworkInfo prevNetworkInfo;
    public static boolean debugMode = true;
    private final String LOG_TAG = "NetworkManager";


    private NetworkManager(Context iContext) {

        TDFutureLog.i("DevDebug", "TDPush NetworkManager");
        this.networkListener = new NetworkChangeListener(iContext, this);
        this.connectManager = new ConnectionManager(this);
        this.hostContext = iContext;
    }

    private static NetworkManager networkManager = null;

    /**
     * The first call's context is kept. Later calls return the same instance and ignore their
     * argument until dismiss clears it.
     */
    public static NetworkManager getInstance(Context iContext) {
        if (networkManager == null) {
            networkManager = new NetworkManager(iContext);

        }
        return networkManager;
    }


    /**
     * Disposes first, so the receiver is unregistered and the connection destroyed before the
     * references are dropped. The next getInstance call then builds a new manager.
     */
    public void dismiss() {
        Dispose();
        networkManager = null;
        this.networkListener = null;
        this.connectManager = null;
    }

    public boolean IsEnabled()
    {
        if (this.networkListener != null)
        {
            return this.networkListener.IsEnabled();
        }

        return false;
    }

    public void Enabled()
    {
        // Reconnection is turned on before the receiver is registered, so any callback from the
        // new registration finds it already enabled.
        this.connectManager.enableReConnection();

        if (this.networkListener != null)
        {
            this.networkListener.Enabled();
        }
        if (debugMode)
            TDFutureLog.d("NetworkManager", "network enabled");
    }

    public void Disabled()
    {
        if (this.networkListener != null)
        {
            this.networkListener.Disabled();
        }
        if (debugMode)
            TDFutureLog.d("NetworkManager", "network Dispose");
    }

    public void Dispose()
    {
        this.prevNetworkInfo = null;
        Disabled();
        this.connectManager.destoryConnection();
    }

    public boolean IsNetworkAvailable()
    {
        final ConnectivityManager connMgr = (ConnectivityManager)this.hostContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Also replaces the change baseline, so a later event on the same network type is treated
        // as no change and does not reconnect.
        this.prevNetworkInfo = connMgr.getActiveNetworkInfo();
        return (this.prevNetworkInfo != null) && (this.prevNetworkInfo.isAvailable()) && (this.prevNetworkInfo.isConnected());
    }

    @Override
    public void NetworkChange_Response()
    {
        final ConnectivityManager connMgr = (ConnectivityManager)this.hostContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null)
        {
            if (debugMode)
                TDFutureLog.i(this.LOG_TAG, "ConnectivityManager Object is NULL.");

            return;
        }

        String networkTypeName = null;
        // The type name here is used only in the debug log.
        final NetworkInfo netinfo = connMgr.getActiveNetworkInfo();

        if (netinfo == null)
        {
            networkTypeName = null;
        }
        else
        {
            networkTypeName = netinfo.getTypeName();
        }
        if (debugMode)
            TDFutureLog.d("NetworkManager", "NetworkChange_Response=> Network-Type=>" + (networkTypeName == null ? "UNKNOW" : networkTypeName));


        if ((netinfo != null) && (netinfo.isAvailable()) && (netinfo.isConnected()))
        {
            // Example: the previous network was Wi-Fi and the new active one is mobile, so the
            // types differ. The old connection is dropped, the fail count is reset to 0 and a
            // reconnect starts.
            if ((this.prevNetworkInfo != null) && (this.prevNetworkInfo.getType() != netinfo.getType()))
            {
                SwitchingNetworkBeingDropped();
                this.connectManager.setFailConnectCount(0L);
                this.connectManager.ReConnectToServer();
            }
            else if (this.prevNetworkInfo == null)
            {
                // Having no baseline, as after startup, Dispose or a lost network, counts as a
                // first connection: the fail count is reset and a reconnect starts without a
                // disconnect.
                if (debugMode)
                    TDFutureLog.d("NetworkManager", "Frist One of Connection");

                this.connectManager.setFailConnectCount(0L);
                this.connectManager.ReConnectToServer();

            }
            else if ((this.prevNetworkInfo != null) && (this.prevNetworkInfo.getType() == netinfo.getType()))
            {
                if (debugMode)
                    TDFutureLog.d("NetworkManager", "Network change, But don't change type.");

            }
        }
        else
        {
            // Returns before the baseline update, so prevNetworkInfo stays null as
            // NotNetworkConnect leaves it, and the next connected event reconnects.
            NotNetworkConnect();
            return;
        }

        // Recorded after every connected branch, so the next event is compared against this one.
        this.prevNetworkInfo = netinfo;
    }

    public void SwitchingNetworkBeingDropped()
    {
        this.connectManager.disconnect();
        if (debugMode)
            TDFutureLog.d("NetworkManager", "SwitchingNetworkBeingDropped=>disconnect,New Network type for connection.");
    }

    public void NotNetworkConnect()
    {
        this.connectManager.notNetwork();
        this.prevNetworkInfo = null;
        if (debugMode)
            TDFutureLog.d("NetworkManager", "NotNetworkConnect - reset info");
    }
}
