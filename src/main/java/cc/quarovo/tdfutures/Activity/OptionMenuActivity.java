/*
 * Serves as the main menu: each wired row opens a trade, transactions, portfolio, settings or
 * stock screen, or asks to confirm logout. On create it picks the title logo by login type and
 * shows a badge when AO_TRADE is "1". While no market group is stored, it also sets IndexSocketURL
 * to the future summary URL; onMessage stops the socket and clears that URL once group data
 * starts. When started from login, it requests transactions, portfolio and alerts and leaves the
 * disclaimer dialog to onResume. The three trade rows go through tradeBtnClick, which records the
 * mode and picks the detail page in static fields before choosing a screen.
 */
package cc.quarovo.tdfutures.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.quarovo.tdfutures.Common.TDFutureAppConstant;
import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.AccountMangement;
import cc.quarovo.tdfutures.Services.NonSPRequest;
import cc.quarovo.tdfutures.Services.SpWebManager;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.websocket.IWebSocketConnection;
import cc.quarovo.tdfutures.widget.AppDialogOKCancel;

public class OptionMenuActivity extends Tempate_Activity implements
        View.OnClickListener {
    ProgressDialog myDialog;
    Handler handler = new Handler();
    /**
     * Set only when the activity is started with the login extra, and cleared by the first
     * onResume that shows the disclaimer.
     */
    boolean showDisclaimer = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.optionmenu);

        findViewById(R.id.optionmenu_buysellIndex).setOnClickListener(this);
        findViewById(R.id.optionmenu_fasttrade).setOnClickListener(this);
        findViewById(R.id.optionmenu_conditionaltrade)
                .setOnClickListener(this);
        findViewById(R.id.optionmenu_transHist).setOnClickListener(this);
        findViewById(R.id.optionmenu_acctBal).setOnClickListener(this);
        findViewById(R.id.optionmenu_logout).setOnClickListener(this);
        findViewById(R.id.optionmenu_settings).setOnClickListener(this);

        // The stock row gets a listener only when the option is on; otherwise its whole layout is
        // hidden, although LanguageTextModify still sets its title.
        if (TDFutureApplication.isTDStockProOptionEnabled)
            findViewById(R.id.optionmenu_tdstock).setOnClickListener(this);
        else
            findViewById(R.id.optionmenu_tdstockLayout).setVisibility(
                    View.GONE);

        ImageView imgTitle = (ImageView) findViewById(R.id.optionmenu_titlelogo);
        int imgTitleDemoRsc[] = { R.drawable.tdfuturelogo_title,
                R.drawable.tdfuturelogo_title_demo,
                R.drawable.tdfuturelogo_title_game, };
        // The logo array is indexed by the login type's getValue(), so its entries must stay in
        // the same order as those values: a value of 2 picks the game logo, and any value outside
        // 0 to 2 throws ArrayIndexOutOfBoundsException.
        imgTitle.setImageResource(imgTitleDemoRsc[AccountMangement
                .getLoginType().getValue()]);

        // show the new icon if AO_TRADE is "1"
        ImageView imgHotTrade = (ImageView) findViewById(R.id.img_new_icon);
        // The emptiness check runs first, so a null AO_TRADE hides the badge instead of throwing.
        imgHotTrade.setVisibility((!TextUtils.isEmpty(TDFutureApplication.AO_TRADE)
                && TDFutureApplication.AO_TRADE.equalsIgnoreCase("1")) ? View.VISIBLE : View.GONE);

        LanguageTextModify(TDFutureAppInfo.IsChinese());

        SetActivityToTop();

        if (Application_Framework.GetGlobalFutureDataStore().IsGroupEmpty(
                FutureDataStore.prodDataType.dataGroup_Market)) {
            IndexSocketURL = GetFutureSummaryURL();
        }

        // Coming from login: request transactions and portfolio,
        // and show the disclaimer on resume.
        Intent intent = getIntent();
        // Both the intent and its extras are null-checked, and a missing login flag reads as
        // false, so ordinary starts skip the login-only requests.
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().getBoolean("login")) {
            showDisclaimer = true;
            CheckAllTransAndPortfolio();

            // Alert registration runs until the stored preference says the account was updated;
            // after that, alerts are only fetched.
            if (!TDFutureApplication.SPManager.getAlertAcUpdated()) {
                // Notification register
                NotificationAlertUpdateAccount();
            } else {
                NotificationGetAlerts();
            }
        }
        restoreFastTradePreference();
    }

    /**
     * Sets every row title from string resources, so the shown language follows the app's resource
     * locale.
     */
    private void LanguageTextModify(boolean isChinese) {
        String titleStr = getString(R.string.appTitleText);
        ((TextView) this.findViewById(R.id.optionmenu_buysellIndexTitle))
                .setText(R.string.indexBidAskText);
        ((TextView) this.findViewById(R.id.optionmenu_fasttradeTitle))
                .setText(R.string.fasttradeText);
        ((TextView) this.findViewById(R.id.optionmenu_conditionaltradeTitle))
                .setText(R.string.conditionaltradeText);
        ((TextView) this.findViewById(R.id.optionmenu_transHistTitle))
                .setText(R.string.transHistoryText);
        ((TextView) this.findViewById(R.id.optionmenu_acctBalTitle))
                .setText(R.string.acctBalText);
        ((TextView) this.findViewById(R.id.optionmenu_logoutTitle))
                .setText(R.string.logoutText);
        ((TextView) this.findViewById(R.id.optionmenu_settingsTitle))
                .setText(R.string.settingText);
        ((TextView) this.findViewById(R.id.optionmenu_tdstockTitle))
                .setText(R.string.tdstockText);
    }

    private void LogoutWithPreLogout() {
        // Local logout runs first; a failure building or sending the pre-logout request is only
        // logged and does not stop this method.
        Logout(true);

        try {
            NonSPRequest nonSPReq = new NonSPRequest(actContext);
            nonSPReq.PreLogoutRequest(this);
        } catch (Exception ex) {
            TDFutureLog.w("TimDebug", "LogoutWithPreLogout exception: "
                    + ex.toString());
        }
    }

    private void tradeBtnClick(int iTradeModeIndex) {
        // Stored first because the branch below reads this static field back: per onClick, 0 is
        // the normal index screen, 1 is fast trade and 2 is conditional trade.
        BuySellIndexDetailActivity.lastTradeModeIndex = iTradeModeIndex;

        String lastProductString = this.appHost.GetLastProductTypeString();
        // With no remembered product, the product list opens whatever the trade mode.
        if (lastProductString == null) {
            SwitchForwardActivity(BuySellIndex1Activity.class);
        } else if (Application_Framework.GetGlobalFutureDataStore().IsGroupEmpty(
                FutureDataStore.prodDataType.dataGroup_Market)) {
            // pop out the dialog to ask product has not initialized
            // yet if user want to go next index page....
            AppDialogOKCancel waitDlg = new AppDialogOKCancel(
                    OptionMenuActivity.this);
            waitDlg.SetTextContent(getResources().getString(
                    R.string.dialogProductNAConfirm));
            // Market data is not loaded yet, so the user confirms before going to the product
            // list; cancel or dismiss stays on this menu.
            waitDlg.show(new AppDialogOKCancel.IAppDialogOKCancel() {
                @Override
                public void OnOK_Click(DialogInterface iDialog) {
                    SwitchForwardActivity(BuySellIndex1Activity.class);
                }

                @Override
                public void OnDialogCancel(DialogInterface iDialog) {
                }

                @Override
                public void OnCancel_Click(DialogInterface iDialog) {
                }
            }, true);
        } else if (Application_Framework.GetGlobalFutureDataStore().IsProductExist(
                lastProductString)) {
            // Judge which page of the buy/sell detail activity to show.
            if (iTradeModeIndex == 1) {
                // If it's the first time to fast trade, reset the last page
                // and then set next page to fast trade page.
                if (TDFutureApplication.lastPageUsingInFastTradeActivity == 0) {
                    // A stored fast-trade page of 0 means fast trade has not been used yet, so the
                    // detail screen's last page is reset and the real-time chart page is chosen.
                    TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = 0;
                    TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity =
                            BuySellIndexDetailActivity.SHOW_RTHILOOPENCLOSELASTCHART;
                } else {
                    // If it's NOT the first time to fast trade, check the last fast
                    // trade page.
                    if (TDFutureApplication.lastPageUsingInFastTradeActivity
                            != BuySellIndexDetailActivity.SHOW_RTHILOOPENCLOSELASTCHART) {
                        // A stored fast-trade page other than the real-time chart switches to the
                        // info page; if it was the chart, the current page is left unchanged.
                        TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity
                                = BuySellIndexDetailActivity.SHOW_HILOWOPENCLOSE_INFO;
                    }
                }
                SwitchForwardActivity(BuySellFastTradeActivity.class);
            } else {
                // This equals iTradeModeIndex set above, so 2 means the conditional trade row was
                // tapped.
                if (BuySellIndexDetailActivity.lastTradeModeIndex == 2) {
                    // Note: Normal and Condition page is using only one page.
                    if (TDFutureApplication.lastPageUsingInNormalAndConditionActivity == 0
                            || TDFutureApplication.lastPageUsingInNormalAndConditionActivity
                            != BuySellIndexDetailActivity.SHOW_RTHILOOPENCLOSELASTCHART) {
                        // An unset (0) or non-chart stored page resets to the info page, and only
                        // this conditional path also clears the last page; a stored chart page
                        // leaves both as they were.
                        TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = 0;
                        TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity =
                                BuySellIndexDetailActivity.SHOW_HILOWOPENCLOSE_INFO;
                    }
                    // Both modes open the same detail screen, and the conditionTrade extra is the
                    // only difference in what is passed.
                    SwitchForwardActivity(BuySellIndexDetailActivity.class,
                            new Intent().putExtra("conditionTrade", true));
                } else {
                    // Note: Normal and Condition page is using only one page.
                    if (TDFutureApplication.lastPageUsingInNormalAndConditionActivity == 0
                            || TDFutureApplication.lastPageUsingInNormalAndConditionActivity
                            != BuySellIndexDetailActivity.SHOW_RTHILOOPENCLOSELASTCHART) {
                        TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity
                                = BuySellIndexDetailActivity.SHOW_HILOWOPENCLOSE_INFO;
                    }
                    SwitchForwardActivity(BuySellIndexDetailActivity.class,
                            new Intent().putExtra("conditionTrade", false));

                }
            }
        } else {
            // A remembered product that is no longer in the data store also falls back to the
            // product list.
            SwitchForwardActivity(BuySellIndex1Activity.class);
        }
    }

    @Override
    public void onClick(View view) {
        // The three trade rows share tradeBtnClick with mode 0, 1 or 2; the other rows open their
        // screen directly, and logout asks first.
        switch (view.getId()) {
            case R.id.optionmenu_buysellIndex:
                tradeBtnClick(0);
                break;
            case R.id.optionmenu_fasttrade:
                tradeBtnClick(1);
                break;
            case R.id.optionmenu_conditionaltrade:
                tradeBtnClick(2);
                break;
            case R.id.optionmenu_transHist:
                SwitchForwardActivity(TransactionsActivity.class);
                break;
            case R.id.optionmenu_acctBal:
                // Switch activity to porfolio
                SwitchForwardActivity(PortfolioActivity.class);
                break;
            case R.id.optionmenu_logout:
                // Show confirm dialog.
                AppDialogOKCancel logoutDlg = new AppDialogOKCancel(
                        OptionMenuActivity.this);
                logoutDlg.SetTextContent(getResources().getString(
                        R.string.dialogLogoutConfirm));
                // Only OK logs out; cancel and dismiss leave the session as it is.
                logoutDlg.show(new AppDialogOKCancel.IAppDialogOKCancel() {
                    @Override
                    public void OnOK_Click(DialogInterface iDialog) {
                        LogoutWithPreLogout();
                    }

                    @Override
                    public void OnDialogCancel(DialogInterface iDialog) {
                    }

                    @Override
                    public void OnCancel_Click(DialogInterface iDialog) {
                    }
                }, true);

                break;
            case R.id.optionmenu_settings:
                SwitchForwardActivity(SettingsActivity.class);
                break;
            case R.id.optionmenu_tdstock:
                forwardToTDStock();
                break;
            default:
                break;
        }
    }

    protected void onResume() {
        // When the login state is not valid, the summary URL is restored before super.onResume(),
        // so it is in place when the parent's resume runs.
        if (!isLoginStateValid(true, true)) {
            IndexSocketURL = GetFutureSummaryURL();
            TDFutureLog.i("TimDebug",
                    "OptionMenuActivity onResume and found login state not valid, restore and get url:"
                    );
        }

        super.onResume();

        // The disclaimer shows once per login, because the flag is cleared before the dialog is
        // built.
        if(showDisclaimer){
            showDisclaimer=false;
            if(null != TDFutureApplication.disClaimerString){
                // A disclaimer received from the server is copied into the settings field, shown,
                // and then cleared so this field does not show it again.
                TDFutureApplication.disClaimerStringInSetting = TDFutureApplication.disClaimerString;
                DialogShow(TDFutureApplication.disClaimerString);
                TDFutureApplication.disClaimerString = null;
            } else {
                // Use the built-in disclaimer contents if none was received.
                int ids = (SpWebManager.getIsDemoLogin() ? R.string.disclaimersDemoText : R.string.disclaimersContentText);
                // With no server text, the built-in disclaimer is used, the demo version for a
                // demo login, and it is also stored in the settings field.
                TDFutureApplication.disClaimerStringInSetting = getResources().getString(ids);
                DialogShow(TDFutureApplication.disClaimerStringInSetting);
            }
        }
    }

    protected void onPause() {
        super.onPause();
        TDFutureLog.i("TimDebug", "OptionMenuActivity onPause() CloseIndexWebSocket");
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this menu.
        moveTaskToBack(true);
    }

    public void onMessage(String message, IWebSocketConnection iWebSocketConnection) {

        // Only the start of group data acts here: the summary socket is stopped and IndexSocketURL
        // is cleared, while every other result is ignored.
        switch (onMessageFutureSummary(message)) {
            case GroupMessageStart:
                // Group data received, close the socket.
                stopWebSocket();
                IndexSocketURL = null;
                break;
            default:
                break;
        }
    }


}
