/*
 * Keeps one push connection alive and decides, as that connection's listener, when to reconnect
 * after each status change. Callbacks update connectStatus and then stop, reconnect at once, or
 * schedule a delayed reconnect whose wait grows with the failure count. ReConnectToServer refuses
 * while connecting, connected, actively disconnected, destroyed or without an account. The
 * disconnect paths set the status to DISCONNECT so a later reconnect is allowed, and each appends
 * a reason to the LogMessage log.
 */
package cc.quarovo.tdfutures.tdpush.connection;

import android.os.Handler;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.tdpush.connection.ConnectionChangeListener.ConnectionStatus;
import cc.quarovo.tdfutures.tdpush.connection.ConnectionChangeListener.IConnectionChangeListener;
import cc.quarovo.tdfutures.tdpush.connection.websocket.AbstractWSConnection;
import cc.quarovo.tdfutures.tdpush.connection.websocket.autobahn.AutoBahnWebSocketConnection;
import cc.quarovo.tdfutures.tdpush.entity.LogMessage;
import cc.quarovo.tdfutures.tdpush.network.NetworkManager;

public class ConnectionManager implements IConnectionChangeListener {
	
	public static boolean debugMode = true;
	/**
	 * Shared across instances; the first reconnect attempt that finds it zero loads stored log
	 * content, then it is raised so later attempts skip that.
	 */
	static int count = 0; 

	private static int webSocketType = 1;
	
	private final String LOG_TAG ="ConnectionManger";

	private IConnection iconnection;

	private String accountName;
	private String appType;
	
	private Object connectLock = new Object();

	private ConnectionStatus connectStatus = ConnectionStatus.UNKNOW;

	private NetworkManager networkManager;

	private boolean isDestoryConnect = false;

	private Handler _handler;

	// 重连延迟时间（10秒、1分钟、5分钟）
	private int connectDelayed_1 =10 * 1000;
	private int connectDelayed_2 =1 * 60000;
	private int connectDelayed_3 =5 * 60000 ;

	// 临界值（小、中、大）
	private long failConnectMax_1 =8;
	private long failConnectMax_2 =12;
	private long failConnectMax_3 =15;

	// 临界值(重置为0时的次数)
	private long failConnectResetMax =1000000;

	// 当前次数
	private long failConnectCount =0;

	/**
	 * createConnection must run before the casts below, which read the account name and app type
	 * from the new connection and require it to be an AbstractWSConnection.
	 */
	public ConnectionManager(NetworkManager iNetManager) {
		TDFutureLog.i("TimDebug", "TDPush ConnectionManager");

		// new Handler() binds to the constructing thread's Looper, so delayed reconnects run on
		// that thread.
		_handler = new Handler();
		this.networkManager = iNetManager;
		createConnection();

		accountName=((AbstractWSConnection)iconnection).getAccountName();
        appType=((AbstractWSConnection)iconnection).getAppType();
	}

	/**
	 * Replaces iconnection only for webSocketType 1; for any other value it returns the current
	 * field unchanged.
	 */
	public IConnection createConnection() {
		if (webSocketType == 1)
		iconnection = new AutoBahnWebSocketConnection(this);

		return iconnection;
	}



	public void setFailConnectCount(long failConnectCount) {
		this.failConnectCount=failConnectCount;
	}


