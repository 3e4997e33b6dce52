/*
 * Runs one shared notification socket: it starts and stops a watchdog timer, registers for network
 * and display changes through the application framework, and answers each incoming message.
 * isNotifyStarted records that notifications are wanted, while isNotifySessionStarted records that
 * a session and its timer are running. A temporary stop (display off) therefore keeps the first
 * flag, and a later resume or screen unlock can restart the session. Order notices mark the global
 * future data store for reload, may show a dialog for a filled order, and are acknowledged on the
 * socket.
 */
package cc.quarovo.tdfutures.Services;

import android.content.Context;

import cc.quarovo.tdfutures.Activity.Tempate_Activity;
import cc.quarovo.tdfutures.Common.Base64;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.DeviceInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.DisplayChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Framework.UniqueItem.UnLockScreenListener;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.Tools.StringTools;

import java.util.Timer;
import java.util.TimerTask;

public class NotifyWebSocketManager extends Tempate_Activity implements DisplayChangeListener.IDisplayOnOffChangeListener, UnLockScreenListener.IUnLockScreenListener{
    //Used for Notify Websocket
    private final int notifyCheckTime = 5000;
    private boolean isNotifyStarted = false;
    private boolean isNotifySessionStarted = false;
    private Timer checkNoNotifyWebSocketMessageTimer;
    //Singleton Class
    static private NotifyWebSocketManager instance=null;
    /**
     * Lock around lazy creation, so concurrent first calls to getInstance construct only one
     * manager.
     */
    static private Object padLock = new Object();

    /**
     * Uses the connection time reported by the current socket as its id, or 0 when there is no
     * socket.
     */
    public long getCurSocketID() {
        if (infoSocket != null)
            return infoSocket.TimeConnect();
        else return 0;
    }

    public static NotifyWebSocketManager getInstance() {
        synchronized (padLock) {
            if (instance == null)
                instance = new NotifyWebSocketManager();
        }
        return instance;
    }

    /**
     * Private so callers go through getInstance; the URL set here is replaced in StartWebSocket by
     * GetFutureNotifyURL.
     */
    private NotifyWebSocketManager() {
        appHost = Application_Framework.GetInstance();
        //此處要放notify URL
        IndexSocketURL = GetWebSocketDomain() + "rqfutureNotify";
        debugMode = false;
    }

    public boolean getIsNotifyStarted()
    {
        return isNotifyStarted;
    }

