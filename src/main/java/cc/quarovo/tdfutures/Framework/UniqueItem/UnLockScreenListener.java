/*
 * Relays each screen unlock (the ACTION_USER_PRESENT broadcast) to a callback. The constructor
 * registers the receiver on the host context at once, so delivery starts as soon as the object
 * exists. onReceive calls UnLockScreen_Response when a callback was given, and Dispose unregisters
 * the receiver.
 */
package cc.quarovo.tdfutures.Framework.UniqueItem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class UnLockScreenListener extends BroadcastReceiver {

	private final String LOG_TAG = "UnLockScreenListener";
	private boolean debugMode = false;
	private Context hostContext;
	private IUnLockScreenListener interfaceReport;

	public interface IUnLockScreenListener {
		void UnLockScreen_Response();
	}

	public UnLockScreenListener(Context iHostContext, IUnLockScreenListener iReportInterface) {
		if (debugMode) {
			TDFutureLog.d(LOG_TAG, "Create a New Receiver");
		}

		// save the active content
		hostContext = iHostContext;
		interfaceReport = iReportInterface;
		// Setup the receiving items, i.e. Intent
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction(Intent.ACTION_USER_PRESENT);
		// The filter holds only this one action, so onReceive has one case to handle.
		hostContext.registerReceiver(this, actionFilter);
		if (debugMode) {
			TDFutureLog.d(LOG_TAG, "Register Receiver");
		}

	}

	private void Disable() {
		// Android throws IllegalArgumentException when a receiver that is not registered is
		// unregistered, so Dispose should run only once per object.
		hostContext.unregisterReceiver(this);
		if (debugMode) {
			TDFutureLog.d(LOG_TAG, "Unregister Receiver");
		}
	}

	public void Dispose() {
		Disable();
		if (debugMode) {
			TDFutureLog.d(LOG_TAG, "Object has been free");
		}

	}

	@Override
	public void onReceive(Context context, Intent iIntent) {
		if (debugMode) {
			TDFutureLog.i(LOG_TAG, "Action: " + iIntent.getAction().toString());
		}
		// A null callback is allowed; the broadcast is then received and dropped.
		if (iIntent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			if (interfaceReport != null) {
				interfaceReport.UnLockScreen_Response();
			}
		}
	}

	public void SetDebugMode(boolean iEnable) {
		debugMode = iEnable;
	}

}
