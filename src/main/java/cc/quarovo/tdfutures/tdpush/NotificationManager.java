/*
 * Turns incoming push messages into local notifications, showing each key id once, and reacts to
 * login and logout. Init must run first: it stores the context and creates the SQLite helper that
 * both the duplicate check and the key-id store use. A message is looked up by key id, shown
 * through NotificationUtils, then recorded. dealwithKeyIdByDB wipes those records after a long gap
 * following a connected call. Logout clears the saved account and stops the push service through
 * TDPushManager.
 */
package cc.quarovo.tdfutures.tdpush;

import android.content.Context;
import android.content.Intent;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.SharedPrefsManager;
import cc.quarovo.tdfutures.c2dm.receive.NotificationUtils;
import cc.quarovo.tdfutures.tdpush.entity.Message;
import cc.quarovo.tdfutures.tdpush.utils.SqliteHelper;

public class NotificationManager {
	private static NotificationManager instance = null;

	private static Context iContext = null;
	private static boolean debugMode = true;
	private final String LOG_TAG =NotificationManager.class.getSimpleName();
	private static boolean isInitialized = false;
	private static SqliteHelper dbHelper;

	private long lastMessageTime = -1;
	private boolean lastIsConnected = false;
	private NotificationManager() {
	}

	public static NotificationManager GetInstance() {
		if (instance == null) {
			instance = new NotificationManager();
		}
		return instance;
	}

	/**
	 * Works once per process; later calls only log and keep the first context and database helper,
	 * which the other methods depend on.
	 */
	public static void Init(final Context context)
	{
		TDFutureLog.i("TimDebug", "TDPush NotificationManager Init");
		if (isInitialized) return;
		iContext = context;
		dbHelper = new SqliteHelper(iContext);
        isInitialized = true;
	}

	/**
	 * Null messages are dropped and the context and intent arguments are unused; the lock
	 * serializes the check-then-insert on key ids.
	 */
	public synchronized void onReceiveMessage(Context context, Intent intent, final Message iMessage) {
        if (iMessage != null)
          onReceiveMessage(iMessage);
	}

	private void onReceiveMessage(final Message iMessage) {

		String keyID=iMessage.getKeyId();

		// Looking up before notifying and inserting after means a repeated key id, such as a
		// resend of a message already shown, returns here without a second notification.
		boolean isReceived = isReceived(keyID,false);
		if (isReceived)
			return;

		NotificationUtils notifier = new NotificationUtils(iContext);
		notifier.notify(iMessage.getTitle(),
				iMessage.getMessageContent(),
				iMessage.getSound(),
                iMessage.getMessageId(),iMessage.getMessageTypeId());
		saveMessageKeyId(keyID,false);

		if (debugMode) {
			TDFutureLog.d(LOG_TAG, "Message notify and save Success");
		}
	}

	public void onLogOut() {
		if (debugMode) {
			TDFutureLog.d(LOG_TAG, "User Logout Success");
		}
		// Blanking the saved account name means TDPushManager will not enable the service from
		// prefs again, and killService marks the stop as deliberate so delayed restarts are
		// skipped.
		SharedPrefsManager.GetInstance().SetAccountNameToPrefs("");
		killService();
	}

	public void onLogIn() {
		if (debugMode) {
			TDFutureLog.d(LOG_TAG, "User Login Success");
		}
	}

	private void killService() {
		TDPushManager.GetInstance().StopTDPushService(iContext);
		if (debugMode) {
			TDFutureLog.d(LOG_TAG, "Stop Service.....");
		}
	}

	private void reStartService() {
		TDPushManager.GetInstance().StartTDPushService(iContext);
		if (debugMode) {
			TDFutureLog.d(LOG_TAG, "C2DM to" + " reStart our Service.....");
		}
	}


	private synchronized void saveMessageKeyId(String keyID, boolean isReceivedMessage)
	{
		TDFutureLog.d(LOG_TAG, "C2DM=" + isReceivedMessage + ",Received Message KeyID: " + keyID);
		// The insert result is only logged; a failed insert leaves the key id unrecorded, so the
		// same message could notify again.
		boolean isSuccess = dbHelper.insertMessageKeyId(keyID);
		if(isSuccess)
			TDFutureLog.d(LOG_TAG,"insert to sqlite success");
		else
			TDFutureLog.d(LOG_TAG,"insert to sqlite fail");
	}

	private synchronized boolean isReceived(String keyID,boolean isReceivedMessage)
	{
		boolean isExisted = dbHelper.isExistKeyId(keyID);
		TDFutureLog.d(LOG_TAG, "C2DM="+isReceivedMessage + ",IsExistKeyId: " + keyID+", "+isExisted);
		return isExisted;
	}

	/**
	 * Compares the gap since the previous call with three days; stored key ids are cleared only
	 * when that previous call reported an open connection and was not the first call. Example: a
	 * call with true at time T, then one at T plus four days, gives a gap of 345600000 ms, so the
	 * table is wiped. The current time and flag are saved afterwards for the next comparison.
	 */
	public void dealwithKeyIdByDB(boolean isOpenConnection) {
		long currentMessageTime=System.currentTimeMillis();
		long  LastMessageTimestamp=(currentMessageTime-lastMessageTime);

		// clear stored key ids after more than three days (259200000 ms) since the last message
		if(lastIsConnected && LastMessageTimestamp>259200000L &&lastMessageTime!=-1)
		{
			clearKeyIdByDB();
			TDFutureLog.d(LOG_TAG, "clear all keyId by DB, LastMessageTimestamp:" + LastMessageTimestamp);
		}
		lastMessageTime=currentMessageTime;
		lastIsConnected=isOpenConnection;
	}

	public void clearKeyIdByDB() {
		dbHelper.clearAllData();
	}

}