    /**
     * The context is kept in actContext for later restarts and for dialog text. The method sets
     * both started flags and schedules the watchdog, which first runs after 5000 ms and then every
     * 5000 ms.
     */
    public synchronized void StartWebSocket(Context context) {

        TDFutureLog.i("DevDebug", "StartWebSocket for notification");

        actContext = context;
        IndexSocketURL = GetFutureNotifyURL(actContext);
        appHost.RegisterToListenNetworkChange(this);
        isNotifyStarted = true;

        isNotifySessionStarted = true;

        appHost.RegisterToListenDisplayChange(this);

        //Start check no notify message timer

        checkNoNotifyWebSocketMessageTimer = new Timer();
        TDFutureLog.i("DevDebug", "checkNoNotifyWebSocketMessageTimer Timer created");
        checkNoNotifyWebSocketMessageTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        //如果網路狀態是可以連線網路
                        TDFutureLog.v("DevDebug", "checkNoNotifyWebSocketMessageTimer Timer arrived");
                        // Ticks do nothing while the network is unavailable, so the idle count
                        // does not grow offline.
                        if (IsNetworkAvailable()) {

                            if (infoSocket == null) {
                                // A session mismatch is not retried: the app-wide force-logout
                                // flag is raised instead of reconnecting.
                                if (lastDisconnectReason.contains("sessionid not matched")) {
                                    TDFutureLog.w("DevDebug", "Notify Socket sessionid not matched...");
                                    TDFutureApplication.isForceLogoutFromNotify = true;

                                } else {
                                    TDFutureLog.w("DevDebug", "Notify Socket closed unexpectedly. Reconnect now...");
                                    CreateAndConnectWebSocket();

                                }

                            }
                            else
                            {
                                int idleCount = infoSocket.GetIdleCount();
                                // The count grows by 5000 per tick. With no reset in between it
                                // goes 0, 5000, 10000, 15000, 20000: ticks two to four call
                                // ConnectionCheck, and on the fifth tick 20000 is over 15000, so
                                // the socket is rebuilt.
                                if (idleCount > notifyCheckTime * 3) {

                                    TDFutureLog.w("DevDebug", "Notify Socket not working properly. Close and Reconnect now...");
                                    CreateAndConnectWebSocket();
                                } else if (idleCount >= notifyCheckTime) {
                                    ConnectionCheck();
                                    if (infoSocket != null)
                                        infoSocket.AddIdleCount(notifyCheckTime);

                                } else {
                                    if (infoSocket != null)
                                        infoSocket.AddIdleCount(notifyCheckTime);
                                }
                            }
                        }

                    }
                }

                , notifyCheckTime, notifyCheckTime);
    }

    /**
     * With isTemporary true, isNotifyStarted and the display listener are kept so display or
     * unlock events can resume; false ends notifications fully. Any exception is logged and
     * swallowed.
     */
    public synchronized void StopWebSocket(boolean isTemporary)
    {
        try
        {
            // Cleared first, so the resume paths see the session as stopped even if a later step
            // throws.
            isNotifySessionStarted = false;
            if (checkNoNotifyWebSocketMessageTimer != null)
            {
                // Cancelled before the socket is closed, so no further watchdog run starts a
                // reconnect afterwards.
                checkNoNotifyWebSocketMessageTimer.cancel();
                checkNoNotifyWebSocketMessageTimer = null;
                TDFutureLog.i("DevDebug", "checkNoNotifyWebSocketMessageTimer Timer cancelled");
            }
            TDFutureLog.i("DevDebug", "StopWebSocket for notification");

            appHost.UnregisterToListenNetworkChange(this);
            if (!isTemporary)
            {
                appHost.UnregisterToListenDisplayChange(this);
                isNotifyStarted = false;
            }
            TDFutureLog.i("DevDebug", "Notify StopWebSocket() CloseIndexWebSocket");

            CloseIndexWebSocketNewThread();

        }
        catch(Exception e)
        {
            TDFutureLog.e("DevDebug", "NotifyWebSocket StopWebSocket exception: " + e.getMessage());
        }
    }

    /**
     * Temporary stop used when the display goes off. It does nothing if notifications were never
     * started or were stopped for good.
     */
    public void AppTempStopSocket()
    {
        if (isNotifyStarted)
        {
            TDFutureLog.i("DevDebug", "Notify AppTempStopSocket StopWebSocket");
            StopWebSocket(true);
        }
    }

    /**
     * Restarts only when notifications are wanted but the session is stopped, so this call does
     * not schedule a second timer over a running one.
     */
    public void AppResumeTempStoppedSocket()
    {
        if (isNotifyStarted)
        {
            if (!isNotifySessionStarted)
            {
                TDFutureLog.i("DevDebug", "Notify AppResumeTempStoppedSocket StartWebSocket");
                StartWebSocket(actContext);
            }
        }
    }


    @Override
    public void DisplayOnOff_Response(boolean iOnOff) {

        TDFutureLog.i("DevDebug", "Notify DisplayOnOff_Response iOnOff=" + (iOnOff? "true":"false"));

        // Display-on is ignored here; restarting goes through UnLockScreen_Response or
        // AppResumeTempStoppedSocket.
        if (!iOnOff)
        {
            // to Pause the notify web socket
            AppTempStopSocket();
        }
    }

    @Override
    public void UnLockScreen_Response()
    {
        TDFutureLog.i("DevDebug", "Notify UnLockScreen_Response");
        // Same guard as AppResumeTempStoppedSocket, reusing the context saved by the last
        // StartWebSocket.
        if (isNotifyStarted && !isNotifySessionStarted)
        {
            TDFutureLog.i("DevDebug", "Notify UnLockScreen_Response isNotifyStarted isNotifySessionStarted=false");
            StartWebSocket(actContext);
        }

    }

