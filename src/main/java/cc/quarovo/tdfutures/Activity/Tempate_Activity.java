/*
 * Provides a shared base activity for the trading screens. It sets the display language, keeps the
 * market-data web socket running across pause and resume, and sends login, two-factor, account,
 * order and alert requests with itself as the reply target. Replies arrive in IServer_Response,
 * which hands them to GeneralServerResponse on the main thread to update the global
 * FutureDataStore or show dialogs. Pending-request flags in that store link order results to later
 * order book, position and fill reloads. Chart and trading settings live in static application
 * fields that are mirrored to shared preferences.
 */
package cc.quarovo.tdfutures.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cc.mango.data.DataHelper;
import cc.quarovo.tdfutures.Base64Util;
import cc.quarovo.tdfutures.Common.Base64;
import cc.quarovo.tdfutures.Common.ChartPeriod;
import cc.quarovo.tdfutures.Common.OrderActionType;
import cc.quarovo.tdfutures.Common.OrderBookOptions;
import cc.quarovo.tdfutures.Common.TDFutureAppConstant.WebSocketCommandMessage;
import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.Activity_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.DeviceInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.AlertXML;
import cc.quarovo.tdfutures.Model.ForexInfo;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.Model.FutureDataStore.prodDataType;
import cc.quarovo.tdfutures.Model.IndexInfo;
import cc.quarovo.tdfutures.Model.WorldIndexInfo;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.AccControlRequest;
import cc.quarovo.tdfutures.Services.AccountMangement;
import cc.quarovo.tdfutures.Services.BuySellOrderRequest;
import cc.quarovo.tdfutures.Services.FulfilledRequest;
import cc.quarovo.tdfutures.Services.InformationRequest;
import cc.quarovo.tdfutures.Services.LogonRequest;
import cc.quarovo.tdfutures.Services.NonSPRequest;
import cc.quarovo.tdfutures.Services.OrderBookRequest;
import cc.quarovo.tdfutures.Services.PositionRequest;
import cc.quarovo.tdfutures.Services.SPServerCommon;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.Services.SpWebManager;
import cc.quarovo.tdfutures.Services.SymbolRequest;
import cc.quarovo.tdfutures.SharedPrefsManager;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.tdpush.TDPushManager;
import cc.quarovo.tdfutures.websocket.IMessageListener;
import cc.quarovo.tdfutures.websocket.IWebSocketConnection;
import cc.quarovo.tdfutures.websocket.Logger;
import cc.quarovo.tdfutures.websocket.NotifyWebSocketManager;
import cc.quarovo.tdfutures.websocket.UIDataWebSocketManager;
import cc.quarovo.tdfutures.widget.AppDialogList;
import cc.quarovo.tdfutures.widget.AppDialogOK;
import cc.quarovo.tdfutures.widget.AppDialogOKCancel;
import cc.quarovo.tdfutures.widget.AppDialogWebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

import static cc.quarovo.tdfutures.Framework.Application_Framework.GetGlobalFutureDataStore;
import static cc.quarovo.tdfutures.TDFutureApplication.BolingerPeriod_N;
import static cc.quarovo.tdfutures.TDFutureApplication.BolingerTimes_K;
import static cc.quarovo.tdfutures.TDFutureApplication.ChartCurveSetting;
import static cc.quarovo.tdfutures.TDFutureApplication.FastTradeHitTicks;
import static cc.quarovo.tdfutures.TDFutureApplication.FastTradeLotSizePerOrder;
import static cc.quarovo.tdfutures.TDFutureApplication.HISTORY_TRADE_ENABLE;
import static cc.quarovo.tdfutures.TDFutureApplication.NormalTradeStyle;
import static cc.quarovo.tdfutures.TDFutureApplication.isChangeProductRemind;
import static cc.quarovo.tdfutures.TDFutureApplication.isDisplayDayNightFuture;
import static cc.quarovo.tdfutures.TDFutureApplication.isForceLogoutFromNotify;
import static cc.quarovo.tdfutures.TDFutureApplication.isShowTimeLast;
import static cc.quarovo.tdfutures.TDFutureApplication.isTimeFollowLocale;
import static cc.quarovo.tdfutures.TDFutureApplication.movingAveragePeriod;
import static cc.quarovo.tdfutures.TDFutureApplication.rtChartPeriod;
import static cc.quarovo.tdfutures.TDFutureApplication.tempLastIsAO;
import static cc.quarovo.tdfutures.TDFutureApplication.tempLastIsTPlus1;
import static cc.quarovo.tdfutures.TDFutureApplication.tempNightMarket;
import static cc.quarovo.tdfutures.TDFutureApplication.tempRTChartZoomed;
import static cc.quarovo.tdfutures.TDFutureApplication.tempRTChartZoomedBarCount;
import static cc.quarovo.tdfutures.TDFutureApplication.testForceInvalid;
import static cc.quarovo.tdfutures.TDFutureApplication.user_sms_number;

/**
 * Abstract base for the app's screens. It is passed as the SPServerReply.IServer_Report target of
 * every request it sends, so each reply comes back to the activity that issued it. Subclasses
 * receive raw web socket text by overriding onMessage and can pass it on to
 * onMessageFutureSummary.
 */
public abstract class Tempate_Activity extends Activity_Framework implements SPServerReply.IServer_Report {

    /**
     * Selects which confirmation text and which send path OrderRequest and OrderRequestConfirmed
     * use: a new order, a change to an existing order, or a deletion of one.
     */
    public enum OrderRequestType {
        BuySell,
        Change,
        Delete
    }

    /**
     * Alert server base addresses. NotificationAlertHistory builds its history page URL from the
     * production address by appending a path and the account's alert secret.
     */
    private static final String priceAlertServerDemo = "http://alerts-dev.example/";
    private static final String priceAlertServerProduction = "http://alerts.example/";

    /**
     * Created while the activity is built on the main thread, so runnables that
     * GeneralServerResponse posts here run on the main thread even when a reply arrives on a
     * worker thread.
     */
    protected Handler msgHandler = new Handler();

    /**
     * The last result dialog opened by DialogShow. It is kept so that a new result dismisses the
     * old dialog instead of stacking on top of it.
     */
    private AppDialogOK theDialogOK = null;
    /**
     * The single progress dialog shown while a request is in flight. MyDialogShow replaces it,
     * MyDialogDismiss clears it, and every server reply dismisses it first.
     */
    private ProgressDialog myDialog = null;

    //Order Request
    private AppDialogOK.IAppDialogOK completedDialogHandler = null;


    /**
     * Stop type codes by position: index 0 is a stop-loss, 1 an up trigger and 2 a down trigger.
     * GetCondString depends on this order.
     */
    public final static String[] conditnalTradseStopTypeString = {"L", "U", "D"};

    /**
     * Set when the generic network error dialog is shown. While it is set, later failed replies of
     * other kinds are dropped silently; closing that dialog through DialogShow clears it again.
     */
    private boolean isShowingServerNotResponse = false;
    private String TAG = getClass().getSimpleName();

    /**
     * The most recent socket reported by the web socket manager, updated on connect and on every
     * message. DownloadFutureSummaryType sends through it and does nothing while it is still null.
     */
    private IWebSocketConnection mWebSocket;

    /**
     * Applies the language override right after the framework setup, so resources this activity
     * loads afterwards resolve in the chosen locale.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLanguage();
    }

    /**
     * Copies the current configuration instead of editing it in place, sets Chinese or English
     * according to TDFutureAppInfo, and writes the copy back into the shared Resources. Any other
     * device locale is replaced by English.
     */
    protected void setLanguage() {
        Resources resource = getResources();
        Configuration config = resource.getConfiguration();

        Configuration config_new = new Configuration(config);

        if (TDFutureAppInfo.IsChinese()) {
            config_new.locale = Locale.CHINESE;
        } else {
            config_new.locale = Locale.ENGLISH;
        }

        // A null display-metrics argument keeps the current metrics and changes only the
        // configuration.
        resource.updateConfiguration(config_new, null);
    }

    /**
     * Web socket address for market data. Subclasses set it before resuming; logout and a lost
     * login clear it, which stops startWebSocketConnection from reconnecting.
     */
    protected String IndexSocketURL;

    /**
     * Does nothing until IndexSocketURL is set. The first call creates the manager with a listener
     * that records the live socket and forwards each text message to onMessage. Later calls, for
     * example from onResume after onPause, ask the same manager to resume the socket it stopped,
     * passing the current URL.
     */
    protected void startWebSocketConnection() {
        if (IndexSocketURL == null) {
            return;
        }

        if (webSocketManager == null) {
            webSocketManager = new UIDataWebSocketManager(new IMessageListener() {
                @Override
                public void onMessageHandle(String data, IWebSocketConnection socket) {
                    mWebSocket = socket;
                    Tempate_Activity.this.onMessage(data, socket);
                }

                @Override
                public void onConnected(IWebSocketConnection socket) {
                    mWebSocket = socket;
                }
            });
            // The listener above is created once with the manager, so onMessage keeps receiving
            // messages from this activity for the manager's whole lifetime.
            webSocketManager.StartWebSocket(Tempate_Activity.this, IndexSocketURL);
        } else {
            webSocketManager.AppResumeTempStoppedSocket(IndexSocketURL);
        }
    }

    /**
     * A full stop used on logout. pauseWebSocket, by contrast, only stops the socket temporarily
     * so startWebSocketConnection can resume it.
     */
    protected void stopWebSocket() {
        if (webSocketManager != null) {
            webSocketManager.AppForceLogoutStop();
        }
    }

    protected void pauseWebSocket() {
        if (webSocketManager != null) {
            webSocketManager.AppTempStopSocket();
        }
    }

    /**
     * Pauses the socket before the activity loses focus and dismisses any progress dialog, so the
     * dialog is not left attached to a window that is going away.
     */
    @Override
    protected void onPause() {
        pauseWebSocket();
        MyDialogDismiss();
        super.onPause();
    }

