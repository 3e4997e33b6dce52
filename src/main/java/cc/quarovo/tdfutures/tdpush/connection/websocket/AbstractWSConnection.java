/*
 * Holds the transport-independent side of a push WebSocket connection: subclasses supply connect,
 * close, isOpen and sendTextMessage, and call back into onOpenConnection, onMessage and
 * onCloseConnection as socket events arrive. On open it sends a login built from the Account,
 * reports CONNECTED and starts the HeartbeatHelper thread. On close or loss of network it stops
 * the heartbeat and reports a status to the listener. Incoming text is URL-decoded, parsed by
 * BaseMessage and routed: heartbeat replies refresh the helper's timestamp, while push messages
 * and login/logout results go to the NotificationManager singleton. Outgoing login, logout, ack
 * and queued log messages all go through sendTextMessage, and their exceptions are logged rather
 * than thrown.
 */
package cc.quarovo.tdfutures.tdpush.connection.websocket;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.tdpush.NotificationManager;
import cc.quarovo.tdfutures.tdpush.connection.ConnectionChangeListener;
import cc.quarovo.tdfutures.tdpush.connection.IConnection;
import cc.quarovo.tdfutures.tdpush.entity.Account;
import cc.quarovo.tdfutures.tdpush.entity.AckMessage;
import cc.quarovo.tdfutures.tdpush.entity.BaseMessage;
import cc.quarovo.tdfutures.tdpush.entity.HeartBeatMessage;
import cc.quarovo.tdfutures.tdpush.entity.LogMessage;
import cc.quarovo.tdfutures.tdpush.entity.Message;
import cc.quarovo.tdfutures.tdpush.entity.UserAccountMessage;
import cc.quarovo.tdfutures.tdpush.utils.WSContsants;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * <h2> Abstract Connection Class for WebSocket.
 * @see IConnection
 */
public abstract class AbstractWSConnection implements IConnection{
    /**
     * Supplies the UserAccountMessage that login and logout mark with a message type and then
     * send.
     */
    protected Account accountControl;
    /**
     * Created per connection; onMessage refreshes its reply timestamp, onOpenConnection starts its
     * thread, and notNetwork, onCloseConnection and disconnect stop it.
     */
    protected HeartbeatHelper hbHelper;
    /**
     * May be null; every call through it is guarded by a null check.
     */
    protected ConnectionChangeListener.IConnectionChangeListener iConnChangedHandler;
    /**
     * 30000 ms (30 s); static, so it is shared by every connection, and the Autobahn subclass
     * applies it to both its connect and receive timeouts.
     */
    protected static int timeout = 1000 * 30;
    /**
     * Static, so each constructor overwrites it with the simple name of the class being built, and
     * every instance then logs under the most recent one.
     */
    protected static String LOG_TAG;
    protected final boolean debugMode = true;

    public AbstractWSConnection(ConnectionChangeListener.IConnectionChangeListener connectionChangeListener){
        super();
        LOG_TAG = this.getClass().getSimpleName();
        iConnChangedHandler = connectionChangeListener;
        accountControl = new Account();
        hbHelper =  new HeartbeatHelper();
    }

    public String getAccountName(){
        return accountControl.getUserAccount().getAccountName();
    }

    public String getAppType(){
        return accountControl.getUserAccount().getAppType();
    }

    protected String getWsUriString(){
        String urlToString = String.format("ws://%s:%s/TDPush/tdWsMessage", WSContsants.Get_WS_HOST(), WSContsants.Get_WS_PORT());
        return urlToString;
    }

    /**
     * Returns null after logging when the string is not a valid URI, so callers must handle null.
     */
    protected URI getWsUri(){
        String wsString = getWsUriString();
        URI uri = null;
        try {
            uri = new URI(wsString);
        } catch (URISyntaxException e) {
            TDFutureLog.e(LOG_TAG, "URISyntaxException: Unavailable Ws URL=>" + wsString);
        }
        return uri;
    }

    /**
     * Stops the heartbeat thread before reporting ACTIVE_DISCONNECTED, so no heartbeat is
     * attempted over a network that is gone.
     */
    @Override
    public void notNetwork(){
        hbHelper.DisabledHeartbeat();
        if(iConnChangedHandler != null)
            iConnChangedHandler.Connection_Changed_Response(ConnectionChangeListener.ConnectionStatus.ACTIVE_DISCONNECTED, LOG_TAG + "=notNetwork");
    }

