/*
 * Keeps one process-wide notify socket that opens a server URL built from the stored account,
 * device id and session id, then reacts to each incoming text frame. A frame starting with "rq
 * Notify" is answered with an "rg" line. Any other frame is parsed as a fixed-width header plus a
 * payload, and its two-letter type is mapped to data-store refresh requests. An order-done frame
 * also shows a dialog, and every parsed frame is acknowledged with "ok" followed by its trailing
 * data. Once the shared force-logout flag is set, every frame triggers a logout instead of being
 * handled.
 */
package cc.quarovo.tdfutures.websocket;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cc.quarovo.tdfutures.Common.Base64;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.DeviceInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.AccountMangement;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.Tools.StringTools;
import cc.quarovo.tdfutures.widget.AppDialogOK;

public class NotifyWebSocketManager extends WebSocketManager {
    /**
     * Lazily created singleton. Creation is guarded by padLock, so concurrent first calls build
     * only one manager.
     */
    private static NotifyWebSocketManager instance = null;

    private static final Object padLock = new Object();

    public static NotifyWebSocketManager getInstance() {
        synchronized (padLock) {
            if (instance == null) {
                instance = new NotifyWebSocketManager();
            }
        }
        return instance;
    }

    /**
     * Builds the endpoint as the domain, then "rqfutureNotify", then the acc, did and sessionid
     * query parameters in that order. sessionid must stay last because the log line cuts the URL
     * at the last "&sessionid=".
     */
    private String GetFutureNotifyURL(Context iContext)
    {
        StringBuilder webSocket = new StringBuilder();
        webSocket.append(AccountMangement.getWebSocketDomain());
        webSocket.append("rqfutureNotify");
        webSocket.append("?acc=");
        webSocket.append(TDFutureApplication.SPManager.getAccountName());
        webSocket.append("&did=");
        webSocket.append(DeviceInfo.GetDeviceID(iContext));
        webSocket.append("&sessionid=");
        webSocket.append(TDFutureApplication.SPManager.getSessionID());

        String socketURL = webSocket.toString();
        // the session id is masked in the log
        Logger.i("GetFutureNotifyURL socketURL=" + socketURL.substring(0, socketURL.lastIndexOf("&sessionid=")) + "&sessionid=***");

        return socketURL;
    }

    public boolean getIsNotifyStarted() {
        return getIsStarted();
    }
    /**
     * Builds the URL at each start so the current account and session id are used. The base class
     * then registers listeners and connects.
     */
    public synchronized void StartWebSocket(Context activity) {
        super.StartWebSocket(activity, GetFutureNotifyURL(activity));
    }

