package cc.quarovo.tdfutures.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.mango.android.chart.RTChartView;
import cc.mango.android.chartutil.ExtraChartFactory;
import cc.mango.data.DataHelper;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.Model.IndexDetailInfo;
import cc.quarovo.tdfutures.Model.IndexInfo;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.Tools.StringTools;
import cc.quarovo.tdfutures.websocket.NotifyWebSocketManager;
import cc.quarovo.tdfutures.widget.SwipeInterface;

/**
 * Shows one product's prices, five-level bid/ask depth, group index, premium or VCM, and the
 * real-time chart. All view updates are posted to msgHandler.
 */
public class BuySellIndexDetailActivity extends ChangePortraitAndLandscapeActivity
        implements View.OnClickListener, FutureDataStore.TDDataStoreChangeListener, SPServerReply.IServer_Report,SwipeInterface {

    private static long lastNotifySocketID = -1L;

    protected Handler msgHandler;
    private RTChartView realTimeView;
    private TextView dataTime;
    private CheckBox productUpDown;
    private IndexDetailInfo lastReceivedInfo;

    protected String productIdString;
    protected String productTypeIdString;
    private TextView productLastPricePremiumTV;
    private TextView productDiffPercTV;
    protected TextView groupPriceTV;
    protected TextView groupPriceTV2;
    protected TextView groupDiffPriceTV;

    protected boolean isFastTradeMode;

    protected TextView productDiffTV;
    protected TextView groupDiffPriceTV2;
    protected TextView productLastPriceTV;
    private String lastIndexPrice;
    private String lastVCM;

    private int negativeColor;
    private int positiveColor;
    private int vcmBGColor;
    private int vcmFGColor;
    private int whiteColor;

    private TextView[] bidTVArr;
    private TextView[] bidQTVArr;
    private TextView[] askTVArr;
    private TextView[] askQTVArr;


    protected boolean isShowRTChart;


    /**
     * Stores the info at once but updates the views later on msgHandler's thread. Rows 0-4 are
     * always filled. The same five price levels are repeated into rows 5-9, and into rows 10-14
     * when neither fast trade nor condition trade is shown.
     */
    void UpdateDetailField(IndexDetailInfo info){
        lastReceivedInfo = info;
        msgHandler.post(new Runnable() {
            @Override
            public void run() {
                String lastPriceString = info.getLastPrice();
                productLastPriceTV.setText ( lastPriceString );

                String diffPriceText = StringTools.GetIntegerString(info.getDiff(), true);

                productDiffTV.setText ( diffPriceText);
                productUpDown.setVisibility(View.VISIBLE);
                // The sign is read from the formatted text. Text without "-", such as "0", is
                // colored and checked as positive.
                if (diffPriceText.startsWith("-")) {
                    productDiffTV.setTextColor(negativeColor);
                    productDiffPercTV.setTextColor(negativeColor);
                    productUpDown.setChecked(false);
                } else {
                    productDiffTV.setTextColor(positiveColor);
                    productDiffPercTV.setTextColor(positiveColor);
                    productUpDown.setChecked(true);
                }

                // Hide the up/down icon when the difference carries no sign
                if (diffPriceText.startsWith("-") || diffPriceText.startsWith("+")) {
                    productUpDown.setVisibility(View.VISIBLE);
                } else {
                    productUpDown.setVisibility(View.INVISIBLE);
                }
                String diffPercText = info.getDiffPerc();
                // Empty text or a single space shows nothing. Otherwise a missing sign becomes "+"
                // and "%" is appended, so "1.25" becomes "+1.25%".
                if ( diffPercText.length ( ) > 0 && !diffPercText.equals ( " " )) {
                    if (!diffPercText.startsWith("-") && !diffPercText.startsWith("+"))
                        diffPercText = "+" + diffPercText;
                    diffPercText = diffPercText + "%";
                } else {
                    diffPercText = "";
                }
                productDiffPercTV.setText ( diffPercText );

                updateProductPL(info.getLP(0));

                for ( int i = 0; i < 5; i++ ) {
                    bidTVArr [ i ].setText (info.getBid(i));
                    bidQTVArr [ i ].setText (info.getBidQ(i));
                    // More than four characters uses size 12, exactly four uses 15, and shorter
                    // text keeps whatever size the view already has.
                    if (info.getBidQ(i).length() > 3) {
                        if (info.getBidQ(i).length() > 4) {
                            bidQTVArr[i].setTextSize(12);
                        } else {
                            bidQTVArr[i].setTextSize(15);
                        }
                    }
                    askTVArr [ i ].setText (info.getAsk(i));
                    askQTVArr [ i ].setText (info.getAskQ(i));
                    if (info.getAskQ(i).length() > 3) {
                        if (info.getAskQ(i).length() > 4) {
                            askQTVArr[i].setTextSize(12);
                        } else {
                            askQTVArr[i].setTextSize(15);
                        }
                    }
                }


                // The same five levels fill rows 5-9 when condition trade or fast trade is shown.
                // These arrays must then hold at least ten entries.
                if (isShowConditionTrade() || isFastTradeMode) {
                    for (int i = 0; i < 5; i++) {
                        bidTVArr[i + 5].setText(info.getBid(i));
                        bidQTVArr[i + 5].setText(info.getBidQ(i));
                        if (info.getBidQ(i).length() > 3) {
                            if (info.getBidQ(i).length() > 4) {
                                bidQTVArr[i + 5].setTextSize(12);
                            } else {
                                bidQTVArr[i + 5].setTextSize(15);
                            }
                        }
                        askTVArr[i + 5].setText(info.getAsk(i));
                        askQTVArr[i + 5].setText(info.getAskQ(i));
                        if (info.getAskQ(i).length() > 3) {
                            if (info.getAskQ(i).length() > 4) {
                                askQTVArr[i + 5].setTextSize(12);
                            } else {
                                askQTVArr[i + 5].setTextSize(15);
                            }
                        }
                    }
                }

                if (!isFastTradeMode && !isShowConditionTrade()) {
                    // Fill the extra rows too; the arrays may be shorter in this layout
                    try {
                        for (int i = 0; i < 5; i++) {
                            bidTVArr[i + 5].setText(info.getBid(i));
                            bidQTVArr[i + 5].setText(info.getBidQ(i));
                            if (info.getBidQ(i).length() > 3) {
                                if (info.getBidQ(i).length() > 4) {
                                    bidQTVArr[i + 5].setTextSize(12);
                                } else {
                                    bidQTVArr[i + 5].setTextSize(15);
                                }
                            }
                            askTVArr[i + 5].setText(info.getAsk(i));
                            askQTVArr[i + 5].setText(info.getAskQ(i));
                            if (info.getAskQ(i).length() > 3) {
                                if (info.getAskQ(i).length() > 4) {
                                    askQTVArr[i + 5].setTextSize(12);
                                } else {
                                    askQTVArr[i + 5].setTextSize(15);
                                }
                            }
                        }
                        for (int i = 0; i < 5; i++) {
                            bidTVArr[i + 10].setText(info.getBid(i));
                            bidQTVArr[i + 10].setText(info.getBidQ(i));
                            if (info.getBidQ(i).length() > 3) {
                                if (info.getBidQ(i).length() > 4) {
                                    bidQTVArr[i + 10].setTextSize(12);
                                } else {
                                    bidQTVArr[i + 10].setTextSize(15);
                                }
                            }
                            askTVArr[i + 10].setText(info.getAsk(i));
                            askQTVArr[i + 10].setText(info.getAskQ(i));
                            if (info.getAskQ(i).length() > 3) {
                                if (info.getAskQ(i).length() > 4) {
                                    askQTVArr[i + 10].setTextSize(12);
                                } else {
                                    askQTVArr[i + 10].setTextSize(15);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if ( isFastTradeMode ) {
                    updateFastTradeText (info);
                }

                updateHiLowColumnText(info);
                if (!info.getTimeStamp().equals("")) {
                    String timeStampString = info.getTimeStamp();
                    String latestTimeString = StringTools.ServerTimeToTime(timeStampString, false);
                    if (latestTimeString != null) {
                        dataTime.setText(latestTimeString);
                        // 以5個字元的Minute為基礎否決重新下載
                        if (storedTimeStampString == null) {
                            storedTimeStampString = latestTimeString;
                        } else if (!storedTimeStampString.substring(0, 5).equals(latestTimeString.substring(0, 5))) {
                            TDFutureLog.i("TimDebug", "realTimeChartRedrawCheck storedTimeStampString=" + storedTimeStampString + " latestTimeString=" + latestTimeString);
                            storedTimeStampString = latestTimeString;
                            // When the minute changes, save the finished candle, download the
                            // chart again, and then plot the new price. Within the same minute,
                            // only the price is plotted.
                            if (isShowRTChart) {
                                TDFutureLog.i("TimDebug", "realTimeChartRedrawCheck TDChartDownload");
                                realTimeChartAdjustCandle();
                                // This static flag only skips the download on a minute change.
                                // Plotting still happens.
                                if (!isStopDownLoadChartForTesting) {
                                    realTimeChartRedrawCheck();
                                }
                                realTimeChartUpdatePriceAdjust(lastPriceString, timeStampString);
                            }
                        } else {
                            if (isShowRTChart) {
                                realTimeChartUpdatePriceAdjust(lastPriceString, timeStampString);
                            }
                        }

                    }
                }

            }
        });
    }


    void UpdateGroupField(IndexDetailInfo info){
        msgHandler.post(new Runnable() {
            @Override
            public void run() {
                String diffPriceText = StringTools.GetIntegerString(info.getDiff(), true);
                groupDiffPriceTV.setText(diffPriceText);
                String diffPerText = info.getDiffPerc();

                // The "%" is appended before the sign check, so "0.8" becomes "+0.8%". Unlike the
                // detail field, empty text is not blanked.
                if (!diffPerText.endsWith("%"))
                    diffPerText = diffPerText + "%";

                if (!diffPerText.startsWith("-") && !diffPerText.startsWith("+"))
                    diffPerText = "+" + diffPerText;

                groupDiffPriceTV2.setText(diffPerText);

                // This is cached for the premium calculation. The group price view shows the id,
                // and the second view shows the price.
                lastIndexPrice = StringTools.GetIntegerString(info.getLastPrice(), false);
                groupPriceTV.setText(info.getId());
                groupPriceTV2.setText(lastIndexPrice);

            }
        });
    }


    void UpdatePremiumDiscount(IndexDetailInfo info){
        msgHandler.post(new Runnable() {
            @Override
            public void run() {
                String premiumString = "";
                // Use the cached group price if there is one.
                String indexString = lastIndexPrice;
                // Fall back to the market index price when no group update has arrived yet
                if (indexString == null) {
                    IndexInfo marketInfo = (IndexInfo) appHost.GetGlobalFutureDataStore().GetItem(
                            FutureDataStore.prodDataType.dataGroup_Market, productTypeIdString);
                    if (marketInfo != null) {
                        indexString = marketInfo.getPrice();
                    }
                }
                // The premium is computed from the text already shown in productLastPriceTV. It
                // reflects the last detail update only if that runnable was posted to msgHandler
                // before this one.
                if (appHost.GetGlobalFutureDataStore().ProductAttrGetIsShowPremium(productIdString)) {
                    premiumString = StringTools.GetPremiumDiscount(actContext, productIdString,
                            productLastPriceTV.getText().toString(), indexString);
                }
                productLastPricePremiumTV.setText(premiumString);
                // VCM replaces any premium text. lastVCM keeps the last non-empty VCM value.
                // vcmBGColor is passed as a resource id.
                if (info.isVCM()) {
                    productLastPricePremiumTV.setText("VCM");
                    String vcmString = info.getVCM();
                    if (vcmString != null && vcmString.length() > 0) {
                        lastVCM = vcmString;
                    }
                    productLastPricePremiumTV.setTextColor(vcmFGColor);
                    productLastPricePremiumTV.setBackgroundResource(vcmBGColor);
                } else {
                    productLastPricePremiumTV.setTextColor(whiteColor);
                    productLastPricePremiumTV.setBackgroundResource(R.color.Black);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        isLoginStateValid(false);
        super.onResume();

        if(isLoginStateValid()) {
            AddDataChangeListener(FutureDataStore.StoreDataChangeType.OrderBook, this);
            AddDataChangeListener(FutureDataStore.StoreDataChangeType.Position, this);
            AddDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilled, this);
            AddDataChangeListener(FutureDataStore.StoreDataChangeType.OrderBookRequest, this);
            AddDataChangeListener(FutureDataStore.StoreDataChangeType.PositionRequest, this);
            AddDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledRequest, this);

            // History listeners are added only when the flag equals "1", in any case.
            if (!TextUtils.isEmpty(TDFutureApplication.HISTORY_TRADE_ENABLE)
                    && TDFutureApplication.HISTORY_TRADE_ENABLE.equalsIgnoreCase("1")) {
                AddDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledHistory, this);
                AddDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledHistoryRequest, this);
            }



            // Request the account data again whenever the notify socket has changed
            long cursocketID = NotifyWebSocketManager.getInstance().getCurSocketID();
            // lastNotifySocketID is static, so it is shared by every instance. It starts at -1, so
            // the first resume always requests. A socket id of 0 requests again on every resume.
            if (lastNotifySocketID != cursocketID || cursocketID == 0) {
                lastNotifySocketID = cursocketID;
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.FulFilled);
                if (!TextUtils.isEmpty(TDFutureApplication.HISTORY_TRADE_ENABLE)
                        && TDFutureApplication.HISTORY_TRADE_ENABLE.equalsIgnoreCase("1")) {
                    appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.FulFilledHistory);
                }
                appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.Position);
            }
            // The chart check runs on a new background thread, not on the UI thread.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            realTimeChartRedrawCheck();
                        }
                    }).start();
            if (!TDFutureApplication.isShowTimeLast) {
                updateDeviceTimer();
            }
        }

    }

    private static boolean isStopDownLoadChartForTesting = false;

    private void realTimeChartRedraw() {
        // Download only for products marked for chart download.
        if (appHost.GetGlobalFutureDataStore().ProductAttrGetIsChartDownload(productIdString)) {
            TDFutureApplication.setTimeChartInBackground(false);
            // Each download starts with a retry count of 10.
            isChartDownloadNeedRetry = 10;
            ChartDownload(productIdString, DataHelper.DATA_TIME_TYPE.TODAY, 5000);
        }
    }

    private void realTimeChartRedrawCheck() {
        if (isShowRTChart) {
            if (realTimeView != null) {
                realTimeChartRedraw();
            }
        }
    }

    private double []hloc;
    private int isChartDownloadNeedRetry ;

    private void realTimeChartAdjustCandle() {
        if (realTimeView!=null) {
            try {
                if (realTimeView.GetChartDataCount() > 0) {
                    // Hands the current high/low/open/close to the chart before resetting them.
                    // This only happens when the chart already has data. Failures are ignored.
                    ExtraChartFactory.SetTempChartHLOC(hloc);
                    ResetHLOC();
                }
            } catch  ( Exception ex){

            }
        }
    }



    protected String storedTimeStampString;

    /**
     * Returns true when no time is stored, or when the stored time falls in an interval from entry
     * i-1 (inclusive) to entry i (exclusive), for i = 2, 4, 6... Entries hold {hour, minute}. A
     * parse failure returns false.
     */
    private boolean isDiscardStoredTimeStampString() {
        if (storedTimeStampString==null)
            return true;
        // "09:30:15" becomes "093015", giving hour 9 and minute 30. The stored time needs at least
        // four digits.
        String tempString = storedTimeStampString.replace(":", "");
        boolean isNotTimeToDrawChart = false;
        try {
            int tempHour = Integer.parseInt(tempString.substring(0, 2));
            int tempMinute = Integer.parseInt(tempString.substring(2, 4));
            // Session times come in start/end pairs; check whether the stored time falls inside one
            for (int i = 2, sz = TDFutureApplication.tempSessionTimes.length; i < sz; i += 2) {
                if (!((tempHour > TDFutureApplication.tempSessionTimes[i - 1][0]
                        || (tempHour == TDFutureApplication.tempSessionTimes[i - 1][0]
                        && tempMinute >= TDFutureApplication.tempSessionTimes[i - 1][1]))
                        &&
                        (tempHour < TDFutureApplication.tempSessionTimes[i][0]
                                || (tempHour == TDFutureApplication.tempSessionTimes[i][0]
                                && tempMinute < TDFutureApplication.tempSessionTimes[i][1])))) {
                } else {
                    isNotTimeToDrawChart = true;
                    break;
                }
            }
        } catch (Exception ex) {
        }
        return isNotTimeToDrawChart;
    }
    private void realTimeChartUpdatePriceAdjust(String tempString, String tempTimeStamp) {
        boolean isNotTimeToDrawChart = false;
        if (TDFutureApplication.testSelfAdjustChartDataNonLinear && isDiscardStoredTimeStampString()){
            // Suppression applies only while the test flag is set and the stored time lies in one
            // of the intervals above; a null stored time also suppresses the update.
            isNotTimeToDrawChart = true;
        }

        if (!isNotTimeToDrawChart) {
            // storedTimeStampString changes only on the first tick or when the minute changes, so
            // every tick in a minute is plotted at that minute's first time. For example, it stays
            // "10:15:00" while ticks at 10:15:30 arrive.
            if (!TDFutureApplication.isTimeFollowLocale) {
                realTimeChartUpdatePrice(tempString, storedTimeStampString);
            } else {
                realTimeChartUpdatePrice(tempString, StringTools.ServerTimeToTime(tempTimeStamp, false, true));
            }
        }

    }




}