    @Override
    public void connected(){
        TDFutureLog.d(LOG_TAG, "TDstockPRO Connected: " + WSContsants.Get_WS_HOST());
    }

    /**
     *  Default on close callback
     * @param code Disconnect message code
     * @param reason Disconnect reason
     */
    public void onCloseConnection(int code, String reason){
        // The heartbeat is stopped first so its thread does not keep sending on the closed socket.
        TDFutureLog.i(LOG_TAG, "onClose:" + code + ", reason:" + reason );
        hbHelper.DisabledHeartbeat();

        // Map the WebSocket close code to a connection status
        ConnectionChangeListener.ConnectionStatus iConnStatus;
        // Any code other than 2, 3, 4 or 5 is reported as DISCONNECT.
        if( code == 2) iConnStatus = ConnectionChangeListener.ConnectionStatus.CANNOT_CONNECT;
        else if( code == 5)  iConnStatus = ConnectionChangeListener.ConnectionStatus.INTERNAL_ERROR;
        else if( code == 4)  iConnStatus = ConnectionChangeListener.ConnectionStatus.PROTOCOL_ERROR;
        else if( code == 3) iConnStatus = ConnectionChangeListener.ConnectionStatus.CONNECTION_LOST;
        else iConnStatus = ConnectionChangeListener.ConnectionStatus.DISCONNECT;

        if(iConnChangedHandler != null)
            iConnChangedHandler.Connection_Changed_Response(iConnStatus, LOG_TAG + "=onCloseConnection");

    }

    /**
     * Default on receive message callback.<br>
     * Decoder WebSocket message <br>
     * Remove Heartbeat message <br>
     * @param payload WebSocket message
     * @see NotificationManager
     * @see BaseMessage
     */
    public void onMessage(String payload){
        TDFutureLog.i("TimDebug", "TDPush AbstractWSConnection onMessage");
        // A null payload becomes the empty string and returns below; the one-argument
        // URLDecoder.decode uses the platform default charset and turns + into a space.
        String decoderString = (payload == null) ? "" : URLDecoder.decode(payload);
        TDFutureLog.d(LOG_TAG, "Recevice And Decoder Message==>" + decoderString);
        if("".equals(decoderString)) return;

        try{
            // createMessage picks the message kind from the decoded text, and a null result means
            // there is nothing to dispatch. Exceptions from parsing or the handlers are caught
            // below and only logged.
            BaseMessage bms = BaseMessage.createMessage(decoderString, this);
            if(bms == null) return;

            if(bms instanceof HeartBeatMessage){
                //接收heartbeat应答
                hbHelper.RecordReceivedHB();
            }else if(bms instanceof Message){
                NotificationManager.GetInstance().onReceiveMessage(null, null, (Message)bms);
            }else if(bms instanceof UserAccountMessage){
                UserAccountMessage accountMsg = (UserAccountMessage)bms;
                // Only the logout type counts as a logout; any other account message type is
                // treated as a successful login.
                if(UserAccountMessage.final_message_type_logout_values.equals(accountMsg.getMessage_type())){
                    // The listener hears ACTIVE_DISCONNECTED before NotificationManager is told of
                    // the logout.
                    if(iConnChangedHandler != null)
                        iConnChangedHandler.Connection_Changed_Response(ConnectionChangeListener.ConnectionStatus.ACTIVE_DISCONNECTED, "Logout");
                    NotificationManager.GetInstance().onLogOut();
                }else {
                    NotificationManager.GetInstance().onLogIn();
                }
            }
        }catch (Exception e){
            TDFutureLog.e(LOG_TAG, "onMessage Exception: " + e.toString());
        }
    }

    /**
     * 登入帳戶資訊
     */
    @Override
    public void login(){
        // No open check is made here, unlike logout; any exception sendTextMessage throws is
        // caught and logged.
        UserAccountMessage userLogin = accountControl.getUserAccount();
        userLogin.setMessage_type(UserAccountMessage.final_message_type_login_values);

        try {
            TDFutureLog.d(LOG_TAG, "SendLogin:" +  userLogin.toString());
            sendTextMessage(userLogin.toString());
        }catch (Exception e){
            TDFutureLog.e(LOG_TAG, "SendLogin Exception: " + e.toString());
        }
    }