@Override
    public void onMessage(String message) {

        if (debugMode){
                TDFutureLog.i("DevDebug", "Notify Socket onMessage: " + message);
        }

        String replyMessage = message;

        // Event request: the reply is "rg <device id>,<account>,<event id>", taking the second
        // comma field, so "rq Notify,E17" replies with event id E17. A message with no comma
        // throws on arr[1] and is dropped without a reply.
        if (message.startsWith("rq Notify")){
            String eventID;
            try {
                String[] arr = message.split(",");
                eventID = arr[1];
            } catch (Exception e) {
                TDFutureLog.e("DevDebug", "rq notify wrong format:" + message);
                return;
            }

            if(infoSocket != null){
                String reply = String.format("rg %s,%s,%s", DeviceInfo.GetDeviceID(actContext), TDFutureApplication.SPManager.getAccountName(), eventID);
                if (debugMode){
                    TDFutureLog.i("DevDebug", "Reply notify:" + reply);
                }
                infoSocket.send(reply);
            }
            return;
        }
        else if (message.startsWith("ka,")) {
            if (debugMode) {
                TDFutureLog.i("DevDebug", "Notify Socket KAMessage: " + message);
            }
            // keep-alive messages are echoed back unchanged
            if(infoSocket!= null) {
                infoSocket.send(message);
            }
            else{
                TDFutureLog.i("DevDebug", "notify Not Sent!!! infoSocket is null!!! reply:" +message);
            }
            return;
        }
        else if (message.startsWith("ak,")){
            if (debugMode) {
                TDFutureLog.i("DevDebug", "Notify Socket AKRequest: " + message);
            }
            return;
        }

        if (debugMode) {
            TDFutureLog.i("DevDebug", "notify:" + message);
        }

        try {

            //Fixed-width header: type(2), field(10), order no(10), text length(3), then text and details
            String orderNo;
            // A message shorter than 25 characters, or shorter than 25 plus its stated length,
            // throws and is dropped without a reply. Example: "OD" + a 10-char field + order no
            // "0000001234" + "004" + "abcd" + ",..." gives length 4, text "abcd", and msgText from
            // index 29.
            String replyMsg = message.substring(0, 2);

            message.substring(2, 12).trim();
            orderNo = message.substring(12, 22).trim();
            String mesgLength = message.substring(22, 25).trim();
            // A non-numeric length field throws NumberFormatException, which is caught below.
            int length = Integer.parseInt(mesgLength);
            String text = message.substring(25, 25 + length);
            String msgText = message.substring(25 + length);

            // OD marks order book, position, fulfilled, account and cash data for reload and shows
            // a dialog. ON, R1 to R4 mark subsets. Any other two-letter type marks nothing but is
            // still acknowledged.
            if(replyMsg.equals("OD")) {

                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.Position);
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.FulFilled);
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.AccountInformation);
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.CashInformation);

                if (debugMode)
                    TDFutureLog.i("DevDebug", "notify OD received, msg=" + text);

                String msg = "";
                if (length > 0){
                    // The text field is Base64. The decoded bytes become a String in the platform
                    // default charset.
                    msg = new String(Base64.decode(text));
                }

                String showText = actContext.getString(R.string.appTitleText) + "\n\n";
                showText += actContext.getString(R.string.dialogBuySellOrderDoneText) + "\n";


                String[] arr = msgText.split(",");

                // Details are shown only when msgText has at least seven comma-separated parts:
                // index 2 is the time, 3 the side (starting with B means buy), 4 the quantity, 5
                // the price and 6 the product code.
                if (arr.length > 6){
                    // When the server time cannot be converted, the time line is left out of the
                    // dialog.
                    String timeStr = StringTools.ServerTimeToTime(arr[2], true);
                    if (timeStr != null)
                    {
                        showText += timeStr;
                    }
                    // Newlines are stripped from the code before it is shown and used for the
                    // product-name lookup.
                    arr[6] = arr[6].replace("\n", "");
                    showText += "\n" + actContext.getString(R.string.dialogBuySellCodeText) + ": " + arr[6];
                    showText += "\n" + actContext.getString(R.string.dialogBuySellNameText) + ": " + appHost.GetGlobalFutureDataStore().GetProductName(actContext, arr[6]);
                    showText += "\n" + actContext.getString(R.string.dialogBuySellOrderNoText) + ": " + orderNo;

                    boolean isBuy = (arr[3].startsWith("B"));
                    showText += "\n" + actContext.getString(R.string.dialogBuySellActionText) + ": " + StringTools.GetBuySellString(actContext, isBuy);
                    showText += "\n" + actContext.getString(R.string.dialogBuySellOrderDonePriceText) + ": " + arr[5];
                    showText += "\n" + actContext.getString(R.string.dialogBuySellOrderDoneQtyText) + ": " + arr[4];
                    showText += "\n";
                }
                showText += msg;
                DialogShowAnywhere(showText);

            }
            else if(replyMsg.equals("ON")) {
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.AccountInformation);
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.CashInformation);
            }
            else if(replyMsg.equals("R1")) {
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
            }
            else if(replyMsg.equals("R2")) {
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.FulFilled);
            }
            else if(replyMsg.equals("R3")) {
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.Position);
            }
            else if(replyMsg.equals("R4")) {
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.AccountInformation);
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.CashInformation);
            }

            // The acknowledgement is "ok" followed by everything after the text field. It is sent
            // for every message whose header parsed, whatever its type.
            replyMessage = "ok" + msgText;
            if (debugMode) {
                TDFutureLog.i("DevDebug", "notify reply:" + replyMessage);
            }
        }
        catch (Exception ex) {
            TDFutureLog.e("DevDebug", "Exception during parse notify msg:" +ex.getMessage());
            return;
        }

        // If the socket is gone, the reply is only logged and is lost.
        if(infoSocket!= null) {
            infoSocket.send(replyMessage.toString());
        }
        else{
            TDFutureLog.i("DevDebug", "notify Not Sent!!! infoSocket is null!!! reply:" +replyMessage);
        }


    }


}