    @Override
    public void onMessageHandle(String message, IWebSocketConnection connection) {
        Logger.i( "onMessage: " + message);
        if (TDFutureApplication.isForceLogoutFromNotify) {
            forceLogout(true);
            return;
        }
        if (message.startsWith("rq Notify")) {
            // answer the notify request with device id, account and the received token
            final String nofityTimeStamp;
            try {
                // The timestamp is the second comma-separated field. A frame with no comma makes
                // msgArray[1] throw, which is logged, and the frame is dropped without a reply.
                String[] msgArray = message.split(",");
                nofityTimeStamp = msgArray[1];
            } catch (Exception ex) {
                TDFutureLog.w("TimDebug", "rq notify wrong format:" + message, ex);
                return;
            }
            // actContext is the Context given to the most recent StartWebSocket call.
            String rg = String.format("rg %s,%s,%s", DeviceInfo.GetDeviceID(actContext), TDFutureApplication.SPManager.getAccountName(), nofityTimeStamp);
            if (null != connection) {
                connection.sendMessage(rg);
            }
            return;
        }

        TDFutureLog.i("TimDebug", "notify:" + message);
        try {
            // The header is fixed-width: chars 0-1 are the type, 2-11 the unique id, 12-21 the
            // order number and 22-24 the payload length in decimal. For example, a length field of
            // "012" gives the payload as chars 25-36 and otherData from char 37 onward. A frame
            // shorter than its declared layout throws and is only logged, so no "ok" is sent.
            String msgTypePfx = message.substring(0, 2);
            String uniqueID = message.substring(2, 12).trim();
            String orderNo = message.substring(12, 22).trim();
            int msgSize = Integer.parseInt(message.substring(22, 25).trim());

            String actMsg = message.substring(25, 25 + msgSize);
            String otherData = message.substring(25 + msgSize);

            // An order-done frame flags the order book, positions, fills, account and cash for
            // refresh, then shows a dialog.
            if (msgTypePfx.equals("OD")) {
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.Position);
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.FulFilled);
                // History fills are also requested, but only when the global flag equals "1",
                // ignoring case. An empty or null flag skips them.
                if (!TextUtils.isEmpty(TDFutureApplication.HISTORY_TRADE_ENABLE)) {
                    if (TDFutureApplication.HISTORY_TRADE_ENABLE.equalsIgnoreCase("1"))
                        appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.FulFilledHistory);
                }
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.AccountInformation);
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.CashInformation);

                TDFutureLog.i("TimDebug", "notify OD received, msg=" + actMsg);
                byte[] decodedBytes = null;
                boolean bCanRead = false;
                // The payload is Base64, decoded into a String with the platform default charset.
                // A zero length leaves the decoded text empty, so the dialog shows only the built
                // summary.
                if (msgSize > 0) {
                    bCanRead = true;
                    decodedBytes = Base64.decode(actMsg);
                }
                String decodedString = "";
                if (bCanRead)
                    decodedString = new String(decodedBytes);

                // otherData fields used: [2] time, [3] buy/sell, [4] quantity, [5] price, [6] product
                String otherData1[] = otherData.split(",");
                String newDialogString = actContext.getString(R.string.appTitleText) + "\n\n" + actContext.getString(R.string.dialogBuySellOrderDoneText) + "\n";
                // The summary lines are added only when the comma split yields at least seven
                // fields. Otherwise the dialog has just the title and order-done text before the
                // decoded payload. The action is shown as buy when field 3 starts with "B".
                if (otherData1.length > 6) {
                    String strTime = StringTools.ServerTimeToTime(otherData1[2], true);
                    if (strTime != null)
                        newDialogString += strTime;
                    // Newlines are stripped from the product code before it is shown and used to
                    // look up the product name.
                    otherData1[6] = otherData1[6].replace("\n", "");
                    newDialogString += "\n" + actContext.getString(R.string.dialogBuySellCodeText) + ": " + otherData1[6];
                    newDialogString += "\n" + actContext.getString(R.string.dialogBuySellNameText) + ": " + appHost.GetGlobalFutureDataStore().GetProductName(actContext, otherData1[6]);
                    newDialogString += "\n" + actContext.getString(R.string.dialogBuySellOrderNoText) + ": " + orderNo;
                    newDialogString += "\n" + actContext.getString(R.string.dialogBuySellActionText) + ": " + StringTools.GetBuySellString(actContext, otherData1[3].startsWith("B"));
                    newDialogString += "\n" + actContext.getString(R.string.dialogBuySellOrderDonePriceText) + ": " + otherData1[5];
                    newDialogString += "\n" + actContext.getString(R.string.dialogBuySellOrderDoneQtyText) + ": " + otherData1[4];
                    newDialogString += "\n";
                }

                DialogShowAnywhere(newDialogString + decodedString);
            } else if (msgTypePfx.equals("ON")) {
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.AccountInformation);
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.CashInformation);
            } else if (msgTypePfx.equals("R1")) {
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
            } else if (msgTypePfx.equals("R2")) {
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.FulFilled);
                if (!TextUtils.isEmpty(TDFutureApplication.HISTORY_TRADE_ENABLE)) {
                    if (TDFutureApplication.HISTORY_TRADE_ENABLE.equalsIgnoreCase("1"))
                        appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.FulFilledHistory);

                }

            } else if (msgTypePfx.equals("R3")) {
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.Position);
            } else if (msgTypePfx.equals("R4")) {
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.AccountInformation);
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.CashInformation);
            }


            // The acknowledgement is "ok" plus everything after the payload. It is sent for every
            // frame whose header parsed, whatever its type.
            String responseMsg = "ok" + otherData;
            TDFutureLog.i("TimDebug", "notify reply:" + responseMsg);
            if (null != connection) {
                connection.sendMessage(responseMsg);
            }
        } catch (Exception ex) {
            TDFutureLog.i("TimDebug", "Exception during parse notify msg:" + ex.getMessage(), ex);
        }
    }

    /**
     * Skips the dialog if no activity is current; otherwise it posts to that activity's UI thread.
     * The current activity is read again inside the runnable because it may have changed or begun
     * finishing before the runnable runs, and a finishing activity gets no dialog.
     */
    protected void DialogShowAnywhere(final String iMsg) {
        if (TDFutureApplication.GetInstance().GetCurrentActivity() == null)
            return;
        TDFutureApplication.GetInstance().GetCurrentActivity().runOnUiThread(() -> {
            Activity current = TDFutureApplication.GetInstance().GetCurrentActivity();
            if (current == null || current.isFinishing())
                return;
            AppDialogOK newDialog = new AppDialogOK(current);
            newDialog.SetTextContent(iMsg);
            newDialog.show();
        });
    }
}
