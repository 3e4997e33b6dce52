package cc.quarovo.tdfutures.Activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cc.mango.android.chart.RTChartView;
import cc.mango.android.chartutil.ChartCurves;
import cc.mango.android.chartutil.ExtraChartFactory;
import cc.quarovo.tdfutures.Activity.chart.IndexChartActivity;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.Model.IndexDetailInfo;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.Tools.StringTools;
import cc.quarovo.tdfutures.websocket.IWebSocketConnection;
import cc.quarovo.tdfutures.widget.ActivitySwipeDetector;
import cc.quarovo.tdfutures.widget.SwipeInterface;

public class BuySellIndexDetailActivity extends ChangePortraitAndLandscapeActivity implements
		View.OnClickListener,
		FutureDataStore.TDDataStoreChangeListener,
        SPServerReply.IServer_Report,
		SwipeInterface
{
	ActivitySwipeDetector activitySwipeDetector;

	/**
	 * These are static, so their values carry over to the next instance of this screen until
	 * LogoutClear resets them.
	 */
	private static boolean orderBookFilterChecked = false;
	private static boolean fulfilledFilterChecked = false;
	private static boolean orderBookListOpen = true;
	private static boolean fulfilledListOpen = true;

	private static int flipperPage = 0;

	private int displayMainTable3InFastTrade;
    /**
     * Read from the application flag once, when the class loads, and kept in sync whenever the
     * chart mode is set.
     */
    private static boolean FastTradeRTChartPanAndZoomEnabled =
            TDFutureApplication.tempRTChartPanAndZoomEnabled; // PanAndZoom on or off
    private int bidaskChartBG_bidask;
    private int bidaskChartBG_chart;
    private double[] hloc; // high, low, open, close

	protected TableLayout productPLSummary;

    /**
     * set plSummary visble and Enabled on or not
     */
    private boolean plSummaryEnabled;

    /**
     * set btnPL visble and Enabled on or not
     */
    private boolean plBtnEnabled;

	protected String productIdString;
	protected String productTypeIdString;

	private TextView productPL;
	private TextView productPL_profit;
	private TextView productPL_netorder;
	private TextView productPL_profit_label;
	private TextView productPL_netorder_label;

	private ChartCurves myChartCurves;

	protected TextView FastTradeTextViewPosDayLong;
	protected TextView FastTradeTextViewPosDayShort;
	protected TextView FastTradeTextViewPosPrev;


	private RTChartView realTimeView;

    private TextView highLabel;
    private TextView highTV;

	private int blackColor;
    private int negativeColor;

	protected int FastTradeTodayLong;
	protected int FastTradeTodayShort;
	// REALTIME CHART
	protected String storedTimeStampString;

	protected Handler msgHandler;


	protected boolean isFastTradeMode;

	private ImageButton productPLBtn;

	protected ImageButton bidaskChartBtn;

	private View.OnTouchListener onTouchListener;

	/**
	 * Restores the same defaults that the static fields start with.
	 */
	public static void LogoutClear()
	{
		orderBookFilterChecked = false;
		fulfilledFilterChecked = false;
		orderBookListOpen = true;
		fulfilledListOpen = true;
	}


	protected boolean isWaitingOrderConfirm;


    /**
     * A price that is not a number throws inside the try. The candle is then left unchanged and
     * the chart is not repainted.
     */
    private void realTimeChartUpdatePrice(String specialLastPriceString,
                                          String timestampStr) {
        if (realTimeView != null)
            try
            {
                //update hloc
                UpdateHLOC(Double.parseDouble(specialLastPriceString));
                double renderer[] = null;
                // Capture the axis range before plotting and restore it afterwards, so a panned
                // view stays where the user left it.
                if ((TDFutureApplication.tempRTChartPanned)) {
                    renderer = ExtraChartFactory.getAxis(realTimeView.GetChartDataSet(), realTimeView.GetChartRenderer());
                }
                ExtraChartFactory.PlotCandle(realTimeView.GetChartDataSet(),
                        realTimeView.GetChartRenderer(), hloc, false,
                        timestampStr, realTimeView.GetChartDataList(),
                        myChartCurves);
                //update may cause time shift
                //so we need to some how remember the axis values
                //then draw it back
                if ((TDFutureApplication.tempRTChartPanned)) {
                    ExtraChartFactory.SetAxis(realTimeView.GetChartDataSet(), realTimeView.GetChartRenderer(), renderer);
                }


                realTimeView.repaint();
            }
            catch (Exception exception)
            {

            }
    }

    private void realTimeChartClick() {
        RTChartView rtcv = this.realTimeView;
    }

    /**
     * In fast trade the icon follows the pan/zoom flag. Otherwise the bid/ask icon is shown on
     * every flipper page except 0, 2 and 3.
     */
    private void setBisAskChartIcon()
    {
        int iconResource;
        if (isFastTradeMode)
        {
            iconResource = TDFutureApplication.tempRTChartPanAndZoomEnabled ? bidaskChartBG_bidask : bidaskChartBG_chart;
        }
        else
        {
            iconResource = flipperPage != 0 && flipperPage != 3 && flipperPage != 2 ? bidaskChartBG_bidask : bidaskChartBG_chart;
        }
        bidaskChartBtn.setBackgroundResource(iconResource);
    }

    private void FastTradeRealTimeChartToggle()
    {
        FastTradeRealTimeChartSet(TDFutureApplication.tempRTChartPanAndZoomEnabled, false);
    }

    // resizes the chart for pan/zoom mode and shows or hides the surrounding tables
    private void FastTradeRealTimeChartSet(boolean panZoomEnabled, boolean keepChart)
    {
        int bidAskVisibility = View.VISIBLE;
        // Any earlier pan or zoom is discarded whenever the layout is switched.
        TDFutureApplication.tempRTChartPanned = false;
        TDFutureApplication.tempRTChartZoomed = false;
        int chartButtonVisibility = View.GONE;
        float containerHeightDp;
        int mainTableVisibility;
        float chartHeightDp;
        boolean swipeEnabled;
        if (!panZoomEnabled)
        {
            mainTableVisibility = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == 10003 ? View.VISIBLE : View.GONE;
            containerHeightDp = 140.0F;
            chartHeightDp = 140.0F;
            swipeEnabled = true;
        }
        else
        {
            containerHeightDp = 268.0F;
            chartHeightDp = 232.0F;
            bidAskVisibility = View.GONE;
            chartButtonVisibility = View.VISIBLE;
            mainTableVisibility = View.VISIBLE;
            swipeEnabled = false;
        }
        FastTradeRTChartPanAndZoomEnabled = TDFutureApplication.tempRTChartPanAndZoomEnabled;
        float density = getResources().getDisplayMetrics().density;
        float containerHeightPx = containerHeightDp * density;
        Math.round(containerHeightPx);
        int containerHeight = Math.round(containerHeightPx);
        int chartHeight = Math.round(chartHeightDp * density);
        LinearLayout chartContainer = (LinearLayout) findViewById(R.id.chart_container);
        ViewGroup.LayoutParams layoutParams = chartContainer.getLayoutParams();
        layoutParams.height = containerHeight;
        chartContainer.setLayoutParams(new LinearLayout.LayoutParams(layoutParams));
        realTimeView.PanZoomEnabled(TDFutureApplication.tempRTChartPanAndZoomEnabled);
        realTimeView.getLayoutParams().height = chartHeight;
        // Unless keepChart is set, the drawn chart is cleared and rebuilt at its new size.
        if (!keepChart)
        {
            realTimeView.clearRect();
            realTimeView.requestLayout();
            resetChart();
        }
        ((LinearLayout) findViewById(R.id.buysellindex2_mainTable)).setVisibility(mainTableVisibility);
        ((LinearLayout) findViewById(R.id.buysellindex2_bidask2to5)).setVisibility(bidAskVisibility);
        highLabel.setVisibility(bidAskVisibility);
        highTV.setVisibility(bidAskVisibility);
        ((LinearLayout) findViewById(R.id.buysellindex2_mainTable_3)).setVisibility(displayMainTable3InFastTrade);
        ((LinearLayout) findViewById(R.id.buysellindex2_chartButtonLayout)).setVisibility(chartButtonVisibility);
        // In pan/zoom mode touches go to the chart's own listener, and the swipe detector is
        // disabled so that drags do not flip pages.
        if (swipeEnabled)
        {
            if (activitySwipeDetector != null)
                realTimeView.setOnTouchListener(activitySwipeDetector);
        }
        else
        {
            if (onTouchListener != null)
                realTimeView.setOnTouchListener(onTouchListener);
        }
        if (activitySwipeDetector != null)
            activitySwipeDetector.Enabled(swipeEnabled);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        TDFutureLog.i("RoyDebug", "BuySellIndexDetailActivity onPause() CloseIndexWebSocket");
        Application_Framework.GetGlobalFutureDataStore()
                .removeDataChangeListener(FutureDataStore.StoreDataChangeType.OrderBook, this);
        Application_Framework.GetGlobalFutureDataStore()
                .removeDataChangeListener(FutureDataStore.StoreDataChangeType.Position, this);
        Application_Framework.GetGlobalFutureDataStore()
                .removeDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilled, this);
        Application_Framework.GetGlobalFutureDataStore()
                .removeDataChangeListener(FutureDataStore.StoreDataChangeType.OrderBookRequest, this);
        Application_Framework.GetGlobalFutureDataStore()
                .removeDataChangeListener(FutureDataStore.StoreDataChangeType.PositionRequest, this);
        Application_Framework.GetGlobalFutureDataStore()
                .removeDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledRequest, this);
        // History listeners are removed only when HISTORY_TRADE_ENABLE is "1", compared
        // case-insensitively.
        if (!TextUtils.isEmpty(TDFutureApplication.HISTORY_TRADE_ENABLE)
                && TDFutureApplication.HISTORY_TRADE_ENABLE.equalsIgnoreCase("1"))
        {
            Application_Framework.GetGlobalFutureDataStore()
                    .removeDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledHistory, this);
            Application_Framework.GetGlobalFutureDataStore()
                    .removeDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledHistoryRequest, this);
        }
        // Mark the time chart as running in the background and stop the device timer while the
        // activity is paused.
        TDFutureApplication.setTimeChartInBackground(true);
        clearDeviceTimer();
    }

    /**
     * Messages starting with "rq" are ignored. A data line needs at least 40 comma-separated
     * fields, and field 0 picks the detail or group row. The premium/discount is updated for every
     * valid line.
     */
    @Override
    public void onMessage(String message, IWebSocketConnection connection)
    {
        super.onMessage(message, connection);
        if (message.startsWith("rq"))
            return;
        String[] fields = message.split(",");
        if (fields.length >= 40)
        {
            IndexDetailInfo info = new IndexDetailInfo(fields);
            if (fields[0].equals(productIdString))
                UpdateDetailField(info);
            else if (fields[0].equals(productTypeIdString))
                UpdateGroupField(info);
            UpdatePremiumDiscount(info);
            if (connection != null)
            {
                // acknowledge, with the time stamp when there is one
                StringBuilder reply = new StringBuilder("ok\n");
                if (!info.getTimeStamp().equals(""))
                    reply.insert(2, "," + info.getTimeStamp());
                connection.sendMessage(reply.toString());
            }
        }
        else
        {
            TDFutureLog.w(GetIdentity(), "Arg not enough in details " + message);
        }
    }

    /**
     * A null price is passed straight to the data store. A result with fewer than two entries
     * shows "-" placeholders and hides the P/L button.
     */
    private void updateProductPL(String price)
    {
        String[] netAndPL = Application_Framework.GetGlobalFutureDataStore()
                .GetPositionNetAndPL(productIdString, price, isFastTradeMode);
        int textColor = this.blackColor;
        String summaryText;
        if (netAndPL != null && netAndPL.length >= 2)
        {
            // The P/L counts as negative if it contains a minus sign anywhere.
            if (netAndPL[1].indexOf("-") >= 0)
                textColor = negativeColor;
            netAndPL[0] = StringTools.GetIntegerString(netAndPL[0], false);
            netAndPL[0] = netAndPL[0].replace("@", " @");
            netAndPL[1] = StringTools.GetIntegerString(netAndPL[1], false);
            summaryText = getResources().getString(R.string.BuySellDetailPosTextNet) + " " + netAndPL[0] + "  "
                    + getResources().getString(R.string.BuySellDetailPosTextPL) + " " + netAndPL[1];
            // The flags make each visibility change happen only once instead of on every update.
            if (isNormalMode() && !plBtnEnabled)
            {
                plBtnEnabled = true;
                productPLBtn.setVisibility(View.VISIBLE);
            }
            if (isFastTradeMode)
            {
                int prevPosition = StringTools.FindOrderFromOrderString(netAndPL[2]);
                if (!plSummaryEnabled)
                {
                    plSummaryEnabled = true;
                    productPLSummary.setVisibility(View.VISIBLE);
                }
                FastTradeTextViewPosPrev.setText("" + prevPosition);
                FastTradeTextViewPosDayLong.setText("" + FastTradeTodayLong);
                FastTradeTextViewPosDayShort.setText("" + FastTradeTodayShort);
            }
            productPL_profit_label.setTextColor(textColor);
            productPL_profit.setText(netAndPL[1]);
            productPL_profit.setTextColor(textColor);
            // A net position starting with "-" uses the ask colour, one starting with "0" or an
            // empty one uses white, and anything else uses the bid colour.
            int netOrderBackground = R.color.TableBGBid;
            if (netAndPL[0].startsWith("-"))
                netOrderBackground = R.color.TableBGAsk;
            else if (netAndPL[0].startsWith("0") || netAndPL[0].length() <= 0)
                netOrderBackground = R.color.White;
            productPL_netorder_label.setBackgroundResource(netOrderBackground);
            productPL_netorder.setText(netAndPL[0]);
            productPL_netorder.setBackgroundResource(netOrderBackground);
        }
        else
        {
            summaryText = getResources().getString(R.string.BuySellDetailPosTextNet) + " -  "
                    + getResources().getString(R.string.BuySellDetailPosTextPL) + " -";
            if (plBtnEnabled)
            {
                plBtnEnabled = false;
                productPLBtn.setVisibility(View.GONE);
            }
            productPL_profit.setText("-");
            productPL_netorder.setText("-");
        }
        productPL.setText(summaryText);
        productPL.setTextColor(textColor);
    }

	@Override
	public void OnStoreDataChange(final FutureDataStore.StoreDataChangeType changeType)
	{
		// Posted to msgHandler so that all list and view updates run on the handler's thread.
		msgHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				switch (changeType)
				{
                    case OrderBook:
                        if (isNormalMode())
                        populateListOrderbook();
                        break;
                    // Position changes refresh P/L in every mode, while most other changes are
                    // handled only in normal mode.
                    case Position:
                        updateProductPL(null);
                        break;
                    case FulFilled:
                        if (isNormalMode())
                        {
                            populateListFulfilled();
                            if (isFastTradeMode)
                            {
                                updateProductPL(null);
                            }
                        }
                        break;
                    case OrderBookRequest:
                        if (isNormalMode())
                            CheckDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
                        break;
                    // Position requests are checked in every mode, unlike the other request types.
                    case PositionRequest:
                        CheckDataRequest(FutureDataStore.StoreDataRequestType.Position);
                        break;
                    case FulFilledRequest:
                        if (isNormalMode())
                            CheckDataRequest(FutureDataStore.StoreDataRequestType.FulFilled);
                        break;
                    case FulFilledHistoryRequest:
                    	if (isNormalMode())
                    	CheckDataRequest(FutureDataStore.StoreDataRequestType.FulFilledHistory);
                    	break;
                    default:
                        break;
				}
			}
		});
	}

	@Override
	protected boolean forwardToChartActivity()
	{
		// Leaves for the chart only when its data is downloaded and no order confirmation is
		// pending. The method always returns false.
		if (appHost.GetGlobalFutureDataStore()
				.ProductAttrGetIsChartDownload(productIdString)
				&& !isWaitingOrderConfirm)
		{

			SwitchForwardActivity(IndexChartActivity.class, getIntent()
							.putExtra("ITEM.CODE", productIdString)
							.putExtra(
									"title",
									appHost.GetGlobalFutureDataStore()
											.NameMapGet(productIdString, true)));
		}

		return false;
	}


	/**
	 * Unset slots hold -99999. Low starts at Double.MAX_VALUE instead, so the first price always
	 * becomes the low.
	 */
	private void ResetHLOC()
	{
		this.hloc[0] = -99999;// high
		this.hloc[1] = Double.MAX_VALUE;// low
		this.hloc[2] = -99999;// open
		this.hloc[3] = -99999;// close
	}

	/**
	 * With aMerge, high and low widen, open takes the incoming value, and close is copied only
	 * while still unset. Missing or short input leaves the state unchanged when merging and resets
	 * it when not.
	 */
	private void ResetHLOC(double[] aHloc, boolean aMerge)
	{
		boolean isInvalid = false;
		if (aHloc == null || aHloc.length < 4)
		{
			isInvalid = true;
		}
		else
		{
			if (aMerge)
			{
				this.hloc[0] = Math.max(this.hloc[0], aHloc[0]);
				this.hloc[1] = Math.min(this.hloc[1], aHloc[1]);
				this.hloc[2] = aHloc[2];
				if (this.hloc[3] == -99999)
					this.hloc[3] = aHloc[3];
			}
			else
			{
				for (int i = 0; i < 4; i++)
				{
					this.hloc[i] = aHloc[i];
				}
			}
		}
		if (isInvalid && aMerge == false)
		{
			ResetHLOC();
		}
	}

	/**
	 * The first tick after a reset seeds the state from the chart's candle for
	 * storedTimeStampString. Example from a reset with no stored candle: 100 gives H/L/O/C
	 * 100/100/100/100, and then 98 gives 100/98/100/98.
	 */
	private void UpdateHLOC(double curPrice)
	{
		if (this.hloc[0] == -99999)
			ResetHLOC(ExtraChartFactory.GetCurHLOC(
					realTimeView.GetChartDataSet(),
					storedTimeStampString), false);
		if (this.hloc[0] < curPrice || this.hloc[0] == -99999)
			this.hloc[0] = curPrice;
		if (this.hloc[1] > curPrice)
			this.hloc[1] = curPrice;
		if (this.hloc[2] == -99999)
		{
			this.hloc[2] = curPrice;

		}
		hloc[3] = curPrice;
	}

}
