/*
 * Single shared switch for starting and stopping the push service. Starting is gated on an enable
 * flag that is taken from the saved account name or set directly, and a start while disabled turns
 * into a stop. Every stop raises iActiveStopService, which blocks the delayed restart until a
 * successful start clears it again.
 */
package cc.quarovo.tdfutures.tdpush;

import android.content.Context;
import android.content.Intent;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.SharedPrefsManager;
import cc.quarovo.tdfutures.tdpush.services.TDPushService;

public class TDPushManager {
	private static TDPushManager instance = null;
    /**
     * Volatile because the restart thread reads it while the caller's thread may set it.
     */
    private volatile boolean iActiveStopService = false;
	private boolean enableService;

	private TDPushManager() {
	}

	public static TDPushManager GetInstance() {
		if (instance == null) {
			instance = new TDPushManager();
		}
		return instance;
	}

    /**
     * Skipped after an explicit stop. The flag is checked before and again after the 8 second
     * sleep, so a stop during the sleep cancels the start. The start runs in finally, so it happens
     * even if the sleep is interrupted.
     */
    public void DelayReStartTDPushService(final Context iContext) {
        if(iActiveStopService) return;
        Thread thread=new Thread(){ @Override
        public void run() {
        try {
        	TDFutureLog.d("TDPushManager", "DelayReStartTDPushService start, sleep 8 seconds");
            sleep(8000 );
        } catch (Exception e) {
        	TDFutureLog.d("TDPushManager", "DelayReStartTDPushService sleep Exception");
        }finally {
            if(!iActiveStopService) StartTDPushService(iContext);
        }}};
        thread.start();
    }

    public void StartTDPushService(final Context iContext) {

  	   if(!IsEnableService())
  	   {
  		   TDFutureLog.i("TimDebug", "TDPushManager (!IsEnableService())");
  		   StopTDPushService(iContext);
  		   return;
  	   }
  	   TDFutureLog.i("TimDebug", "TDPushManager startService");
  	   // Cleared before starting so a later delayed restart is allowed again.
  	   iActiveStopService = false;
       Intent intentService = new Intent(iContext, TDPushService.class);
       iContext.startService(intentService);
    }

    public void StopTDPushService(final Context iContext) {
        iActiveStopService = true;
        Intent intentService = new Intent(iContext, TDPushService.class);
        iContext.stopService(intentService);
    }

	public void DismissLastAccount() {
    	// Only sets a static flag on TDPushService; what it changes is decided by the service.
    	TDPushService.ClearLastInstance=true;
	}

	/**
	 * Once true the flag is cached and prefs are not read again until SetIsEnableService(false); a
	 * null, blank or the excluded demo account name leaves it false.
	 */
	private boolean IsEnableService() {
		if(!enableService)
		{
			String accountName = SharedPrefsManager.GetInstance().GetAccountNameByPrefs();
			if(accountName!=null && accountName.trim().length()>0 && !"tdldemoaccount".equals(accountName))
			   enableService = true;
			TDFutureLog.d("TDPushManager", "EnableService>Info: "+accountName);
		}
		return enableService;
	}

	public void SetIsEnableService(boolean iEnable) {
        enableService=iEnable;
	}
}