    /**
     * Restarts or resumes the data socket. The push service is restarted here only when the
     * notification socket has already been started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startWebSocketConnection();
        if (NotifyWebSocketManager.getInstance().getIsNotifyStarted()) {
            TDFutureLog.i("TimDebug", "TDPushManager StartTDPushService onResume");
            TDPushManager.GetInstance().StartTDPushService(this);
        }
    }

    /**
     * Shows a plain message dialog on the main thread. The dialog is attached to whatever activity
     * the application reports as current, not necessarily this one, so it still appears after the
     * user has moved to another screen.
     */
    public void DialogShowAnywhere(final String iMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppDialogOK theAppDialogOK = new AppDialogOK(TDFutureApplication.GetInstance().GetCurrentActivity());
                theAppDialogOK.SetTextContent(iMsg);
                theAppDialogOK.show();
            }
        });
    }

    /**
     * Dismisses any earlier progress dialog first, so this activity tracks and shows at most one
     * at a time.
     */
    public void MyDialogShow(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        MyDialogDismiss();
        myDialog = ProgressDialog.show(context, title, message, indeterminate);
    }

    /**
     * Synchronized so that calls from different threads cannot overlap. A dismissal error, for
     * example when the window is already gone, is logged, and the field is still cleared.
     */
    public synchronized void MyDialogDismiss() {
        if (myDialog != null) {
            try {
                if (myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            } catch (Exception e) {
                TDFutureLog.w("TimDebug", "MyDialogDismiss exception: " + e.toString());
            }
            myDialog = null;
        }
    }

    /**
     * Reports only whether a dialog reference is held, not whether its window is currently
     * visible.
     */
    public boolean isMyDialogShowing() {
        return (myDialog != null);
    }

    /**
     * Resets the request client and selects the production or non-production host before sending,
     * so a login never reuses the previous client state. The progress dialog appears only when the
     * request was actually queued. Success and failure are both handled in GeneralServerResponse.
     * Exceptions are logged and swallowed, and no dialog is shown in that case.
     */
    public void Login(String iAccountName, String iPwd, boolean iIsProductionMode, boolean iIsShowDialog) {
        try {
            TDFutureApplication.SPManager.ResetRequestClient();
            SpWebManager.setHostUrl(iIsProductionMode);
            // RequestLogin returns false when nothing was sent; in that case no progress dialog is
            // opened, so none is left waiting for a reply.
            if ((new LogonRequest(Tempate_Activity.this.actContext)).RequestLogin(this, iAccountName, iPwd)) {
                if (iIsShowDialog) {
                    MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.loginInProgress), true);
                }
            }
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "Login exception: " + e.toString());
        }
    }

    /**
     * Sends the logout request. The local session is cleaned up later in performLogout, which the
     * Logout_Result reply triggers whether the send succeeded or failed.
     */
    public void Logout(boolean iIsShowDialog) {
        try {
            if ((new LogonRequest(Tempate_Activity.this.actContext)).RequestLogout(this)) {
                if (iIsShowDialog) {
                    MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.logoutInProgress), true);
                }
            }
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "Logout exception");
        }
    }

    /**
     * Sends the password change with this activity as the reply target. GeneralServerResponse then
     * either shows a toast and re-sends the Login notification, or forces a re-login, depending on
     * tempLastChangePassAlreadyLogin.
     */
    public void ChangePassword(boolean iIsShowDialog, String iOldPass, String iNewPass) {
        try {
            if ((new AccControlRequest(Tempate_Activity.this.actContext)).RequestChangePass(this, iNewPass, iOldPass)) {
                if (iIsShowDialog) {
                    MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.dialogChangePasswordText), true);
                }
            }
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "Logout exception");
        }
    }

    /**
     * Stores the already-logged-in flag in an application static so the later
     * ChangePassword_Result handler can choose the right follow-up. The dialog layout fills the
     * tempChgPass fields, and OK passes them on. When isForceLogoutIfFailed is set, either closing
     * or cancelling the dialog logs out without a progress dialog.
     */
    public void PromptChangePassword(final boolean isForceLogoutIfFailed, boolean tempLastChangePassAlreadyLogin) {
        TDFutureApplication.tempLastChangePassAlreadyLogin = tempLastChangePassAlreadyLogin;
        AppDialogOKCancel theAppDialogOK = new AppDialogOKCancel(this, R.style.TradeDialog_Style, R.layout.app_dialog_okcancel_chgpass);

        theAppDialogOK.show(new AppDialogOKCancel.IAppDialogOKCancel() {
            @Override
            public void OnOK_Click(DialogInterface iDialog) {
                ChangePassword(true, TDFutureApplication.tempChgPassNew, TDFutureApplication.tempChgPassOld);
            }

            @Override
            public void OnDialogCancel(DialogInterface iDialog) {
                if (isForceLogoutIfFailed) {
                    Logout(false);
                }
            }

            @Override
            public void OnCancel_Click(DialogInterface iDialog) {
                // A value of -1 means the dialog recorded no error. Any other value is a string
                // resource id, shown in a separate dialog.
                if (TDFutureApplication.tempChgPassErr != -1) {
                    DialogShowAnywhere(getResources().getString(TDFutureApplication.tempChgPassErr));
                }
                if (isForceLogoutIfFailed) {
                    Logout(false);
                }
            }

        }, false);
    }

    /**
     * Starts device-based authentication, which is chosen when the login reply has enable_2fa set
     * to 5. The request reports back through IServer_Response.
     */
    public void TwoFAHandling_RequestDeviceAuth() {

        TDFutureLog.i("TimDebug", "TwoFAHandling_RequestDeviceAuth: " + user_sms_number + ", " + DeviceInfo.GetDeviceID(actContext));
        try {
            (new NonSPRequest(actContext)).SendDeviceAuthRequest(this);
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "TwoFAHandling_RequestDeviceAuth exception: " + e.toString());
        }
    }

    /**
     * Asks the server to send a code by text message; this is used for enable_2fa values 1, 2 and
     * 3. If the send fails, GeneralServerResponse shows the SendSMSErrText message.
     */
    public void TwoFAHandling_RequestSMS() {
        try {
            (new NonSPRequest(actContext)).SendSMSRequest(this);
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "TwoFAHandling_RequestSMS exception: " + e.toString());
        }
    }

    /**
     * Sends the entered code together with the second value collected by the device-auth dialog. A
     * null code is ignored: no request is sent and no dialog is shown.
     */
    public void TwoFAHandling_SendTOTPHKID(String iTOTP, String iHKID) {
        TDFutureLog.i("TimDebug", "TwoFAHandling_SendTOTP");
        if (iTOTP != null) {
            try {
                if ((new NonSPRequest(actContext)).SendTOTPNewRequest(this, iTOTP, iHKID)) {
                    MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.SendTOTPInProgress), true);
                }
            } catch (Exception e) {
                TDFutureLog.w("TimDebug", "TwoFAHandling_SendSMSHKID exception: " + e.toString());
            }
        }
    }

    /**
     * Like TwoFAHandling_SendTOTPHKID but sends only the code. PromptTOTP uses it.
     */
    public void TwoFAHandling_SendTOTP(String iTOTP) {
        TDFutureLog.i("TimDebug", "TwoFAHandling_SendTOTP");
        if (iTOTP != null) {
            try {
                if ((new NonSPRequest(actContext)).SendTOTPRequest(this, iTOTP)) {
                    MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.SendTOTPInProgress), true);
                }
            } catch (Exception e) {
                TDFutureLog.w("TimDebug", "TwoFAHandling_SendTOTP exception: " + e.toString());
            }
        }
    }

    /**
     * Retries the code request after a failed send. The argument is only logged. The real retry
     * count is TDFutureApplication.TOTPCount, which GeneralServerResponse increments before each
     * call and stops at 3.
     */
    public void TwoFAHandling_ReSendTOTP(int iCountDisplay) {
        TDFutureLog.i("TimDebug", "TwoFAHandling_ReSendTOTP : " + iCountDisplay);
        try {
            if ((new NonSPRequest(actContext)).ReSendTOTPRequest()) {
                MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.SendTOTPInProgress), true);
            }
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "TwoFAHandling_ReSendTOTP exception: " + e.toString());
        }
    }

    /**
     * Asks for a code when two-factor login is on but enable_2fa is none of the handled values.
     * The dialog layout stores the input in TDFutureApplication.tempTOTP.
     */
    public void PromptTOTP() {
        AppDialogOKCancel theAppDialogOK = new AppDialogOKCancel(this, R.style.TradeDialog_Style, R.layout.app_dialog_okcancel_totp);


        theAppDialogOK.show(new AppDialogOKCancel.IAppDialogOKCancel() {
            @Override
            public void OnOK_Click(DialogInterface iDialog) {
                TwoFAHandling_SendTOTP(TDFutureApplication.tempTOTP);
            }

            @Override
            public void OnDialogCancel(DialogInterface iDialog) {

            }

            @Override
            public void OnCancel_Click(DialogInterface iDialog) {
                // Again, -1 means no error; any other value is a string resource id shown in its
                // own dialog.
                if (TDFutureApplication.tempTOTPErr != -1) {
                    DialogShowAnywhere(getResources().getString(TDFutureApplication.tempTOTPErr));
                }
            }

        }, false);
    }

    /**
     * A variant of PromptTOTP with a caller-supplied title. Its layout also collects tempHKID,
     * which is sent along with the code.
     */
    public void PromptDeviceAuthTOTP(String iTitle) {
        AppDialogOKCancel theAppDialogOK = new AppDialogOKCancel(this, R.style.TradeDialog_Style, R.layout.app_dialog_okcancel_totp_new);

        theAppDialogOK.SetTextTitle(iTitle);

        theAppDialogOK.show(new AppDialogOKCancel.IAppDialogOKCancel() {
            @Override
            public void OnOK_Click(DialogInterface iDialog) {
                TwoFAHandling_SendTOTPHKID(TDFutureApplication.tempTOTP, TDFutureApplication.tempHKID);
            }

            @Override
            public void OnDialogCancel(DialogInterface iDialog) {

            }

            @Override
            public void OnCancel_Click(DialogInterface iDialog) {
                if (TDFutureApplication.tempTOTPErr != -1) {
                    DialogShowAnywhere(getResources().getString(TDFutureApplication.tempTOTPErr));
                }
            }

        }, false);
    }




    /**
     * Requests every trade and portfolio list without progress dialogs. Fill history is skipped
     * inside CheckFulfilledHistoryInfo when that feature is off.
     */
    public void CheckAllTransAndPortfolio() {
        CheckOrderbookInfo(false);
        CheckPositionInfo(false);
        CheckFulfilledInfo(false);
        CheckFulfilledHistoryInfo(false);
        CheckAccountInfo(false);
        CheckCashInfo(false);
    }



    /**
     * Sends a symbol lookup. GeneralServerResponse only logs the Symbol_Result reply.
     */
    public void CheckSymbol(String symbol, String exchange, String next) {
        try {
            (new SymbolRequest()).RequestSymbol(this, symbol, exchange, next);
        } catch (Exception e) {

            TDFutureLog.w("TimDebug", "CheckSymbol exception");
        }
    }

    /**
     * The pattern shared by the Check methods: the request is sent first, and only if it was
     * queued is the pending-request flag in the data store cleared, so CheckDataRequest will not
     * send it again. The reply later replaces the store data and notifies listeners. Exceptions
     * leave the flag set.
     */
    public void CheckAccountInfo(boolean iIsShowDialog) {
        try {

            if ((new InformationRequest()).RequestInformation(this)) {
                // Clearing the flag after a queued send, and not before, means a failed send
                // leaves the type marked stale for the next CheckDataRequest.
                GetGlobalFutureDataStore().ClearDataRequest(FutureDataStore.StoreDataRequestType.AccountInformation);
                if (iIsShowDialog) {
                    MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.dialogAccountText), true);
                }
            }
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "CheckAccountInfo exception");
        }
    }

    public void CheckCashInfo(boolean iIsShowDialog) {
        try {

            if ((new InformationRequest()).RequestCashInformation(this)) {
                GetGlobalFutureDataStore().ClearDataRequest(FutureDataStore.StoreDataRequestType.CashInformation);
                if (iIsShowDialog) {
                    MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.dialogCashText), true);
                }
            }
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "CheckCashInfo exception");
        }
    }

    /**
     * Sends a reload only for a type whose pending flag is set, for example after an order result
     * has marked OrderBook, Position and FulFilled as stale. Otherwise it does nothing.
     */
    public void CheckDataRequest(FutureDataStore.StoreDataRequestType iRequestType) {

        if (GetGlobalFutureDataStore().GetDataRequest(iRequestType)) {
            // Need process
            switch (iRequestType) {
                case OrderBook:
                    CheckOrderbookInfo(false);
                    break;
                case Position:
                    CheckPositionInfo(false);
                    break;
                case FulFilled:
                    CheckFulfilledInfo(false);
                    break;
                case FulFilledHistory:
                    CheckFulfilledHistoryInfo(false);
                    break;
                case AccountInformation:
                    CheckAccountInfo(false);
                    break;
                case CashInformation:
                    CheckCashInfo(false);
                    break;
            }
        }
    }

    /**
     * Follows the CheckAccountInfo pattern for the order book.
     */
    public void CheckOrderbookInfo(boolean iIsShowDialog) {
        try {

            if ((new OrderBookRequest()).RequestOrderBook(this)) {
                GetGlobalFutureDataStore().ClearDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
                if (iIsShowDialog) {
                    MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.dialogOrderbookText), true);
                }
            }
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "CheckOrderbookInfo exception");
        }
    }

    public void CheckPositionInfo(boolean iIsShowDialog) {
        try {
            if ((new PositionRequest()).RequestPosition(this)) {
                GetGlobalFutureDataStore().ClearDataRequest(FutureDataStore.StoreDataRequestType.Position);
                if (iIsShowDialog) {
                    MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.dialogPositionText), true);
                }
            }
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "CheckPositionInfo exception");
        }
    }

    public void CheckFulfilledInfo(boolean iIsShowDialog) {
        try {

            if ((new FulfilledRequest()).RequestFulfilled(this)) {
                GetGlobalFutureDataStore().ClearDataRequest(FutureDataStore.StoreDataRequestType.FulFilled);
                if (iIsShowDialog) {
                    MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.dialogFulfilledText), true);
                }
            }
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "CheckFulfilledInfo exception");
        }
    }

    /**
     * Runs only when HISTORY_TRADE_ENABLE equals "1", ignoring case. An empty or different value
     * skips the request and leaves its pending flag untouched.
     */
    public void CheckFulfilledHistoryInfo(boolean iIsShowDialog) {
        if (!TextUtils.isEmpty(HISTORY_TRADE_ENABLE) && HISTORY_TRADE_ENABLE.equalsIgnoreCase("1")) {
            try {
                if ((new FulfilledRequest()).RequestFulfilledHistory(this)) {
                    GetGlobalFutureDataStore().ClearDataRequest(FutureDataStore.StoreDataRequestType.FulFilledHistory);
                    if (iIsShowDialog) {
                        MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.dialogFulfilledHistoryText), true);
                    }
                }
            } catch (Exception e) {
                TDFutureLog.w("TimDebug", "CheckFulfilledHistoryInfo exception");
            }
        }
    }

    /**
     * Registers the listener first and then fetches any data already marked stale, so a screen
     * that subscribes after an order result still gets fresh data. Change types with no matching
     * request, such as Login, Logout or ProductList, are only registered.
     */
    public void AddDataChangeListener(FutureDataStore.StoreDataChangeType iDataType, FutureDataStore.TDDataStoreChangeListener iListener) {
        GetGlobalFutureDataStore().addDataChangeListener(iDataType, iListener);

        switch (iDataType) {
            case OrderBook:
                Tempate_Activity.this.CheckDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
                break;
            case Position:
                Tempate_Activity.this.CheckDataRequest(FutureDataStore.StoreDataRequestType.Position);
                break;
            case FulFilled:
                Tempate_Activity.this.CheckDataRequest(FutureDataStore.StoreDataRequestType.FulFilled);
                break;
            case FulFilledHistory:
                Tempate_Activity.this.CheckDataRequest(FutureDataStore.StoreDataRequestType.FulFilledHistory);
                break;
            case AccountInformation:
                Tempate_Activity.this.CheckDataRequest(FutureDataStore.StoreDataRequestType.AccountInformation);
                break;
            case CashInformation:
                Tempate_Activity.this.CheckDataRequest(FutureDataStore.StoreDataRequestType.CashInformation);
                break;
        }
    }


    /**
     * Sends a new order with the AddOrder action. The progress dialog appears only when the
     * request was queued, and the reply dismisses it.
     */
    private void placeBuySellOrder(boolean isBuy, String productIdString, String priceString, String quantityString, boolean aIsTPlus1, String stopType, String stopPrice) {
        try {
            if ((new BuySellOrderRequest()).RequestBuySell(productIdString, isBuy, quantityString, priceString, OrderActionType.AddOrder, aIsTPlus1, stopType, stopPrice, Tempate_Activity.this))
                MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.processingText), true);
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "placeBuySellOrder exception");
        }
    }

    /**
     * Only the product and the order number identify the deletion; the side flag is not sent.
     */
    private void deleteOrder(boolean isBuy, String productIdString, String accOrderNumber) {
        try {
            if ((new BuySellOrderRequest()).RequestDeleteOrder(productIdString, accOrderNumber, OrderActionType.DeleteOrder, Tempate_Activity.this))
                MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.processingText), true);
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "deleteOrder exception");
        }
    }

    /**
     * Sends the changed price, quantity and stop values, keyed by the existing order number,
     * together with the order's original options.
     */
    private void changeOrder(boolean isBuy, String productIdString, String priceString, String quantityString, String accOrderNumber, String stopType, String stopPrice, String options) {
        try {
            if ((new BuySellOrderRequest()).RequestChangeOrder(productIdString, accOrderNumber, isBuy, quantityString, priceString, OrderActionType.ChangeOrder, stopType, stopPrice, options, Tempate_Activity.this))
                MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.processingText), true);
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "changeOrder exception");
        }
    }

    /**
     * Deletes without a completion callback. The shared handler field is set to null, so a handler
     * from an earlier request is not reused.
     */
    public void OrderRequestDelete(OrderBookRequest.OrderBookEntry cacheEntry) {
        OrderRequestDelete(cacheEntry, null);
    }

    /**
     * Saves the caller's handler in the shared field before showing the confirmation. That field
     * is read again when the order reply arrives and when the user cancels. isAoMode combined with
     * an "ao" price selects the AO dialog and the AO condition text.
     */
    public void OrderRequestNew(boolean isBuy, String productIdString, final String priceString, final String quantityString, final AppDialogOK.IAppDialogOK completedDialogHandler,
                                String tradeTime, String rawStopType, final String rawStopPrice, boolean isAoMode) {
        this.completedDialogHandler = completedDialogHandler;

        OrderRequest(OrderRequestType.BuySell, isBuy, productIdString, priceString, quantityString, null, tradeTime, rawStopType, rawStopPrice, "", isAoMode);
    }

    /**
     * Same as above, without AO mode.
     */
    public void OrderRequestNew(boolean isBuy, String productIdString, final String priceString, final String quantityString, final AppDialogOK.IAppDialogOK completedDialogHandler,
                                String tradeTime, String rawStopType, final String rawStopPrice) {
        OrderRequestNew(isBuy, productIdString, priceString, quantityString, completedDialogHandler, tradeTime, rawStopType, rawStopPrice, false);
    }

    /**
     * Rejects a change that alters nothing: the rejection dialog appears only when price, quantity
     * and stop price all equal the cached entry's values. For an AO order the price always counts
     * as unchanged, so only quantity and stop price can make a difference. A null entry is
     * ignored.
     */
    public void OrderRequestChange(OrderBookRequest.OrderBookEntry cacheEntry, String newPriceString, String newQuantityString,
                                   String newStopPrice, AppDialogOK.IAppDialogOK completedDialogHandler) {
        if (cacheEntry != null) {
            this.completedDialogHandler = completedDialogHandler;
            // The order counts as a buy only when buySell is exactly "B"; any other value is
            // treated as a sell.
            boolean isBuy = cacheEntry.buySell.equals("B");
            int entryQuantity = Integer.valueOf(cacheEntry.bQty + cacheEntry.sQty);
            int newQuantity = Integer.valueOf(newQuantityString);
            String entryPrice = cacheEntry.price;
            boolean comparePrice = newPriceString.equals(entryPrice);
            boolean compareQuantity = ((newQuantity == entryQuantity) ? true : false);
            boolean compareStopPrice = compareQuantity && newStopPrice.equals(cacheEntry.rawStopPrice);
            // Matches a condition type of "ao" in any letter case.
            boolean aIsAo = (!TextUtils.isEmpty(cacheEntry.condType) && cacheEntry.condType.toLowerCase().equalsIgnoreCase("ao"));
            if (aIsAo)
            {
                comparePrice = true;
            }
            if ((comparePrice == true) && (compareQuantity == true) && (compareStopPrice == true)) {

                AppDialogOK theAppDialogOK = new AppDialogOK(TDFutureApplication.GetInstance().GetCurrentActivity(), R.style.TradeDialog_Style);
                theAppDialogOK.SetTextContent(this.getString(R.string.dialogBuySellChangeOrderFailNotChange));
                theAppDialogOK.showWithMinWidthHeight();
                return;
            }

            // For AO orders the AO label stands in for the price. Stop type and options come from
            // the cached entry. tradeTime is null because the night-session check applies only to
            // new orders.
            OrderRequest(OrderRequestType.Change, isBuy, cacheEntry.prodCode, (aIsAo) ? Tempate_Activity.this.getString(R.string.AO) : newPriceString, newQuantityString, cacheEntry.accOrderNumber, null,
                    cacheEntry.rawStopType, newStopPrice, cacheEntry.options);
        }
    }

    /**
     * Builds a deletion confirmation from the cached entry. The quantity comes from bQty for a buy
     * and sQty for a sell, and AO orders show the AO label as their price. A null entry is
     * ignored.
     */
    public void OrderRequestDelete(OrderBookRequest.OrderBookEntry cacheEntry, AppDialogOK.IAppDialogOK completedDialogHandler) {
        if (cacheEntry != null) {
            this.completedDialogHandler = completedDialogHandler;
            boolean isBuy = cacheEntry.buySell.equals("B");
            boolean aIsAo = (!TextUtils.isEmpty(cacheEntry.condType) && cacheEntry.condType.toLowerCase().equalsIgnoreCase("ao"));
            OrderRequest(OrderRequestType.Delete, isBuy, cacheEntry.prodCode, (aIsAo) ? Tempate_Activity.this.getString(R.string.AO) : cacheEntry.price, (isBuy) ? cacheEntry.bQty : cacheEntry.sQty, cacheEntry.accOrderNumber, null,
                    cacheEntry.rawStopType, cacheEntry.rawStopPrice, cacheEntry.options);
        }
    }

    /**
     * Turns a stop type code and a price into readable condition text. Example with price "100":
     * type "L" gives "SL >= 100" for a buy and "SL <= 100" for a sell, "U" gives "UP >= 100", and
     * "D" gives "DN <= 100". Any other code returns an empty string. rawStopType must not be null.
     */
    protected String GetCondString(String rawStopType, String rawStopPrice, boolean isBuy) {
        String condText = "";

        for (int i = 0; i < conditnalTradseStopTypeString.length; i++) {
            if (rawStopType.equals(conditnalTradseStopTypeString[i])) {
                if (i == 0) {
                    if (isBuy) {
                        condText = "SL >= " + rawStopPrice;
                    } else {
                        condText = "SL <= " + rawStopPrice;
                    }
                } else if (i == 1) {
                    condText = "UP >= " + rawStopPrice;
                } else if (i == 2) {
                    condText = "DN <= " + rawStopPrice;
                }

                break;
            }
        }

        return condText;
    }

    /**
     * Builds and shows the confirmation dialog for a new, changed or deleted order. Nothing is
     * sent until the user presses OK, which calls OrderRequestConfirmed. The static flag
     * tempLastIsTPlus1 is reset on entry so an earlier order's choice cannot leak in. The
     * night-session check may set it, and OK reads it and resets it again, together with
     * tempLastIsAO.
     */
    private void OrderRequest(final OrderRequestType requestType, final boolean isBuy, final String productIdString, final String priceString1, final String quantityString, final String accOrderNumber, String tradeTime, final String stopType, final String stopPrice, final String options, final boolean isAoMode) {

        tempLastIsTPlus1 = false;

        // priceString1 must not be null. A value of "ao" in any letter case marks an AO price,
        // which OK replaces before sending.
        final boolean priceIsAo = priceString1.toLowerCase().equalsIgnoreCase("ao");

        final String priceString = priceString1;

        String outputString = "";
        String outputStringAo = "";
        final AppDialogOKCancel theAppDialogOK;

        if (requestType == OrderRequestType.BuySell) {
            // New orders for products that offer the night-trade checkbox get the T+1 layout. The
            // trade time has its colons removed and is read as a number. If it falls inside
            // tempNightMarket, or is still at or below the upper bound after adding 240000, the
            // T+1 box is pre-ticked. Example: "16:45:00" becomes 164500.0 and is compared with
            // both bounds. An unparsable time leaves the box unticked.
            if (GetGlobalFutureDataStore().ProductAttrGetIsShowNightTradeCheckbox(productIdString)) {
                theAppDialogOK = new AppDialogOKCancel(this, R.style.TradeDialog_Style, R.layout.app_dialog_okcancel_tplus1);

                theAppDialogOK.setIsAoMode(((isAoMode == true) && (priceIsAo == true)) ? true : false);
                if (tradeTime != null) {
                    tradeTime = tradeTime.replace(":", "");
                    try {
                        Double time1 = Double.parseDouble(tradeTime);
                        if ((time1 >= tempNightMarket[0]) && (time1 <= tempNightMarket[1])) {
                            tempLastIsTPlus1 = true;
                            theAppDialogOK.SetTPlus1Enabled(tempLastIsTPlus1);
                        } else if ((time1 + (240 * 1000)) <= tempNightMarket[1]) {
                            tempLastIsTPlus1 = true;
                            theAppDialogOK.SetTPlus1Enabled(tempLastIsTPlus1);
                        }
                    } catch (Exception ee) {

                    }
                }
            } else if ((isAoMode == true) && (priceIsAo == true)) {
                // Without the night checkbox, an AO price in AO mode gets its own layout; every
                // other new order uses the default dialog.
                theAppDialogOK = new AppDialogOKCancel(this, R.style.TradeDialog_Style, R.layout.app_dialog_okcancel_only_ao);
            } else {
                theAppDialogOK = new AppDialogOKCancel(this);
            }
        } else {
            // Changes and deletions use the blue style for buys and the red style for sells.
            theAppDialogOK = new AppDialogOKCancel(this, isBuy ? R.style.TradeDialog_BlueStyle : R.style.TradeDialog_RedStyle);
        }
        if (requestType == OrderRequestType.BuySell) {
            // The normal and AO texts differ only in the price line, and the dialog chooses which
            // one to show. outputStringAo stays empty for changes and deletions.
            outputString = String.format("%s\n\n%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s", getString(R.string.dialogBuySellnewOrderConfirmText),
                    getString(R.string.dialogBuySellActionText), (isBuy ? getString(R.string.dialogBuySellBuyText) : getString(R.string.dialogBuySellSellText)),
                    getString(R.string.dialogBuySellCodeText), productIdString,
                    getString(R.string.dialogBuySellNameText), GetGlobalFutureDataStore().GetProductName(this, productIdString),
                    getString(R.string.dialogBuySellPriceText), priceString,
                    getString(R.string.dialogBuySellQuantityText), quantityString);

            outputStringAo = String.format("%s\n\n%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s", getString(R.string.dialogBuySellnewOrderConfirmText),
                    getString(R.string.dialogBuySellActionText), (isBuy ? getString(R.string.dialogBuySellBuyText) : getString(R.string.dialogBuySellSellText)),
                    getString(R.string.dialogBuySellCodeText), productIdString,
                    getString(R.string.dialogBuySellNameText), GetGlobalFutureDataStore().GetProductName(this, productIdString),
                    getString(R.string.dialogBuySellPriceText), getString(R.string.AO),
                    getString(R.string.dialogBuySellQuantityText), quantityString);
        } else {
            // For changes and deletions the T+1 state is taken from the existing order's options,
            // not from a trade time.
            theAppDialogOK.SetOnlyTplus1CheckTrue(true);
            theAppDialogOK.SetCancelDialog_Tplus1Enable(OrderBookOptions.isTPlus1(options));
            String nprefixString = ((requestType == OrderRequestType.Delete)) ? (getString(R.string.dialogBuySellDeleteOrderConfirmText)) : (getString(R.string.dialogBuySellChangeOrderConfirmText));
            outputString = String.format("%s\n\n%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s", nprefixString,
                    getString(R.string.dialogBuySellOrderNoText), accOrderNumber,
                    getString(R.string.dialogBuySellActionText), (isBuy ? getString(R.string.dialogBuySellBuyText) : getString(R.string.dialogBuySellSellText)),
                    getString(R.string.dialogBuySellCodeText), productIdString,
                    getString(R.string.dialogBuySellNameText), GetGlobalFutureDataStore().GetProductName(this, productIdString),
                    getString(R.string.dialogBuySellPriceText), priceString,
                    getString(R.string.dialogBuySellQuantityText), quantityString);
        }
        // Only new orders get a condition line. AO mode with an AO price shows the AO trigger
        // text; otherwise a non-empty stop type is rendered by GetCondString.
        if (requestType == OrderRequestType.BuySell) {
            if ((isAoMode == true) && (priceIsAo == true)) {
                outputString += ("\n" + getString(R.string.dialogBuySellConditionText) + ": " + Tempate_Activity.this.getString(R.string.BuySellCondtionTradeAoTriggerText));
            } else {
                if ((stopType != null) && (stopType.length() > 0)) {
                    outputString += ("\n" + getString(R.string.dialogBuySellConditionText) + ": " + this.GetCondString(stopType, stopPrice, isBuy));
                }
            }
        }
        theAppDialogOK.SetTextContent(outputString);
        theAppDialogOK.SetTextContentAo(outputStringAo);

        theAppDialogOK.show(new AppDialogOKCancel.IAppDialogOKCancel() {
                                public void OnOK_Click(DialogInterface iDialog) {
                                    String aPriceString = priceString;
                                    // An AO price, whether flagged by the dialog through
                                    // tempLastIsAO or passed in directly, is sent as the text form
                                    // of Integer.MAX_VALUE instead of the label.
                                    if ((tempLastIsAO == true) || (priceIsAo == true)) {
                                        aPriceString = "2147483647";
                                    }
                                    // tempLastIsTPlus1 is read when OK is clicked, so a value set
                                    // while the dialog was open is used. Both flags are then reset
                                    // for the next order.
                                    OrderRequestConfirmed(requestType, isBuy, productIdString, aPriceString, quantityString,
                                            accOrderNumber, tempLastIsTPlus1, stopType, stopPrice, options);
                                    tempLastIsTPlus1 = false;
                                    tempLastIsAO = false;
                                }

                                // Both closing paths forward a cancel to the caller's handler. The
                                // OK path does not call the handler here, because the order reply
                                // uses it later.
                                public void OnDialogCancel(DialogInterface iDialog) {

                                    if (completedDialogHandler != null) {
                                        completedDialogHandler.OnDialogCancel(iDialog);

                                    }
                                }

                                public void OnCancel_Click(DialogInterface iDialog) {

                                    if (completedDialogHandler != null) {
                                        completedDialogHandler.OnDialogCancel(iDialog);

                                    }

                                }
                            }


                , true);
    }

    /**
     * The overload used for changes and deletions, which never use AO mode.
     */
    private void OrderRequest(final OrderRequestType requestType, final boolean isBuy, final String productIdString, final String priceString, final String quantityString, final String accOrderNumber, String tradeTime,
                              final String stopType, final String stopPrice, final String options) {
        this.OrderRequest(requestType, isBuy, productIdString, priceString, quantityString, accOrderNumber, tradeTime, stopType, stopPrice, options, false);
    }

    /**
     * Sends the confirmed request. A deletion needs only the product and the order number. Price,
     * quantity and stop details go with new and changed orders, and T+1 only with new orders.
     */
    public void OrderRequestConfirmed(OrderRequestType requestType, boolean isBuy, String productIdString, String priceString, String quantityString, String accOrderNumber, boolean aIsTPlus1, String stopType, String stopPrice, String options) {

        switch (requestType) {
            case BuySell:
                placeBuySellOrder(isBuy, productIdString, priceString, quantityString, aIsTPlus1, stopType, stopPrice);
                break;
            case Delete:
                deleteOrder(isBuy, productIdString, accOrderNumber);
                break;
            case Change:
                changeOrder(isBuy, productIdString, priceString, quantityString, accOrderNumber, stopType, stopPrice, options);
                break;
        }
    }



    /**
     * Entry point for every request reply, possibly on a worker thread. While the force-logout
     * flag from a notification is set, the reply is dropped and logout runs on the main thread
     * without an alert.
     */
    public void IServer_Response(final boolean iSuccessfulSend, final SPServerReply iResult) {

        if (isForceLogoutFromNotify == true) {
            if (debugMode) {
                TDFutureLog.i("TimDebug", "onResume    isForceLogoutFromNotify  ... call performLogoutHandler");
            }
            performLogoutHandler();
        } else {
            GeneralServerResponse(iSuccessfulSend, iResult);
        }
    }

    /**
     * Runs on the main thread through msgHandler. It first dismisses the progress dialog, then
     * handles session errors, then failed sends, then each reply type. Data-only replies store
     * their data, notify listeners and return without a dialog. Login, password, order and error
     * cases build a message, which is finally shown with dialogStyle and, for order results, the
     * caller's completion handler.
     */
    public void GeneralServerResponse(final boolean iSuccessfulSend, final SPServerReply iResult) {
        msgHandler.post(new Runnable() {
            public void run() {
                MyDialogDismiss();
                if (iResult == null) {
                    return;
                }

                // Logs the message decoded when possible; if decoding throws, the raw text is
                // logged instead.
                try {
                    TDFutureLog.i("TimDebug", "ServerResponse: " + Base64Util.decoder(iResult.retMessage) + ", " + iResult.dataValid + ", " + iResult.msgType + ", " + iResult.getClass().getSimpleName());
                } catch (Exception e) {
                    TDFutureLog.i("TimDebug", "ServerResponse: " + iResult.retMessage + ", " + iResult.dataValid + ", " + iResult.msgType + ", " + iResult.getClass().getSimpleName());
                }

                String message = "";
                AppDialogOK.IAppDialogOK aDialogOKHandler = null;
                int dialogStyle = R.style.TradeDialog_Style;

                // Session and access errors override everything else. The user gets a re-login
                // dialog, and either button logs out. A user who must change the password first
                // gets the forced change dialog, where cancelling logs out. Other error codes keep
                // retMessage and fall through to the checks below.
                if (iSuccessfulSend && (iResult.msgType == SPServerCommon.ServerReplyMsgType.ErrorMessage)) {
                    TDFutureLog.i("TimDebug", "ServerResponse retCode = " + iResult.retCode);

                    message = iResult.retMessage;

                    switch (iResult.retCode) {
                        case AccessDenied_UserSessionTimeout:
                        case AccessDenied_UserIdNotAccessible:
                        case AccessDenied_UserIdNotExist:
                        case Session_NotExist:
                        case Session_Expiry:
                        case Session_HashNotMatch:
                        case AccountLoginByOther: {
                            // Display access denied message and logout.
                            final String aLogoutText = Tempate_Activity.this.getString(R.string.serverReplyErrorReloginText);
                            Tempate_Activity.this.DialogShow(aLogoutText, new AppDialogOK.IAppDialogOK() {
                                public void OnOK_Click(DialogInterface iDialog) {
                                    performLogout(true);
                                }

                                public void OnDialogCancel(DialogInterface iDialog) {
                                    performLogout(true);
                                }

                            });
                            return;
                        }
                        case LoginFailed_UserMustChangePassToPlaceOrder: {
                            Tempate_Activity.this.PromptChangePassword(true, false);
                            return;
                        }
                        default:
                            break;
                    }
                }

                // A failed send gets a type-specific response. Login shows a network error, logout
                // logs out at once, an order warns the user to check it, an SMS request shows its
                // error, and a code request retries up to three times. Example: TOTPCount 0
                // retries with 1, then 2, then 3, and the next failure shows SendTOTPErrText. Any
                // other type shows one generic network dialog and then stays quiet while
                // isShowingServerNotResponse is set.
                if (iSuccessfulSend == false) {
                    if (iResult instanceof LogonRequest.Login_Result) {
                        Logger.i("show login error dialog...");
                        message = getResources().getString(R.string.NetworkProblemTryLaterText);
                    } else if (iResult instanceof LogonRequest.Logout_Result) {
                        performLogout(true);
                        return;
                    } else if (iResult instanceof BuySellOrderRequest.BuySellOrder_Result) {
                        message = getResources().getString(R.string.NetworkProblemCheckOrderText);
                    } else if (iResult instanceof NonSPRequest.NonSPSendSMS_Result) {
                        message = getResources().getString(R.string.SendSMSErrText);
                    } else if (iResult instanceof NonSPRequest.NonSPSendTOTP_Result) {
                        if (TDFutureApplication.TOTPCount < 3) {
                            TwoFAHandling_ReSendTOTP(++TDFutureApplication.TOTPCount);
                            return;
                        } else {
                            message = getResources().getString(R.string.SendTOTPErrText);
                        }
                    } else if (isShowingServerNotResponse) {
                        return;
                    } else {
                        message = getResources().getString(R.string.NetworkProblemTryLaterText);
                        isShowingServerNotResponse = true;
                    }
                } else if (iResult instanceof BuySellOrderRequest.BuySellOrder_Result) {

                    if (iResult instanceof BuySellOrderRequest.BuySellOrder_Result) {
                        // Only a normal, valid order reply gets the detailed text. A valid reply
                        // whose status is not Succeed reads as rejected, a non-normal reply shows
                        // the server message, and an invalid one shows a fixed notice.
                        BuySellOrderRequest.BuySellOrder_Result bsResult = (BuySellOrderRequest.BuySellOrder_Result) iResult;
                        if (bsResult.msgType == SPServerCommon.ServerReplyMsgType.NormalMessage) {
                            if (bsResult.dataValid == true) {
                                String action = "";
                                String result = "";
                                boolean isShouldRequestGetOrderBook = false;

                                if (bsResult.getReqStatus() == BuySellOrderRequest.RequestStatus.Succeed) {
                                    result = Tempate_Activity.this.getString(R.string.dialogBuySellSubmittedText);
                                } else {
                                    result = Tempate_Activity.this.getString(R.string.dialogBuySellRejectText);
                                }

                                // Adds, changes and deletions all hand back the caller's handler
                                // and mark the lists stale. A deletion also builds a shorter
                                // message without side, price or quantity. The generic text below
                                // then skips itself because message is no longer empty.
                                switch (bsResult.getAction()) {
                                    case AddOrder:
                                        action = Tempate_Activity.this.getString(R.string.dialogBuySellNewOrderText);
                                        isShouldRequestGetOrderBook = true;
                                        aDialogOKHandler = completedDialogHandler;
                                        break;
                                    case ChangeOrder:
                                        action = Tempate_Activity.this.getString(R.string.dialogBuySellChangeOrderText);
                                        isShouldRequestGetOrderBook = true;
                                        aDialogOKHandler = completedDialogHandler;
                                        break;
                                    case DeleteOrder:
                                        action = Tempate_Activity.this.getString(R.string.dialogBuySellDeleteOrderText) + " " + result;
                                        message = String.format("%s\n\n%s: %s\n%s: %s\n%s: %s\n%s: %s", action,
                                                Tempate_Activity.this.getString(R.string.dialogBuySellTimeText), bsResult.getTime(false),
                                                Tempate_Activity.this.getString(R.string.dialogBuySellOrderNoText), bsResult.getAccOrderNumber(),
                                                Tempate_Activity.this.getString(R.string.dialogBuySellCodeText), bsResult.getProdCode(),
                                                Tempate_Activity.this.getString(R.string.dialogBuySellNameText), GetGlobalFutureDataStore().GetProductName(Tempate_Activity.this.actContext, bsResult.getProdCode()));
                                        isShouldRequestGetOrderBook = true;
                                        aDialogOKHandler = completedDialogHandler;
                                        break;
                                    default:
                                        action = "Unknown order ";
                                        break;
                                }

                                // Only flags are set here. The reloads happen when
                                // CheckDataRequest runs, for example when a screen adds a data
                                // listener.
                                if (isShouldRequestGetOrderBook == true) {
                                    // request orderbook and parse
                                    GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
                                    GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.Position);
                                    GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.FulFilled);

                                    if (!TextUtils.isEmpty(HISTORY_TRADE_ENABLE) && HISTORY_TRADE_ENABLE.equalsIgnoreCase("1")) {
                                        GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.FulFilledHistory);
                                    }
                                }

                                // A price of "0" from the server is shown with the AO label.
                                if (message.length() <= 0) {
                                    message = String.format("%s\n\n%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s", action + " " + result,
                                            Tempate_Activity.this.getString(R.string.dialogBuySellTimeText), bsResult.getTime(false),
                                            Tempate_Activity.this.getString(R.string.dialogBuySellOrderNoText), bsResult.getAccOrderNumber(),
                                            Tempate_Activity.this.getString(R.string.dialogBuySellActionText), (bsResult.getBuySell() == BuySellOrderRequest.BuySellType.Buy) ? Tempate_Activity.this.getString(R.string.dialogBuySellBuyText) : Tempate_Activity.this.getString(R.string.dialogBuySellSellText),
                                            Tempate_Activity.this.getString(R.string.dialogBuySellCodeText), bsResult.getProdCode(),
                                            Tempate_Activity.this.getString(R.string.dialogBuySellNameText), GetGlobalFutureDataStore().GetProductName(Tempate_Activity.this.actContext, bsResult.getProdCode()),
                                            Tempate_Activity.this.getString(R.string.dialogBuySellPriceText), (bsResult.getPrice().equals("0") ? Tempate_Activity.this.getString(R.string.AO) : bsResult.getPrice()),
                                            Tempate_Activity.this.getString(R.string.dialogBuySellQuantityText), bsResult.getQuantity());
                                }

                                // The server comment is appended in the app language; Chinese uses
                                // the second message field.
                                String condtionString = bsResult.getConditionString();
                                if (condtionString != null) {
                                    message += ("\n" + getString(R.string.dialogBuySellConditionText) + ": " + condtionString);
                                }

                                message += ("\n" + getString(R.string.dialogBuySellCommentText) + ": ");
                                if (TDFutureAppInfo.IsChinese()) {
                                    message += bsResult.getRetMsg2();
                                } else {
                                    message += bsResult.getRetMsg();
                                }
                            } else {
                                message = "Server data not valid:";
                            }
                        } else {
                            message = bsResult.retMessage;
                        }
                    }
                    // Every order reply uses the yellow dialog style, whatever its outcome.
                    dialogStyle = R.style.TradeDialog_YellowStyle;
                } // if (iResult instanceof BuySellOrderRequest.BuySellOrder_Result)
                else if (iResult instanceof AccControlRequest.ChangePassword_Result) {
                    if ((iResult.msgType == SPServerCommon.ServerReplyMsgType.NormalMessage) && (iResult.retCode == SPServerCommon.ServerReplyReturnCode.Success)) {
                        if (TDFutureApplication.tempLastChangePassAlreadyLogin) {
                            Toast.makeText(Tempate_Activity.this.actContext, Tempate_Activity.this.getString(R.string.serverReplyPasswordChangedText), Toast.LENGTH_LONG).show();
                            GetGlobalFutureDataStore().notifyDataSetChange(FutureDataStore.StoreDataChangeType.Login);
                        } else {
                            final String aLogoutText = Tempate_Activity.this.getString(R.string.serverReplyPasswordChangedReloginText);
                            Tempate_Activity.this.DialogShow(aLogoutText, new AppDialogOK.IAppDialogOK() {
                                public void OnOK_Click(DialogInterface iDialog) {
                                    performLogout(true);
                                }

                                public void OnDialogCancel(DialogInterface iDialog) {
                                    performLogout(true);
                                }

                            });
                        }
                        return;
                    }
                } else if (iResult instanceof LogonRequest.Login_Result) {
                    if (debugMode) {
                        TDFutureLog.i("TimDebug", "Login response:" + iResult.msgType.toString());
                    }

                    // A successful login is not finished here when two-factor is on. enable_2fa
                    // values 1 to 3 send a text-message code, 5 starts device authentication, and
                    // anything else, including null, asks for a code directly. Without two-factor,
                    // listeners get the Login notification at once.
                    if ((iResult.msgType == SPServerCommon.ServerReplyMsgType.NormalMessage) && (iResult.retCode == SPServerCommon.ServerReplyReturnCode.Success)) {
                        // Successful Login
                        if (TDFutureApplication.twoFAEnabled) {
                            if (TDFutureApplication.enable_2fa != null && (TDFutureApplication.enable_2fa.equals("1") || TDFutureApplication.enable_2fa.equals("2") || TDFutureApplication.enable_2fa.equals("3"))) {
                                Logger.i("enable_2fa = 1 || enable_2fa = 2 || enable_2fa = 3 , handle method : TwoFAHandling_RequestSMS()");
                                TwoFAHandling_RequestSMS();
                            } else if (TDFutureApplication.enable_2fa != null && (TDFutureApplication.enable_2fa.equals("5"))) {
                                Logger.i("enable_2fa = 5 , handle method : TwoFAHandling_RequestDeviceAuth()");
                                TwoFAHandling_RequestDeviceAuth();
                            } else {
                                Logger.i("enable_2fa is null or invalid , handle method : PromptTOTP()");
                                PromptTOTP();
                            }
                        } else {
                            Logger.i("TDFutureApplication.twoFAEnabled  = false , notifyDataSetChange StoreDataChangeType.Login , redirect to login ");
                            GetGlobalFutureDataStore().notifyDataSetChange(FutureDataStore.StoreDataChangeType.Login);
                        }
                        return;
                    } else if (iResult.retCode == SPServerCommon.ServerReplyReturnCode.LoginFailed_NoSuchUser) {
                        message = getResources().getString(R.string.loginNoSuchUser);
                    } else if (iResult.retCode == SPServerCommon.ServerReplyReturnCode.LoginFailed_WrongPassword) {
                        message = getResources().getString(R.string.loginWrongPassword);
                    } else if (iResult.retCode == SPServerCommon.ServerReplyReturnCode.LoginFailed_TooManyPassword) {
                        message = getResources().getString(R.string.loginTooManyPasswordError);
                    } else if (iResult.retCode == SPServerCommon.ServerReplyReturnCode.LoginFailed_APIReqRejected) {
                        if (iResult.retMessage != null && iResult.retMessage.length() > 0) {
                            message = iResult.retMessage;
                        } else {
                            message = getResources().getString(R.string.loginGeneralError);
                        }
                    } else {
                        message = getResources().getString(R.string.loginGeneralError);
                    }
                } else if (iResult instanceof LogonRequest.Logout_Result) {

                    if (debugMode) {
                        if ((iResult != null) && (iResult.msgType != null)) {
                            TDFutureLog.i("TimDebug", "Logout response:" + iResult.msgType.toString());
                        }
                    }
                    performLogout(true);
                    return;
                } else if (iResult instanceof InformationRequest.Information_Result) {
                    GetGlobalFutureDataStore().SetAccountInfoItem((InformationRequest.Information_Result) iResult);
                    GetGlobalFutureDataStore().notifyDataSetChange(FutureDataStore.StoreDataChangeType.AccountInformation);
                    return;
                } else if (iResult instanceof InformationRequest.InformationCash_Result) {
                    GetGlobalFutureDataStore().SetCashInfoItem((InformationRequest.InformationCash_Result) iResult);
                    GetGlobalFutureDataStore().notifyDataSetChange(FutureDataStore.StoreDataChangeType.CashInformation);
                    return;
                } else if (iResult instanceof OrderBookRequest.OrderBook_Result) {
                    GetGlobalFutureDataStore().UpdateEntryList(FutureDataStore.OrderListType.OrderBook);
                    GetGlobalFutureDataStore().notifyDataSetChange(FutureDataStore.StoreDataChangeType.OrderBook);
                    return;
                } else if (iResult instanceof PositionRequest.Position_Result) {
                    GetGlobalFutureDataStore().UpdateEntryList(FutureDataStore.OrderListType.Position);
                    GetGlobalFutureDataStore().notifyDataSetChange(FutureDataStore.StoreDataChangeType.Position);
                    return;
                } else if (iResult instanceof FulfilledRequest.Fulfilled_Result) {
                    GetGlobalFutureDataStore().UpdateEntryList(FutureDataStore.OrderListType.FulFilled);
                    GetGlobalFutureDataStore().notifyDataSetChange(FutureDataStore.StoreDataChangeType.FulFilled);
                    return;
                } else if (iResult instanceof FulfilledRequest.Fulfilled_History_Result) {
                    GetGlobalFutureDataStore().UpdateEntryList(FutureDataStore.OrderListType.FulFilledHistory);
                    GetGlobalFutureDataStore().notifyDataSetChange(FutureDataStore.StoreDataChangeType.FulFilledHistory);
                    return;
                } else if (iResult instanceof SymbolRequest.Symbol_Result) {
                    if (debugMode) {
                        TDFutureLog.i("TimDebug", "Symbol_Result:");
                    }
                    return;
                } else if (iResult instanceof NonSPRequest.NonSPGetAlerts_Result) {
                    String alertString = ((NonSPRequest.NonSPGetAlerts_Result) iResult).retMessage;
                    if (alertString != null) {
                        GetGlobalFutureDataStore().setMemberToAlertMap(alertString);
                    }
                    return;
                } else if (iResult instanceof NonSPRequest.NonSPAlertUpdateAcount_Result) {
                    String updateComfirmString = ((NonSPRequest.NonSPAlertUpdateAcount_Result) iResult).retMessage;
                    if (updateComfirmString != null) {
                        // Only a successful parse of the update confirmation triggers the reload;
                        // otherwise the reply is dropped.
                        if (AlertXML.readUpdateACXML(updateComfirmString)) {
                            // Re-get Alert
                            NotificationGetAlerts();
                        }
                    }
                    return;
                } else {
                    return;
                }

                Tempate_Activity.this.DialogShow(message, dialogStyle, aDialogOKHandler);

            }
        });
    }



    /**
     * Shows a message in the default style without a follow-up handler.
     */
    public void DialogShow(String iMsg) {
        DialogShow(iMsg, R.style.TradeDialog_Style, null);
    }

    public void DialogShow(String iMsg, AppDialogOK.IAppDialogOK iFinalAppDialogOK) {
        DialogShow(iMsg, R.style.TradeDialog_Style, iFinalAppDialogOK);
    }

    /**
     * Runs on the main thread, replaces any result dialog still showing, and attaches the new one
     * to the application's current activity. Both buttons reset isShowingServerNotResponse before
     * calling the optional handler, so the next network failure can be reported again.
     */
    public void DialogShow(final String iMsg, final int dialogStyleID, final AppDialogOK.IAppDialogOK iFinalAppDialogOK) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((theDialogOK != null) && (theDialogOK.isShowing())) {
                    theDialogOK.dismiss();
                }

                theDialogOK = new AppDialogOK(TDFutureApplication.GetInstance().GetCurrentActivity(), dialogStyleID);
                theDialogOK.SetTextContent(iMsg);
                theDialogOK.show(new AppDialogOK.IAppDialogOK() {
                    public void OnOK_Click(DialogInterface iDialog) {
                        isShowingServerNotResponse = false;
                        if (iFinalAppDialogOK != null) {
                            iFinalAppDialogOK.OnOK_Click(iDialog);
                        }
                    }

                    public void OnDialogCancel(DialogInterface iDialog) {
                        isShowingServerNotResponse = false;
                        if (iFinalAppDialogOK != null) {
                            iFinalAppDialogOK.OnDialogCancel(iDialog);
                        }
                    }
                }, true);
            }
        });
    }



    /**
     * Logs out without an alert; IServer_Response uses this when a notification forced the logout.
     */
    public void performLogoutHandler() {
        performLogoutHandle(false);
    }

    /**
     * Posts the logout to the main thread because it touches sockets, dialogs and navigation.
     */
    public void performLogoutHandle(final boolean iShowDialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                performLogout(iShowDialog);
            }
        });
    }

    /**
     * Tears the session down in order. It stops both sockets and clears IndexSocketURL so onResume
     * cannot reconnect, wipes the stored login and account name, stops push, and resets the
     * request client. It then clears store data and static state and tells listeners about the
     * logout before going to the logon screen.
     */
    private void performLogout(boolean iShowAlert) {
        stopWebSocket();

        NotifyWebSocketManager.getInstance().AppForceLogoutStop();
        IndexSocketURL = null;

        clearLoginPreference();
        SharedPrefsManager.GetInstance().SetAccountNameToPrefs("");

        TDPushManager.GetInstance().DismissLastAccount();
        TDPushManager.GetInstance().StopTDPushService(actContext);

        TDFutureApplication.SPManager.ResetRequestClient();
        GetGlobalFutureDataStore().ClearData();
        TDFutureApplication.GetInstance().onLogoutClearStaticVariable();

        GetGlobalFutureDataStore().notifyDataSetChange(FutureDataStore.StoreDataChangeType.Logout);
        // The notify-triggered flag is copied into isPopForceLogoutFromNotify before navigation
        // and cleared only afterwards.
        if (isForceLogoutFromNotify) TDFutureApplication.isPopForceLogoutFromNotify = true;
        SwitchForwardActivity(LogonActivity.class);
        isForceLogoutFromNotify = false;
    }

    /**
     * Writes the session values and the current login type to the logindata file. A null string
     * removes its key in SharedPreferences, which is how clearLoginPreference wipes them. Any
     * failure is ignored silently.
     */
    private void setLoginEditor(String iAccountName, String iSessionHashCode, String iSessionID) {
        try {
            SharedPreferences settings = getSharedPreferences("logindata", 0);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putString("AccountName", iAccountName);
                    editor.putString("SessionHash", iSessionHashCode);
                    editor.putString("SessionID", iSessionID);

                    editor.putInt("LoginTypeValue", AccountMangement.getLoginType().getValue());
                    editor.commit();
                }
            }
        } catch (Exception err) {
        }
    }

    protected void clearLoginPreference() {
        setLoginEditor(null, null, null);
    }

    /**
     * Rebuilds a single cookie from the spcookie file. Missing keys become null or zero, so a
     * stored expiry of 0 becomes the epoch. Returns null only when building the cookie or the
     * store throws.
     */
    protected CookieStore restoreCookie() {
        try {
            SharedPreferences settings = getSharedPreferences("spcookie", 0);
            int version = settings.getInt("version", 0);
            String name = settings.getString("name", null);
            String value = settings.getString("value", null);
            String domain = settings.getString("domain", null);
            String path = settings.getString("path", null);
            long expiry = settings.getLong("expiry", 0);
            BasicClientCookie aCookie = new BasicClientCookie(name, value);

            aCookie.setVersion(version);
            aCookie.setDomain(domain);
            aCookie.setPath(path);
            try {

                aCookie.setExpiryDate(new Date(expiry));
            } catch (Exception e) {
                TDFutureLog.i(GetIdentity(), "restoreCookie expiry format problem,  expiry=" + expiry);
            }

            BasicCookieStore cs = new BasicCookieStore();
            cs.addCookie(aCookie);
            return cs;
        } catch (Exception e) {
            TDFutureLog.i(GetIdentity(), "restoreCookie exception.");
        }
        return null;
    }

    /**
     * Saves the request client's cookie, also keeping it in TDFutureApplication.storedCookieStore.
     * It then saves the account name, session hash and session id, so restoreLoginPreference can
     * rebuild the session later.
     */
    protected void storeLoginPreference() {

        CookieStore aCookieStore = TDFutureApplication.SPManager.getCookie();
        if (aCookieStore != null) {
            TDFutureApplication.storedCookieStore = aCookieStore;
            storeCookie(aCookieStore);
        }

        setLoginEditor(TDFutureApplication.SPManager.getAccountName(), TDFutureApplication.SPManager.getSessionHash(),
                TDFutureApplication.SPManager.getSessionID());
    }

    /**
     * Persists only the first cookie in the store; an empty or null store writes nothing. A cookie
     * without an expiry gives a null date, which lands in the catch block and stores 0.
     */
    protected void storeCookie(CookieStore iCookieStore) {
        if (iCookieStore != null) {
            List<Cookie> aList = iCookieStore.getCookies();
            if (aList != null) {
                if (aList.size() > 0) {
                    Cookie aCookie = aList.get(0);
                    if (aCookie != null) {
                        SharedPreferences settings = getSharedPreferences("spcookie", 0);
                        SharedPreferences.Editor editor = settings.edit();

                        editor.putInt("version", aCookie.getVersion());
                        editor.putString("name", aCookie.getName());
                        editor.putString("value", aCookie.getValue());
                        editor.putString("domain", aCookie.getDomain());
                        editor.putString("path", aCookie.getPath());

                        try {
                            editor.putLong("expiry", aCookie.getExpiryDate().getTime());
                        } catch (Exception e) {
                            editor.putLong("expiry", 0);
                            TDFutureLog.i(GetIdentity(), "storeCookie expiry problem...");
                        }
                        editor.commit();
                    }

                }
            }
        }
    }

    /**
     * Reads the saved login type, defaulting to value 0 when none was stored.
     */
    protected AccountMangement.LoginType getLoginPrefLoginTypeValue() {
        SharedPreferences settings = getSharedPreferences("logindata", 0);
        return AccountMangement.LoginType.getLoginType(settings.getInt("LoginTypeValue", 0));
    }

    /**
     * Restores a saved session only when both the account name and the session hash were stored
     * and a cookie store could be rebuilt. The login type is restored in every case. Returns
     * whether the request client now holds the restored session.
     */
    protected boolean restoreLoginPreference() {
        TDFutureLog.i(GetIdentity(), "restoreLoginPreference ");
        boolean aSW = false;
        SharedPreferences settings = getSharedPreferences("logindata", 0);
        String AccountName = settings.getString("AccountName", null);
        String SessionHashCode = settings.getString("SessionHash", null);
        String SessionID = settings.getString("SessionID", null);
        int LoginTypeValue = settings.getInt("LoginTypeValue", 0);

        AccountMangement.setLoginType(AccountMangement.LoginType.getLoginType(LoginTypeValue));

        if ((AccountName != null) && (SessionHashCode != null)) {
            // setHostUrl takes the production flag, so a saved login type above 0 selects the
            // production host.
            SpWebManager.setHostUrl(LoginTypeValue > 0);
            TDFutureApplication.storedCookieStore = restoreCookie();
            if (TDFutureApplication.storedCookieStore != null) {
                // Apply cookie, login name and session hash from last login
                TDFutureApplication.SPManager.setCookie(TDFutureApplication.storedCookieStore);
                TDFutureApplication.SPManager.setAccountName(AccountName);
                TDFutureApplication.SPManager.setSessionHash(SessionHashCode);
                TDFutureApplication.SPManager.setSessionID(SessionID);
                aSW = true;
            }
        }

        return aSW;
    }

    protected boolean isLoginStateValid() {
        return isLoginStateValid(true, false);
    }

    protected boolean isLoginStateValid(boolean iRestore) {
        return isLoginStateValid(iRestore, false);
    }

    /**
     * An empty account name in the request client means the session is lost. With iRestore, a
     * saved session is restored and the user is sent to OptionMenuActivity, or logged out if
     * nothing could be restored. Without iRestore, only IndexSocketURL is cleared. Either way
     * false is returned. iSuppressNavigation skips both the navigation and the logout.
     */
    protected boolean isLoginStateValid(boolean iRestore, boolean iSuppressNavigation) {
        boolean aSW = true;

        if (TDFutureApplication.SPManager.getAccountName() == null || TDFutureApplication.SPManager.getAccountName().length() <= 0) {
            if (iRestore) {
                if (restoreLoginPreference()) {
                    TDFutureLog.w("TimDebug", "isLoginStateValid, restoreLoginPreference OK");
                    if (iSuppressNavigation == false) {
                        SwitchForwardActivity(OptionMenuActivity.class);
                    }
                } else {
                    TDFutureLog.w("TimDebug", "isLoginStateValid, restoreLoginPreference FAILED");
                    if (iSuppressNavigation == false) {
                        performLogout(true);
                    }
                }
            } else {
                IndexSocketURL = null;
            }
            aSW = false;
        } else if (testForceInvalid == true) {
            // testForceInvalid forces the same restore once and then clears itself. It yields
            // false only when the restore succeeded; otherwise the method still returns true.
            testForceInvalid = false;

            if (iRestore) {
                if (restoreLoginPreference()) {
                    TDFutureLog.w("TimDebug", "testForceInvalid, restoreLoginPreference OK");
                    if (iSuppressNavigation == false) {
                        SwitchForwardActivity(OptionMenuActivity.class);
                    }
                    aSW = false;
                }
            } else {
                IndexSocketURL = null;
            }
        }

        return aSW;
    }

    /**
     * Parses with no request type, so this overload never pushes position data to listeners.
     */
    public WebSocketCommandMessage.MessageGotType onMessageFutureSummary(String iMsg) {
        return onMessageFutureSummary(iMsg, WebSocketCommandMessage.MessageReqType.None);
    }

    public WebSocketCommandMessage.MessageGotType onMessageFutureSummary(String iMsg, WebSocketCommandMessage.MessageReqType iType) {
        return onMessageFutureSummary(iMsg, iType, null);
    }

    /**
     * Handles data lines of the form "<digit> <payload>". Example: "0 ABC,..." is trimmed,
     * classified as market data, and "ABC,..." is passed to UpdateMarketInfo; the returned name
     * goes into the set. World index and forex lines also add names, but only a market update
     * makes the method return true. Lines shorter than 3 characters, or with other prefixes, are
     * skipped.
     */
    private boolean DataMessages(String iMsg, HashSet<String> iHashSet) {
        boolean aSW = false;

        HashSet<String> aHashSet = iHashSet;
        if (aHashSet == null) {
            aHashSet = new HashSet<String>();
        }


        String aArray[] = iMsg.split("\n");
        if (aArray == null || aArray.length == 0) {
            return aSW;
        }

        for (String aLine : aArray) {
            aLine = aLine.trim();
            if (aLine.length() >= 3) {
                prodDataType aWhat = isDataMessage(aLine);

                if (aWhat != prodDataType.Unknown) {

                    String aData = aLine.substring(2);
                    if (aWhat == prodDataType.dataGroup_Market) {
                        IndexInfo aIndexInfo = GetGlobalFutureDataStore().UpdateMarketInfo(aData);
                        if (aIndexInfo != null) {
                            aHashSet.add(aIndexInfo.getName());
                            aSW = true;
                        }
                    } else if (aWhat == prodDataType.dataGroup_WorldWideIndex) {
                        WorldIndexInfo aIndexInfo = GetGlobalFutureDataStore().UpdateWorldIndexInfo(aData);
                        if (aIndexInfo != null) {
                            aHashSet.add(aIndexInfo.getName());
                        }
                    } else if (aWhat == prodDataType.dataGroup_Forex) {
                        ForexInfo aIndexInfo = GetGlobalFutureDataStore().UpdateForexInfo(aData);
                        if (aIndexInfo != null) {
                            aHashSet.add(aIndexInfo.getName());
                        }
                    }

                }
            }
        }

        return aSW;
    }

    /**
     * Parses a group block whose first line carries a four-digit length. The block is handled only
     * when the text after that line is at least that long. Example: a first line "ln 0042" gives
     * 42; with 7 header characters in a 50-character message, 43 remain, so each later line is
     * dispatched by its two-letter tag. Returns how many lines were stored.
     */
    private int GroupAndCustomMessages(String aMsg) {
        int aSW = 0;
        if (debugMode) {
            TDFutureLog.i("TimDebug", "GroupAndCustomMessages Msg rx:=>" + aMsg + "<=");
        }

        String aArray[] = aMsg.split("\n");
        if (aArray == null || aArray.length == 0) {
            return aSW;
        }

        int aGroupMsgLen = -1;
        String aLine;
        int aArrayLen = aArray.length;

        if (aArrayLen > 0) {
            aGroupMsgLen = GroupLengthMessage(aArray[0]);
        }

        if (aGroupMsgLen > 0) {
            int aStartOfFile = aArray[0].length();
            if (aGroupMsgLen > (aMsg.length() - aStartOfFile)) {
                return aSW;
            }

            for (int aI = 1; aI < aArrayLen; aI++) {
                aLine = aArray[aI].trim();
                if (aLine.length() >= 3) {
                    WebSocketCommandMessage.MessageGotType aWhat = isGroupOrCustomMessages(aLine);

                    // Drops the two-letter tag and its space. A line with an unknown tag is still
                    // cut but counts as not done.
                    String aData = aLine.substring(3);
                    boolean isDone = false;

                    if (aWhat == WebSocketCommandMessage.MessageGotType.GroupType) {
                        isDone = GroupTypeMessage(aData);
                    } else if (aWhat == WebSocketCommandMessage.MessageGotType.GroupVersion) {
                        isDone = GroupVersionMessage(aData);
                    } else if (aWhat == WebSocketCommandMessage.MessageGotType.GroupList) {
                        isDone = GroupListMessage(aData);
                    } else if (aWhat == WebSocketCommandMessage.MessageGotType.SubGroupList) {
                        isDone = SubGroupListMessage(aData);
                    } else if (aWhat == WebSocketCommandMessage.MessageGotType.GroupMember) {
                        isDone = GroupMemberMessage(aData);
                    } else if (aWhat == WebSocketCommandMessage.MessageGotType.NameMap) {

                        isDone = NMMessage(aData);
                    }

                    if (isDone)
                        aSW++;

                }
            }
        }

        return aSW;
    }

    /**
     * Reads the four characters after the three-character prefix as an integer. A short or
     * non-numeric first line yields -1, which makes GroupAndCustomMessages skip the whole block.
     */
    private int GroupLengthMessage(String aMsg) {
        int aVersion = -1;

        try {
            aVersion = Integer.parseInt(aMsg.substring(3, 7));
        } catch (Exception ee) {
            aVersion = -1;
        }

        return aVersion;
    }

    /**
     * Every group handler reports success. The list, sub-group and member handlers skip empty
     * payloads but still return true.
     */
    private boolean GroupTypeMessage(String aMsg) {
        boolean aSW = false;

        GetGlobalFutureDataStore().GroupTypeListAdd(aMsg);
        aSW = true;

        return aSW;
    }

    private boolean GroupVersionMessage(String aMsg) {
        boolean aSW = false;

        GetGlobalFutureDataStore().SetGroupVersion(aMsg);
        aSW = true;
        return aSW;
    }

    private boolean GroupListMessage(String aMsg) {
        boolean aSW = false;

        if (aMsg.length() > 0) {
            GetGlobalFutureDataStore().GroupListNamesListAdd(aMsg);
        }
        aSW = true;

        return aSW;
    }

    private boolean SubGroupListMessage(String aMsg) {
        boolean aSW = false;

        if (aMsg.length() > 0) {
            GetGlobalFutureDataStore().SubGroupListAdd(aMsg);
        }
        aSW = true;

        return aSW;
    }

    private boolean GroupMemberMessage(String aMsg) {
        boolean aSW = false;

        if (aMsg.length() > 0) {
            GetGlobalFutureDataStore().GroupMemberAdd(aMsg);
        }
        aSW = true;

        return aSW;
    }

    /**
     * Parses a name map payload made of comma-separated entries, each with three "!"-separated
     * parts: product code, attribute and Base64 description. Each valid entry stores the decoded
     * description and the attribute under its code. Entries with a different part count, or that
     * fail to decode, are skipped. Returns true if any entry was stored.
     */
    private boolean NMMessage(String aMsg) {
        boolean aSW = false;
        String aArray[] = aMsg.split(",");

        if (aArray == null || aArray.length == 0) {
            return aSW;
        }

        for (String aLine : aArray) {
            String anArray[] = aLine.split("!");
            if ((anArray != null) && (anArray.length == 3)) {
                try {
                    // The decoded bytes become a String in the platform's default charset.
                    String aDescription = new String(Base64.decode(anArray[2]));
                    GetGlobalFutureDataStore().NameMapAdd(anArray[0], aDescription);
                    GetGlobalFutureDataStore().ProductAttrAdd(anArray[0], anArray[1]);
                    aSW = true;
                } catch (Exception ee) {
                    continue;
                }

            }
        }

        return aSW;
    }

    /**
     * Maps the one-digit prefix and its space to a data group; anything else is Unknown.
     */
    private prodDataType isDataMessage(String aMsg) {
        prodDataType aSW = prodDataType.Unknown;

        if ((aMsg.startsWith("0 ") == true)) {
            aSW = prodDataType.dataGroup_Market;
        } else if ((aMsg.startsWith("1 ") == true)) {
            aSW = prodDataType.dataGroup_WorldWideIndex;
        } else if ((aMsg.startsWith("2 ") == true)) {
            aSW = prodDataType.dataGroup_Forex;
        }

        return aSW;
    }

    /**
     * Tags are two letters followed by a space. The space is part of the match, so a line starting
     * "gtx" is not a group type.
     */
    private WebSocketCommandMessage.MessageGotType isGroupOrCustomMessages(String aMsg) {
        WebSocketCommandMessage.MessageGotType aSW = WebSocketCommandMessage.MessageGotType.None;

        if ((aMsg.startsWith("gt ") == true)) {
            aSW = WebSocketCommandMessage.MessageGotType.GroupType;
        } else if ((aMsg.startsWith("gv ") == true)) {
            aSW = WebSocketCommandMessage.MessageGotType.GroupVersion;
        } else if ((aMsg.startsWith("gl ") == true)) {
            aSW = WebSocketCommandMessage.MessageGotType.GroupList;
        } else if ((aMsg.startsWith("gs ") == true)) {
            aSW = WebSocketCommandMessage.MessageGotType.SubGroupList;
        } else if ((aMsg.startsWith("gm ") == true)) {
            aSW = WebSocketCommandMessage.MessageGotType.GroupMember;
        } else if ((aMsg.startsWith("nm ") == true)) {
            aSW = WebSocketCommandMessage.MessageGotType.NameMap;
        }

        return aSW;
    }

    /**
     * True when at least one line of the group block was stored.
     */
    private boolean GroupMessage(String aMsg) {
        boolean aSW = false;
        int aValue = GroupAndCustomMessages(aMsg);

        aSW = (aValue > 0);

        return aSW;
    }

    /**
     * Empty hook called for each web socket message. Subclasses override it to route the text, for
     * example through onMessageFutureSummary.
     */
    public void onMessage(String msg, IWebSocketConnection con) {

    }

    /**
     * Classifies one message by its prefix. A space as the second character means data lines, "ln
     * " a group block, and "ka,", "ak," and "ac " control messages, which are only reported back
     * through the return value. A group block that stored anything notifies ProductList listeners.
     */
    public WebSocketCommandMessage.MessageGotType onMessageFutureSummary(String aMsg, WebSocketCommandMessage.MessageReqType iType, HashSet<String> iHashSet) {
        WebSocketCommandMessage.MessageGotType aSW = WebSocketCommandMessage.MessageGotType.None;

        if (aMsg.substring(0, 2).endsWith(" ")) {
            HashSet<String> aInfoList = iHashSet;

            if (aInfoList == null) {
                aInfoList = new HashSet<String>();
            }
            aSW = WebSocketCommandMessage.MessageGotType.Data;
            if (DataMessages(aMsg, aInfoList)) {
                if (iType == WebSocketCommandMessage.MessageReqType.Position) {
                    // Position listeners are notified only when the caller asked for positions and
                    // the store reports that its position list changed.
                    if (GetGlobalFutureDataStore().SetEntryList(FutureDataStore.OrderListType.Position, aInfoList)) {
                        GetGlobalFutureDataStore().notifyDataSetChange(FutureDataStore.StoreDataChangeType.Position);
                    }
                }
            }
        } else if (aMsg.startsWith("ln ") == true) {
            aSW = WebSocketCommandMessage.MessageGotType.GroupMessageStart;
            if (GroupMessage(aMsg) == true) {
                GetGlobalFutureDataStore().notifyDataSetChange(FutureDataStore.StoreDataChangeType.ProductList);
            }
        } else if (aMsg.startsWith("ka,") == true) {
            aSW = WebSocketCommandMessage.MessageGotType.KARequest;
        } else if (aMsg.startsWith("ak,") == true) {
            aSW = WebSocketCommandMessage.MessageGotType.AKRequest;
        } else if (aMsg.startsWith("ac ") == true) {
            aSW = WebSocketCommandMessage.MessageGotType.RGAck;
        }

        return aSW;
    }

    public String GetWebSocketDomain() {
        String aSW = AccountMangement.getWebSocketDomain();

        return aSW;
    }

    /**
     * Builds the detail request URL by appending query parameters to the web socket domain, for
     * example "rqfutureDetails?acc=A&pd1=X&pd2=Y&did=D&sessionid=S&pcver=V". Only the version is
     * URL-encoded.
     */
    protected String GetFutureDetailURL(String country, String prod) {
        String SymbolGet = GetWebSocketDomain();

        SymbolGet += ("rqfutureDetails?");
        SymbolGet += ("acc=");
        SymbolGet += TDFutureApplication.SPManager.getAccountName();
        SymbolGet += "&pd1=";
        SymbolGet += country;
        SymbolGet += "&pd2=";
        SymbolGet += prod;
        SymbolGet += "&did=";
        SymbolGet += DeviceInfo.GetDeviceID(actContext);
        SymbolGet += "&sessionid=";
        SymbolGet += TDFutureApplication.SPManager.getSessionID();
        SymbolGet += "&pcver=";
        SymbolGet += URLEncoder.encode(TDFutureApplication.SPManager.getPCVer());
        if (debugMode) {
            TDFutureLog.i("TimDebug", "GetFutureDetailURL socketURL=" + SymbolGet);
        }
        return SymbolGet;
    }

    protected String GetFutureSummaryURL() {
        return GetFutureSummaryURL(prodDataType.Unknown);
    }

    /**
     * Like GetFutureDetailURL, but the group type is added only when its value is zero or more,
     * and the group version only when members for that group already exist. English adds lang=en;
     * Chinese sends no language parameter.
     */
    protected String GetFutureSummaryURL(prodDataType aGroup) {
        StringBuilder aNewBuilder = new StringBuilder(GetWebSocketDomain());

        aNewBuilder.append("rqfutureSummary?");

        aNewBuilder.append("acc=");
        aNewBuilder.append(TDFutureApplication.SPManager.getAccountName());
        aNewBuilder.append("&did=");
        aNewBuilder.append(DeviceInfo.GetDeviceID(actContext));

        if (aGroup.getValue() >= 0) {
            aNewBuilder.append("&type=");
            aNewBuilder.append(aGroup.getValue());

            boolean aSW = GetGlobalFutureDataStore().isGroupMemberExist(aGroup);
            if (aSW) {
                // Only send the current group version when the group members are already known
                String aVersion = GetGlobalFutureDataStore().GetGroupVersion();
                if (aVersion != null) {
                    aNewBuilder.append("&gmver=");
                    aNewBuilder.append(aVersion);
                }
            }
        }
        if (!(TDFutureAppInfo.IsChinese())) {
            aNewBuilder.append("&lang=en");
        }

        aNewBuilder.append("&sessionid=");
        aNewBuilder.append(TDFutureApplication.SPManager.getSessionID());
        aNewBuilder.append("&pcver=");
        aNewBuilder.append(URLEncoder.encode(TDFutureApplication.SPManager.getPCVer()));

        String SymbolGet = aNewBuilder.toString();
        if (debugMode) {
            TDFutureLog.i("TimDebug", "GetFutureSummaryURL socketURL=" + SymbolGet);
        }
        return SymbolGet;
    }

    /**
     * Sends a summary type switch over the given socket. The last field is 1 when no members are
     * known for that group yet and 0 otherwise; for example, group 2 with no members gives "st
     * -,2,1". Synchronized on the activity so two switches cannot interleave. Returns false only
     * for a null socket.
     */
    protected synchronized boolean ChangeFutureSummaryType(prodDataType aGroup, IWebSocketConnection iSocket) {
        boolean aSW = false;
        if (iSocket != null) {
            boolean aIsNew = GetGlobalFutureDataStore().isGroupMemberExist(aGroup);

            aIsNew = !aIsNew;

            String aMyText = "st -," + aGroup.getValue() + ",";

            if (aIsNew) {
                aMyText += "1";
            } else {
                aMyText += "0";
            }

            iSocket.sendMessage(aMyText);
            aSW = true;
        }
        return aSW;
    }

    /**
     * Builds the same text as ChangeFutureSummaryType without sending it;
     * DownloadFutureSummaryType can send it later.
     */
    protected String GetChangeFutureSummaryTypeURL(prodDataType aGroup) {
        boolean aIsNew = GetGlobalFutureDataStore().isGroupMemberExist(aGroup);
        aIsNew = !aIsNew;

        String aSW = "st -," + aGroup.getValue() + ",";

        if (aIsNew) {
            aSW += "1";
        } else {
            aSW += "0";
        }
        return aSW;
    }

    /**
     * Sends any text over the last socket the listener reported. Returns false when no socket has
     * connected yet.
     */
    protected boolean DownloadFutureSummaryType(String aURL) {
        boolean aSW = false;

        if (mWebSocket != null) {
            mWebSocket.sendMessage(aURL);
            aSW = true;
        }

        return aSW;
    }



    /**
     * Opens the named package if it is installed; otherwise it opens that package's store page
     * through a market link.
     */
    protected void forwardToTDStock() {
        Intent intent = getPackageManager().getLaunchIntentForPackage("cc.quarovo.tdstock");

        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + "cc.quarovo.tdstock"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        startActivity(intent);
    }

    /**
     * Created lazily by startWebSocketConnection and kept across pauses, so the same connection
     * can be resumed.
     */
    private UIDataWebSocketManager webSocketManager = null;

    /**
     * Requests chart data for a product, a time type and a bar count, with replies going to this
     * activity.
     */
    public void ChartDownload(String iProductCode, DataHelper.DATA_TIME_TYPE type, int count) {

        try {
            (new NonSPRequest(Tempate_Activity.this.actContext)).ChartDownloadRequest(Tempate_Activity.this, iProductCode, type, count);
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "ChartDownload exception: " + e.toString());
        }
    }

    /**
     * GeneralServerResponse parses the reply into the store's alert map.
     */
    public void NotificationGetAlerts() {

        try {
            (new NonSPRequest(Tempate_Activity.this.actContext)).GetAlertsRequest(Tempate_Activity.this);
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "NotificationGetAlerts exception: " + e.toString());
        }
    }

    /**
     * A confirmed reply makes GeneralServerResponse call NotificationGetAlerts to reload the
     * alerts.
     */
    public void NotificationAlertUpdateAccount() {
        // request

        try {
            (new NonSPRequest(Tempate_Activity.this.actContext)).AlertUpdateAccountRequest(Tempate_Activity.this.actContext, Tempate_Activity.this);
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "NotificationAlertUpdateAccount exception: " + e.toString());
        }
    }

    /**
     * The progress dialog is shown once the request call returns without throwing, whatever it
     * returned. The next reply to this activity dismisses it.
     */
    public void NotificationAddAlert(String iProductCode, String iAlertValue, boolean iUpcode, String iComment, boolean iActive) {

        try {
            (new NonSPRequest(Tempate_Activity.this.actContext)).AddAlertsRequest(Tempate_Activity.this, iProductCode, iAlertValue, iUpcode, iComment, iActive);
            MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.dialogAlertUpdateText), true);
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "NotificationAddAlert exception: " + e.toString());
        }
    }

    public void NotificationuUpdateAlert(String iAlertID, String iAlertValue, boolean iUpcode, String iComment, boolean iActive) {

        try {
            (new NonSPRequest(Tempate_Activity.this.actContext)).UpdateAlertsRequest(Tempate_Activity.this, iAlertID, iAlertValue, iUpcode, iComment, iActive);
            MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.dialogAlertUpdateText), true);
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "NotificationAddAlert exception: " + e.toString());
        }
    }

    /**
     * PromptDeleteAlert passes the product code as iAlertValue.
     */
    public void NotificationDeleteAlert(String iAlertValue) {

        try {
            (new NonSPRequest(Tempate_Activity.this.actContext)).DeleteAlertsRequest(Tempate_Activity.this, iAlertValue);
            MyDialogShow(Tempate_Activity.this, "", Tempate_Activity.this.getResources().getString(R.string.dialogAlertDeleteText), true);
        } catch (Exception e) {
            TDFutureLog.w("TimDebug", "NotificationDeleteAlert exception: " + e.toString());
        }
    }

    /**
     * Opens the alert history page in a web dialog, with the account's alert secret as a query
     * parameter.
     */
    public void NotificationAlertHistory(int iTitleResID) {
        AppDialogWebView aWebView = new AppDialogWebView(Tempate_Activity.this);
        aWebView.SetTitleText(iTitleResID);
        aWebView.SetUrl(String.format("%snotification/futurespro/getNotifyMessageHistory.do?secret=%s", priceAlertServerProduction, TDFutureApplication.SPManager.getAlertSecret()));
        aWebView.show();
    }

    /**
     * Asks for confirmation, showing the product's mapped name and code, and deletes the alert for
     * that code on OK.
     */
    public void PromptDeleteAlert(final String productCode) {
        AppDialogOKCancel theAppDialogOKCancel = new AppDialogOKCancel(Tempate_Activity.this);

        theAppDialogOKCancel.SetTextContent(GetGlobalFutureDataStore().NameMapGet(productCode, true) + "\n" + productCode + "\n\n" + Tempate_Activity.this.getResources().getString(R.string.dialogAlertDeleteConfirm));
        theAppDialogOKCancel.show(new AppDialogOKCancel.IAppDialogOKCancel() {
            public void OnOK_Click(DialogInterface iDialog) {
                NotificationDeleteAlert(productCode);
            }

            public void OnDialogCancel(DialogInterface iDialog) {
            }

            public void OnCancel_Click(DialogInterface iDialog) {
            }
        }, true);

    }

    /**
     * Lists the market products that can carry an alert: those with an underlying code and chart
     * download enabled, in market list order. Returns an empty list when the store has no market
     * names.
     */
    public java.util.List GetAddAlertList() {
        java.util.List aAddList = new ArrayList<String>();

        List aList = GetGlobalFutureDataStore().GetMarketNameList();
        if (aList != null) {
            int size = aList.size();


            for (int i = 0; i < size; i++) {
                String aItem = (String) aList.get(i);
                String aRTQCode = GetGlobalFutureDataStore().ProductAttrGetUnderlying(aItem);
                if (aRTQCode != null) {
                    boolean aSW = GetGlobalFutureDataStore().ProductAttrGetIsChartDownload(aItem);
                    if (aSW) {

                        aAddList.add(aItem);
                    }
                }
            }
        }
        return aAddList;
    }

    /**
     * Returns one flag per product in the given list, true when an alert already exists for it.
     * All flags are false when the alert list is unavailable or the alert account has not been
     * updated. A null or empty input gives an empty list.
     */
    public java.util.List GetAlertExistList(java.util.List<String> iAddList) {
        java.util.List aExistList = new ArrayList<Boolean>();

        if (iAddList != null) {
            int size = iAddList.size();
            if (size > 0) {
                List aAlertList = GetGlobalFutureDataStore().GetLayoutAlertItemNameList();

                if ((aAlertList != null) && ((TDFutureApplication.SPManager.getAlertAcUpdated() == true))) {
                    for (int i = 0; i < size; i++) {
                        String aItem = iAddList.get(i);
                        if (aAlertList.contains(aItem)) {
                            aExistList.add(true);
                        } else {
                            aExistList.add(false);
                        }

                    }
                } else {
                    for (int i = 0; i < size; i++) {
                        aExistList.add(false);

                    }
                }
            }
        }

        return aExistList;
    }

    /**
     * Shows the alertable products together with their existing-alert flags; choosing one opens
     * BuySellAlertSetActivity for that product.
     */
    public void PromptAddAlert() {
        java.util.List aAddList = GetAddAlertList();
        java.util.List aExistList = GetAlertExistList(aAddList);

        AppDialogList theAppDialogOKCancel = new AppDialogList(Tempate_Activity.this);
        theAppDialogOKCancel.SetTitleText(R.string.productAlertAddAlertText);
        theAppDialogOKCancel.SetInputText(aAddList, aExistList);
        theAppDialogOKCancel.SetOkCancelEnabled(false);
        theAppDialogOKCancel.show(new AppDialogList.IAppDialogList() {

            @Override
            public void OnOK_Click(DialogInterface iDialog, String product) {
                SwitchForwardActivity(BuySellAlertSetActivity.class, (new Intent()).putExtra("product", product));

            }

            @Override
            public void OnDialogCancel(DialogInterface iDialog) {

            }

            @Override
            public void OnCancel_Click(DialogInterface iDialog) {

            }

        }, true);

    }

    /**
     * Writes every chart and trading setting to the settings file in one commit, whichever one
     * changed; restoreFastTradePreference reads the same keys. Moving averages use one key per
     * index, such as movingAveragePeriod0.
     */
    private void storeFastTradePreference() {
        SharedPreferences settings = getSharedPreferences("settings", 0);

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("hitTicks", FastTradeHitTicks);
        editor.putInt("lotSize", FastTradeLotSizePerOrder);
        editor.putInt("period", rtChartPeriod.getValue());
        editor.putBoolean("timelocale", isTimeFollowLocale);
        editor.putInt("tradestyle", NormalTradeStyle);
        editor.putBoolean("changeproductremind", isChangeProductRemind);
        editor.putBoolean("showtimelast", isShowTimeLast);
        editor.putBoolean("displaydnfuture", isDisplayDayNightFuture);
        editor.putInt("chartcurve", ChartCurveSetting);

        editor.putInt("bolingerperiod", BolingerPeriod_N);
        editor.putInt("bolingertimes", BolingerTimes_K);
        for (int i = 0; i < movingAveragePeriod.length; i++) {
            editor.putInt("movingAveragePeriod" + i, movingAveragePeriod[i]);
        }

        editor.commit();
    }

    /**
     * Accepts 0 to 99999 ticks. The file is written only when the value changes. False means the
     * value was out of range and nothing changed; the setters below follow the same pattern.
     */
    public boolean setFastTradeHitTicks(int iHitTicks) {
        boolean aSW = true;
        if ((iHitTicks >= 0) && (iHitTicks <= 99999)) {
            if (iHitTicks != FastTradeHitTicks) {
                FastTradeHitTicks = iHitTicks;
                storeFastTradePreference();
            }
        } else {
            aSW = false;
        }

        return aSW;
    }

    /**
     * Accepts 1 to 99 lots per order.
     */
    public boolean setFastTradeLotSizePerOrder(int iLotSizePerOrder) {
        boolean aSW = true;
        if ((iLotSizePerOrder >= 1) && (iLotSizePerOrder <= 99)) {
            if (iLotSizePerOrder != FastTradeLotSizePerOrder) {
                FastTradeLotSizePerOrder = iLotSizePerOrder;
                storeFastTradePreference();
            }
        } else {
            aSW = false;
        }
        return aSW;
    }

    /**
     * Accepts a Bolinger period of 2 to 60.
     */
    public boolean setBolingerPeriod(int iComponent) {
        boolean aSW = true;
        if ((iComponent >= 2) && (iComponent <= 60)) {
            if (iComponent != BolingerPeriod_N) {
                BolingerPeriod_N = iComponent;

                storeFastTradePreference();
            }
        } else {
            aSW = false;
        }
        return aSW;
    }

    /**
     * Accepts a Bolinger multiplier of 1 to 4.
     */
    public boolean setBolingerTimes(int iComponent) {
        boolean aSW = true;
        if ((iComponent >= 1) && (iComponent <= 4)) {
            if (iComponent != BolingerTimes_K) {
                BolingerTimes_K = iComponent;

                storeFastTradePreference();
            }
        } else {
            aSW = false;
        }
        return aSW;
    }

    /**
     * Accepts a period of 0 to 60 for the given slot; an index at or beyond the array length
     * returns false.
     */
    public boolean setMovingAveragePeriod(int iIndex, int iMAP) {
        boolean aSW = true;
        if ((iMAP >= 0) && (iMAP <= 60) && (iIndex < movingAveragePeriod.length)) {
            if (iMAP != movingAveragePeriod[iIndex]) {
                movingAveragePeriod[iIndex] = iMAP;

                storeFastTradePreference();
            }
        } else {
            aSW = false;
        }
        return aSW;
    }

    /**
     * Maps a string resource id to a period and saves it, even when the period is unchanged.
     */
    public void setFastTradeChartPeriodByResID(int iResID) {
        rtChartPeriod = ChartPeriod.ResIDToPeriod(iResID);
        storeFastTradePreference();
    }

    public void setFastTradeChartPeriodByIndex(int index) {
        rtChartPeriod = ChartPeriod.IndexToPeriod(index);
        storeFastTradePreference();
    }

    /**
     * Steps one period from the current setting, or from the zoomed bar count while the chart is
     * zoomed. Up uses decPeriod and down uses incPeriod. Returns true when the new period's value
     * differs from that starting value.
     */
    public boolean zoomFastTradeChartPeriod(boolean iUp) {
        int aCurrPeriod = TDFutureApplication.rtChartPeriod.getValue();

        if (tempRTChartZoomed) {
            aCurrPeriod = tempRTChartZoomedBarCount;
        }

        if (iUp) {
            rtChartPeriod = ChartPeriod.decPeriod(aCurrPeriod);
        } else {
            rtChartPeriod = ChartPeriod.incPeriod(aCurrPeriod);
        }
        storeFastTradePreference();

        return (aCurrPeriod != TDFutureApplication.rtChartPeriod.getValue());
    }

    /**
     * Returns false when the step leaves the period unchanged.
     */
    public boolean decFastTradeChartPeriod() {
        int aCurrPeriod = TDFutureApplication.rtChartPeriod.getValue();
        rtChartPeriod = ChartPeriod.decPeriod(rtChartPeriod);
        storeFastTradePreference();

        return (aCurrPeriod != TDFutureApplication.rtChartPeriod.getValue());
    }

    public boolean incFastTradeChartPeriod() {
        int aCurrPeriod = TDFutureApplication.rtChartPeriod.getValue();
        rtChartPeriod = ChartPeriod.incPeriod(rtChartPeriod);
        storeFastTradePreference();

        return (aCurrPeriod != TDFutureApplication.rtChartPeriod.getValue());
    }

    /**
     * Each key falls back to the value already in its static field, so missing keys leave the
     * current values in place.
     */
    public void restoreFastTradePreference() {
        SharedPreferences settings = getSharedPreferences("settings", 0);

        FastTradeHitTicks = settings.getInt("hitTicks", FastTradeHitTicks);
        FastTradeLotSizePerOrder = settings.getInt("lotSize", FastTradeLotSizePerOrder);
        // The stored period is an int value, mapped back to a ChartPeriod through
        // getPeriodByValue.
        rtChartPeriod = ChartPeriod.getPeriodByValue(settings.getInt("period", rtChartPeriod.getValue()));
        isTimeFollowLocale = settings.getBoolean("timelocale", isTimeFollowLocale);
        NormalTradeStyle = settings.getInt("tradestyle", NormalTradeStyle);
        isChangeProductRemind = settings.getBoolean("changeproductremind", isChangeProductRemind);

        isDisplayDayNightFuture = settings.getBoolean("displaydnfuture", isDisplayDayNightFuture);
        isShowTimeLast = settings.getBoolean("showtimelast", isShowTimeLast);
        ChartCurveSetting = settings.getInt("chartcurve", ChartCurveSetting);

        BolingerPeriod_N = settings.getInt("bolingerperiod", BolingerPeriod_N);
        BolingerTimes_K = settings.getInt("bolingertimes", BolingerTimes_K);

        for (int i = 0; i < movingAveragePeriod.length; i++) {
            movingAveragePeriod[i] = settings.getInt("movingAveragePeriod" + i, movingAveragePeriod[i]);
        }
    }

    public String[] getChartPeriodStr() {
        return ChartPeriod.getStringArray(actContext);
    }

    public int[] getChartPeriodStrID() {
        return ChartPeriod.getResIDArray();
    }

    public int getChartPeriodIndex() {
        return ChartPeriod.PeriodToIndex(rtChartPeriod);
    }

    /**
     * Index 0 is the HKT-labelled choice and 1 the device-local one; getTimezoneIndex and
     * setTimezoneByIndex use the same order.
     */
    public String[] getTimezoneStr() {
        String[] string = new String[2];

        string[0] = getString(R.string.settingsSystemTimeZoneHKTText);
        string[1] = getString(R.string.settingsSystemTimeZoneLocalText);

        return string;
    }

    public int getTimezoneIndex() {
        int index = (isTimeFollowLocale == true) ? (1) : (0);

        return index;
    }

    /**
     * Index 0 stops following the device locale and 1 follows it; other indexes are ignored. Saves
     * only when the setting really changes.
     */
    public void setTimezoneByIndex(int index) {
        boolean aFollowLocale = isTimeFollowLocale;
        boolean aSW = true;

        if (index == 0) {
            aFollowLocale = false;
        } else if (index == 1) {
            aFollowLocale = true;
        } else {
            aSW = false;
        }

        if (aSW) {
            if (aFollowLocale != isTimeFollowLocale) {
                isTimeFollowLocale = aFollowLocale;
                storeFastTradePreference();
            }
        }
    }

    public String[] getNormalTradeStyleStr() {
        String[] string = new String[2];

        string[0] = getString(R.string.settingsNormalTradeStyleBasicText);
        string[1] = getString(R.string.settingsNormalTradeStyleChartText);

        return string;
    }

    public int getNormalTradeStyleIndex() {
        return NormalTradeStyle;
    }

    /**
     * Returns the string resource id for the current style, or -1 if the style is neither 0 nor 1.
     */
    public int getSelectedNormalTradeStyleStr() {
        int aIndex = -1;
        if (NormalTradeStyle == 0) {
            aIndex = R.string.settingsNormalTradeStyleBasicText;
        } else if (NormalTradeStyle == 1) {
            aIndex = R.string.settingsNormalTradeStyleChartText;
        }

        return aIndex;
    }

    /**
     * Any style other than 0 toggles to 0.
     */
    public void toggleNormalTradeStyle() {
        setNormalTradeStyleByIndex(((NormalTradeStyle == 0) ? 1 : 0));
    }

    /**
     * Accepts only 0 and 1, and saves nothing if the style is unchanged.
     */
    public void setNormalTradeStyleByIndex(int index) {
        if ((index >= 0) && (index <= 1) && (index != NormalTradeStyle)) {
            NormalTradeStyle = index;
            storeFastTradePreference();
        }
    }

    public int getProductChangeRemindStr() {
        int aIndex = -1;

        if (isChangeProductRemind == true) {
            aIndex = R.string.settingsYesText;
        } else {
            aIndex = R.string.settingsNoText;
        }

        return aIndex;
    }

    /**
     * Each toggle flips the flag and always saves.
     */
    public void toggleProductChangeRemind() {
        isChangeProductRemind = !(isChangeProductRemind);
        storeFastTradePreference();
    }

    public int getDisplayDayNightFutureStr() {
        int aIndex = -1;

        if (isDisplayDayNightFuture == true) {
            aIndex = R.string.settingsYesText;
        } else {
            aIndex = R.string.settingsNoText;
        }

        return aIndex;
    }

    public void toggleDisplayDayNightFuture() {
        isDisplayDayNightFuture = !(isDisplayDayNightFuture);
        storeFastTradePreference();
    }

    public String[] getChartCurvesStr() {
        String[] string = new String[3];

        string[0] = getString(R.string.settingsChartCurvesNoneText);
        string[1] = getString(R.string.settingsChartCurvesBolingerText);
        string[2] = getString(R.string.settingsChartCurvesMovingAverageText);

        return string;
    }

    public int getChartCurvesIndex() {
        return ChartCurveSetting;
    }

    /**
     * Accepts 0 for none, 1 for Bolinger and 2 for moving average, matching getChartCurvesStr.
     */
    public void setChartCurvesByIndex(int index) {
        if ((index >= 0) && (index <= 2) && (index != ChartCurveSetting)) {
            ChartCurveSetting = index;
            storeFastTradePreference();
        }
    }

    public int getShowTimeStr() {
        int aIndex = -1;

        if (isShowTimeLast == true) {
            aIndex = R.string.settingsOtherShowTimeLastText;
        } else {
            aIndex = R.string.settingsOtherShowTimeDeviceText;
        }

        return aIndex;
    }

    public void toggleShowTime() {
        isShowTimeLast = !(isShowTimeLast);
        storeFastTradePreference();
    }

    /**
     * Sets the current product and reopens the trading screen used last. Mode 1 goes to the
     * fast-trade screen; its detail page is reset when fast trade had no page, kept for the chart
     * page, and set to the info page otherwise. Mode 2 and any other mode go to the detail screen
     * with conditionTrade true or false, falling back to the info page unless the last normal page
     * was the chart.
     */
    private void changeProduct(String newProduct) {
        TDFutureApplication.setCurrentStockCode(newProduct);

        if (BuySellIndexDetailActivity.lastTradeModeIndex == 1) {
            if (TDFutureApplication.lastPageUsingInFastTradeActivity == 0) {
                // Invalided
                TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = 0;
                TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = BuySellIndexDetailActivity.SHOW_RTHILOOPENCLOSELASTCHART;
            } else if (TDFutureApplication.lastPageUsingInFastTradeActivity == BuySellIndexDetailActivity.SHOW_RTHILOOPENCLOSELASTCHART) {

            } else {
                TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = BuySellIndexDetailActivity.SHOW_HILOWOPENCLOSE_INFO;
            }

            SwitchForwardActivity(BuySellFastTradeActivity.class, (new Intent()).putExtra("product", newProduct));
        } else if (BuySellIndexDetailActivity.lastTradeModeIndex == 2) {
            if ((TDFutureApplication.lastPageUsingInNormalAndConditionActivity != 0) && (TDFutureApplication.lastPageUsingInNormalAndConditionActivity == BuySellIndexDetailActivity.SHOW_RTHILOOPENCLOSELASTCHART)) {

            } else {
                TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = 0;
                TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = BuySellIndexDetailActivity.SHOW_HILOWOPENCLOSE_INFO;
            }

            SwitchForwardActivity(BuySellIndexDetailActivity.class, (new Intent()).putExtra("product", newProduct).putExtra("conditionTrade", true));
        } else {
            if ((TDFutureApplication.lastPageUsingInNormalAndConditionActivity != 0) && (TDFutureApplication.lastPageUsingInNormalAndConditionActivity == BuySellIndexDetailActivity.SHOW_RTHILOOPENCLOSELASTCHART)) {

            } else {
                TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = BuySellIndexDetailActivity.SHOW_HILOWOPENCLOSE_INFO;
            }

            SwitchForwardActivity(BuySellIndexDetailActivity.class, (new Intent()).putExtra("product", newProduct).putExtra("conditionTrade", false));
        }
    }

    /**
     * Asks for confirmation only when the reminder setting is on and the product differs from the
     * host's last product; otherwise it switches at once. Cancelling keeps the current product.
     */
    public void checkBeforeChangeProduct(final String newProduct) {
        if ((isChangeProductRemind == true) && (!(newProduct.equals(this.appHost.GetLastProductTypeString())))) {
            AppDialogOKCancel theAppDialogOKCancel = new AppDialogOKCancel(actContext);
            theAppDialogOKCancel.SetTextContent(newProduct + "\n" + GetGlobalFutureDataStore().NameMapGet(newProduct, true) + "\n" + Tempate_Activity.this.getResources().getString(R.string.dialogChangeBuySellConfirm));

            theAppDialogOKCancel.show(new AppDialogOKCancel.IAppDialogOKCancel() {
                public void OnOK_Click(DialogInterface iDialog) {
                    changeProduct(newProduct);
                }

                public void OnDialogCancel(DialogInterface iDialog) {

                }

                public void OnCancel_Click(DialogInterface iDialog) {

                }
            }, true);
        } else {
            changeProduct(newProduct);
        }
    }

    /**
     * Returns the resource id for a chart curve index, or -1 outside 0 to 2.
     */
    public int getChartCurvesStr(int index) {
        int aIndex = -1;

        if (index == 0) {
            aIndex = R.string.settingsChartCurvesNoneText;
        } else if (index == 1) {
            aIndex = R.string.settingsChartCurvesBolingerText;
        } else if (index == 2) {
            aIndex = R.string.settingsChartCurvesMovingAverageText;
        }

        return aIndex;
    }

    /**
     * Returns the resource id for a trade style index, or -1 outside 0 and 1.
     */
    public int getNormalTradeStyleStr(int index) {
        int aIndex = -1;

        if (index == 0) {
            aIndex = R.string.settingsNormalTradeStyleBasicText;
        } else if (index == 1) {
            aIndex = R.string.settingsNormalTradeStyleChartText;
        }

        return aIndex;
    }

    /**
     * Returns the resource id for a time zone index, or -1 outside 0 and 1.
     */
    public int getTimezoneStr(int index) {
        int aIndex = -1;

        if (index == 0) {
            aIndex = R.string.settingsSystemTimeZoneHKTText;
        } else if (index == 1) {
            aIndex = R.string.settingsSystemTimeZoneLocalText;
        }

        return aIndex;
    }
}
