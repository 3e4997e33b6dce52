package cc.quarovo.tdfutures.Framework.UniqueItem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Watches connectivity and airplane-mode broadcasts. It reports a CONNECT_TYPE only when it
 * differs from the last one held. The type starts as UNKNOWN, so the first NONE result is always
 * reported.
 */
public class NetworkChangeListener extends BroadcastReceiver {

	public enum CONNECT_TYPE
	{
		NONE,
		WIFI,
		MOBILE_DATA,
		GRPS_DATA,
		UNKNOWN
	};
	
	public interface INetworkChangeListener
	{
		void NetworkChange_Response(CONNECT_TYPE connectType, NetworkInfo iNetworkInfo);
	}
	
	private final String LOG_TAG="NetworkChangeListener";
	private boolean debugMode = false;
	private boolean isEnabled;
	private Context hostContext;
	private IntentFilter networkFilterAction;
	private INetworkChangeListener interfaceReport;
	private CONNECT_TYPE connectedType;
	private NetworkInfo networkInfo;	
	
	public NetworkChangeListener( Context iHostContext, INetworkChangeListener iReportInterface)
	{
		if(debugMode)
			TDFutureLog.i(LOG_TAG, "Create a New Receiver");
		
		isEnabled=false;
		connectedType=CONNECT_TYPE.UNKNOWN;
		
		hostContext=iHostContext;
		interfaceReport=iReportInterface;
		
		networkInfo=null;
		
		networkFilterAction = new IntentFilter();
		networkFilterAction.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	    networkFilterAction.addAction("android.intent.action.AIRPLANE_MODE");
        
	}
	
	public boolean IsEnabled()
	{
		return isEnabled;
	}
	
	public synchronized void Disabled()
	{
		if(isEnabled==false)
			return;
		
		hostContext.unregisterReceiver(this);
		// The type is reset to NONE, so after re-enabling, a NONE result is not reported again
		// until the type changes.
		connectedType=CONNECT_TYPE.NONE;
		networkInfo=null;
		isEnabled=false;
		if(debugMode)
			TDFutureLog.i(LOG_TAG, "Unregister Receiver");

	}
	
	public synchronized void Enabled()
	{
		if(isEnabled==true)
			return;

		hostContext.registerReceiver(NetworkChangeListener.this,networkFilterAction);
		isEnabled=true;
		if(debugMode)
			TDFutureLog.i(LOG_TAG, "Register Receiver");

	}
	
	public void Dispose()
	{
		Disabled();
		if(debugMode)
			TDFutureLog.i(LOG_TAG, "Object has been free");
	}
	
	private void AnalyzeAndSendChanges(NetworkInfo iWifiInfo, NetworkInfo iMobileInfo)
	{
		// No Wi-Fi info and no mobile info is treated as no connection.
		if(iWifiInfo==null && iMobileInfo==null)
		{
			CONNECT_TYPE curType=CONNECT_TYPE.NONE;
			
			if(curType==connectedType)
				return;
			
			connectedType=curType;
			if(interfaceReport!=null)
				interfaceReport.NetworkChange_Response(connectedType, null);

			return;
		}
		
		// Check if wifi or mobile network is available or not
		
		CONNECT_TYPE curType=CONNECT_TYPE.UNKNOWN;
		// networkInfo is cleared first. If Wi-Fi is present but not connected and there is no
		// mobile info, it stays null and the type stays UNKNOWN.
		networkInfo=null;

		// Is there connectivity?
		if(	iWifiInfo != null && iWifiInfo.isConnected() )
		{
			//Connected to Wifi
			curType=CONNECT_TYPE.WIFI;
			networkInfo=iWifiInfo;
		}
		else if(iMobileInfo != null)
		{
			/* Check for data connection */
			
			networkInfo=iMobileInfo;
			if( iMobileInfo.isConnected())
			{
				//Connected to MOBILE DATA
				curType=CONNECT_TYPE.MOBILE_DATA;	
			}
			else if((iMobileInfo.getReason() != null) && (iMobileInfo.getReason().equals(DeviceInfo.gprsReason)))
			{
				curType=CONNECT_TYPE.GRPS_DATA;
			}
	 	
		}
		
		if(curType==connectedType)
			return;
		
		connectedType=curType;
		if(interfaceReport!=null)
			interfaceReport.NetworkChange_Response(connectedType, networkInfo);		
		
	}
	