    /**
     * 登出帳戶資訊
     */
    @Override
    public void logout(){
        // Sends nothing when the socket is not open.
        if(this.isOpen()){
            UserAccountMessage userLogout = accountControl.getUserAccount();
            userLogout.setMessage_type(UserAccountMessage.final_message_type_logout_values);

            try{
                TDFutureLog.d(LOG_TAG, "SendLogout:" +  userLogout.toString());
                sendTextMessage(userLogout.toString());
            }catch (Exception e){
                TDFutureLog.e(LOG_TAG, "SendLogout Exception: " + e.toString());
            }
        }
    }

    /**
     * Default on Connected WebSocket callback.<br>
     * To send Authentication account<br>
     * Start heartbeat. <br>
     * @param conn Connector for WebSocket
     * @see HeartbeatHelper
     */
    public void onOpenConnection(AbstractWSConnection conn){
        TDFutureLog.d(LOG_TAG , "onOpen, connected=>" + getWsUriString());
        // Login is sent before the listener hears CONNECTED.
        login(); //ready to login
        if(iConnChangedHandler != null)
            iConnChangedHandler.Connection_Changed_Response(ConnectionChangeListener.ConnectionStatus.CONNECTED, LOG_TAG + "=onOpenConnection");

        //心跳启动
        hbHelper.EnabledHeartbeat();
        // keepalive starts a thread only when none exists; EnabledHeartbeat must come first,
        // because after an earlier DisabledHeartbeat the flag is false and the new thread's loop
        // would exit at once.
        hbHelper.keepalive(conn);
        connected();
    }

    /**
     * 主動關閉WebSocket
     */
    @Override
    public void disconnect(){
        // close is called only when open, but the heartbeat is stopped either way, which also
        // interrupts the helper's sleeping thread.
        if(this.isOpen())
            close();
        hbHelper.DisabledHeartbeat();
    }
    /**
     * 發送訂閱應答訊息
     * @param ackMessage 應答訊息資料
     */
    public void SendAckMessage(AckMessage ackMessage){
        try {
            TDFutureLog.d(LOG_TAG, "Send Ack from Message Id=>" + ackMessage.getMessageId());
            sendTextMessage(ackMessage.toString());
            // Runs only if the send did not throw, and tells NotificationManager whether the
            // socket is still open.
            NotificationManager.GetInstance().dealwithKeyIdByDB(this.isOpen());
        }catch (Exception e){
            TDFutureLog.e(LOG_TAG, "SendACK Exception: " + e.toString());
        }
    }

    /**
     * 發送除錯訊息給伺服器
     */
    public void SendLogMessage(){
        // logContents is a static field on LogMessage, so the queue is shared by all connections.
        if(LogMessage.logContents == null)
            return;

        // size is read once, so entries added while sending wait for the next call.
        int size = LogMessage.logContents.size();
        if(size == 0) return;

        ArrayList<String> removeLists = new ArrayList<String>();
        String tempLogContent;
        // Stops at the first failed send; sent entries are removed either way
        try{
            for(int i=0;i<size;i++){
                tempLogContent = LogMessage.logContents.get(i);
                // LogMessage.toString(i) formats entry i for sending, while the raw string at i is
                // what gets remembered for removal.
                sendTextMessage(LogMessage.toString(i));
                removeLists.add(tempLogContent);
            }
        }catch (Exception e){
            TDFutureLog.e(LOG_TAG, "SendLog Exception: " + e.toString());
        }finally {
            LogMessage.logContents.removeAll(removeLists);
        }
    }

    /**
     * 發送文字訊息
     * @param message Text Message
     * @throws Exception Open Connection Exception
     */
    public abstract void sendTextMessage(String message) throws Exception;

    /**
     *  使用WebSocket連接
     */
    @Override
    public abstract void connect();

    /**
     * 關閉 WebSocket
     */
    public abstract void close();

    /**
     * WebSocket若未成功打開，無法正常關閉
     * @return true,WebSocket已打開 || false,WebSocket未打開
     */
    public abstract boolean isOpen();
}
