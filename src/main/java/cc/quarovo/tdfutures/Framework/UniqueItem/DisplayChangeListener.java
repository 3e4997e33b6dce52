package cc.quarovo.tdfutures.Framework.UniqueItem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Reports screen on and off. The callback fires once on Enable with the current state, and after
 * that only on real transitions.
 */
public class DisplayChangeListener extends BroadcastReceiver {

	private final String LOG_TAG="DisplayChangeListener";
	private boolean debugMode = false;
	private boolean isEnabled;
	private Context hostContext;
	private IntentFilter displayFilterAction;
	private IDisplayOnOffChangeListener interfaceReport;
	private boolean displayEnable;
	
	public interface IDisplayOnOffChangeListener
	{
		void DisplayOnOff_Response(boolean DisplayON);
	}
		
	public DisplayChangeListener( Context iHostContext, IDisplayOnOffChangeListener iReportInterface)
	{
		if(debugMode)
			TDFutureLog.d(LOG_TAG, "Create a New Receiver");
		
		isEnabled=false;
		hostContext=iHostContext;
		interfaceReport=iReportInterface;
		displayEnable = false;
        displayFilterAction = new IntentFilter();
        displayFilterAction.addAction(Intent.ACTION_SCREEN_ON);
        displayFilterAction.addAction(Intent.ACTION_SCREEN_OFF);
	}
	
	public boolean IsEnabled()
	{
		return isEnabled;
	}
	
	public synchronized void Disable()
	{
		if(isEnabled==false)
			return;
		
		// The isEnabled guard keeps unregisterReceiver from being called on a receiver that is not
		// registered, which would throw IllegalArgumentException.
		hostContext.unregisterReceiver(this);
		isEnabled=false;
		if(debugMode)
			TDFutureLog.d(LOG_TAG, "Unregister Receiver");

	}
	
	public synchronized void Enable()
	{
		if(isEnabled==true)
			return;
		
		// Registering before reading the screen state means a change right after the read is still
		// delivered. Duplicates are dropped in onReceive.
		hostContext.registerReceiver(this,displayFilterAction);
		PowerManager pm = (PowerManager)hostContext.getSystemService(Context.POWER_SERVICE);
		displayEnable = pm.isScreenOn();
		isEnabled=true;
		if(interfaceReport != null)
			interfaceReport.DisplayOnOff_Response(displayEnable);

		if(debugMode)
			TDFutureLog.d(LOG_TAG, "Register Receiver");

	}
	
	public void Dispose()
	{
		Disable();
		if(debugMode)
			TDFutureLog.d(LOG_TAG, "Object has been free");
	}
	
	@Override
	public void onReceive(Context iContext, Intent iIntent)
	{
		if(debugMode)
			TDFutureLog.i(LOG_TAG, "Action: " + iIntent.getAction().toString());
		
        if(iIntent.getAction().equals(Intent.ACTION_SCREEN_ON))
        {            
            // Repeated broadcasts for the state already held are ignored, so the callback sees
            // only changes.
            if( displayEnable )
            	return;
            
            displayEnable = true;

            if( interfaceReport!= null )
            	interfaceReport.DisplayOnOff_Response(displayEnable);
            
        	return;
        }
        else if(iIntent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        {            

        	if(! displayEnable  )
        		return;
        	
        	displayEnable = false;
        	
          	if( interfaceReport!= null )
            	interfaceReport.DisplayOnOff_Response(displayEnable);
        	return;
        }
       
        return;
	}
	
	public boolean IsDisplayOn()
	{
		return displayEnable;
	}
	
	public void SetDebugMode(boolean iEnable)
	{
		debugMode=iEnable;
	}
}