	@Override
	public void onReceive(Context iContext, Intent iIntent)
	{
		
		boolean isCheckingConnect=false;
		String iRouteAction=iIntent.getAction();
		if(debugMode)
			TDFutureLog.i(LOG_TAG, "Action: " + iRouteAction.toString());
		

		if(iRouteAction.equals("android.intent.action.AIRPLANE_MODE"))
		{
			// The stored setting decides the direction, not the broadcast. A missing setting reads
			// as 0, which means off.
			boolean isFlightMode= (Settings.System.getInt(iContext.getContentResolver(),
                                   Settings.System.AIRPLANE_MODE_ON, 0) != 0);
			if(isFlightMode)
			{
				if(debugMode)
					TDFutureLog.i(LOG_TAG, "We are on flight mode");
				//If flight mode is set
				if(connectedType==CONNECT_TYPE.NONE)
					return;
					
				connectedType=CONNECT_TYPE.NONE;
				if(interfaceReport!=null)
					interfaceReport.NetworkChange_Response(connectedType, null);
					
				return;
			}			
			else
			{
				if(debugMode)
					TDFutureLog.i(LOG_TAG, "We are on mobile mode again");
				// Leaving airplane mode falls through to the same check as a connectivity change.
				isCheckingConnect=true;
			}
		}
	

		
		if( ! isCheckingConnect )
		{
			// Any other action is ignored.
			if(!iRouteAction.equals("android.net.conn.CONNECTIVITY_CHANGE"))
				return;
		}

		// Is there connectivity?
		boolean noConnectivity = iIntent.getBooleanExtra(  ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

		
		if (debugMode)
		{
			TDFutureLog.i(LOG_TAG, "No connection: " + noConnectivity);			
		}

		// No connectivity reported
		if (noConnectivity)
        {
            // Exceptions from the analysis or from the callback are caught and logged, so
            // onReceive never throws.
            try {
                AnalyzeAndSendChanges(null, null);
            }
            catch(Exception e){
                if(debugMode)
                    TDFutureLog.i(LOG_TAG, "NetworkChangeListener onReceive hasConnection but Exception occurred in AnalyzeAndSendChanges");
                TDFutureLog.i("TimDebug", "NetworkChangeListener onReceive hasConnection but Exception occurred in AnalyzeAndSendChanges");
            }

			return;
        }

		ConnectivityManager connMgr=null;
		NetworkInfo iWifiInfo=null;
		NetworkInfo iMobileInfo=null;
		
		// Without a ConnectivityManager both infos stay null, which is reported as NONE.
		if( null != (connMgr=(ConnectivityManager)hostContext.getSystemService(hostContext.CONNECTIVITY_SERVICE)))
		{
			iWifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			iMobileInfo =  connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		}

        try {
            AnalyzeAndSendChanges(iWifiInfo, iMobileInfo);
        }
        catch(Exception e){
            if(debugMode)
                TDFutureLog.i(LOG_TAG, "NetworkChangeListener onReceive NOT hasConnection but Exception occurred in AnalyzeAndSendChanges");
            TDFutureLog.i("TimDebug", "NetworkChangeListener onReceive NOT hasConnection but Exception occurred in AnalyzeAndSendChanges");
        }
		return ;
	}
	
	public void SetDebugMode(boolean iEnable)
	{
		debugMode=iEnable;
	}

	public CONNECT_TYPE GetConnectionType()
	{
		return connectedType;
	}
	
	public NetworkInfo GetNetworkInfo()
	{
		// Info is returned only while the type is a known connection.
		if( connectedType == CONNECT_TYPE.NONE ||  connectedType == CONNECT_TYPE.UNKNOWN)
			return null;
		
		return networkInfo;
	}
}
