package cc.quarovo.tdfutures.Framework.UniqueItem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Registers itself in the constructor and has no Enable. Dispose unregisters with no guard, so it
 * must be called exactly once.
 */
public class PhoneIncomingCallListener extends BroadcastReceiver {

	private final String LOG_TAG = "PhoneStateChangeListener";
	private boolean debugMode=false;
	private Context hostContext;
	private IPhoneIncomingCallListener interfaceReport;
	private PHONE_STATE phoneState;
	
	public enum PHONE_STATE
	{
		IDLE,
		BEING_USED
	};
	
	public interface IPhoneIncomingCallListener
	{
		void PhoneIncomingCall_Response(PHONE_STATE pState);
	}
	
	public PhoneIncomingCallListener( Context iHostContext,  IPhoneIncomingCallListener iReportInterface)
	{
		if(debugMode)
			TDFutureLog.d(LOG_TAG, "Create a New Receiver");
		
		hostContext=iHostContext;
		interfaceReport = iReportInterface;		
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("android.intent.action.PHONE_STATE");
		// The first state is reported before registering, so the callback runs inside the
		// constructor, possibly before the caller has stored this object.
		phoneState=GetCurPhoneState();
		
		if(iReportInterface != null)
			iReportInterface.PhoneIncomingCall_Response(phoneState);
		
		hostContext.registerReceiver(this,actionFilter);
		if(debugMode)
			TDFutureLog.d(LOG_TAG, "Register Receiver");
	}
	
	private void Disable()
	{
		hostContext.unregisterReceiver(this);
		if(debugMode)
			TDFutureLog.d(LOG_TAG, "Unregister Receiver");
	}
	
	public void Dispose()
	{
		Disable();
		if(debugMode)
			TDFutureLog.d(LOG_TAG, "Object has been free");
	}
	
	@Override
	public void onReceive(Context iContext,Intent  Iintent)
	{
		if(debugMode)
			TDFutureLog.i(LOG_TAG, "Action: " + Iintent.getAction().toString());

        if(Iintent.getAction().equals("android.intent.action.PHONE_STATE"))
        {            
        	PHONE_STATE curState=GetCurPhoneState();
            // A broadcast that does not change the state is not reported.
            if(curState==phoneState)
            	return;
            phoneState=curState;
			if(interfaceReport != null)
				interfaceReport.PhoneIncomingCall_Response(curState);
        	return;
        }
	}
	
	private PHONE_STATE GetCurPhoneState()
	{
		// A missing telephony service counts as IDLE. Every state other than CALL_STATE_IDLE,
		// ringing included, counts as BEING_USED.
		TelephonyManager teleManager=(TelephonyManager) hostContext.getSystemService(Context.TELEPHONY_SERVICE);
		if(teleManager==null) {
		 return PHONE_STATE.IDLE;
		}

		int state = teleManager.getCallState();
		// check if the user is either off hook or on the line
		if (state == TelephonyManager.CALL_STATE_IDLE)
		{
			return PHONE_STATE.IDLE;
		}
		else
		{
			return PHONE_STATE.BEING_USED;
		}
	}

	public void SetDebugMode(boolean iEnable)
	{
		debugMode=iEnable;
	}
}
