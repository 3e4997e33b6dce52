/*
 * Watches connectivity and airplane-mode broadcasts and reports each change to one
 * INetworkChangeListener. Enabled registers this receiver with the host context and Disabled
 * unregisters it, and the isEnabled flag turns repeated calls into no-ops. onReceive works out
 * whether the device lost connectivity and stores the active NetworkInfo snapshot that
 * GetNetworkInfo returns. Every handled broadcast ends in a NetworkChange_Response call when a
 * listener was given, so the listener queries the network itself.
 */
package cc.quarovo.tdfutures.tdpush.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

@SuppressWarnings("unused")
public class NetworkChangeListener extends BroadcastReceiver
{
    /**
     * Built once in the constructor with both actions, and reused on every registration.
     */
    private IntentFilter networkFilterAction;
    private Context hostContext;

    /**
     * Keeps register and unregister from running twice in a row; the Android framework throws when
     * a receiver that is not registered is unregistered.
     */
    private boolean isEnabled;
    private INetworkChangeListener interfaceReport;

    private boolean debugMode = false;
    private final String LOG_TAG = "NetworkChangeListener";

    /**
     * Last snapshot taken in onReceive. It is null before the first connectivity broadcast, after
     * a no-connectivity broadcast, and after Disabled.
     */
    private NetworkInfo networkInfo;

    public NetworkChangeListener(Context iHostContext, INetworkChangeListener iReportInterface)
    {
        TDFutureLog.i("DevDebug", "TDPush NetworkChangeListener");
        if (this.debugMode) {
            TDFutureLog.i(this.LOG_TAG, "Create a New Receiver");
        }
        this.isEnabled = false;
        this.hostContext = iHostContext;
        this.interfaceReport = iReportInterface;
        this.networkInfo = null;

        this.networkFilterAction = new IntentFilter();
        this.networkFilterAction.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.networkFilterAction.addAction("android.intent.action.AIRPLANE_MODE");
    }

    public boolean IsEnabled()
    {
        return this.isEnabled;
    }

    /**
     * Synchronized together with Enabled, so concurrent calls cannot both pass the flag check.
     */
    public synchronized void Disabled()
    {
        if (!this.isEnabled)
        {
            return;
        }

        this.hostContext.unregisterReceiver(this);
        this.networkInfo = null;
        this.isEnabled = false;

        if (this.debugMode) {
            TDFutureLog.i(this.LOG_TAG, "Unregister Receiver");
        }
    }

    public synchronized void Enabled()
    {
        if (this.isEnabled)
        {
            return;
        }

        this.hostContext.registerReceiver(this, this.networkFilterAction);
        this.isEnabled = true;


        if (this.debugMode) {
            TDFutureLog.i(this.LOG_TAG, "Register Receiver");
        }
    }

    public void Dispose()
    {
        Disabled();

        if (this.debugMode)
        {
            TDFutureLog.i(this.LOG_TAG, "Object has been free");

        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        String action = intent.getAction();

        if (this.debugMode) {
            TDFutureLog.i(this.LOG_TAG, "Action: " + action.toString());
        }

        boolean checkConnection = false;

        if (action.equals("android.intent.action.AIRPLANE_MODE"))
        {
            // Reads the global airplane_mode_on setting, defaulting to 0 (off) when it is absent.
            int isFlightMode = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0);

            if (isFlightMode != 0)
            {
                if (this.debugMode) {
                    TDFutureLog.i(this.LOG_TAG, "We are on flight mode");
                }

                // With airplane mode on, the change is reported but the method returns before any
                // connectivity check, leaving networkInfo as it was.
                if (this.interfaceReport != null)
                {
                    this.interfaceReport.NetworkChange_Response();
                }
                return;
            }

            if (this.debugMode) {
                TDFutureLog.i(this.LOG_TAG, "We are on mobile mode again");
            }

            // With airplane mode off, control falls through to the connectivity check. If that
            // intent has no noConnectivity extra, getBooleanExtra yields false and the active
            // network is queried.
            checkConnection = true;
        }

        if ((checkConnection) || (action.equals("android.net.conn.CONNECTIVITY_CHANGE")))
        {
            // Holds the ConnectivityManager noConnectivity extra, which is true when the device
            // has no network at all; it defaults to false when the extra is absent.
            boolean hasConnection = intent.getBooleanExtra("noConnectivity", false);

            if (this.debugMode) {
                TDFutureLog.i(this.LOG_TAG, "No connection: " + hasConnection);
            }

            // When the extra is true, networkInfo is cleared and the listener is told.
            if (hasConnection)
            {
                this.networkInfo = null;
                if (this.interfaceReport != null)
                {
                    this.interfaceReport.NetworkChange_Response();
                }
                return;
            }

            // Queries the current active network through the host context given to the
            // constructor, not the broadcast's context; the result may itself be null.
            final ConnectivityManager connMgr = (ConnectivityManager)this.hostContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            this.networkInfo = connMgr.getActiveNetworkInfo();

            if (this.interfaceReport != null)
            {
                this.interfaceReport.NetworkChange_Response();
            }
        }
    }

    public void SetDebugMode(boolean iEnable)
    {
        this.debugMode = iEnable;
    }

    public NetworkInfo GetNetworkInfo()
    {
        return this.networkInfo;
    }

    public static abstract interface INetworkChangeListener
    {
        public abstract void NetworkChange_Response();
    }
}