	@Override
	public void Connection_Changed_Response(ConnectionStatus iStatus, String statusMsg) {

		if (debugMode) {
			TDFutureLog.d(LOG_TAG, "Connection_Changed_Response=>Status:["+ iStatus + "],[" + statusMsg + "]");
		}

		// 当用户手动登出时，不再重连
		if (isDestoryConnect)
			return;

		// Stored before the early returns so ReConnectToServer sees CONNECTING or
		// ACTIVE_DISCONNECTED and refuses to start another connect.
		connectStatus = iStatus;

		// 防止网络突然断开到正常联网时，多次触发重连
		if (iStatus == ConnectionStatus.CONNECTING)
			return;
		
		// 增加状态：主动断开websocket连接，不会主动重连
		if(iStatus == ConnectionStatus.ACTIVE_DISCONNECTED){
			TDFutureLog.i(LOG_TAG, "ACTIVE_DISCONNECTED: 主动断开，不主动重连");
			return;
		}

		if (iStatus == ConnectionStatus.CONNECTED) {
			failConnectCount = 0;
			return;
		}

		// 网络不可用时不重连
		if (!networkManager.IsNetworkAvailable()
				&& networkManager.IsEnabled()) {
			return;
		}

		// 由于切换网络或网络暂时断开引起的重连
		if (iStatus == ConnectionStatus.CONNECTION_LOST || iStatus == ConnectionStatus.DISCONNECT) {
			// Lost or dropped connections retry at once without counting as failures.
			ReConnectToServer();
			return;
		}

		// 失败次数未超过临界值时立即重连，否则延迟重连
		failConnectCount++;
		
		if (debugMode) {
			TDFutureLog.d(LOG_TAG, "failConnectionCount: " + failConnectCount);
		}

		// Failures 1 to 8 retry immediately; from 9 on, ReConnectDelay waits 10 seconds up to
		// count 12, one minute up to 15, then five minutes. At 1000000 the count returns to 0
		// before the delay is chosen, giving a 10 second wait.
		if (failConnectCount <= failConnectMax_1) {
			ReConnectToServer();
		} else {
			if (failConnectCount >= failConnectResetMax)
				failConnectCount = 0;

			ReConnectDelay();
		}
	}

	/**
	 * Both the method lock and connectLock are held, so the status checks and the connect call are
	 * not interleaved between the handler thread and status callbacks.
	 */
	public synchronized void ReConnectToServer() {
		synchronized (connectLock) {
			if (debugMode) {
				TDFutureLog.d(LOG_TAG, "Connection Status:" + connectStatus + ","
						+ ((isDestoryConnect) ? "主動停止服務" : "服務正常運行"));
			}

			if (isDestoryConnect)
				return;
			if(connectStatus == ConnectionStatus.ACTIVE_DISCONNECTED) return;
			if (connectStatus == ConnectionStatus.CONNECTING
					|| connectStatus == ConnectionStatus.CONNECTED)
				return;

			// A blank account name, read once at construction, blocks every reconnect.
			if (accountName.trim().length() <= 0) {
				TDFutureLog.d(LOG_TAG, "Account Number is null.");
				return;
			}

			//for send log:can find start position(login to logout)
			if(count==0)
			{
				GetLogContentFromFile();
				++count;
			}
			
			iconnection.connect();
		}
	}

	private void ReConnectDelay() {

        Runnable runnable = new Runnable() {
			public void run() {
				ReConnectToServer();
			}
		};

		int delayTime = connectDelayed_3;

		if (failConnectCount <= failConnectMax_2)
			delayTime = connectDelayed_1;
		else if (failConnectCount <= failConnectMax_3)
			delayTime = connectDelayed_2;

		// Each call posts a new runnable; earlier pending ones are not removed.
		if (_handler != null)
			_handler.postDelayed(runnable, delayTime);
	}

	public void disconnect() {
		iconnection.disconnect();
		connectStatus = ConnectionStatus.DISCONNECT;
		
		//add log:network switch lead to connect close
		AddLogContent(accountName, appType, "The Network Switch Lead To Logout");
	}
	
	public void notNetwork() {
		iconnection.notNetwork();
		connectStatus = ConnectionStatus.DISCONNECT;
		
	    //add log:no network lead to connect close
		AddLogContent(accountName, appType, "Because No Network Leads To Logout");
	}

	public void destoryConnection() {
		// Set before disconnecting so status callbacks raised by the teardown return early instead
		// of reconnecting; enableReConnection undoes this.
		isDestoryConnect = true;
		iconnection.disconnect();
		iconnection.notNetwork();
		
	    //add log:because the service stopped lead to connect close
		AddLogContent(accountName, appType, "Because The Active Stop Service Leds To Logout");
		TDFutureLog.d(LOG_TAG, "destoryConnection...");
	}

	public void enableReConnection() {
		isDestoryConnect = false;
		// DISCONNECT rather than the last status, so the guards in ReConnectToServer let the next
		// attempt through.
		connectStatus = ConnectionStatus.DISCONNECT;
	}
	
	public void AddLogContent(String AccountName, String AppType, String logText){
		
		LogMessage.AddLogContent(AccountName,AppType,networkManager.hostContext, logText);
	}

	public void GetLogContentFromFile() {
		LogMessage.GetLogContentFromSharedPreferences(networkManager.hostContext);
	}
}
