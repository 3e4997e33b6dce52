/*
 * Shows the detail screen for one futures product: a bid/ask depth ladder, high/low/open/close
 * tables, a real-time candlestick chart, and an on-screen keypad for entering the price, quantity
 * and trigger of buy or sell orders. onCreate picks one of several layouts from the fast-trade,
 * conditional-trade, edit and alert flags, binds the views and reads the product code from the
 * intent. Quote lines reach onMessage, are parsed into IndexDetailInfo and are posted to the UI
 * thread by UpdateDetailField, UpdateGroupField and UpdatePremiumDiscount. When the quote time
 * moves to a new minute, a chart download starts, and its result comes back through
 * IServer_Response. Order book and filled lists are rebuilt from the shared FutureDataStore when
 * OnStoreDataChange fires; the listeners are added in onResume and removed in onPause, while
 * static fields carry page, filter and mode state from one instance to the next.
 */
package cc.quarovo.tdfutures.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cc.mango.android.chart.RTChartView;
import cc.mango.android.chart.RTHiLoOpenCloseLastChart;
import cc.mango.android.chart.RTHiLoOpenCloseLastChart.SeriesID;
import cc.mango.android.chartutil.ChartCurves;
import cc.mango.android.chartutil.ChartViewFactory;
import cc.mango.android.chartutil.ExtraChartFactory;
import cc.mango.android.dto.StkIntraday;
import cc.mango.data.DataHelper;
import cc.quarovo.tdfutures.Activity.chart.IndexChartActivity;
import cc.quarovo.tdfutures.Common.OrderBookOptions;
import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.Model.IndexDetailInfo;
import cc.quarovo.tdfutures.Model.IndexInfo;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.AccountMangement;
import cc.quarovo.tdfutures.Services.FulfilledRequest;
import cc.quarovo.tdfutures.Services.FulfilledSubTotal;
import cc.quarovo.tdfutures.Services.NonSPRequest;
import cc.quarovo.tdfutures.Services.OrderBookRequest;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.Tools.StringTools;
import cc.quarovo.tdfutures.ViewController.FulfilledAdapter;
import cc.quarovo.tdfutures.ViewController.OrderBookAdapter;
import cc.quarovo.tdfutures.websocket.IWebSocketConnection;
import cc.quarovo.tdfutures.websocket.NotifyWebSocketManager;
import cc.quarovo.tdfutures.widget.ActivitySwipeDetector;
import cc.quarovo.tdfutures.widget.AppDialogNum;
import cc.quarovo.tdfutures.widget.AppDialogOK;
import cc.quarovo.tdfutures.widget.AppDialogOKCancel;
import cc.quarovo.tdfutures.widget.AppDialogRadio;
import cc.quarovo.tdfutures.widget.SwipeInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

/**
 * One instance is the target of view clicks, store-change callbacks, server replies and swipe
 * callbacks, so every handler below shares the same fields and mode flags.
 */
public class BuySellIndexDetailActivity extends ChangePortraitAndLandscapeActivity implements
        View.OnClickListener, FutureDataStore.TDDataStoreChangeListener,
        SPServerReply.IServer_Report, SwipeInterface {
	
	
	/**
	 * true if the mode is conditional trade
	 */
	protected static boolean isConditionalTradeMode = false;
	
	/**
	 * conditional trade flag used while in edit mode
	 */
	protected static boolean isConditionalTradeModeForEdit = false;
	
 	public static int lastTradeModeIndex;

	/**
	 * Position the condition spinner last reported; -1 before any selection. Comparing it with the
	 * index of the trailing blank entry tells checkInputValid whether a condition has been chosen.
	 */
	private int lastSpinnerPos = -1;
 	
 	/**
 	 * Values for conditionalTradeType. The non-negative values equal spinner positions, so a
 	 * selected position is stored as it is and, when an order is sent, is also used as an index
 	 * into the stop-type string table.
 	 */
 	protected static final int conditionalTradeTypeNil = -1;
 	protected static final int conditionalTradeTypeStopLoss = 0;
 	protected static final int conditionalTradeTypeUpTrigger = 1;
 	protected static final int conditionalTradeTypeDnTrigger = 2;
 	
 	/**
 	 * conditional trade type (stoploss or trigger)
 	 */
	protected int conditionalTradeType  = conditionalTradeTypeNil;
	
 	/**
 	 *  trade type menu
 	 */
 	public static final int TradeModeIndexNormalTrade   = 0;
 	public static final int TradeModeIndexFastTrade 	= 1;
 	public static final int TradeModeIndexConditionalTrade  = 2;	

	
	/**
	 * Page ids kept in TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity.
	 * setCurrentPage maps them to flipper children: chart page 1, trade ticket page 2, high/low
	 * table page 0, day/night table page 3.
	 */
	public static final int SHOW_RTHILOOPENCLOSELASTCHART   = 10001;
	public static final int SHOW_TRADETICKET_INFO 	        = 10002;
	public static final int SHOW_HILOWOPENCLOSE_INFO        = 10003;
	public static final int SHOW_DAYNIGHTFUTURE_INFO        = 10004;
	
	/**
	 * Becomes the chart's touch listener whenever pan and zoom are off, so horizontal swipes on
	 * the chart reach onLeftToRight and onRightToLeft and step the chart period instead of
	 * panning.
	 */
	ActivitySwipeDetector activitySwipeDetector;
	
	/**
	 * updateFastTradeText does no button work unless both of these are non-null, so layouts
	 * without fast trade buttons are left alone.
	 */
	protected Button
	FastTradeBuyButton,
	FastTradeSellButton;
	 	
	protected LinearLayout FastTradeLotsTextViewLayout;	
	
	/**
	 * Filled by updateProductPL in fast trade mode: the previous position and today's long and
	 * short counts. The lots view is written by updateFastTradeLots.
	 */
	protected TextView
	FastTradeTextViewPosPrev,
	FastTradeTextViewPosDayLong,
	FastTradeTextViewPosDayShort,
	FastTradeTextViewLots;
			
	/**
	 * Mode flags read by onCreate when it chooses a layout. isNormalMode is true only when both
	 * edit and alert modes are off, and order lists and store-driven list refreshes run only in
	 * that case.
	 */
	protected boolean isAlertSetMode = false;
	protected boolean isFastTradeMode = false;
	/**
	 * Set to true by every non-fast-trade branch of onCreate. It gates the creation of
	 * ChartCurves, chart redraws and live candle updates.
	 */
	protected boolean isShowRTChart = false;
		
	/**
	 * True from the moment an order or delete request is sent until its result dialog is closed.
	 * forwardToChartActivity refuses to leave the screen while it is set.
	 */
	protected boolean isWaitingOrderConfirm;
	/**
	 * Set by the runnable posted in IServer_Response once it has consumed a chart-download result.
	 * When it stays false, the reply is passed on to GeneralServerResponse.
	 */
	protected boolean isSeverReplyHandled;
	
	
    /**
     * The bid, ask and last price strings hold the latest quote, so a change of hit ticks can
     * rebuild the button labels without waiting for a new quote. The buy and sell strings hold the
     * computed hit prices.
     */
    protected String
	FastTradeBuyString,
	FastTradeSellString,
	FastTradeAskString,
	FastTradeBidString,
	
	FastTradeLastPriceString,
	
	FastTradeHitBuyStr,
	FastTradeHitSellStr,	
	FastTradeHitToStr,
	FastTradeHitToEndStr;
	
	
	/**
	 * These are defaults only. In fast trade mode onCreate overwrites the ticks and lot size with
	 * the application-wide values, and populateListFulfilled refills today's long and short counts
	 * on every rebuild.
	 */
	protected int 
	FastTradeLotSizePerOrder = 1,
    FastTradeHitTicks        = 10,
    FastTradeTodayLong       = 0,
    FastTradeTodayShort      = 0;
	
	
	/**
	 * Labels and values of the quote tables. The _3 group is shared: on the trade ticket page the
	 * labels show the last traded prices and the values show their quantities, and on other pages
	 * it serves as the plain table.
	 */
	private TextView 
	
	priceTVLabel1,
	priceTVLabel2,
	priceTVLabel3,
	priceTVLabel4,
	priceTVLabel5,	
	
	highLabel,
	openLabel,
	prevCloseLabel,
	lowLabel,
	volLabel,

	afterCloseHighLabel,
	afterCloseOpenLabel,
	afterClosePrevCloseLabel,
	afterCloseLowLabel,
	afterCloseVolLabel,

	afterCloseHighLabel2,
	afterCloseOpenLabel2,
	afterClosePrevCloseLabel2,
	afterCloseLowLabel2,
	afterCloseVolLabel2,
	
	productLastPricePremiumTV,
	priceTV1,
	priceTV2,
	priceTV3,
	priceTV4,
	priceTV5;
		   	        	
	
	/**
	 * highTV and its siblings hold the main table. The "2" and afterClose sets make up the
	 * day/night page, and updateHiLowColumnText swaps which session goes into which row according
	 * to the session flag.
	 */
	private TextView 
	highTV,
	openTV,
	prevCloseTV,
	lowTV,
	volTV,

	highTV2,
	openTV2,
	prevCloseTV2,
	lowTV2,
	volTV2,

	afterCloseHighTV,
	afterCloseOpenTV,
	afterClosePrevCloseTV,
	afterCloseLowTV,
	afterCloseVolTV,

	dataTime, 
	
	deviceTime;

	protected TextView 
	titleTextViewLabel,
	titleTextView,
	
	productDiffTV,
	productLastPriceTV,
	groupDiffPriceTV,
	groupPriceTV,
	
   	groupDiffPriceTV2,
	groupPriceTV2;
	
	/**
	 * Each array has 15 slots. Slots 0-4 are always bound. Slots 5-9, and slots 10-14 in the plain
	 * normal layout only, are bound to further views that show the same five levels again.
	 */
	private TextView[] askTVArr, bidTVArr , askQTVArr, bidQTVArr;   	        	
	   	
	private TextView 
	productPL,
	productPL_netorder, productPL_profit,
	productPL_netorder_label, productPL_profit_label;
	
	private LinearLayout mvLegendLayout;	
	
	private TextView
	mvLegendSma1,mvLegendSma2,mvLegendSma3;	
	
	/**
	 * Its background switches between the quotes icon and the chart icon through
	 * setBisAskChartIcon, to show which view a tap will bring up.
	 */
	protected ImageButton bidaskChartBtn;
	private ImageButton
	chartAlertBtn,
	chartNormalBtn,
    chartZoomInBtn,
    chartZoomOutBtn,
    productPLBtn;
	
	private Button	
	chartMovingAverageBtn,
	chartBolingerBtn,	
	chartChangeBtn;

	/**
	 * Shows either the configured chart period or, after a pinch zoom, the zoomed bar count.
	 */
	private TextView chartPeriodTV;
		
	/**
	 * productIdString is the product code from the intent or the last stored code.
	 * productTypeIdString is its underlying, used to route group quote lines.
	 * storedTimeStampString is the last converted quote time, and its first five characters are
	 * compared to detect a new minute.
	 */
	protected String
    productIdString,
    productTypeIdString,
	storedTimeStampString;
	
	/**
	 * onCreate sets the input type of these fields to TYPE_NULL, so the system keyboard never
	 * opens; only the keypad handler in setupKeyboardHandler and the step buttons change their
	 * text.
	 */
	protected EditText priceEdit, quantityEdit;
	
	/**
	 * Present only in conditional trade layouts. It stays null elsewhere, and the code that uses
	 * it is guarded by isShowConditionTrade.
	 */
	protected Spinner conditionSpinner;
		
	private TextView productDiffPercTV;
	
	/**
	 * Used as an up/down arrow: checked when the price difference is not negative, unchecked when
	 * it starts with "-".
	 */
	private CheckBox productUpDown;
	
	/**
	 * The in-app numeric keypad panel. setSoftKeyboardVisibility fades it in or out.
	 */
	private ViewGroup softKeyboard;
		
	/**
	 * Tick length, in milliseconds, of the device clock shown when server time is not displayed.
	 */
	private final long deviceTimePeriod = 1000; 
	/**
	 * Created by updateDeviceTimer from onResume and cancelled by clearDeviceTimer in onPause, so
	 * only one clock timer runs while the screen is visible.
	 */
	private Timer deviceTimeTimer = null;
	
	

	// Handler bound to the main UI thread
	protected Handler msgHandler = new Handler();
	
	

	/**
	 * Keypad button labels. The keypad handler compares the tapped button's text with these to
	 * recognise Del, Clear and OK; any other button's text is inserted as typed input.
	 */
	protected String kbTextDelString, kbTextClearString, kbTextOKString;

	/**
	 * plSummaryEnabled and plBtnEnabled remember whether the summary table and the PL button have
	 * already been shown, so updateProductPL changes their visibility only when the state flips.
	 */
	private boolean plSummaryEnabled;
    protected TableLayout productPLSummary;	
    private boolean plBtnEnabled; 
    
	/**
	 * The labels offered by the condition spinner. Its last entry is always a blank string; the
	 * adapter's getCount hides it, and its index means "no condition chosen".
	 */
	private ArrayList<String> triggerSpinnerList;	 	  
	protected LinearLayout titleIndexTextViewLayout;	
	private ArrayAdapter<String> conditionSpinnerAdapter;	
	protected LinearLayout titleTextViewLayout;
	private LinearLayout mLLTrigger;
		
    /**
     * Static, so whether each list bar is open or closed and the state of each filter box carry
     * over to the next instance. LogoutClear restores the defaults.
     */
    private static boolean orderBookListOpen   = true;
    private static boolean fulfilledListOpen   = true;
    private static boolean orderBookFilterChecked  = false;
    private static boolean fulfilledFilterChecked  = false;
    
    private LinearLayout orderBookLV;
    private LinearLayout fulfilledLV;
    private TextView orderBookListTextView;
    private TextView fulfilledTextView;
    private CheckBox orderBookFilter;
    private CheckBox fulfilledFilter;
    
    /**
     * Read once when the class loads, then refreshed by FastTradeRealTimeChartSet. It is passed
     * back to FastTradeRealTimeChartSet when a fast trade screen is built.
     */
    private static boolean FastTradeRTChartPanAndZoomEnabled = TDFutureApplication.tempRTChartPanAndZoomEnabled;
    
   
    /**
     * When true, the redownload that normally follows a minute rollover is skipped, while live
     * candle updates go on.
     */
    private static boolean isStopDownLoadChartForTesting = false;
    protected boolean isEditMode = false; 
    protected int testCount = 0;
    
    /**
     * Colours are resolved once in onCreate. vcmBGColor holds a resource id, not a colour value,
     * because it is only used with setBackgroundResource.
     */
    private int positiveColor;
    private int negativeColor;
    private int whiteColor;
    private int blackColor;
    private int vcmBGColor;
    private int vcmFGColor;
    /**
     * Drawable resource ids for the bid/ask-chart toggle button, chosen in setBisAskChartIcon.
     */
    private int bidaskChartBG_bidask;
    private int bidaskChartBG_chart;
    
    /**
     * Visibility value set by setCurrentPage in fast trade mode and applied to the third main
     * table by FastTradeRealTimeChartSet. Its default of 0 equals View.VISIBLE.
     */
    private int displayMainTable3InFastTrade;
    
    /**
     * Static id of the notify socket seen at the last onResume. A different id, or 0, makes
     * onResume request the account data again. The back button sets it to -1 so the next visit
     * reloads.
     */
    private static long lastNotifySocketID = -1;
    
    /**
     * The last non-empty VCM text received. Its fields are separated by "!" and are split apart
     * when the premium label is tapped.
     */
    private String 
    lastVCM;
    
    /**
     * Placeholder texts of the price and quantity fields. A field whose text equals its
     * placeholder is treated as not yet entered.
     */
    private String 
    editTextDefaultValueString,
    editTextDefaultQtyString;
    
    /**
     * isAoTriggerSelect is true while the AO spinner entry is selected; the price and trigger
     * checks are then skipped and no trigger is sent. isAoCondType is the edit-mode counterpart.
     * showAoEnable records whether the AO entry was added. lastIndexPrice is the underlying's
     * latest price taken from group lines.
     */
    private boolean isAoTriggerSelect;
    protected boolean isAoCondType;
    private boolean showAoEnable;
    private String  lastIndexPrice;

    
	/**
	 * Kept so that toggleHiLowColumnUsage can refill the tables right after a page switch, without
	 * waiting for the next quote.
	 */
	private IndexDetailInfo lastReceivedInfo = null;	
	
	/**
	 * Restarted on each pan or zoom. When it fires 180000 ms (three minutes) later, it returns the
	 * chart to the live position through setPannedNormal.
	 */
	private Timer pannedLockTimer;
	private final long pannedLockPeriod = 180000;
	
	/**
	 * Used when the chart can be panned and zoomed and detail mode is on. Dragging a finger moves
	 * a horizontal target line and writes the price under the finger into the price field.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		// Whether a drag is in progress; it is cleared on release or when a second or third finger
		// touches down.
		boolean isMoving = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the event to the chart's own handling, so panning and zooming
			// keep working when detail mode is off.
			if(!TDFutureApplication.isChartModeShowDetails){
				return false;
			}
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				if (TDFutureApplication.isChartModeShowDetails) {
					if (!isMoving) {
						isMoving = true;
						// The first move event of a drag shows the target line; the following
						// moves only reposition it.
						realTimeView.setTargetValueLineVisible(true);
					}
					if (isMoving) {
						// The chart's current y-axis range, read on each move because panning and
						// zooming change it.
						final double maxY = realTimeView.getYAxisMax();					
						final double minY = realTimeView.getYAxisMin();
						double[] xy = realTimeView.toRealPoint(event.getX(), event.getY());
					

						// intValue truncates toward zero, so a finger at 23456.8 on the price axis
						// becomes 23456.
						int y_value = ((Double)xy[1]).intValue();

						//if want to set MAX or MIN outside of MAX/MIN Y-axis, it cannot be set.
						if(y_value <= ((maxY - 1) ) && y_value >= minY){	
							TDFutureLog.i("TimDebug","priceEdit:"+ y_value);
							// Example: with an axis from 23000 to 23500, a finger at 23499.6 gives
							// 23499, which passes because it is not above 23499; a finger at 23500
							// is dropped and the line stays put.
							realTimeView.setTargetValueinXY(xy);
							realTimeView.repaint();							
							priceEdit.setText(""+y_value);
						}
						
					}
				}
				break;
			case MotionEvent.ACTION_DOWN: 
	            
	            break;
			case MotionEvent.ACTION_UP:
				if (TDFutureApplication.isChartModeShowDetails) {
					if (isMoving) {	
						isMoving = false;
					}
					realTimeView.setTargetValueLineVisible(false);							
					realTimeView.repaint();
				}
				 // performClick on release lets the view's click handling run after a drag or a
				 // tap.
				 v.performClick();
				break;
			// A second or third finger starts a pinch, so the target line is hidden and the drag
			// ends, and the pinch does not move the price.
			case MotionEvent.ACTION_POINTER_2_DOWN: 
			case MotionEvent.ACTION_POINTER_3_DOWN: 
				if (TDFutureApplication.isChartModeShowDetails) {
					if (isMoving) {
						isMoving = false;					
					}					
					realTimeView.setTargetValueLineVisible(false);							
					realTimeView.repaint();
				}
	            break;
			}
			
			return false;
		}
	};
	
	
	/**
	 * Only the non-fast-trade layouts assign it. In fast trade mode it stays null, which is why
	 * setCurrentPage checks it before switching children.
	 */
	private ViewFlipper flipper;	
	private RTChartView realTimeView;

    /**
     * Static flipper child index: 0 high/low table, 1 chart, 2 trade ticket, 3 day/night.
     * setBisAskChartIcon also reads it to choose the icon.
     */
    private static int flipperPage = 0;    

    protected EditText triggerEdit;
    
    protected String editTextDefaultTriggerString;

    
	/**
	 * The live candle. -99999 in high, open and close and Double.MAX_VALUE in low mean "not set
	 * yet", so the first real price replaces each of them in UpdateHLOC.
	 */
	private double[] hloc = new double[] {-99999,Double.MAX_VALUE,-99999,-99999};	//Highest, Lowest, Open, Close price
	
	/**
	 * True on the high/low page. toggleHiLowColumnUsage blanks the main table labels when it is
	 * false.
	 */
	private boolean isShowingHiLow = true; 

    /**
     * Remaining retry budget for chart downloads. realTimeChartRedraw sets it to 10, each failed
     * download uses one and retries, and a successful download sets it to 0.
     */
    private int isChartDownloadNeedRetry = 0;
    /**
     * Created only when isShowRTChart is set; the chart-drawing paths use it without a null check.
     */
    private ChartCurves myChartCurves = null;
	
	
	/**
	 * Copies the buy and sell counts of a completed subtotal into today's long and short counts
	 * that fast trade mode displays.
	 */
	private void findFastTradeTodayLongShort(FulfilledSubTotal entry) {
		

			FastTradeTodayLong  = entry.buyOrderCount;
			FastTradeTodayShort = entry.sellOrderCount;
		   
	    
		
	}
	
	/**
	 * Writes the edit-mode flag in edit mode and the normal flag otherwise, so opening an order
	 * for editing does not change the normal screen's mode.
	 */
	protected void setIsShowConditionTrade(boolean isShowConditionTrade){
		if(isEditMode){
			isConditionalTradeModeForEdit = isShowConditionTrade;
		}else{
			isConditionalTradeMode = isShowConditionTrade;
		}
	
	}
	
	/**
	 * Fast trade and alert modes always report false, whatever is stored, so their layouts never
	 * look for condition views; otherwise the flag for the current edit state is returned.
	 */
	protected boolean isShowConditionTrade(){
		boolean result = false;
		if(isFastTradeMode || isAlertSetMode){
			result  = false;
		}else{
			if(isEditMode){
				result = isConditionalTradeModeForEdit;
				
			}else{
				result =  isConditionalTradeMode;
			}		
		}		
		return result;
	}
	
	/**
	 * Linear search with exact String.equals, so the match is case-sensitive. It returns the first
	 * matching index, or -1 when nothing matches.
	 */
	protected int getStopTypeIndex(String str ){
		
		int result = -1;
		for(int i= 0; i < conditnalTradseStopTypeString.length;i++){
			if(str.equals(conditnalTradseStopTypeString[i])){
				return i;
			}
		}		
		return result;
	}
	
	/**
	 * Makes the visibility and captions of both list bars match the static open flags, since every
	 * new instance starts with freshly inflated views.
	 */
	private void setListBar(){
	   if( orderBookListOpen )
	   {
		   orderBookLV.setVisibility(View.VISIBLE);
		   orderBookListTextView.setText(getString(R.string.BuySellDetailOrderBookTextOpen));
	   }
	   else
	   {
		   orderBookLV.setVisibility(View.GONE);
		   orderBookListTextView.setText(getString(R.string.BuySellDetailOrderBookTextClose));
	   }
	   
	   if( fulfilledListOpen )
	   {
		   fulfilledLV.setVisibility(View.VISIBLE);
		   fulfilledTextView.setText(getString(R.string.BuySellDetailFulFilledTextOpen));
	   }
	   else
	   {
		   fulfilledLV.setVisibility(View.GONE);
		   fulfilledTextView.setText(getString(R.string.BuySellDetailFulFilledTextClose));
	   }
	}
	
	/**
	 * Populate the list of Orderbook and Filled
	 */
	void populateList() 
	{
		populateListOrderbook();
		populateListFulfilled();
	}
	
	
	/**
	 * Rebuilds the filled-order list from the store. With the filter box unchecked only this
	 * product's fills are shown, under one subtotal. With it checked every product is shown,
	 * sorted by market list order, each under a code header and followed by a subtotal. In fast
	 * trade mode the subtotal for this product also sets today's long and short counts.
	 */
	void populateListFulfilled() 
	{
		List entries = appHost.GetGlobalFutureDataStore()
					.GetEntryList(FutureDataStore.OrderListType.FulFilled);
		FulfilledAdapter adapter = new FulfilledAdapter( this,
				R.layout.buysellfulfilled_listitem,false, entries);
		
		// Saved to the static field so the next instance shows the box the same way.
		final boolean isOnlyTheIndexProduct = fulfilledFilter.isChecked();
		fulfilledFilterChecked = isOnlyTheIndexProduct;
		fulfilledLV.removeAllViews();
		
		//Reset Fast Trade today long, today short position
		if( isFastTradeMode )
		{
			FastTradeTodayLong    = 0 ;
			FastTradeTodayShort   = 0 ;
		}
		
		if (entries.size() > 0) 
		{
			// An array copy is sorted, so the store's own list keeps its order.
			FulfilledRequest.FulfilledEntry fulEntries[] =
				(FulfilledRequest.FulfilledEntry[])entries.toArray(new
						FulfilledRequest.FulfilledEntry[entries.size()]);
			/*********Sort by the products' market list order ***********/
			Arrays.sort(fulEntries, new Comparator<FulfilledRequest.FulfilledEntry>() { 
				// Orders by each product's position in the market list. Codes missing from that
				// list go after known ones, and two missing codes compare alphabetically. The
				// first test is an identity test; equal codes held in different String objects
				// reach the lookups, get the same index, and also compare as 0. Any exception
				// counts as equal.
				@Override
				public int compare(FulfilledRequest.FulfilledEntry lhs, FulfilledRequest.FulfilledEntry rhs) {
					try{
						if(rhs.prodCode == lhs.prodCode){
							return 0;
						}
						IndexInfo lhsInfo = (IndexInfo) appHost.GetGlobalFutureDataStore().GetItem(FutureDataStore.prodDataType.dataGroup_Market, lhs.prodCode);				
						IndexInfo rhsInfo = (IndexInfo) appHost.GetGlobalFutureDataStore().GetItem(FutureDataStore.prodDataType.dataGroup_Market, rhs.prodCode);
						if(lhsInfo == null && rhsInfo == null){
							 return lhs.prodCode.compareTo(rhs.prodCode);
						}else if(rhsInfo == null ){
							// Only rhs is unknown, so lhs sorts first.
							return -1;
						}else if(lhsInfo == null){
							return 1;
						}
						return (lhsInfo.getSrouceListIndex()-  rhsInfo.getSrouceListIndex() );}
					catch(Exception e){
						return 0;
					}
				}
			});
			
			
			// Both start as "", so in grouped mode the first entry always differs from lastProd
			// and opens the first group.
			String currentProd   = "",lastProd = "";
			
			int numOfEntries     = 0;
			FulfilledSubTotal subTotal = new FulfilledSubTotal(); 
			
			for(int i = 0; i < fulEntries.length; i++)
			{
				/*********Filter result By ProductID ***********/
				if( !isOnlyTheIndexProduct 
						&& !productIdString.equals(fulEntries[i].prodCode))
				{
					// Ungrouped mode skips other products' fills entirely, so they are neither
					// shown nor added to the subtotal.
					continue;
				}
				
				/*********Separate the Ordered result By ProductID ***********/
				currentProd = fulEntries[i].prodCode;
				
				// Only grouped mode adds headers. A change of product closes the previous group
				// before the new header is added.
				if( !lastProd.equals(currentProd) && isOnlyTheIndexProduct)
				{
					// numOfEntries is 0 before the first group, so no empty subtotal row is added
					// ahead of the first header.
					if( numOfEntries > 0 )
					{
						/********************************************************/
						subTotal.CompleteOrder();
						/********************************************************/
						if( isFastTradeMode 
								&& productIdString.equals(lastProd) )
						{
							// Only the group belonging to the displayed product supplies fast
							// trade counts; other products' subtotals are shown and then
							// discarded.
							findFastTradeTodayLongShort(subTotal);
						}
						/********************************************************/
						View v3 =  adapter.getViewSubTotal(
								subTotal.buyOrderString,
								subTotal.sellOrderString,
								subTotal.diff);
						fulfilledLV.addView(v3);
						// Cleared only after its strings have been turned into a row, so each
						// group's subtotal covers only its own fills.
						subTotal.ClearOrder();
						/********************************************************/
					}
					/********************************************************/
					lastProd       = currentProd;
					// Header row with the product code, added before that product's first fill.
					View v2         = adapter.getViewProductCode(lastProd);
					fulfilledLV.addView(v2);

					/********************************************************/
					numOfEntries = 0;
				}
							
				// numOfEntries is the row's position within its group, not its index in the array.
				View v = adapter.getView(fulEntries[i], numOfEntries,
						isOnlyTheIndexProduct);
				
				// Adds this fill to the running subtotal of the current group.
				subTotal.AddOrder(fulEntries[i]);

				// The tag records the index in the sorted array, not in the store's list.
				v.setTag(Integer.valueOf(i));
				fulfilledLV.addView(v);

				numOfEntries++;
			}
			
			/*********Calculate total result by ProductID ***********/
			if( numOfEntries > 0 )
			{
				/*******************************************************/
				subTotal.CompleteOrder();
				/*******************************************************/
				if( isFastTradeMode 
						&& 
						( !isOnlyTheIndexProduct || productIdString.equals
								(fulEntries[fulEntries.length-1].prodCode) )
						)
				{
					// Closes the last group. In ungrouped mode that group is this product, so the
					// counts are always taken. In grouped mode they are taken only if the last
					// sorted fill is this product's. Example: sorted A, A, B while showing B: A's
					// subtotal is shown without counts, then B's subtotal is shown and sets the
					// counts.
					findFastTradeTodayLongShort(subTotal);
				}
				/*******************************************************/
				View v3 =  adapter.getViewSubTotal(subTotal.buyOrderString,
						subTotal.sellOrderString,
						subTotal.diff);
				fulfilledLV.addView(v3);
				/*******************************************************/
			}
		}
	}
	
	/**
	 * Rebuilds the order book rows in the store's order. With the filter box checked every order
	 * is shown; unchecked, only orders for this product. Row shading comes from the count of rows
	 * shown so far, so it alternates over the visible rows even when some are skipped.
	 */
	void populateListOrderbook() 
	{
		List entries = 
			appHost.GetGlobalFutureDataStore()
			.GetEntryList(FutureDataStore.OrderListType.OrderBook);
		OrderBookAdapter adapter = 
			new OrderBookAdapter( this, R.layout.buysellorderbook_listitem,false, entries);
		
		final boolean isOnlyTheIndexProduct = orderBookFilter.isChecked();
		int numOfEntries = 0;
		orderBookFilterChecked = isOnlyTheIndexProduct;
		orderBookLV.removeAllViews();
		
		for (int i = 0; i < entries.size(); i++) 
		{
			if( isOnlyTheIndexProduct || productIdString.equals(((OrderBookRequest.OrderBookEntry) entries.get(i)).prodCode))
			{
				View v = adapter.getView(i, null , null);
				// The tag is the order's index in the store's list, so each row can be traced back
				// to its store entry.
				v.setTag(Integer.valueOf(i));
				v.setBackgroundResource(adapter.getBackgroundResource(numOfEntries));
				orderBookLV.addView(v);
				numOfEntries++;
			}
		}		
	}
	
	
   /**
    * Uses the product's underlying code as the contract code when the store has a non-empty one;
    * otherwise the product code itself. Both are passed on to build the quote socket URL.
    */
   protected void setFutureDetailURL(String productIdGroup)
   {
	   String u = appHost.GetGlobalFutureDataStore().ProductAttrGetUnderlying(productIdGroup);
	   String contractCode = productIdGroup;
	   
	   if( null != u && 0 != u.length() )
	   {
		   contractCode = u;
	   }
	   
	   setFutureDetailURL(contractCode , productIdGroup );
   }
   
	/**
	 * Stores the built URL in IndexSocketURL for the socket connection; the product code goes
	 * along with the contract code.
	 */
	protected void setFutureDetailURL(String contractCode, String productIdGroup) {
	
		IndexSocketURL 	= GetFutureDetailURL(contractCode, productIdGroup);
			Log.e("abcd", "BuySellIndexDetailActivity  onCreat:  "+IndexSocketURL);
	}
	
	/**
	 * True only when neither edit mode nor alert mode is on; lists, PL button and store refreshes
	 * depend on it.
	 */
	private boolean isNormalMode()
	{
		return !isEditMode && !isAlertSetMode;
	}
	
	/**
	 * Only fast trade mode in normal mode adds the hit-ticks item (id 5) and the lot-size item (id
	 * 4). Returning true lets the menu open even when it is empty.
	 */
	@Override 
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if( isNormalMode() )
		{
			if(isFastTradeMode){
				menu.add(0, 5, 3, R.string.settingsChartHitTicksText).setIcon(R.drawable.img_hit_ticks);		
				menu.add(0, 4, 4, R.string.settingsChartLotsText).setIcon(R.drawable.img_lot_size);			
			}
		}
		
		return true;
	}
	
	/**
	 * Offers the chart period choices in a radio dialog. On OK the chosen index is stored and,
	 * when a chart is shown, the chart is rebuilt with the new period.
	 */
	private void setChartPeriod( boolean needConfirm )
	{
		AppDialogRadio dialog = new AppDialogRadio(this);
		
		dialog.SetTitleText(R.string.settingsChartPeriodText);
		dialog.SetInputText( getChartPeriodStr() , getChartPeriodIndex() );
		
		dialog.SetNeedConfirm( needConfirm );
		
		dialog.show( new AppDialogRadio.IAppDialogRadio() {
			@Override
			public void OnOK_Click(DialogInterface iDialog , int selectIndex )
			{
				setFastTradeChartPeriodByIndex(selectIndex);
			 	if(isShowRTChart){
						resetChart();
				}
			}
			@Override
			public void OnDialogCancel( DialogInterface iDialog )
			{

			}
			
			@Override
			public void OnCancel_Click(DialogInterface iDialog) {
				
			}
		} , false );
	}

	/**
	 * Fits the y-axis to the data now in the chart, then repaints. It is called after every pan,
	 * zoom and chart rebuild.
	 */
	private void chartAutoYAxis() {
		if (realTimeView == null)
			return;

		ExtraChartFactory.AutoFitYAxis(realTimeView.GetChartDataSet(),
				realTimeView.GetChartRenderer());
		realTimeView.repaint();

	}

	/**
	 * The font-size change compares the new tick count with the application-wide value, which is
	 * read before setFastTradeHitTicks is called. Outside real logins, moving from negative to
	 * non-negative ticks uses 18sp (the labels then carry the price and a "+ticks" line), and the
	 * opposite move uses 20sp. The labels are rebuilt from the last stored quote.
	 */
	private void inputConfirmHitTicks(int inputInt) {
		FastTradeHitTicks = inputInt;
		updateFastTradeText(FastTradeBidString, FastTradeAskString,
				FastTradeLastPriceString);
		if (AccountMangement.getLoginType() != AccountMangement.LoginType.loginReal) {
			if (FastTradeHitTicks >= 0

			&& TDFutureApplication.FastTradeHitTicks < 0) {
				FastTradeBuyButton.setTextSize(18f);
				FastTradeSellButton.setTextSize(18f);
			} else if (FastTradeHitTicks < 0

			&& TDFutureApplication.FastTradeHitTicks >= 0) {
				FastTradeBuyButton.setTextSize(20f);
				FastTradeSellButton.setTextSize(20f);
			}
		}

		setFastTradeHitTicks(FastTradeHitTicks);
	}

	/**
	 * Stores the new lot size locally and through setFastTradeLotSizePerOrder, then refreshes the
	 * lots text.
	 */
	private void inputConfirmLotSize(int inputInt) {
		FastTradeLotSizePerOrder = inputInt;
		setFastTradeLotSizePerOrder(FastTradeLotSizePerOrder);
		updateFastTradeLots();

	}

	/**
	 * Ids 4 and 5 come from onCreateOptionsMenu. 2 and 3 open the normal or fast trade screen, 10
	 * opens the period dialog with confirmation, 21 toggles fast trade pan/zoom, 20 forces a chart
	 * download, and 19 sets testForceInvalid. Other ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2 :
			SwitchForwardActivity(BuySellIndexDetailActivity.class);
			return true;
		case 3 :
			SwitchForwardActivity(BuySellFastTradeActivity.class);
			return true;
		case 4 : {
			AppDialogNum dialog = new AppDialogNum(this);
			dialog.SetTitleText(R.string.settingsChartLotsText);

			// The dialog starts from the application-wide lot size, while the "unchanged" test
			// below compares with this instance's value.
			dialog.SetInputText(TDFutureApplication.FastTradeLotSizePerOrder + "");
			dialog.SetBound(1, 99);
			dialog.SetTitleBackground(R.xml.green_gradient270);
			dialog.show(new AppDialogNum.IAppDialogNum() {

				@Override
				public void OnOK_Click(DialogInterface iDialog, String inputText) {
					// Text that does not parse as an integer is dropped silently; the dialog is
					// closed and nothing changes.
					try {
						int inputInt = Integer.parseInt(inputText);
						// The same lot size needs no confirmation, so the second dialog is
						// skipped.
						if (inputInt == FastTradeLotSizePerOrder)
							return;

						AppDialogOKCancel dialog = new AppDialogOKCancel(
								actContext);
						dialog.SetTextContent(getResources()
								.getString(R.string.dialogSettingChangeLotSizePre)
								+ " "
								+ inputInt
								+ " "
								+ getResources()
										.getString(R.string.dialogSettingChangeLotSizePost));
						dialog.show(new AppDialogOKCancel.IAppDialogOKCancel() {

							@Override
							public void OnOK_Click(DialogInterface iDialog) {
								// inputInt is effectively final, so the confirm callback can
								// capture it; the lot size changes only after this second OK.
								inputConfirmLotSize(inputInt);
							}

							@Override
							public void OnCancel_Click(DialogInterface iDialog) {
							}

							@Override
							public void OnDialogCancel(DialogInterface iDialog) {
							}

						}, true);
					} catch (Exception e) {
					}
				}

				@Override
				public void OnCancel_Click(DialogInterface iDialog) {

				}

				@Override
				public void OnDialogCancel(DialogInterface iDialog) {

				}

			}, true);
			return true;
		}
		case 5 : {
			AppDialogNum dialog = new AppDialogNum(this);
			dialog.SetTitleText(R.string.settingsChartHitTicksText);
			// The hit-ticks dialog accepts 0 to 99999, so negative tick values cannot be entered
			// here even though updateFastTradeText handles them.
			dialog.SetInputText(TDFutureApplication.FastTradeHitTicks + "");
			dialog.SetBound(0, 99999);
			dialog.SetTitleBackground(R.xml.yellow_gradient270);
			dialog.show(new AppDialogNum.IAppDialogNum() {

				@Override
				public void OnOK_Click(DialogInterface iDialog, String inputText) {
					try {
						int inputInt = Integer.parseInt(inputText);

						if (inputInt == FastTradeHitTicks)
							return;

						AppDialogOKCancel dialog = new AppDialogOKCancel(
								actContext);

						dialog.SetTextContent(getResources().getString(R.string.dialogSettingChangeHitTicksPre)
								+ " "
								+ inputInt
								+ " ?");

						dialog.show(new AppDialogOKCancel.IAppDialogOKCancel() {

							@Override
							public void OnOK_Click(DialogInterface iDialog) {

								inputConfirmHitTicks(inputInt);
							}

							@Override
							public void OnCancel_Click(DialogInterface iDialog) {

							}

							@Override
							public void OnDialogCancel(DialogInterface iDialog) {

							}

						}, true);
					} catch (Exception e) {
					}
				}

				@Override
				public void OnCancel_Click(DialogInterface iDialog) {

				}

				@Override
				public void OnDialogCancel(DialogInterface iDialog) {

				}

			}, true);
			return true;
		}
		case 10 :
			setChartPeriod(true);
			return true;
		case 21 :
			FastTradeRealTimeChartToggle();
			return true;

		case 20 :
			ChartDownload(productIdString, DataHelper.DATA_TIME_TYPE.TODAY, 5000);
			return true;

		case 19 :
			TDFutureApplication.testForceInvalid = true;
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks the input method service to hide any system keyboard attached to the given field's
	 * window.
	 */
	private void hideKeyBoardAfterDialog(EditText inputTxt) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputTxt.getWindowToken(), 0);
	}

	/**
	 * Cancels and drops the pan timer, so no reset to live position is pending afterwards.
	 */
	private void clearPannedTimer() {
		if (pannedLockTimer != null) {
			pannedLockTimer.cancel();
			pannedLockTimer = null;

		}

	}

	/**
	 * Any earlier timer is cancelled first, so only the last pan or zoom counts: the chart returns
	 * to live position three minutes after the last gesture. The timer thread must not touch
	 * views, so the reset is posted to the handler.
	 */
	private void updatePannedTimer() {
		clearPannedTimer();
		pannedLockTimer = new Timer();
		pannedLockTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's background thread, so the reset is posted to the UI thread.
				msgHandler.post(new Runnable() {
					@Override
					public void run() {
						setPannedNormal();
					}
				});
			}

		}, 180000);
	}

	/**
	 * Clearing the panned flag makes later live updates stop restoring the saved axis range; the
	 * x-axis is shifted back to the newest data.
	 */
	private void setPannedNormal() {
		TDFutureApplication.tempRTChartPanned = false;
		if (realTimeView != null) {
			ExtraChartFactory.AutoShiftXAxis(
					realTimeView.GetChartDataSet(),
					realTimeView.GetChartRenderer());
			realTimeView.repaint();
		}
	}

	/**
	 * Does nothing when server time is shown instead. Each tick formats the current device time as
	 * HH:mm:ss in the default time zone on the UI thread.
	 */
	private void setDeviceTime() {
		if (TDFutureApplication.isShowTimeLast)
			return;

		msgHandler.post(new Runnable() {

			@Override
			public void run() {

				Date date = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				deviceTime.setText(formatter.format(date));
			}
		});
	}

	/**
	 * Cancels the clock timer; called from onPause and before each new timer is made.
	 */
	private void clearDeviceTimer() {
		if (deviceTimeTimer != null) {
			deviceTimeTimer.cancel();
			deviceTimeTimer = null;
		}
	}

	/**
	 * The previous timer is cancelled first, so repeated onResume calls never leave two clocks
	 * running. The first tick comes at once (delay 0), then one every 1000 ms.
	 */
	private void updateDeviceTimer() {
		if (TDFutureApplication.isShowTimeLast)
			return;

		clearDeviceTimer();
		deviceTimeTimer = new Timer();
		deviceTimeTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				setDeviceTime();
			}

		}, 0, 1000);

	}

	/**
	 * Binds the whole screen. The order matters: the condition flag is resolved first because it
	 * decides the layout, views are looked up next, then the product code, and only then the
	 * lists, chart, spinner and starting page, which depend on all of them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
        if ((getIntent() != null))
    	{
			// In fast trade or alert mode the default passed here is false, so without a
			// "conditionTrade" extra the stored normal-mode flag is cleared.
			setIsShowConditionTrade(getIntent().getBooleanExtra("conditionTrade", isShowConditionTrade()));
    	}

        if(isFastTradeMode)
        {
            setContentView(R.layout.buysellindex2_fasttrade);
            // Fast trade mode starts from the application-wide hit ticks and lot size rather than
            // this class's defaults.
            FastTradeHitTicks = TDFutureApplication.FastTradeHitTicks; 
            FastTradeLotSizePerOrder = TDFutureApplication.FastTradeLotSizePerOrder;
        }
        else
        {
        	if(isShowConditionTrade()){
        		// NormalTradeStyle 1 picks the style1 variant of the layout. The plain normal
        		// branch below also demands that alert mode is off, so alert mode always uses the
        		// base layout.
        		if(TDFutureApplication.NormalTradeStyle == 1){
        			setContentView(R.layout.buysellindex2_conditionaltrade_style1);
        		}else{
          			setContentView(R.layout.buysellindex2_conditionaltrade);
        		}

    			isShowRTChart = true;
    	        flipper = (ViewFlipper) findViewById(R.id.chart_flipper);

        	}else{
        	    
        	    if(TDFutureApplication.NormalTradeStyle == 1 && !isAlertSetMode)
                {
                    setContentView(R.layout.buysellindex2_style1);
                }
                else
                    setContentView(R.layout.buysellindex2);
		        isShowRTChart = true;
		        
		        flipper = (ViewFlipper) findViewById(R.id.chart_flipper);
        	}
        	
        }
        
        if(isShowRTChart == true)
        {
            // ChartCurves is only needed when a chart is shown; the chart code paths use it
            // without checking for null.
            myChartCurves = new ChartCurves(actContext);
        }
        
        blackColor = getResources().getColor(R.color.Black);
		whiteColor = getResources().getColor(R.color.White);
		positiveColor = getResources().getColor(R.color.Green);
		negativeColor = getResources().getColor(R.color.Red);
		vcmFGColor = getResources().getColor(R.color.PremiumFGVCM);
        // A resource id rather than a colour, because UpdatePremiumDiscount applies it with
        // setBackgroundResource.
        vcmBGColor = R.color.PremiumBGVCM;
        
		findViewById(R.id.buysellindex2_backBut).setOnClickListener(this);
        
        findViewById(R.id.buysellindex2_buyButton).setOnClickListener(this);
        findViewById(R.id.buysellindex2_sellButton).setOnClickListener(this);
        findViewById(R.id.buysellindex2_priceAdd).setOnClickListener(this);
        findViewById(R.id.buysellindex2_priceMinus).setOnClickListener(this);
        findViewById(R.id.buysellindex2_quantityAdd).setOnClickListener(this);
        findViewById(R.id.buysellindex2_quantityMinus).setOnClickListener(this);
        
        // Fifteen slots cover the largest layout. Smaller layouts leave the upper slots null, and
        // the loops that fill them are guarded by the same mode tests.
        bidTVArr = new TextView[15];
        bidQTVArr = new TextView[15];
        askTVArr = new TextView[15];
        askQTVArr = new TextView[15];
        bidQTVArr[0] = (TextView) this.findViewById(R.id.buysellindex2_bq1);
        bidQTVArr[1] = (TextView) this.findViewById(R.id.buysellindex2_bq2);
        bidQTVArr[2] = (TextView) this.findViewById(R.id.buysellindex2_bq3);
        bidQTVArr[3] = (TextView) this.findViewById(R.id.buysellindex2_bq4);
        bidQTVArr[4] = (TextView) this.findViewById(R.id.buysellindex2_bq5);
        bidTVArr[0] = (TextView) this.findViewById(R.id.buysellindex2_bid1);
        bidTVArr[1] = (TextView) this.findViewById(R.id.buysellindex2_bid2);
        bidTVArr[2] = (TextView) this.findViewById(R.id.buysellindex2_bid3);
        bidTVArr[3] = (TextView) this.findViewById(R.id.buysellindex2_bid4);
        bidTVArr[4] = (TextView) this.findViewById(R.id.buysellindex2_bid5);
        askTVArr[0] = (TextView) this.findViewById(R.id.buysellindex2_ask1);
        askTVArr[1] = (TextView) this.findViewById(R.id.buysellindex2_ask2);
        askTVArr[2] = (TextView) this.findViewById(R.id.buysellindex2_ask3);
        askTVArr[3] = (TextView) this.findViewById(R.id.buysellindex2_ask4);
        askTVArr[4] = (TextView) this.findViewById(R.id.buysellindex2_ask5);
        askQTVArr[0] = (TextView) this.findViewById(R.id.buysellindex2_aq1);
        askQTVArr[1] = (TextView) this.findViewById(R.id.buysellindex2_aq2);
        askQTVArr[2] = (TextView) this.findViewById(R.id.buysellindex2_aq3);
        askQTVArr[3] = (TextView) this.findViewById(R.id.buysellindex2_aq4);
        askQTVArr[4] = (TextView) this.findViewById(R.id.buysellindex2_aq5);
      
		  // Conditional and fast trade layouts have a second five-level block whose ids end in
		  // 11-15; it goes into slots 5-9.
		  if (isShowConditionTrade() || isFastTradeMode) {            
	            bidTVArr[5] = (TextView) this.findViewById(R.id.buysellindex2_bid11);
	            bidTVArr[6] = (TextView) this.findViewById(R.id.buysellindex2_bid12);
	            bidTVArr[7] = (TextView) this.findViewById(R.id.buysellindex2_bid13);
	            bidTVArr[8] = (TextView) this.findViewById(R.id.buysellindex2_bid14);
	            bidTVArr[9] = (TextView) this.findViewById(R.id.buysellindex2_bid15);
	            bidQTVArr[5] = (TextView) this.findViewById(R.id.buysellindex2_bq11);
	            bidQTVArr[6] = (TextView) this.findViewById(R.id.buysellindex2_bq12);
	            bidQTVArr[7] = (TextView) this.findViewById(R.id.buysellindex2_bq13);
	            bidQTVArr[8] = (TextView) this.findViewById(R.id.buysellindex2_bq14);
	            bidQTVArr[9] = (TextView) this.findViewById(R.id.buysellindex2_bq15);
	            askTVArr[5] = (TextView) this.findViewById(R.id.buysellindex2_ask11);
	            askTVArr[6] = (TextView) this.findViewById(R.id.buysellindex2_ask12);
	            askTVArr[7] = (TextView) this.findViewById(R.id.buysellindex2_ask13);
	            askTVArr[8] = (TextView) this.findViewById(R.id.buysellindex2_ask14);
	            askTVArr[9] = (TextView) this.findViewById(R.id.buysellindex2_ask15);
	            askQTVArr[5] = (TextView) this.findViewById(R.id.buysellindex2_aq11);
	            askQTVArr[6] = (TextView) this.findViewById(R.id.buysellindex2_aq12);
	            askQTVArr[7] = (TextView) this.findViewById(R.id.buysellindex2_aq13);
	            askQTVArr[8] = (TextView) this.findViewById(R.id.buysellindex2_aq14);
	            askQTVArr[9] = (TextView) this.findViewById(R.id.buysellindex2_aq15);
		  }
		  
        // The plain normal layout has two extra blocks: ids 6-10 go into slots 5-9 and ids 11-15
        // into slots 10-14.
        if (!isFastTradeMode && !isShowConditionTrade()) {
            bidTVArr[5] = (TextView) this.findViewById(R.id.buysellindex2_bid6);
            bidTVArr[6] = (TextView) this.findViewById(R.id.buysellindex2_bid7);
            bidTVArr[7] = (TextView) this.findViewById(R.id.buysellindex2_bid8);
            bidTVArr[8] = (TextView) this.findViewById(R.id.buysellindex2_bid9);
            bidTVArr[9] = (TextView) this.findViewById(R.id.buysellindex2_bid10);
            bidQTVArr[5] = (TextView) this.findViewById(R.id.buysellindex2_bq6);
            bidQTVArr[6] = (TextView) this.findViewById(R.id.buysellindex2_bq7);
            bidQTVArr[7] = (TextView) this.findViewById(R.id.buysellindex2_bq8);
            bidQTVArr[8] = (TextView) this.findViewById(R.id.buysellindex2_bq9);
            bidQTVArr[9] = (TextView) this.findViewById(R.id.buysellindex2_bq10);
            askTVArr[5] = (TextView) this.findViewById(R.id.buysellindex2_ask6);
            askTVArr[6] = (TextView) this.findViewById(R.id.buysellindex2_ask7);
            askTVArr[7] = (TextView) this.findViewById(R.id.buysellindex2_ask8);
            askTVArr[8] = (TextView) this.findViewById(R.id.buysellindex2_ask9);
            askTVArr[9] = (TextView) this.findViewById(R.id.buysellindex2_ask10);
            askQTVArr[5] = (TextView) this.findViewById(R.id.buysellindex2_aq6);
            askQTVArr[6] = (TextView) this.findViewById(R.id.buysellindex2_aq7);
            askQTVArr[7] = (TextView) this.findViewById(R.id.buysellindex2_aq8);
            askQTVArr[8] = (TextView) this.findViewById(R.id.buysellindex2_aq9);
            askQTVArr[9] = (TextView) this.findViewById(R.id.buysellindex2_aq10);
            bidTVArr[10] = (TextView) this.findViewById(R.id.buysellindex2_bid11);
            bidTVArr[11] = (TextView) this.findViewById(R.id.buysellindex2_bid12);
            bidTVArr[12] = (TextView) this.findViewById(R.id.buysellindex2_bid13);
            bidTVArr[13] = (TextView) this.findViewById(R.id.buysellindex2_bid14);
            bidTVArr[14] = (TextView) this.findViewById(R.id.buysellindex2_bid15);
            bidQTVArr[10] = (TextView) this.findViewById(R.id.buysellindex2_bq11);
            bidQTVArr[11] = (TextView) this.findViewById(R.id.buysellindex2_bq12);
            bidQTVArr[12] = (TextView) this.findViewById(R.id.buysellindex2_bq13);
            bidQTVArr[13] = (TextView) this.findViewById(R.id.buysellindex2_bq14);
            bidQTVArr[14] = (TextView) this.findViewById(R.id.buysellindex2_bq15);
            askTVArr[10] = (TextView) this.findViewById(R.id.buysellindex2_ask11);
            askTVArr[11] = (TextView) this.findViewById(R.id.buysellindex2_ask12);
            askTVArr[12] = (TextView) this.findViewById(R.id.buysellindex2_ask13);
            askTVArr[13] = (TextView) this.findViewById(R.id.buysellindex2_ask14);
            askTVArr[14] = (TextView) this.findViewById(R.id.buysellindex2_ask15);
            askQTVArr[10] = (TextView) this.findViewById(R.id.buysellindex2_aq11);
            askQTVArr[11] = (TextView) this.findViewById(R.id.buysellindex2_aq12);
            askQTVArr[12] = (TextView) this.findViewById(R.id.buysellindex2_aq13);
            askQTVArr[13] = (TextView) this.findViewById(R.id.buysellindex2_aq14);
            askQTVArr[14] = (TextView) this.findViewById(R.id.buysellindex2_aq15);

        }
        
        
        // If the layout lacks one of these views, the call throws and the rest of this block is
        // skipped, but onCreate goes on.
        try
        {
            for(int i=0; i<5; i++){
                bidTVArr[i].setOnClickListener(this);
                askTVArr[i].setOnClickListener(this);
            }
            
            if (isShowConditionTrade() || isFastTradeMode) {
            for(int i=0; i<5; i++)
            {
                bidTVArr[i+5].setOnClickListener(this);
                askTVArr[i+5].setOnClickListener(this);
            }
            }
            
            if (!isFastTradeMode && !isShowConditionTrade()) {
	            // Ten extra rows in the plain normal layout, matching slots 5-14.
	            for(int i=0; i<10; i++)
	            {
	                bidTVArr[i+5].setOnClickListener(this);	//bidTVArr[5] is labelled bid6
	                askTVArr[i+5].setOnClickListener(this);	
	            }
            }
            
            highTV = (TextView)this.findViewById(R.id.buysellindex2_hi);
            highTV.setOnClickListener(this);
            highLabel = (TextView)this.findViewById(R.id.buysellindex2_HiLabel);
            highLabel.setOnClickListener(this);
            lowTV = (TextView)this.findViewById(R.id.buysellindex2_lo);
            lowTV.setOnClickListener(this);
            lowLabel = (TextView)this.findViewById(R.id.buysellindex2_LoLabel);
            lowLabel.setOnClickListener(this);
            openTV = (TextView)this.findViewById(R.id.buysellindex2_open);
            openTV.setOnClickListener(this);
            openLabel = (TextView)this.findViewById(R.id.buysellindex2_OpLabel);
            openLabel.setOnClickListener(this);
            prevCloseTV = (TextView)this.findViewById(R.id.buysellindex2_prevclose);
            prevCloseTV.setOnClickListener(this);
            prevCloseLabel = (TextView)this.findViewById(R.id.buysellindex2_PrLabel);
            prevCloseLabel.setOnClickListener(this);
            volTV = (TextView)this.findViewById(R.id.buysellindex2_vol);
            volTV.setOnClickListener(this);
            volLabel = (TextView)this.findViewById(R.id.buysellindex2_VoLabel);
            volLabel.setOnClickListener(this);
     
        }catch (Exception e) {
			e.printStackTrace();
		} 
        
		// Both this branch and the plain normal branch bind the same _3 views, so
		// updateHiLowColumnText finds them on the trade ticket page in every layout that reaches
		// here.
		if ((isShowConditionTrade() || isFastTradeMode)) {            
		    priceTVLabel1 = (TextView)this.findViewById(R.id.buysellindex2_HiLabel_3);
		    priceTVLabel1.setOnClickListener(this);
		    priceTVLabel2 = (TextView)this.findViewById(R.id.buysellindex2_LoLabel_3);
		    priceTVLabel2.setOnClickListener(this);
		    priceTVLabel3 = (TextView)this.findViewById(R.id.buysellindex2_OpLabel_3);
		    priceTVLabel3.setOnClickListener(this);
		    priceTVLabel4 = (TextView)this.findViewById(R.id.buysellindex2_PrLabel_3);
		    priceTVLabel4.setOnClickListener(this);
		    priceTVLabel5 = (TextView)this.findViewById(R.id.buysellindex2_VoLabel_3);
		    priceTVLabel5.setOnClickListener(this);
		    priceTV1 = (TextView)this.findViewById(R.id.buysellindex2_hi_3);
		    priceTV1.setOnClickListener(this);
		    priceTV2 = (TextView)this.findViewById(R.id.buysellindex2_lo_3);
		    priceTV2.setOnClickListener(this);
		    priceTV3 = (TextView)this.findViewById(R.id.buysellindex2_open_3);
		    priceTV3.setOnClickListener(this);
		    priceTV4 = (TextView)this.findViewById(R.id.buysellindex2_prevclose_3);
		    priceTV4.setOnClickListener(this);
		    priceTV5 = (TextView)this.findViewById(R.id.buysellindex2_vol_3);
		    priceTV5.setOnClickListener(this);
		}
		  
		  
        // The day/night views exist only in the plain normal layout, so they are bound only when
        // neither fast trade nor conditional trade is on.
        if (!isFastTradeMode && !isShowConditionTrade()) {
        	
            ((TextView)this.findViewById(R.id.buysellindex2_2_AHTLabel)).setOnClickListener(this);
            highTV2 = (TextView)this.findViewById(R.id.buysellindex2_2_hi_1);
            highTV2.setOnClickListener(this);
            lowTV2 = (TextView)this.findViewById(R.id.buysellindex2_2_lo_1);
            lowTV2.setOnClickListener(this);
            openTV2 = (TextView)this.findViewById(R.id.buysellindex2_2_op_1);
            openTV2.setOnClickListener(this);
            prevCloseTV2 = (TextView)this.findViewById(R.id.buysellindex2_2_pr_1);
            prevCloseTV2.setOnClickListener(this);
            volTV2 = (TextView)this.findViewById(R.id.buysellindex2_2_vo_1);
            volTV2.setOnClickListener(this);
            afterCloseHighTV = (TextView)this.findViewById(R.id.buysellindex2_2_hi_2);
            afterCloseHighTV.setOnClickListener(this);
            afterCloseLowTV = (TextView)this.findViewById(R.id.buysellindex2_2_lo_2);
            afterCloseLowTV.setOnClickListener(this);
            afterCloseOpenTV = (TextView)this.findViewById(R.id.buysellindex2_2_op_2);
            afterCloseOpenTV.setOnClickListener(this);
            afterClosePrevCloseTV = (TextView)this.findViewById(R.id.buysellindex2_2_pr_2);
            afterClosePrevCloseTV.setOnClickListener(this);
            afterCloseVolTV = (TextView)this.findViewById(R.id.buysellindex2_2_vo_2);
            afterCloseVolTV.setOnClickListener(this);
            afterCloseHighLabel = (TextView)this.findViewById(R.id.buysellindex2_2_HiLabel_1);
            afterCloseHighLabel.setOnClickListener(this);
            afterCloseLowLabel = (TextView)this.findViewById(R.id.buysellindex2_2_LoLabel_1);
            afterCloseLowLabel.setOnClickListener(this);
            afterCloseOpenLabel = (TextView)this.findViewById(R.id.buysellindex2_2_OpLabel_1);
            afterCloseOpenLabel.setOnClickListener(this);
            afterClosePrevCloseLabel = (TextView)this.findViewById(R.id.buysellindex2_2_PrLabel_1);
            afterClosePrevCloseLabel.setOnClickListener(this);
            afterCloseVolLabel = (TextView)this.findViewById(R.id.buysellindex2_2_VoLabel_1);
            afterCloseVolLabel.setOnClickListener(this);
            afterCloseHighLabel2 = (TextView)this.findViewById(R.id.buysellindex2_2_HiLabel_2);
            afterCloseHighLabel2.setOnClickListener(this);
            afterCloseLowLabel2 = (TextView)this.findViewById(R.id.buysellindex2_2_LoLabel_2);
            afterCloseLowLabel2.setOnClickListener(this);
            afterCloseOpenLabel2 = (TextView)this.findViewById(R.id.buysellindex2_2_OpLabel_2);
            afterCloseOpenLabel2.setOnClickListener(this);
            afterClosePrevCloseLabel2 = (TextView)this.findViewById(R.id.buysellindex2_2_PrLabel_2);
            afterClosePrevCloseLabel2.setOnClickListener(this);
            afterCloseVolLabel2 = (TextView)this.findViewById(R.id.buysellindex2_2_VoLabel_2);
            afterCloseVolLabel2.setOnClickListener(this);
            
            priceTVLabel1 = (TextView)this.findViewById(R.id.buysellindex2_HiLabel_3);
            priceTVLabel1.setOnClickListener(this);
            priceTVLabel2 = (TextView)this.findViewById(R.id.buysellindex2_LoLabel_3);
            priceTVLabel2.setOnClickListener(this);
            priceTVLabel3 = (TextView)this.findViewById(R.id.buysellindex2_OpLabel_3);
            priceTVLabel3.setOnClickListener(this);
            priceTVLabel4 = (TextView)this.findViewById(R.id.buysellindex2_PrLabel_3);
            priceTVLabel4.setOnClickListener(this);
            priceTVLabel5 = (TextView)this.findViewById(R.id.buysellindex2_VoLabel_3);
            priceTVLabel5.setOnClickListener(this);
            priceTV1 = (TextView)this.findViewById(R.id.buysellindex2_hi_3);
            priceTV1.setOnClickListener(this);
            priceTV2 = (TextView)this.findViewById(R.id.buysellindex2_lo_3);
            priceTV2.setOnClickListener(this);
            priceTV3 = (TextView)this.findViewById(R.id.buysellindex2_open_3);
            priceTV3.setOnClickListener(this);
            priceTV4 = (TextView)this.findViewById(R.id.buysellindex2_prevclose_3);
            priceTV4.setOnClickListener(this);
            priceTV5 = (TextView)this.findViewById(R.id.buysellindex2_vol_3);
            priceTV5.setOnClickListener(this);
        }
        
        dataTime = (TextView)this.findViewById(R.id.buysellindex2_curTime);
        deviceTime = (TextView)this.findViewById(R.id.buysellindex2_deviceTime);
        productLastPriceTV = (TextView)this.findViewById(R.id.buysellindex2_curPrice);
        productLastPricePremiumTV = (TextView)this.findViewById(R.id.buysellindex2_curPremium);
        productLastPricePremiumTV.setOnClickListener(this);
        productDiffTV = (TextView)this.findViewById(R.id.buysellindex2_curDiff);
        productDiffPercTV = (TextView)this.findViewById(R.id.buysellindex2_curDiffPercentage);
        productUpDown = (CheckBox)this.findViewById(R.id.buysellindex2_updown);
       
        productPLBtn =(ImageButton)findViewById(R.id.buysellindex2_plbtn);
        productPLBtn.setOnClickListener(this);
        plBtnEnabled = false;
        plSummaryEnabled = false;
        productPL = (TextView)this.findViewById(R.id.buysellindex2_pl);
        productPL_netorder_label = (TextView)this.findViewById(R.id.buysellindex2_pl_netorder_label);
        productPL_netorder = (TextView)this.findViewById(R.id.buysellindex2_pl_netorder);
        productPL_profit_label = (TextView)this.findViewById(R.id.buysellindex2_pl_profit_label);
        productPL_profit = (TextView)this.findViewById(R.id.buysellindex2_pl_profit);
        
        quantityEdit = (EditText)findViewById(R.id.buysellindex2_Quantity);
        priceEdit = (EditText)findViewById(R.id.buysellindex2_Price);
      
        editTextDefaultValueString = this.getResources().getString(R.string.BuySellEditDefultValueText);
        editTextDefaultQtyString = this.getResources().getString(R.string.BuySellEditDefultQtyText);
 
        // Fields start with their placeholders; the keypad and step buttons recognise them and
        // treat the field as empty.
        priceEdit.setText(editTextDefaultValueString);
        quantityEdit.setText(editTextDefaultQtyString);
        if(isShowConditionTrade() == true)
        {
        	triggerEdit = (EditText)this.findViewById(R.id.buysellindex2_Trigger);
        	editTextDefaultTriggerString = this.getResources().getString(R.string.BuySellDefaultTriggerText);
            triggerEdit.setText(editTextDefaultTriggerString);
        }
        
        kbTextClearString = this.getResources().getString(R.string.BuySellEditKBClearText);
        kbTextOKString = this.getResources().getString(R.string.BuySellEditKBOkText);
        kbTextDelString = this.getResources().getString(R.string.BuySellEditKBDelText);
        
		groupPriceTV = (TextView)this.findViewById(R.id.buysellindex2_curGroupPrice);
		groupDiffPriceTV = (TextView)this.findViewById(R.id.buysellindex2_curGroupdiffPrice);
        groupPriceTV2 = (TextView)this.findViewById(R.id.buysellindex2_curGroupPrice2);
        groupDiffPriceTV2 = (TextView)this.findViewById(R.id.buysellindex2_curGroupdiffPrice2);
        
        titleTextViewLabel = (TextView)this.findViewById(R.id.buysellindex2_titleTV);
        titleTextView = (TextView)this.findViewById(R.id.buysellindex2_title);
		titleTextViewLayout = (LinearLayout)this.findViewById(R.id.buysellindex2_title_layout);
		titleIndexTextViewLayout = (LinearLayout)this.findViewById(R.id.buysellindex2_title_index_layout);
       
        softKeyboard = (ViewGroup) findViewById(R.id.buysellindex2_keyboard);
        // The keypad handler is attached before the product code is known; it only acts on
        // whichever field has focus.
        setupKeyboardHandler();
        
        // The product code comes from the "product" extra, or the remembered code if there is
        // none. A code passed in is remembered only in normal mode, so edit and alert screens do
        // not change which product the next screen opens.
        if (getIntent() != null) {
            productIdString	= getIntent().getStringExtra("product");
            if(productIdString == null) productIdString = this.appHost.GetLastProductTypeString();
            else{
            	if(isNormalMode()) this.appHost.SetLastProductTypeString(productIdString);
            }
        } else {
            productIdString = this.appHost.GetLastProductTypeString();
        }
        
		TDFutureApplication.setCurrentStockCode(productIdString);

		// The underlying code is used to route group quote lines and as the fallback index price
		// for the premium.
		productTypeIdString = Application_Framework.GetGlobalFutureDataStore()
				.ProductAttrGetUnderlying(productIdString);
    	setFutureDetailURL(productIdString);
        
		// Edit and alert modes hide both lists and leave the titles unclickable. orderBookLV and
		// the filter boxes are not bound in these modes, which is why list refreshes elsewhere are
		// guarded by isNormalMode.
		if (isEditMode == true) {
			findViewById(R.id.buysellindex2_orderBookBarLayout).setVisibility(View.GONE);	
			findViewById(R.id.buysellindex2_fulFilledBarLayout).setVisibility(View.GONE);
			findViewById(R.id.buysellindex2_Orderbook_list).setVisibility(View.GONE);
			findViewById(R.id.buysellindex2_Fulfilled_list).setVisibility(View.GONE);
			
			titleTextViewLayout.setClickable(false);
			titleIndexTextViewLayout.setClickable(false);
		}else if(isAlertSetMode == true){
			findViewById(R.id.buysellindex2_orderBookBarLayout).setVisibility(View.GONE);	
			findViewById(R.id.buysellindex2_fulFilledBarLayout).setVisibility(View.GONE);
			findViewById(R.id.buysellindex2_Orderbook_list).setVisibility(View.GONE);
			findViewById(R.id.buysellindex2_Fulfilled_list).setVisibility(View.GONE);
			
			titleTextViewLayout.setClickable(false);
			titleIndexTextViewLayout.setClickable(false);
		} else {
			
	        orderBookLV = (LinearLayout) findViewById(R.id.buysellindex2_Orderbook_list);
	        fulfilledLV = (LinearLayout) findViewById(R.id.buysellindex2_Fulfilled_list);
	        
	        orderBookFilter = (CheckBox) findViewById(R.id.buysellindex2_orderBookBarFilter);
	        fulfilledFilter = (CheckBox) findViewById(R.id.buysellindex2_fulFilledBarFilter);
	        
	        // Restores the filter state saved by the last instance before the lists are first
	        // built.
	        orderBookFilter.setChecked(orderBookFilterChecked);
	        fulfilledFilter.setChecked(fulfilledFilterChecked);
	       
	        orderBookListTextView =(TextView)this.findViewById(R.id.buysellindex2_orderBookBar);
	        fulfilledTextView =(TextView)this.findViewById(R.id.buysellindex2_fulFilledBar);
	        
			// The bars are set before populateList so the lists open already shown or hidden.
			setListBar();
			
			populateList();
			
	        orderBookListTextView.setOnClickListener(this);
	        fulfilledTextView.setOnClickListener(this);
	        
	        orderBookFilter.setOnClickListener(this);
	        fulfilledFilter.setOnClickListener(this);
	        
			titleTextViewLayout.setClickable(true);
			titleTextViewLayout.setBackgroundResource(R.drawable.at_topmenu_title_but);
			titleTextViewLayout.setOnClickListener(this);
			
			titleIndexTextViewLayout.setClickable(true);
			titleIndexTextViewLayout.setBackgroundResource(R.drawable.at_topmenu_title_but);
			titleIndexTextViewLayout.setOnClickListener(this);

			// Demo and game logins relabel the buy and sell buttons, with separate texts for
			// conditional trade.
			if(AccountMangement.getLoginType()==AccountMangement.LoginType.loginDemo){
	    		if(isShowConditionTrade() == true){
					((Button) findViewById(R.id.buysellindex2_buyButton)).setText(getString(R.string.BuySellDetailCondTradeDemoBuyText));
					((Button) findViewById(R.id.buysellindex2_sellButton)).setText(getString(R.string.BuySellDetailCondTradeDemoSellText));
	    		}else{
	    			((Button) findViewById(R.id.buysellindex2_buyButton)).setText(getString(R.string.BuySellDetailDemoBuyText));
					((Button) findViewById(R.id.buysellindex2_sellButton)).setText(getString(R.string.BuySellDetailDemoSellText));
	    		}
			}else if(AccountMangement.getLoginType()==AccountMangement.LoginType.loginGame){
	    		if(isShowConditionTrade() == true){
					((Button) findViewById(R.id.buysellindex2_buyButton)).setText(getString(R.string.BuySellDetailCondTradeGameBuyText));
					((Button) findViewById(R.id.buysellindex2_sellButton)).setText(getString(R.string.BuySellDetailCondTradeGameSellText));
	    		}else{
	    			((Button) findViewById(R.id.buysellindex2_buyButton)).setText(getString(R.string.BuySellDetailGameBuyText));
					((Button) findViewById(R.id.buysellindex2_sellButton)).setText(getString(R.string.BuySellDetailGameSellText));
	    		}
			}
        }
		
        if( isShowRTChart == true )
        {

            // Chart wiring runs only for layouts that show the chart.
            bidaskChartBtn = (ImageButton)findViewById(R.id.buysellindex2_BidAskAndChartToggleBut);
            bidaskChartBtn.setVisibility(View.VISIBLE);
            bidaskChartBtn.setOnClickListener(this);
            bidaskChartBG_bidask = R.drawable.img_title_quotes;
            bidaskChartBG_chart = R.drawable.img_title_chart;
            ((LinearLayout)findViewById(R.id.chart_container)).setVisibility(View.VISIBLE); 
        
            realTimeView = (RTChartView) findViewById(R.id.realtimechart);
            realTimeView.setVisibility(View.VISIBLE);
            activitySwipeDetector = new ActivitySwipeDetector(actContext, this);
            
            // in fast trade mode without pan and zoom, touches on the chart are treated as swipes
            if(isFastTradeMode == true && TDFutureApplication.tempRTChartPanAndZoomEnabled != true){
            	realTimeView.setOnTouchListener(activitySwipeDetector);
            }else{
            	realTimeView.setOnTouchListener(onTouchListener);
            }
            
            
            chartNormalBtn = (ImageButton)findViewById(R.id.buysellindex2_chartNormal);
            chartNormalBtn.setOnClickListener(this);
            
            chartZoomOutBtn = (ImageButton)findViewById(R.id.buysellindex2_chartZoomOut);
            chartZoomOutBtn.setOnClickListener(this);
            
            chartZoomInBtn = (ImageButton)findViewById(R.id.buysellindex2_chartZoomIn);
            chartZoomInBtn.setOnClickListener(this);
            
            chartBolingerBtn = (Button)findViewById(R.id.buysellindex2_chartBolinger);
            chartBolingerBtn.setOnClickListener(this);
           
            chartMovingAverageBtn = (Button)findViewById(R.id.buysellindex2_chartMovingAverage);
            chartMovingAverageBtn.setOnClickListener(this);
            
            mvLegendLayout = (LinearLayout)findViewById(R.id.buysellindex2_chartSMALayout);
            mvLegendSma1 =  (TextView)findViewById(R.id.chart_sma1TV);
            mvLegendSma2 =  (TextView)findViewById(R.id.chart_sma2TV);
            mvLegendSma3 =  (TextView)findViewById(R.id.chart_sma3TV);
            
            chartChangeBtn = (Button)findViewById(R.id.buysellindex2_chartChange);
            chartChangeBtn.setOnClickListener(this);
			
            // The price-alert button appears only outside edit mode and only for products whose
            // chart can be downloaded; otherwise it stays as the layout defines it.
            chartAlertBtn= (ImageButton)findViewById(R.id.buysellindex2_chartPriceAlert);
            if(isEditMode == false){
            	if(Application_Framework.GetGlobalFutureDataStore().ProductAttrGetIsChartDownload(productIdString)){
	            	chartAlertBtn.setVisibility(View.VISIBLE);
	            	chartAlertBtn.setOnClickListener(this);
	            }
            }

            chartPeriodTV =(TextView)findViewById(R.id.chart_periodTV);
            chartPeriodTV.setText(TDFutureApplication.rtChartPeriod.getValue()+"");
            
			// Outside fast trade mode the chart always starts with pan and zoom on, not panned or
			// zoomed, and with swipe detection off.
			if (isFastTradeMode == false) {
				TDFutureApplication.tempRTChartPanAndZoomEnabled = true;
				TDFutureApplication.tempRTChartPanned = false;
				TDFutureApplication.tempRTChartZoomed = false;
				activitySwipeDetector.Enabled(!TDFutureApplication.tempRTChartPanAndZoomEnabled);
		    }
			
			// Builds an empty candlestick chart; data is filled in later by the download handler
			// and live updates.
			RTHiLoOpenCloseLastChart rtChart = ChartViewFactory
					.getRealTimeCandlestickChartViewBol(null, null, "123");
			
			// Clears the live candle before the chart is attached, so no stale values from a
			// previous product get plotted.
			ResetHLOC();
			
			realTimeView.setChart(rtChart);
            
			setChartButtonSelected();
			
            // A pan marks the chart as panned, so live updates save and restore the axis range,
            // and restarts the three-minute return timer.
            realTimeView.addPanListener(new PanListener() {
                @Override
                public void panApplied() {
                	TDFutureApplication.tempRTChartPanned = true;        
                    updatePannedTimer();
                    chartAutoYAxis();
                }
            });
            
            // A zoom marks the chart as both panned and zoomed and sets the bar count to 0, which
            // resetChart later shows in place of the period.
            realTimeView.addZoomListener(new ZoomListener() {
                @Override
                public void zoomReset(){
                }
                @Override
                public void zoomApplied(ZoomEvent e){
                	TDFutureApplication.tempRTChartPanned = true;
                	TDFutureApplication.tempRTChartZoomed = true;
                	TDFutureApplication.tempRTChartZoomedBarCount = 0;
                    updatePannedTimer();
                    chartAutoYAxis();
                    chartPeriodTV.setText(TDFutureApplication.tempRTChartZoomedBarCount+"");
                }
            },true,true);
            
            
            
            // Non-real logins show a watermark naming the login type.
            if(AccountMangement.getLoginType() != AccountMangement.LoginType.loginReal)
            {
                TextView watermark = (TextView) findViewById(R.id.chart_watermark); 
                watermark.setVisibility(View.VISIBLE);
                watermark.setText(AccountMangement.getLoginType().getResID());
            }
        }
      
       titleTextView.setText(productIdString);
        final Application_Framework ce = this.appHost;
        String pName = ce.GetGlobalFutureDataStore().GetProductName(productIdString);
        // Chinese product names longer than six characters get an 18sp title so they fit.
        if(pName.length() > 6 && TDFutureAppInfo.IsChinese()){
        	titleTextViewLabel.setTextSize(18F);
        }
        titleTextViewLabel.setText(pName);
        
		
		// TYPE_NULL keeps the system keyboard closed; the touch handler below opens the in-app
		// keypad instead.
		quantityEdit.setInputType(InputType.TYPE_NULL);
		priceEdit.setInputType(InputType.TYPE_NULL);
		if(isShowConditionTrade() == true)
		{
			triggerEdit.setInputType(InputType.TYPE_NULL);
		}
        
        // A touch opens the keypad and focuses the field, which tells the keypad where to send
        // input. Returning false lets the EditText handle the touch as usual, such as placing the
        // cursor.
        class touchHandler implements View.OnTouchListener {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                TDFutureLog.i("TimDebug","touchHandler");    
                        
                setSoftKeyboardVisibility(true);
                
                if (!((EditText)v).isFocused())
                {
                    ((EditText)v).requestFocus();
                }
                        
                return false;
            }
        };
	    
        touchHandler touch_listener = new touchHandler();
        
        quantityEdit.setOnTouchListener(touch_listener);
        priceEdit.setOnTouchListener(touch_listener);
        if(isShowConditionTrade() == true)
        {
        	triggerEdit.setOnTouchListener(touch_listener);
        	
        	mLLTrigger = (LinearLayout) this.findViewById(R.id.ll_trigger);
        	
        	findViewById(R.id.buysellindex2_triggerMinus).setOnClickListener(this);
        	findViewById(R.id.buysellindex2_triggerAdd).setOnClickListener(this);
        	
    		conditionSpinner=(Spinner)findViewById(R.id.conditionSpinner);

        	triggerSpinnerList = new ArrayList<String>();
        	
            // the trailing empty entry is hidden from the list and used as the "nothing selected" position
            if (TDFutureApplication.AO_TRADE!=null && TDFutureApplication.AO_TRADE.equalsIgnoreCase("1"))  {
          	  showAoEnable = true;
          	  triggerSpinnerList.addAll(Arrays.asList(new String[] {getString(R.string.BuySellCondtionTradeStopLossText), getString(R.string.BuySellCondtionTradeUpTriggerText), getString(R.string.BuySellCondtionTradeDnTriggerText),getString(R.string.BuySellCondtionTradeAoTriggerText),""}));
            } else {
          	  showAoEnable = false;
          	  triggerSpinnerList.addAll(Arrays.asList(new String[] {getString(R.string.BuySellCondtionTradeStopLossText), getString(R.string.BuySellCondtionTradeUpTriggerText), getString(R.string.BuySellCondtionTradeDnTriggerText),""}));
            }
            
		        conditionSpinnerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, triggerSpinnerList){
		            
		        	@Override
		        	public View getDropDownView(int position, View convertView, ViewGroup parent) {
	            	  View v = super.getDropDownView(position, convertView, parent);
	            	  if(showAoEnable){
	            		  if (position ==  triggerSpinnerList.size()-2){            			  
	          			
	                		  Drawable d = BuySellIndexDetailActivity.this.getResources()
			        					 .getDrawable(  R.drawable.ic_new );
			            	  d.setBounds( 0, 0, 200, 100 );
			                  ((TextView)v).setCompoundDrawables( null, null,d , null );
			                  ((TextView)v).setCompoundDrawablePadding( 20 );
			                  
		              		}else{
		              			((TextView)v).setCompoundDrawables( null, null, null, null );
		              			((TextView)v).setCompoundDrawablePadding( 20 );
		              		}
	            	  }
	            	  
	            	  return v;
		        	}
		        	
					@Override
					public int getCount() {
						return(triggerSpinnerList.size() - 1);
					}
            };
    		
            conditionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            conditionSpinner.setAdapter(conditionSpinnerAdapter);
    		
            
        	 conditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	    	
  			    @Override
  			    public void onItemSelected(AdapterView parent, View v, int position, long id) {
  			    	if (position != triggerSpinnerList.size()-1 && lastSpinnerPos != position) {  
  			    		if (showAoEnable) {
  			    			// Choosing AO hides the trigger row, disables the price step and depth
  			    			// buttons, puts the AO text in the price field, locks it and closes
  			    			// the keypad.
  			    			if(triggerSpinnerList.size() > 1 && position == triggerSpinnerList.size() -2 && triggerSpinnerList.get(position).equalsIgnoreCase(getString(R.string.BuySellCondtionTradeAoTriggerText))){
  			    				isAoTriggerSelect = true;
  			    				
  								mLLTrigger.setVisibility(View.INVISIBLE);
  								setAoModeButtonEnable(false);
  								
  			    				priceEdit.setText(getString(R.string.AO));
  			    				priceEdit.setEnabled(false);
  								
  			    				priceEdit.clearFocus();
  								
  			    				setSoftKeyboardVisibility(false);
  			    			}else{
  			    				isAoTriggerSelect = false;
  								
  			    				mLLTrigger.setVisibility(View.VISIBLE);
  								setAoModeButtonEnable(true);
  								
  								// Leaving AO for another condition clears the inputs (but not the
  								// spinner, since isAll is false) and unlocks the price field,
  								// taking the AO text out.
  								if(lastSpinnerPos == triggerSpinnerList.size()-2)
  								{
  									clearInputAfterOrder(false);
  			    				priceEdit.setEnabled(true);
  		        			}
  			    			}
  			    		}
  			    	}
  					// Updated even for the blank entry, so checkInputValid sees that nothing has
  					// been chosen.
  					lastSpinnerPos = position;
				// The blank entry maps to -1. Any other position is stored as it is; the AO
				// position is stored too, but sending an AO order does not read the stop-type
				// table.
				conditionalTradeType = position == triggerSpinnerList.size()-1 ? -1 : position;
  			    	TDFutureLog.w("TimDebug","onItemSelected position="+position);
  			    }
  			
        	     @Override
        	        public void onNothingSelected(AdapterView arg0) {
        	     }

  			});
        	 
        	 
        	 // Reset before selecting the blank, so the first real choice always counts as a
        	 // change.
        	 lastSpinnerPos = -1;
        	 
        	 conditionSpinner.setSelection(triggerSpinnerList.size() - 1);
  		
        }
		
		// No order is pending when the screen opens.
		isWaitingOrderConfirm = false;

        if(flipper != null){
        	// The page last shown is restored. Passing true keeps the remembered "last page"
        	// untouched, so the chart toggle still returns to where the user came from.
        	setCurrentPage(TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity, true);
        }
        else if(isFastTradeMode == true)
        {
            setCurrentPage(TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity, true);
            // Fast trade has no flipper, so after restoring the page the chart is sized for the
            // saved pan/zoom state, keeping the current chart data.
            FastTradeRealTimeChartSet(FastTradeRTChartPanAndZoomEnabled, true);
        }

        if(isShowRTChart == true)
        {
	        setBisAskChartIcon();
        }
        
        // Only one clock is visible: server quote time when isShowTimeLast is set, otherwise the
        // device clock driven by deviceTimeTimer.
        if(TDFutureApplication.isShowTimeLast){
        	dataTime.setVisibility(View.VISIBLE);
        	deviceTime.setVisibility(View.GONE);
        }
        else{
        	dataTime.setVisibility(View.GONE);
        	deviceTime.setVisibility(View.VISIBLE);
        }
      
      debugMode = false;
	}

	/**
	 * Enables or disables the price step buttons and every depth cell that could set a price. In
	 * fast trade and alert modes it does nothing, since those layouts lack some of these views.
	 */
	protected void setAoModeButtonEnable(boolean isSet) 
	{

		if (isFastTradeMode || isAlertSetMode)
			return;
		View button;
		
		button = findViewById(R.id.buysellindex2_priceAdd);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_priceMinus);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid1);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid2);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid3);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid4);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid5);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask1);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask2);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask3);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask4);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask5);
		button.setEnabled(isSet);
		
		
		
		// ==== ANCHOR ORDER
		if (isEditMode && isAoCondType) 
		{
			// In edit mode with an AO order, the price field follows the same enable state and is
			// reset to the AO text.
			priceEdit.setEnabled(isSet);

			priceEdit.setText(getString(R.string.AO));
			
			// get the other buttons only when this is available.
			try {
				// In a layout without these views findViewById returns null, setEnabled throws,
				// and the catch skips the rest of this group.
				button = findViewById(R.id.buysellindex2_bid6);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_bid7);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_bid8);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_bid9);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_bid10);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_ask6);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_ask7);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_ask8);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_ask9);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_ask10);
				button.setEnabled(isSet);
			} catch (Exception e) { }
		}
		
		button = findViewById(R.id.buysellindex2_bid11);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid12);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid13);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid14);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid15);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask11);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask12);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask13);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask14);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask15);
		button.setEnabled(isSet);
	}

	@Override
	protected void onDestroy() 
	{
		// Cancels the pan timer so it cannot post a chart reset after the activity is gone.
		clearPannedTimer();
		super.onDestroy();

	}

	/**
	 * Places the cursor after the last character so keypad input is appended.
	 */
	protected void moveCursorToEnd(View v) 
	{
		EditText x = (EditText) v;
		String s = x.getText().toString();
		if (s != null) 
			x.setSelection(s.length());
	}

	/**
	 * share the animation codes to hide Keyboard and show Keyboard
	 * 
	 * @param visibility
	 * @return false if no need to update, return true if need to update
	 */

	boolean setSoftKeyboardVisibility(boolean visibility) 
	{
		// nothing to do if the keyboard is already in the requested state
		if (((softKeyboard.getVisibility() == View.VISIBLE) == visibility) == true) 
		{
			return false;
		}
		if (visibility == true) 
		{
			// Shows the panel at once and fades its children in.
			setLayoutAnim_show(softKeyboard, this);
		} 
		else 
		{
			// Hidden at once here; the fade-out's end listener sets GONE again.
			setLayoutAnim_dismiss(softKeyboard, this);
			softKeyboard.setVisibility(View.GONE);
		}

		return true;
	}

	/**
	 * Sets a layout animation that fades the panel's children from opaque to clear over 500 ms,
	 * each child starting a quarter of that duration after the previous one. The controller only
	 * runs on the panel's next layout pass.
	 */
	public void setLayoutAnim_dismiss(ViewGroup panel, Context context) 
	{

		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() 
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				softKeyboard.setVisibility(View.GONE);

			}
		});
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);
		panel.setLayoutAnimation(controller);

	}

	/**
	 * The panel is made visible before the animation is set, so the fade-in runs on its next
	 * layout.
	 */
	public void setLayoutAnim_show(ViewGroup panel, Context context) 
	{
		panel.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() 
		{

			@Override
			public void onAnimationStart(Animation animation) 
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
			}
		});
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);
		panel.setLayoutAnimation(controller);

	}

	/**
	 * Builds one click handler for every keypad button and attaches it to the digits, the dot, OK
	 * and X. It tells buttons apart by their label text, not their ids.
	 */
	void setupKeyboardHandler() 
	{

		class keyboardClickHandler implements View.OnClickListener
		{

			@Override
			public void onClick(View v) 
			{

				// Only Button views carry a label to read.
				if (v instanceof Button) 
				{
					Button myBt = (Button) v;
					EditText curEditting = null;
					String defString = null;	// to record the defaults,  that we need to CLEAR to display

					// The focused field is the target. If neither price, quantity nor (in
					// conditional mode) trigger has focus, the tap is ignored.
					if (priceEdit.isFocused()) 
					{
						curEditting = priceEdit;
						defString = editTextDefaultValueString;
					}
					else if (quantityEdit.isFocused()) 
					{
						curEditting = quantityEdit;
						defString = editTextDefaultQtyString;
					}
					else if (isShowConditionTrade() &&
							triggerEdit.isFocused()) 
					{
						curEditting = triggerEdit;
						defString = editTextDefaultTriggerString;
					}

					if (curEditting == null) 
						return;
					
					// we always need to move the Cursor to end
					moveCursorToEnd(curEditting);

					int selIdx = 0;

					String inputText = myBt.getText().toString();

					if (inputText.equals(kbTextOKString)) 
					{
						// special handling for price Edit only: the entered price becomes the chart target
						if (curEditting.equals(priceEdit)) 
						{
							// Only the price field does this; OK on the quantity or trigger field
							// just closes the keypad.
							String entry = curEditting.getEditableText().toString();
							if (entry == null)
								return;	// don't care

							int newVal;

							try {							
								// Integer.valueOf rejects decimals and the placeholder, and the
								// method then returns early, leaving the keypad open and the field
								// focused.
								newVal = Integer.valueOf(entry);
							}
							catch (NumberFormatException e) {
								return;
							}
							// store this as the new target. bypassing the
							// reference
							double xy[] = new double[2];
							xy[0] = 0.0d;
							xy[1] = (double) newVal;
							// The x value is 0; the chart places the target line by y only.
							realTimeView.setTargetValueinXY(xy);
							realTimeView.repaint();
						}

						 // OK closes the keypad and drops focus, so the next keypad tap goes
						 // nowhere until a field is touched again.
						 setSoftKeyboardVisibility(false);
						 
						curEditting.clearFocus();
						return;
					}

					if (inputText.equals(kbTextClearString)) 
					{
						// clean the current text to default
						curEditting.setText(defString);
						// Normal weight marks the placeholder; typed values are shown in bold.
						curEditting.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
						return;
					}

					// finally, if del, we have to do something different.
					if (inputText.equals(kbTextDelString))
					{
						if (curEditting.getText().toString().equals(defString))
							return; // don't process DEL when we are at the default,
						// cos we don't allow empty string

						// del
						selIdx = curEditting.getSelectionStart();

						// Deletes the character before the cursor; at position 0 there is nothing
						// to delete.
						if (selIdx > 0) 
						{
							// we can safely delete one char behind

							curEditting.getText().delete(selIdx - 1, selIdx);
						}
						else
							return;	// nothing we can do, we are at the beginning.

						// now check if we need to reset the contents

						if (curEditting.getText().toString().length() == 0) {
							// An empty field goes back to its placeholder, so a field is never
							// left blank.
							curEditting.setText(defString);
							curEditting.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
						}

						return;
					}

					// check the current, whether it is the Default values. if so, we clear it
					// basically, set Value to empty string ""

					String editVal = curEditting.getText().toString();
					// Leaving the placeholder for typed input: the field is emptied and turns
					// bold, and the first character goes in at position 0.
					if (editVal == null) {
						return;
					}


					// check if we CAN input based on the existing strings
					if (editVal.equals(defString)) 
					{
						// reset to na, then insert to active
						curEditting.setText("");
						// Bold marks a value entered by the user.
						curEditting.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

						selIdx = 0;	// always insert at the beginning.

					} else {
						// check if the dot
						if (editVal.indexOf(".") >= 0 && inputText.equals(".")) 
						{
							// a dot already present
							return;	// if we refuse to even accept more input
						}
						// locate the current position of insertion
						selIdx = curEditting.getSelectionStart();
					}


					// discard the entry when the insertion point is past the length limit
					if (selIdx < 5) {
						// we can insert
						curEditting.getText().insert(selIdx, inputText); 
					}

					// Only cursor positions 0-4 accept input, so at most five characters go in
					// when typing left to right. Example: with "2345" and the cursor at 4, a digit
					// is appended to make five characters; with "23456" the cursor is at 5 and the
					// next digit is discarded.
					return;

				} // end if 
			}
		}


		// One handler instance is shared by all thirteen keypad buttons.
		keyboardClickHandler handler = new keyboardClickHandler();
		View mybt;

		mybt = findViewById(R.id.buysellindex2_keyboard_1);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_2);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_3);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_4);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_5);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_6);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_7);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_8);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_9);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_0);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_ok);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_X);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_dot);
		mybt.setOnClickListener(handler);
	}

	/**
	 * True when the text parses as a float. Empty text or the placeholder fail, and the caller
	 * gets false without any message.
	 */
	protected boolean checkInputValid(EditText editTextToCheck) 
	{
		boolean result = false;
		// ensure NO empty string
		try {
			Float.parseFloat(editTextToCheck.getText()
					.toString());
			result = true;

		} catch (Exception e) 
		{
		}

		return result;
	}

	/**
	 * Returns Integer.MIN_VALUE for anything that does not parse as an int, including null,
	 * decimals and out-of-range numbers.
	 */
	protected int getInputInteger(String entry) 
	{
		int val = Integer.MIN_VALUE;

		// do not handle other error conditions.
		try  {
			val = Integer.parseInt(entry);
		}
		catch (Exception e) {
			val = Integer.MIN_VALUE;
		}

		return val;
	}

	protected int getInputInteger(EditText editTextToCheck) 
	{
		return getInputInteger(editTextToCheck.getText().toString());
	}

	/**
	 * Validates the order form in order: price (unless AO), quantity, then for conditional trades
	 * the chosen condition, the trigger and the trigger's relation to the market price. Each
	 * failure shakes the field or shows a dialog and returns false.
	 */
	protected boolean checkInputValid(boolean isBuyOrder) 
	{


		// Equal to Integer.MIN_VALUE as a float. It stays in place for AO orders, where the price
		// is never parsed.
		float inputPrice = -2147483648f;
		// ensure NO empty string

		// ANCHOR ORDER CANNOT proceed
		// 1. checkValid price.
		if (
				(isEditMode && !isAoCondType) ||	// only check price in NON AO for EDIT Mode
				(!isEditMode && !isAoTriggerSelect) // only check price in NON AO for NON AO spinner selection
		) 
		{

			// Any text that does not parse as a float, such as the placeholder, fails here.
			boolean pricePassOrNot = false;
			try 
			{
				inputPrice = Float.parseFloat(priceEdit.getText().toString());
				pricePassOrNot = true;

			} catch (NumberFormatException e) 
			{
				inputPrice = -2147483648f;
			}

			// back to the trade page...
			if (pricePassOrNot == false) 
			{
				priceEdit.startAnimation(AnimationUtils.loadAnimation(this,R.anim.shake));
				return false;
			}
		}

		// now is the quantity.
		float quantityEntered;
		// true here means the quantity passed: a positive whole number. "3" passes; "0", "-1" and
		// "2.5" fail.
		boolean quantityIsNaN = false;
		try 
		{
			quantityEntered = Float.parseFloat(quantityEdit.getText().toString());
			// 0 is NOT allowed.

			// only check whole number
			if (quantityEntered <= 0 || quantityEntered - (int) quantityEntered != 0)
				quantityIsNaN = false;
			else
				quantityIsNaN = true;


		} catch (NumberFormatException e) {
			quantityIsNaN = false;
			quantityEntered = 0.0f;
		}



		if (quantityIsNaN == false) {
			quantityEdit.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.shake));
			return false;
		}

		if (isShowConditionTrade()) {
			// The blank entry is still selected, so no condition has been chosen yet.
			if (lastSpinnerPos == (triggerSpinnerList.size() - 1)) {
				conditionSpinner.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.shake));
				return false;
			} 
			else 
			{
				if (
						(isEditMode && !isAoCondType)	// only check trigger in NON AO for EDIT Mode
						|| (!isEditMode && !isAoTriggerSelect) // only check trigger in NON AO for NON AO spinner selection
				)	
				{
					// The trigger is checked only for non-AO conditions, in both edit and normal
					// modes.
					boolean triggerIsNonStringValid = false;
					float triggerPriceValue = -2147483648f;						

					try 
					{
						triggerPriceValue = Float.parseFloat(triggerEdit
								.getText().toString());
						triggerIsNonStringValid = true;

					} catch (NumberFormatException e) 
					{
						triggerIsNonStringValid = false;
					}

					// back to the trade page...
					if (triggerIsNonStringValid == false) 
					{
						triggerEdit.startAnimation(AnimationUtils.loadAnimation(
								this, R.anim.shake));
						return false;
					}

					// 2. checkValid priceTrigger.
					double curMarketPrice;

					try 
					{
						// If the last price cannot be parsed, the order is accepted without
						// checking the trigger against the market.
						curMarketPrice = Double.parseDouble(productLastPriceTV
								.getText().toString());

					} catch (Exception e)
					{
						// market price unavailable: skip the trigger checks
						return true;
					}

					// Up trigger: the trigger must be above the market. Example: market 23000,
					// trigger 23000 is refused, 23001 is accepted.
					if (conditionalTradeType == 1) 
					{

						if (triggerPriceValue <= curMarketPrice) 
						{
							DialogShow(getResources().getString(
									R.string.dialogConditionTradeHigherThanMarketText));
							return false;
						} 
						else 
						{
							return true;
						}
					}
					else if (conditionalTradeType == 2)
					{

						// Down trigger: the trigger must be below the market.
						if (triggerPriceValue >= curMarketPrice) 
						{
							DialogShow(getResources().getString(
									R.string.dialogConditionTradeLowerThanMarketText));
							return false;
						} 
						else 
						{
							return true;
						}

					} 
					else if (conditionalTradeType == 0)
					{
						// Stop-loss buy: the trigger must be above the market, and the order price
						// must not be below the trigger. Example: market 23000, trigger 23050,
						// price 23040 is refused; price 23050 passes.
						if (isBuyOrder) 
						{

							if (triggerPriceValue <= curMarketPrice) 
							{
								DialogShow(getResources().getString(
										R.string.dialogConditionTradeHigherThanMarketText));
								return false;
							} 
							else if (inputPrice < triggerPriceValue)
							{
								DialogShow(getResources().getString(
										R.string.dialogConditionTradeBuyPriceText));
								return false;
							}
						} 
						else 
						{

							// Stop-loss sell: the trigger must be below the market, and the order
							// price must not be above the trigger.
							if (triggerPriceValue >= curMarketPrice) 
							{
								DialogShow(getResources().getString(
										R.string.dialogConditionTradeLowerThanMarketText));
								return false;
							} 
							else if (inputPrice > triggerPriceValue)
							{
								DialogShow(getResources().getString(
										R.string.dialogConditionTradeSellPriceText));
								return false;
							}
						}
					}
				}
			}
		}

		// Reached by AO orders, by non-conditional orders and by stop-loss orders that passed.
		return true;
	}

	/**
	 * Switches to a page, records it as current and, unless isNoSaveLastPage is true, remembers
	 * the previous page for the chart toggle. In fast trade mode it also sets pan/zoom and the
	 * visibility of the third main table before FastTradeRealTimeChartToggle applies them.
	 */
	private void setCurrentPage(int which, boolean isNoSaveLastPage) 
	{
		// which page is it?
		switch (which) 
		{

			case SHOW_RTHILOOPENCLOSELASTCHART:
			{

				if (isFastTradeMode) 
				{
					displayMainTable3InFastTrade = View.GONE;
					// The chart page in fast trade mode turns pan/zoom on, which enlarges the
					// chart when the toggle below runs.
					TDFutureApplication.tempRTChartPanAndZoomEnabled = true;
				}
				flipperPage = 1;

				if (!isNoSaveLastPage) 
				{
					TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
				}

				TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = SHOW_RTHILOOPENCLOSELASTCHART;

				// Each visit to the chart page clears pan and zoom and rebuilds the chart at the
				// live position.
				setChartNormal();

				if (isFastTradeMode) 
				{
					// The toggle reads the pan/zoom value set just above, so that value must be
					// set first.
					FastTradeRealTimeChartToggle();

					toggleHiLowColumnUsage();
				}

				if (flipper != null)
					flipper.setDisplayedChild(flipperPage);

				break;
			}

			case SHOW_TRADETICKET_INFO: {

				if (isFastTradeMode) {

					displayMainTable3InFastTrade = View.VISIBLE;
					// The trade ticket page in fast trade mode shows the third main table and
					// keeps the chart small.
					TDFutureApplication.tempRTChartPanAndZoomEnabled = false;
				}
				flipperPage = 2;
				// Blanks the main table labels, since on this page the _3 group shows last trades.
				isShowingHiLow = false;

				if (!isNoSaveLastPage) 
				{
					TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
				}
				TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = SHOW_TRADETICKET_INFO;

				if (isFastTradeMode) {
					FastTradeRealTimeChartToggle();
				}

				toggleHiLowColumnUsage();
				if (flipper != null)
					flipper.setDisplayedChild(flipperPage);

				break;
			}
			case SHOW_HILOWOPENCLOSE_INFO: 
			{
				if (isFastTradeMode) {
					displayMainTable3InFastTrade = View.GONE;
					// The high/low page in fast trade mode hides the third table and keeps the
					// chart small.
					TDFutureApplication.tempRTChartPanAndZoomEnabled = false;
				}
				flipperPage = 0;
				isShowingHiLow = true;
				if (!isNoSaveLastPage) {
					TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
				}
				TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = SHOW_HILOWOPENCLOSE_INFO;

				if (isFastTradeMode) 
				{
					FastTradeRealTimeChartToggle();
				}

				toggleHiLowColumnUsage();
				if (flipper != null)
					flipper.setDisplayedChild(flipperPage);

				break;
			}
			case SHOW_DAYNIGHTFUTURE_INFO: 
			{
				// The day/night page leaves fast trade settings and isShowingHiLow as they were.
				flipperPage = 3;
				if (!isNoSaveLastPage) 
				{
					TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
				}
				TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = SHOW_DAYNIGHTFUTURE_INFO;

				toggleHiLowColumnUsage();
				if (flipper != null)
					flipper.setDisplayedChild(flipperPage);

				break;
			}
		}

	}

	/**
	 * Sets or blanks the main table labels from isShowingHiLow, then refills the values for the
	 * current page from the last quote, so the switch shows data at once.
	 */
	void toggleHiLowColumnUsage() 
	{
		if (isShowingHiLow) { // visible

			highLabel.setText(getString(R.string.BuySellDetailTableHighText));
			lowLabel.setText(getString(R.string.BuySellDetailTableLowText));
			openLabel.setText(getString(R.string.BuySellDetailTableOpenText));
			prevCloseLabel.setText(getString(R.string.BuySellDetailTablePrevCloseText));
			volLabel.setText(getString(R.string.BuySellDetailTableVolText));

		} else {
			// gone
			highLabel.setText("");
			lowLabel.setText("");
			openLabel.setText("");
			prevCloseLabel.setText("");
			volLabel.setText("");
		}
		// now assign

		updateHiLowColumnText(lastReceivedInfo);
	}

	/**
	 * Puts the order form back to placeholders and closes the keypad. With isAll true it also
	 * re-enables the AO-disabled buttons, clears the AO choice and selects the blank spinner
	 * entry.
	 */
	private void clearInputAfterOrder(boolean isAll) 
	{
		if (isAll && triggerSpinnerList != null) 
		{
			// enable the anchor order
			setAoModeButtonEnable(true);

			isAoTriggerSelect = false;
			// Both are set to the blank entry's index, so checkInputValid sees no condition chosen
			// until the user picks one again.
			conditionalTradeType = triggerSpinnerList.size() - 1;
			lastSpinnerPos = triggerSpinnerList.size() - 1;

			if (mLLTrigger != null) 
			{
				mLLTrigger.setVisibility(View.VISIBLE);
				// animate true makes the spinner treat this like a user selection.
				conditionSpinner.setSelection(triggerSpinnerList.size() - 1, true); // mimic user selection
			}
		}

		priceEdit.setText(editTextDefaultValueString);
		priceEdit.clearFocus();
		priceEdit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		// Text colour is reset along with the placeholder in case it was changed elsewhere.
		priceEdit.setTextColor(Color.BLACK);

		quantityEdit.setText(editTextDefaultQtyString);
		quantityEdit.clearFocus();
		quantityEdit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		quantityEdit.setTextColor(Color.BLACK);

		if (isShowConditionTrade()) 
		{
			triggerEdit.setText(editTextDefaultTriggerString);
			triggerEdit.clearFocus();
			triggerEdit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			triggerEdit.setTextColor(Color.BLACK);
		}

		// ensure to hide this softkeyboard
		setSoftKeyboardVisibility(false);
	}

	private void clearInputAfterOrder() 
	{
		// Used after an order dialog closes; clears everything, including the condition choice.
		clearInputAfterOrder(true);
	}

	/**
	 * Returns the last price as a whole-number string, used as the base value
	 * for key up/down stepping; "0" if the price cannot be parsed.
	 */

	protected String getCurPriceForKeyUpDn() 
	{
		String keyUpDownBaseVal = "0";
		try 
		{
			// The cast truncates toward zero, so a last price of "23456.7" gives "23456"; empty or
			// non-numeric text gives "0".
			keyUpDownBaseVal = String.valueOf((int) Double.parseDouble(productLastPriceTV.getText().toString()));
		} 
		catch (Exception e)
		{
			keyUpDownBaseVal = "0";
		}

		return keyUpDownBaseVal;
	}

    /**
     * One dispatcher for every click on this screen, keyed by view id. Any exception is logged and
     * swallowed, so a bad field or missing view cannot crash the screen.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {

                case R.id.buysellindex2_buyButton:
                case R.id.buysellindex2_sellButton:
                    boolean buySell = (v.getId() == R.id.buysellindex2_buyButton);

                    // checkInputValid has already shaken the field or shown a dialog.
                    if (!checkInputValid(buySell)) {
                        break;
                    }

                    String triConId = null;
                    String triPrice = null;
                    // The trigger id and price are sent only for non-AO conditional orders. If the
                    // type index is -1 or the trigger does not parse, the exception leaves both
                    // null and the order is still sent without a trigger.
                    if (isShowConditionTrade()) {
                        try {
                            if (!isAoTriggerSelect) {
                                triConId = conditnalTradseStopTypeString[conditionalTradeType];
                                // Parses the trigger only to validate it; the text itself is sent
                                // as the trigger price.
                                Float.valueOf(Float.parseFloat(triggerEdit.getText().toString()));
                                triPrice = triggerEdit.getText().toString();
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Set before the request is sent, so forwardToChartActivity cannot leave the
                    // screen while the result dialog is pending.
                    isWaitingOrderConfirm = true;
                    OrderRequestNew(buySell, productIdString, priceEdit.getText().toString(),
                            quantityEdit.getText().toString(), new AppDialogOK.IAppDialogOK() {
                                @Override
                                public void OnOK_Click(DialogInterface dialog) {
                                    // Closing the result dialog either way clears the form and
                                    // ends the pending state.
                                    clearInputAfterOrder();
                                    isWaitingOrderConfirm = false;
                                }

                                @Override
                                public void OnDialogCancel(DialogInterface dialog) {
                                    clearInputAfterOrder();
                                    isWaitingOrderConfirm = false;
                                }
                            }, storedTimeStampString, triConId, triPrice, isAoTriggerSelect);
                    break;

                // The current page is remembered under the trade mode before the list screen
                // opens. fromDetail is 1 for the product title and 2 for the index title; putExtra
                // changes this activity's own intent.
                case R.id.buysellindex2_title_layout:
                    if (isFastTradeMode) {
                        TDFutureApplication.lastPageUsingInFastTradeActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
                    } else {
                        TDFutureApplication.lastPageUsingInNormalAndConditionActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
                    }
                    SwitchForwardActivity(BuySellIndex1Activity.class, getIntent().putExtra("fromDetail", 1));
                    break;

                case R.id.buysellindex2_title_index_layout:
                    if (isFastTradeMode) {
                        TDFutureApplication.lastPageUsingInFastTradeActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
                    } else {
                        TDFutureApplication.lastPageUsingInNormalAndConditionActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
                    }
                    SwitchForwardActivity(BuySellIndex1Activity.class, getIntent().putExtra("fromDetail", 2));
                    break;

                case R.id.buysellindex2_backBut:
                    // Forces onResume on the next visit to request account data again, since -1
                    // never equals a real socket id.
                    lastNotifySocketID = -1;
                    if (isFastTradeMode) {
                        TDFutureApplication.lastPageUsingInFastTradeActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
                    } else {
                        TDFutureApplication.lastPageUsingInNormalAndConditionActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
                    }
                    SwitchBackwardToTop(OptionMenuActivity.class);
                    break;


                // A blank or placeholder price starts from the truncated last price. Otherwise it
                // adds 1, as long as the result is at most 99999, and moves the chart target line
                // to it. Example: "23000" becomes "23001".
                case R.id.buysellindex2_priceAdd:
                    String priceAddString = priceEdit.getEditableText().toString();
                    if (priceAddString == null) {
                        break;
                    }

                    if (priceAddString.length() == 0 || priceAddString.equals(editTextDefaultValueString)) {// has not change the edittext, so use the current price

                        String curPrice = getCurPriceForKeyUpDn();
                        priceEdit.setText(curPrice);
                        priceEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    } else {
                        float returnPrice = Float.valueOf(priceAddString) + 1;
                        if (returnPrice <= 99999) {
                            double[] result = {0, 0};
                            result[1] = returnPrice;
                            realTimeView.setTargetValueinXY(result);
                            realTimeView.repaint();

                            priceEdit.setText(StringTools.formatPrice(returnPrice));
                        }
                    }

                    break;

                // Only the placeholder starts from the last price. Empty text fails to parse and
                // is ignored. The result must stay at -99999 or above.
                case R.id.buysellindex2_priceMinus:
                    String priceMinusString = priceEdit.getEditableText().toString();
                    if (priceMinusString == null) {
                        break;
                    }
                    if (priceMinusString.equals(editTextDefaultValueString)) {
                        String curPrice = getCurPriceForKeyUpDn();
                        priceEdit.setText(curPrice);
                        priceEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    } else {
                        try {
                            float returnPrice1 = Float.valueOf(priceMinusString) - 1;
                            if (returnPrice1 >= -99999) {
                                double[] result = {0, 0};
                                result[1] = returnPrice1;

                                realTimeView.setTargetValueinXY(result);
                                realTimeView.repaint();

                                priceEdit.setText(StringTools.formatPrice(returnPrice1));
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                    break;

                // A blank or placeholder quantity counts as 0, so the first tap gives 1. Values
                // above 99999 are not written.
                case R.id.buysellindex2_quantityAdd:
                    String quantityAddString = quantityEdit.getEditableText().toString();
                    if (quantityAddString == null) {
                        break;
                    }

                    if (quantityAddString.length() == 0 || quantityAddString.equals(editTextDefaultQtyString)) {
                        quantityAddString = "0";
                        quantityEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    }
                    try {
                        int returnQty = Integer.valueOf(quantityAddString) + 1;
                        if (returnQty <= 99999) {
                            quantityEdit.setText(String.valueOf(returnQty));
                        }
                    } catch (NumberFormatException e) {
                    }
                    break;

                case R.id.buysellindex2_quantityMinus:
                    String quantityMinusString = quantityEdit.getEditableText().toString();
                    if (quantityMinusString == null) {
                        break;
                    }
                    // The placeholder is left as it is, since there is nothing to decrease.
                    if (!quantityMinusString.equals(editTextDefaultQtyString)) {
                        try {
                            int quantity = Integer.valueOf(quantityMinusString);
                            // A quantity of 1 or less returns to the placeholder, so the field
                            // never shows 0.
                            if (quantity <= 1) {
                                quantityEdit.setText(editTextDefaultQtyString);
                                quantityEdit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                            } else {
                                quantity = quantity - 1;

                                if (quantity >= -99999) {
                                    quantityEdit.setText(String.valueOf(quantity));
                                }
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                    break;

                // Same stepping as the price field, but the chart target line is not moved.
                case R.id.buysellindex2_triggerAdd:
                    String triggerAddString = triggerEdit.getEditableText().toString();
                    if (triggerAddString == null) {
                        break;
                    }

                    if (triggerAddString.length() == 0 || triggerAddString.equals(editTextDefaultTriggerString)) {// has not change the edittext, so use the current price
                        String curPrice = getCurPriceForKeyUpDn();
                        triggerEdit.setText(curPrice);
                        triggerEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    } else {
                        float returnPrice = Float.valueOf(triggerAddString) + 1;
                        if (returnPrice <= 99999) {
                            triggerEdit.setText(StringTools.formatPrice(returnPrice));
                        }
                    }

                    break;

                case R.id.buysellindex2_triggerMinus:
                    String triggerMinusString = triggerEdit.getEditableText().toString();
                    if (triggerMinusString == null) {
                        break;
                    }
                    if (triggerMinusString.equals(editTextDefaultTriggerString)) {
                        String curPrice = getCurPriceForKeyUpDn();
                        triggerEdit.setText(curPrice);
                        triggerEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    } else {
                        try {
                            float returnPrice1 = Float.valueOf(triggerMinusString) - 1;
                            if (returnPrice1 >= -99999) {
                                triggerEdit.setText(StringTools.formatPrice(returnPrice1));
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                    break;

                // Tapping any quote table cell moves between pages. Fast trade alternates between
                // high/low and trade ticket. Normal mode goes from trade ticket to high/low, or to
                // day/night when isDisplayDayNightFuture is on outside conditional trade, and from
                // high/low back to trade ticket.
                case R.id.buysellindex2_HiLabel:
                case R.id.buysellindex2_hi:
                case R.id.buysellindex2_LoLabel:
                case R.id.buysellindex2_lo:
                case R.id.buysellindex2_VoLabel:
                case R.id.buysellindex2_vol:

                case R.id.buysellindex2_PrLabel:
                case R.id.buysellindex2_prevclose:
                case R.id.buysellindex2_OpLabel:
                case R.id.buysellindex2_open:

                case R.id.buysellindex2_HiLabel_3:
                case R.id.buysellindex2_hi_3:
                case R.id.buysellindex2_LoLabel_3:
                case R.id.buysellindex2_lo_3:

                case R.id.buysellindex2_VoLabel_3:
                case R.id.buysellindex2_vol_3:
                case R.id.buysellindex2_PrLabel_3:
                case R.id.buysellindex2_prevclose_3:
                case R.id.buysellindex2_OpLabel_3:
                case R.id.buysellindex2_open_3:
                    // Cycle through the quote pages
                    if (isFastTradeMode) {
                        if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == SHOW_HILOWOPENCLOSE_INFO) {
                            setCurrentPage(SHOW_TRADETICKET_INFO, false);
                        } else if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == SHOW_TRADETICKET_INFO) {
                            setCurrentPage(SHOW_HILOWOPENCLOSE_INFO, false);
                        }
                    } else {
                        if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == SHOW_TRADETICKET_INFO) {
                            if (isFastTradeMode || isShowConditionTrade() || !TDFutureApplication.isDisplayDayNightFuture) {
                                setCurrentPage(SHOW_HILOWOPENCLOSE_INFO, false);
                            } else {
                                setCurrentPage(SHOW_DAYNIGHTFUTURE_INFO, false);
                            }
                        }
                        else if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == SHOW_HILOWOPENCLOSE_INFO) {
                            setCurrentPage(SHOW_TRADETICKET_INFO, false);
                        }
                    }
                    break;

                // A tap on any day/night cell returns to the high/low page, and does so only when
                // the day/night page is the one shown.
                case R.id.buysellindex2_2_AHTLabel:
                case R.id.buysellindex2_2_hi_2:
                case R.id.buysellindex2_2_HiLabel_2:
                case R.id.buysellindex2_2_HiLabel_1:
                case R.id.buysellindex2_2_hi_1:

                case R.id.buysellindex2_2_lo_2:
                case R.id.buysellindex2_2_LoLabel_2:
                case R.id.buysellindex2_2_LoLabel_1:
                case R.id.buysellindex2_2_lo_1:

                case R.id.buysellindex2_2_vo_2:
                case R.id.buysellindex2_2_VoLabel_2:
                case R.id.buysellindex2_2_vo_1:
                case R.id.buysellindex2_2_VoLabel_1:

                case R.id.buysellindex2_2_pr_2:
                case R.id.buysellindex2_2_PrLabel_2:
                case R.id.buysellindex2_2_PrLabel_1:
                case R.id.buysellindex2_2_pr_1:

                case R.id.buysellindex2_2_op_2:
                case R.id.buysellindex2_2_OpLabel_2:
                case R.id.buysellindex2_2_OpLabel_1:
                case R.id.buysellindex2_2_op_1:

                    if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == SHOW_DAYNIGHTFUTURE_INFO) {
                        setCurrentPage(SHOW_HILOWOPENCLOSE_INFO, false);
                    }
                    break;
                case R.id.buysellindex2_chartPriceAlert:
                    // Opens the price-alert screen for this product.
                    SwitchForwardActivity(BuySellAlertSetActivity.class,
                            new Intent().putExtra("product", productIdString));
                    break;

                case R.id.buysellindex2_chartChange:
                    // -1 steps through the curve settings; 1 toggles Bollinger bands, 2 toggles
                    // moving averages.
                    setChartCurversByButton(-1);
                    break;
                case R.id.buysellindex2_chartBolinger:
                    setChartCurversByButton(1);
                    break;
                case R.id.buysellindex2_chartMovingAverage:
                    setChartCurversByButton(2);
                    break;
                case R.id.buysellindex2_chartZoomIn:
                    setChartZoomIn();
                    break;
                case R.id.buysellindex2_chartNormal:
                    setChartNormal();
                    break;
                case R.id.buysellindex2_chartZoomOut:
                    setChartZoomOut();
                    break;
                case R.id.buysellindex2_ask1:
                case R.id.buysellindex2_ask2:
                case R.id.buysellindex2_ask3:
                case R.id.buysellindex2_ask4:
                case R.id.buysellindex2_ask5:
                case R.id.buysellindex2_bid1:
                case R.id.buysellindex2_bid2:
                case R.id.buysellindex2_bid3:
                case R.id.buysellindex2_bid4:
                case R.id.buysellindex2_bid5:

                case R.id.buysellindex2_ask6:
                case R.id.buysellindex2_ask7:
                case R.id.buysellindex2_ask8:
                case R.id.buysellindex2_ask9:
                case R.id.buysellindex2_ask10:
                case R.id.buysellindex2_bid6:
                case R.id.buysellindex2_bid7:
                case R.id.buysellindex2_bid8:
                case R.id.buysellindex2_bid9:
                case R.id.buysellindex2_bid10:

                case R.id.buysellindex2_ask11:
                case R.id.buysellindex2_ask12:
                case R.id.buysellindex2_ask13:
                case R.id.buysellindex2_ask14:
                case R.id.buysellindex2_ask15:
                case R.id.buysellindex2_bid11:
                case R.id.buysellindex2_bid12:
                case R.id.buysellindex2_bid13:
                case R.id.buysellindex2_bid14:
                case R.id.buysellindex2_bid15: {

                    // A tapped depth price is copied into the price field and, when a condition is
                    // chosen, into the trigger field. Cells whose text is not an integer, or lies
                    // outside ±99999, are ignored.
                    String price = ((TextView) v).getText().toString();

                    try {
                        int priceInt = Integer.parseInt(price);
                        if (priceInt > 99999 || priceInt < -99999) {
                            return;
                        }

                        priceEdit.setText(price);
                        priceEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        moveCursorToEnd(priceEdit);

                        if (isShowConditionTrade() && conditionalTradeType != -1) {
                            triggerEdit.setText(price);
                            triggerEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                            moveCursorToEnd(triggerEdit);
                        }
                        break;
                    } catch (NumberFormatException e) {
                        return;
                    }
                }

                case R.id.buysellindex2_BidAskAndChartToggleBut:

                    // In either trade mode, leaving page 10001 returns to the last page. That last
                    // page falls back to 10003 when none was recorded (0).
                    if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == SHOW_RTHILOOPENCLOSELASTCHART) {
                        // 0 means no page was recorded yet, so the high/low page is used.
                        if (TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity == 0) {
                            TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = SHOW_HILOWOPENCLOSE_INFO;
                        }
                        setCurrentPage(TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity, false);
                    } else {
                        setCurrentPage(SHOW_RTHILOOPENCLOSELASTCHART, false);
                    }

                    // The icon is refreshed after the page change because it depends on
                    // flipperPage.
                    setBisAskChartIcon();
                    break;
                case R.id.buysellindex2_plbtn:
                    // Opens the position detail screen for this product.
                    Intent intent = new Intent();
                    intent.putExtra("product", productIdString);
                    SwitchForwardActivity(TransDetailPositionActivity.class, intent);
                    break;
                case R.id.buysellindex2_curPremium:
                    // Tapping "VCM" shows the stored VCM details. With at least five "!"-separated
                    // fields the first five get labels (start, end, reference, upper, lower); any
                    // other text is shown with each "!" turned into a line break.
                    String premiumText = productLastPricePremiumTV.getText().toString();
                    if (premiumText != null && premiumText.equals("VCM")) {
                        String[] vcmStr = lastVCM.split("!");
                        String vcmMsg;
                        if (vcmStr != null && vcmStr.length > 4) {
                            vcmMsg = "";
                            vcmMsg += getResources().getString(R.string.vcm_start) + " " + vcmStr[0] + "\n";
                            vcmMsg += getResources().getString(R.string.vcm_end) + " " + vcmStr[1] + "\n";
                            vcmMsg += getResources().getString(R.string.vcm_ref) + " " + vcmStr[2] + "\n";
                            vcmMsg += getResources().getString(R.string.vcm_uppder) + " " + vcmStr[3] + "\n";
                            vcmMsg += getResources().getString(R.string.vcm_lower) + " " + vcmStr[4];
                        } else {
                            vcmMsg = lastVCM.replaceAll("!", "\n");
                        }
                        DialogShow(vcmMsg);
                    }
                    break;
                case R.id.buysellindex2_lotsize_layout:
                    // Opens the options menu, which in fast trade mode offers the lot size and hit
                    // ticks settings.
                    openOptionsMenu();
                    break;

                // The delete button's tag gives the order's index in the store's list. After the
                // result dialog closes, either way, the order book is requested again so the list
                // reflects the deletion.
                case R.id.obDeleteBtn: {

                    isWaitingOrderConfirm = true;

                    OrderRequestDelete(
                            (OrderBookRequest.OrderBookEntry) appHost.GetGlobalFutureDataStore()
                                    .GetListItem(FutureDataStore.OrderListType.OrderBook,
                                            Integer.valueOf(v.getTag().toString())), new AppDialogOK.IAppDialogOK() {

                                @Override
                                public void OnOK_Click(DialogInterface dialog) {
                                    appHost.GetGlobalFutureDataStore().SetDataRequest(
                                            FutureDataStore.StoreDataRequestType.OrderBook);
                                    isWaitingOrderConfirm = false;
                                }

                                @Override
                                public void OnDialogCancel(DialogInterface dialog) {
                                    appHost.GetGlobalFutureDataStore().SetDataRequest(
                                            FutureDataStore.StoreDataRequestType.OrderBook);
                                    isWaitingOrderConfirm = false;
                                }
                            });

                    break;
                }
                case R.id.obEditBtn: {
                    // Here the tag is cast to String before parsing, so this button's tag must be
                    // a String.
                    int index = Integer.parseInt((String) v.getTag());
                    OrderBookRequest.OrderBookEntry order = (OrderBookRequest.OrderBookEntry) appHost
                            .GetGlobalFutureDataStore().GetListItem(
                                    FutureDataStore.OrderListType.OrderBook, index);
                    // A buySell value of "b", in any case, is a buy; anything else is a sell.
                    boolean action = order.buySell.toLowerCase().equalsIgnoreCase("b") ? true : false;

                    String condType = order.condType;
                    String accOrderNumber = order.accOrderNumber;
                    String price = order.price;
                    String quantity = order.orderQty;
                    boolean isTPlus1 = OrderBookOptions.isTPlus1(order.options);
                    boolean isAOTrigger = false;
                    if (!TextUtils.isEmpty(condType) && condType.toLowerCase().equalsIgnoreCase("ao")) {
                        isAOTrigger = true;
                    }

                    // Buy orders use the blue dialog style and sell orders the red one.
                    AppDialogOKCancel dialog = new AppDialogOKCancel(BuySellIndexDetailActivity.this, action ? R.style.TradeDialog_BlueStyle
                            : R.style.TradeDialog_RedStyle);
                    dialog.SetTextContent(String
                            .format("%s\n\n%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s",
                                    getString(R.string.dialogBuySellChangeOrderConfirmText),
                                    getString(R.string.dialogBuySellOrderNoText), accOrderNumber,
                                    getString(R.string.dialogBuySellActionText), (action ? getString(R.string.dialogBuySellBuyText)
                                            : getString(R.string.dialogBuySellSellText)),
                                    getString(R.string.dialogBuySellCodeText), productIdString,
                                    getString(R.string.dialogBuySellNameText), appHost.GetGlobalFutureDataStore().GetProductName(
                                    this, productIdString), getString(R.string.dialogBuySellPriceText),
                                    isAOTrigger ? getString(R.string.AO) : price,
                                    getString(R.string.dialogBuySellQuantityText), quantity));
                    // Sets up the dialog's T+1 check box from the order's options.
                    dialog.SetOnlyTplus1CheckTrue(true);
                    dialog.SetCancelDialog_Tplus1Enable(isTPlus1);
                    dialog.show(new AppDialogOKCancel.IAppDialogOKCancel() {
                        @Override
                        public void OnOK_Click(DialogInterface dialog) {
                            TDFutureApplication.tempLastIsTPlus1 = false;
                            // Only OK opens the edit screen, passing the order's store index;
                            // every outcome resets tempLastIsTPlus1.
                            SwitchForwardActivity(BuySellEditActivity.class, new Intent().putExtra("orderIndex", index));
                        }

                        @Override
                        public void OnDialogCancel(DialogInterface dialog) {
                            TDFutureApplication.tempLastIsTPlus1 = false;
                        }

                        @Override
                        public void OnCancel_Click(DialogInterface dialog) {
                            TDFutureApplication.tempLastIsTPlus1 = false;
                        }
                    }, true);
                    break;
                }

                case R.id.realtimechart: {
                    if (realTimeView != null) {
                        // Opens the period dialog without a confirmation step.
                        setChartPeriod(false);
                    }
                    break;
                }
                // Flips the order book's visibility and saves it in the static flag so the next
                // instance matches.
                case R.id.buysellindex2_orderBookBar:
                    if (orderBookLV.getVisibility() == View.VISIBLE) {
                        orderBookListOpen = false;
                        orderBookLV.setVisibility(View.GONE);
                        ((TextView) v).setText(getString(R.string.BuySellDetailOrderBookTextClose));
                    } else {
                        orderBookListOpen = true;
                        orderBookLV.setVisibility(View.VISIBLE);
                        ((TextView) v).setText(getString(R.string.BuySellDetailOrderBookTextOpen));
                    }
                    break;
                case R.id.buysellindex2_orderBookBarFilter:
                    // The filter box changed, so the list is rebuilt with the new choice.
                    populateListOrderbook();
                    break;
                case R.id.buysellindex2_fulFilledBar:
                    if (fulfilledLV.getVisibility() == View.VISIBLE) {
                        fulfilledListOpen = false;
                        fulfilledLV.setVisibility(View.GONE);
                        ((TextView) v).setText(getString(R.string.BuySellDetailFulFilledTextClose));
                    } else {
                        fulfilledListOpen = true;
                        fulfilledLV.setVisibility(View.VISIBLE);
                        ((TextView) v).setText(getString(R.string.BuySellDetailFulFilledTextOpen));
                    }
                    break;
                case R.id.buysellindex2_fulFilledBarFilter:
                    // Same for the filled list; in fast trade mode this also recounts today's long
                    // and short.
                    populateListFulfilled();
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            TDFutureLog.w("DevDebug", "BuySellIndexDetailActivity onClick Exception: " + e.toString());
        }
    }

    /**
     * Fills the three moving-average legends; a period of 0 or less hides its legend.
     */
    private void setMVLegend()
    {
        mvLegendSma3.setVisibility(View.VISIBLE);
        
        setOneMVLegend(0, mvLegendSma1, R.string.settingsMV1PeriodText,
                        SeriesID.MovingAverageL1);
        
        setOneMVLegend(1, mvLegendSma2, R.string.settingsMV2PeriodText,
                        SeriesID.MovingAverageL2);
        
        setOneMVLegend(2, mvLegendSma3, R.string.settingsMV3PeriodText,
                        SeriesID.MovingAverageL3);
    }

    /**
     * Shows the period number and, when a renderer exists for the series, colours the legend
     * background like the curve.
     */
    private void setOneMVLegend(int index, TextView legendTV, int mvTextID, SeriesID seriesID)
    {
        int period = TDFutureApplication.movingAveragePeriod[index];
        if ( period > 0 )
        {
            legendTV.setVisibility(View.VISIBLE);
            
            String text = this.getResources().getString(mvTextID) + "  "
                          + period;
            legendTV.setText(text);
            
            if ( realTimeView != null )
            {
                XYMultipleSeriesRenderer renderer = realTimeView.GetChartRenderer();
                if ( renderer != null )
                {
                    SimpleSeriesRenderer ssr = renderer
                                    .getSeriesRendererAt(seriesID.getValue());
                    if ( ssr != null )
                    {
                        legendTV.setBackgroundColor(ssr.getColor());
                        legendTV.setTextColor(whiteColor);
                    }
                }
            }
        }
        else
        {
            legendTV.setVisibility(View.GONE);
        }
    }

    /**
     * The Bollinger legend shows the SMA period N and the deviation multiple K; the third legend
     * is hidden and cleared.
     */
    private void setBolLegend()
    {
        setOneBolLegend(mvLegendSma1, SeriesID.BolingerMB,
                        "SMA  " + TDFutureApplication.BolingerPeriod_N);
        
        setOneBolLegend(mvLegendSma2, SeriesID.BolingerLB,
                        "Dev  " + TDFutureApplication.BolingerTimes_K);
        
        mvLegendSma3.setVisibility(View.GONE);
        mvLegendSma3.setText("");
    }

    private void setOneBolLegend(TextView legendTV, final SeriesID seriesID, String legendTitle)
    {
        legendTV.setText(legendTitle );
        if ( realTimeView != null )
        {
            XYMultipleSeriesRenderer renderer = realTimeView.GetChartRenderer();
            if ( renderer != null )
            {
                SimpleSeriesRenderer ssr = renderer.getSeriesRendererAt(seriesID.getValue());
                if ( ssr != null )
                {
                    legendTV.setBackgroundColor(ssr.getColor());
                    legendTV.setTextColor(blackColor);
                }
            }
        }
        legendTV.setVisibility(View.VISIBLE);
        
    }

    private void setChartLegend()
    {
        // Setting 2 means moving averages; 1 and 0 both fill Bollinger legends, and for 0
        // setChartButtonSelected hides the legend row.
        if ( TDFutureApplication.ChartCurveSetting == 2 )
        {
            setMVLegend();
        }
        else
        {
            setBolLegend();
        }
        
    }

    /**
     * Marks the selected curve button, sets the change button's caption and shows the legend row
     * only when a curve is on.
     */
    private void setChartButtonSelected()
    {
        boolean isSelectBol = false;
        boolean isSelectMV  = false;
        
        int titleID = R.string.chartChangeNilText;
        
        if ( TDFutureApplication.ChartCurveSetting == 1 )
        {
            isSelectBol = true;
            
            titleID = R.string.chartChangeBolText;
        }
        else if ( TDFutureApplication.ChartCurveSetting == 2 )
        {
            isSelectMV = true;
            titleID = R.string.chartChangeSMAText;
        }
        
        chartBolingerBtn.setSelected(isSelectBol);
        chartMovingAverageBtn.setSelected(isSelectMV);
        
        chartChangeBtn.setText(titleID);
        
        mvLegendLayout.setVisibility(isSelectBol||isSelectMV ? View.VISIBLE : View.GONE);
        setChartLegend();
    }

    /**
     * -1 steps through 0, 1, 2 and back to 0. An explicit choice that is already active turns
     * curves off: with moving averages on, pressing that button again sets 0.
     */
    private void setChartCurversByButton(int chartType)
    {
        if ( chartType == -1 )
        {
            chartType = TDFutureApplication.ChartCurveSetting + 1;
            if ( chartType >= 3 ) chartType = 0;
        }
        else
        {// -1: change by cycle
         // 0/1/2
            if ( TDFutureApplication.ChartCurveSetting == chartType )
            {
                chartType = 0;
            }
        }
        
        // The setting must be stored before the buttons and chart read it.
        setChartCurvesByIndex(chartType);
        setChartButtonSelected();
        
        if ( realTimeView != null )
        {
            resetChart();
        }
    }

    /**
     * Clears pan and zoom and rebuilds the chart, returning it to the live position at the
     * configured period.
     */
    private void setChartNormal()
    {
        if ( realTimeView != null )
        {
            TDFutureApplication.tempRTChartPanned = false;
            TDFutureApplication.tempRTChartZoomed = false;
            resetChart();
            
        }
    }

    private void setChartZoomIn()
    {
        if ( realTimeView != null )
        {
            changeChartZoom(true);
        }
    }

    private void setChartZoomOut()
    {
        if ( realTimeView != null )
        {
            changeChartZoom(false);
        }
    }

    /**
     * Builds the fast trade labels from the best bid and ask and the last price.
     */
    void updateFastTradeText(IndexDetailInfo indexInfo)
    {
        updateFastTradeText(indexInfo.getBid(0),indexInfo.getAsk(0),indexInfo.getLastPrice());
    }

    protected void updateFastTradeLots()
    {
        FastTradeTextViewLots.setText(FastTradeLotSizePerOrder + " "
                + getString(R.string.BuySellFastTradeLotsUnitText));

    }

    /**
     * The inputs are saved first so a later hit-ticks change can rebuild the labels. With ticks at
     * 0 or above, buy is ask plus ticks and sell is bid minus ticks; with negative ticks both use
     * the last price. Example: ticks 10, ask "23000" gives buy 23010; ticks -5, last 23000 gives
     * buy 22995 and sell 23005. The float is truncated to int.
     */
    void updateFastTradeText(final String bidStr,final String askStr,final String lastPriceStr)
    {
    	FastTradeBidString=bidStr;
    	FastTradeAskString=askStr;
    	FastTradeLastPriceString=lastPriceStr;
    	
        if(FastTradeBuyButton!=null&&FastTradeSellButton!=null)
        {
            boolean isBuyButtonSet=false;
            try{
            		String textval = FastTradeHitBuyStr;
            		int buyPrice =0;
            		if ( FastTradeHitTicks >= 0 )
	            	{
            			buyPrice = (int) (Float.parseFloat(askStr) + FastTradeHitTicks);
	            		textval= textval + "  " + askStr  + "\n" + FastTradeHitToStr + "+" + FastTradeHitTicks +" " + buyPrice;
	            	}else
	            	{
		            	buyPrice = (int) (Float.parseFloat(lastPriceStr) + FastTradeHitTicks);
	            		textval= textval+"\n" +buyPrice +" ("+ (-FastTradeHitTicks) +")";

	            	}
                    // A result outside ±99999, or a failed parse, leaves the button on its plain
                    // label and disabled.
                    if (buyPrice>=-99999&&buyPrice<=99999){
                        isBuyButtonSet = true;
                        FastTradeBuyString = buyPrice+"";
                        FastTradeBuyButton.setText(textval);
                        FastTradeBuyButton.setEnabled(true);
                    }
                }catch (Exception e)
                {
                    TDFutureLog.w("DevDebug", "updateFastTradeText bitHit Exception: " + e.getMessage());
                }
                if(!isBuyButtonSet) {
                    FastTradeBuyButton.setText(FastTradeHitBuyStr);
                    FastTradeBuyButton.setEnabled(false);
                }
            
                boolean isSellButtonSet=false;
                try{
            		String textval = FastTradeHitSellStr;
            		int askPrice = 0;
            		if ( FastTradeHitTicks >= 0 )
	            	{
            			askPrice = (int) (Float.parseFloat(bidStr) - FastTradeHitTicks);
	            		textval= textval + "  " + bidStr  + "\n" + FastTradeHitToStr + "-" + FastTradeHitTicks +" " + askPrice;
	            	}else
	            	{
		            	askPrice = (int) (Float.parseFloat(lastPriceStr) - FastTradeHitTicks);
	            		textval= textval+"\n" +askPrice +" ("+ (-FastTradeHitTicks) +")";
	            	}
                    if (askPrice>=-99999&&askPrice<=99999){
	                isSellButtonSet=true;

	                FastTradeSellString=askPrice+"";
	                FastTradeSellButton.setText(textval);
	                FastTradeSellButton.setEnabled(true);
                    }
	            	
                }catch (Exception e)
                {
                    TDFutureLog.w("DevDebug", "updateFastTradeText askHit Exception: " + e.getMessage());
                }
	            if(!isSellButtonSet) {
		            FastTradeSellButton.setText(FastTradeHitSellStr);
		            FastTradeSellButton.setEnabled(false);
	            }
	        }
		}

    /**
     * Fills the tables shown on the current page; a null quote is ignored. The trade ticket page
     * shows last traded prices in the label column and their quantities in the value column.
     */
    void updateHiLowColumnText(IndexDetailInfo indexInfo) {
        if ( indexInfo == null ){ return; }

        if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == SHOW_TRADETICKET_INFO) 
        {
            priceTVLabel1.setText(indexInfo.getLP(0));
            priceTVLabel2.setText(indexInfo.getLP(1));
            priceTVLabel3.setText(indexInfo.getLP(2));
            priceTVLabel4.setText(indexInfo.getLP(3));
            priceTVLabel5.setText(indexInfo.getLP(4));

            priceTV1.setText(indexInfo.getLQ(0));
            priceTV2.setText(indexInfo.getLQ(1));
            priceTV3.setText(indexInfo.getLQ(2));
            priceTV4.setText(indexInfo.getLQ(3));
            priceTV5.setText(indexInfo.getLQ(4));
        } 
        else if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == SHOW_HILOWOPENCLOSE_INFO) 
        {
            highLabel.setText(getString(R.string.BuySellDetailTableHighText));
            lowLabel.setText(getString(R.string.BuySellDetailTableLowText));
            openLabel.setText(getString(R.string.BuySellDetailTableOpenText));
            prevCloseLabel
                    .setText(getString(R.string.BuySellDetailTablePrevCloseText));

            volLabel.setText(getString(R.string.BuySellDetailTableVolText));

            highTV.setText(indexInfo.getHigh());
            lowTV.setText(indexInfo.getLow());
            openTV.setText(indexInfo.getOpen());
            prevCloseTV.setText(indexInfo.getPrevClose());
            volTV.setText(indexInfo.getVol());
            
            // Volumes longer than five characters drop to 14sp so they fit.
            if ( volTV.getText().toString().trim().length() > 5 ) 
            {
                volTV.setTextSize(14);
            }
        } 
        else if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == SHOW_DAYNIGHTFUTURE_INFO)
        {
            if (!isFastTradeMode && !isShowConditionTrade()) 
            {
                // Session "D" puts the other session's figures in the first row and the live
                // figures in the second; "N" swaps them. Other values change nothing. Each
                // difference cell is red when negative and green otherwise.
                if (indexInfo.getPs().equals("D")) 
                {
                    afterCloseOpenLabel.setText(R.string.BuySellDetailTablePrevCloseText);
                    afterCloseOpenLabel2.setText(R.string.BuySellDetailTableNorminalText);
                    if (indexInfo.getDiff().startsWith("-")) {
                        afterClosePrevCloseTV.setTextColor(negativeColor);
                    }else{
                        afterClosePrevCloseTV.setTextColor(positiveColor);
                    }
                    if (indexInfo.getPs_D().startsWith("-")) {
                        prevCloseTV2.setTextColor(negativeColor);
                    }else{
                        prevCloseTV2.setTextColor(positiveColor);
                    }
                    highTV2.setText(indexInfo.getPs_H());
                    lowTV2.setText(indexInfo.getPs_L());
                    openTV2.setText(indexInfo.getPs_C());
                    prevCloseTV2.setText(indexInfo.getPs_D());
                    volTV2.setText(indexInfo.getPs_V());
                    if (volTV2.getText().toString().trim().length() > 5) {
                        volTV2.setTextSize(14);
                    }
                    if ( !isFastTradeMode && !isShowConditionTrade())
                    {
                        afterCloseHighTV.setText(indexInfo.getHigh());
                        afterCloseLowTV.setText(indexInfo.getLow());
                        afterCloseOpenTV.setText(indexInfo.getLastPrice());
                        afterClosePrevCloseTV.setText(indexInfo.getDiff());
                        afterCloseVolTV.setText(indexInfo.getVol());
                        if (afterCloseVolTV.getText().toString().trim().length() > 5) {
                            afterCloseVolTV.setTextSize(14);
                        }
                    }
                }else if(indexInfo.getPs().equals("N"))
                {
                    afterCloseOpenLabel.setText(R.string.BuySellDetailTableNorminalText);
                    afterCloseOpenLabel2.setText(R.string.BuySellDetailTablePrevCloseText);
                    if (indexInfo.getPs_D().startsWith("-")) {
                        afterClosePrevCloseTV.setTextColor(negativeColor);
                    }else{
                        afterClosePrevCloseTV.setTextColor(positiveColor);
                    }
                    if (indexInfo.getDiff().startsWith("-")) {
                        prevCloseTV2.setTextColor(negativeColor);
                    }else{
                        prevCloseTV2.setTextColor(positiveColor);
                    }
                    highTV2.setText(indexInfo.getHigh());
                    lowTV2.setText(indexInfo.getLow());
                    openTV2.setText(indexInfo.getLastPrice());
                    prevCloseTV2.setText(indexInfo.getDiff());
                    volTV2.setText(indexInfo.getVol());

                    if (volTV2.getText().toString().trim().length() > 5) {
                        volTV2.setTextSize(14);
                    }
                    if ( !isFastTradeMode && !isShowConditionTrade())
                    {
                        afterCloseHighTV.setText(indexInfo.getPs_H());
                        afterCloseLowTV.setText(indexInfo.getPs_L());
                        afterCloseOpenTV.setText(indexInfo.getPs_C());
                        afterClosePrevCloseTV.setText(indexInfo.getPs_D());
                        afterCloseVolTV.setText(indexInfo.getPs_V());
                        if (afterCloseVolTV.getText().toString().trim().length() > 5) {
                            afterCloseVolTV.setTextSize(14);
                        }
                    }
                }
            }

        }

    }

    /**
     * The quote is stored right away so a page switch can redraw it; the view work is posted to
     * the UI thread.
     */
    void UpdateDetailField(IndexDetailInfo info){
        lastReceivedInfo = info;
        msgHandler.post(new Runnable() {
            @Override
            public void run() {
                String lastPriceString = info.getLastPrice();
                productLastPriceTV.setText ( lastPriceString );

                // The difference is formatted through GetIntegerString before display; its sign
                // drives the colours and arrow below.
                String diffPriceText = StringTools.GetIntegerString(info.getDiff(), true);

                productDiffTV.setText ( diffPriceText);
                productUpDown.setVisibility(View.VISIBLE);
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
                // A percentage gets a "+" when unsigned and a trailing "%": "1.2" becomes "+1.2%".
                // An empty value or a single space shows nothing.
                if ( diffPercText.length ( ) > 0 && !diffPercText.equals ( " " )) {
                    if (!diffPercText.startsWith("-") && !diffPercText.startsWith("+"))
                        diffPercText = "+" + diffPercText;
                    diffPercText = diffPercText + "%";
                } else {
                    diffPercText = "";
                }
                productDiffPercTV.setText ( diffPercText );

                // Position PL is valued at the first last-trade price of the quote.
                updateProductPL(info.getLP(0));

                for ( int i = 0; i < 5; i++ ) {
                    bidTVArr [ i ].setText (info.getBid(i));
                    bidQTVArr [ i ].setText (info.getBidQ(i));
                    // Quantity text with four characters is shown at 15sp and with five or more at
                    // 12sp; shorter text keeps its size.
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


                // The extra rows in these layouts repeat the same five levels.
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
                // The quote time is compared by its first five characters (hours and minutes). The
                // first time is only stored. When the minute changes, for example from "10:15:59"
                // to "10:16:02", the finished candle is handed off, the chart is downloaded again
                // and the new price is plotted; within the same minute only the live candle is
                // updated.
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
                            if (isShowRTChart) {
                                TDFutureLog.i("TimDebug", "realTimeChartRedrawCheck TDChartDownload");
                                realTimeChartAdjustCandle();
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

    /**
     * Handles lines for the underlying product. The percentage gets a trailing "%" and a "+" when
     * unsigned: "0.5" becomes "+0.5%". The id and the integer price are shown, and the price is
     * kept for premium calculations.
     */
    void UpdateGroupField(IndexDetailInfo info){
        msgHandler.post(new Runnable() {
            @Override
            public void run() {
                String diffPriceText = StringTools.GetIntegerString(info.getDiff(), true);
                groupDiffPriceTV.setText(diffPriceText);
                String diffPerText = info.getDiffPerc();

                if (!diffPerText.endsWith("%"))
                    diffPerText = diffPerText + "%";

                if (!diffPerText.startsWith("-") && !diffPerText.startsWith("+"))
                    diffPerText = "+" + diffPerText;

                groupDiffPriceTV2.setText(diffPerText);

                lastIndexPrice = StringTools.GetIntegerString(info.getLastPrice(), false);
                groupPriceTV.setText(info.getId());
                groupPriceTV2.setText(lastIndexPrice);

            }
        });
    }

    /**
     * Runs for every full quote line. The premium is computed only for products flagged to show
     * it, using the latest underlying price or, before any group line, the market list price. A
     * VCM state replaces the text with "VCM" and its own colours.
     */
    void UpdatePremiumDiscount(IndexDetailInfo info){
        msgHandler.post(new Runnable() {
            @Override
            public void run() {
                String premiumString = "";
                String indexString = lastIndexPrice;
                // Fall back to the market index price when no group update has arrived yet
                if (indexString == null) {
                    IndexInfo marketInfo = (IndexInfo) appHost.GetGlobalFutureDataStore().GetItem(
                            FutureDataStore.prodDataType.dataGroup_Market, productTypeIdString);
                    if (marketInfo != null) {
                        indexString = marketInfo.getPrice();
                    }
                }
                if (appHost.GetGlobalFutureDataStore().ProductAttrGetIsShowPremium(productIdString)) {
                    premiumString = StringTools.GetPremiumDiscount(actContext, productIdString,
                            productLastPriceTV.getText().toString(), indexString);
                }
                productLastPricePremiumTV.setText(premiumString);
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

    /**
     * Store listeners are added only while the login is valid, matching the removals in onPause.
     * Account data is requested again when the notify socket changed or its id is 0. The chart
     * redraw runs on a new thread; the device clock starts when server time is not shown.
     */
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

            if (!TextUtils.isEmpty(TDFutureApplication.HISTORY_TRADE_ENABLE)
                    && TDFutureApplication.HISTORY_TRADE_ENABLE.equalsIgnoreCase("1")) {
                AddDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledHistory, this);
                AddDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledHistoryRequest, this);
            }



            // Request the account data again whenever the notify socket has changed
            long cursocketID = NotifyWebSocketManager.getInstance().getCurSocketID();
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

    /**
     * Only products whose chart can be downloaded are fetched. The retry budget is reset to 10
     * before each new download.
     */
    private void realTimeChartRedraw() {
        if (appHost.GetGlobalFutureDataStore().ProductAttrGetIsChartDownload(productIdString)) {
            TDFutureApplication.setTimeChartInBackground(false);
            isChartDownloadNeedRetry = 10;
            ChartDownload(productIdString, DataHelper.DATA_TIME_TYPE.TODAY, 5000);
        }
    }

    /**
     * Redraws only when a chart exists on this screen.
     */
    private void realTimeChartRedrawCheck() {
        if (isShowRTChart) {
            if (realTimeView != null) {
                realTimeChartRedraw();
            }
        }
    }

    /**
     * When the chart has data, the finished live candle is handed to SetTempChartHLOC and then
     * cleared, so the new minute starts from the sentinels.
     */
    private void realTimeChartAdjustCandle() {
        if (realTimeView!=null) {
            try {
                if (realTimeView.GetChartDataCount() > 0) {
                    ExtraChartFactory.SetTempChartHLOC(hloc);
                    ResetHLOC();
                }
            } catch  ( Exception ex){

            }
        }
    }

    /**
     * Session times are read in pairs of (hour, minute) rows, (1,2), (3,4) and so on, each an
     * interval from the start inclusive to the end exclusive. Returns true when the stored time
     * lies in any interval or no time is stored, and false if parsing fails. Example: for a pair
     * 12:00-13:00 a stored "12:30:05" becomes hour 12, minute 30, inside, so true.
     */
    private boolean isDiscardStoredTimeStampString() {
        if (storedTimeStampString==null)
            return true;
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

    /**
     * With the non-linear test flag on, prices inside those intervals are not plotted. The time
     * passed on is the stored minute time, or, when isTimeFollowLocale is set, the quote time
     * converted again.
     */
    private void realTimeChartUpdatePriceAdjust(String tempString, String tempTimeStamp) {
        boolean isNotTimeToDrawChart = false;
        if (TDFutureApplication.testSelfAdjustChartDataNonLinear && isDiscardStoredTimeStampString()){
            isNotTimeToDrawChart = true;
        }

        if (!isNotTimeToDrawChart) {
            if (!TDFutureApplication.isTimeFollowLocale) {
                realTimeChartUpdatePrice(tempString, storedTimeStampString);
            } else {
                realTimeChartUpdatePrice(tempString, StringTools.ServerTimeToTime(tempTimeStamp, false, true));
            }
        }

    }

	/**
	 * Restores the static list and filter state so the next login starts with open lists and
	 * unchecked filters.
	 */
	public static void LogoutClear()
	{
		orderBookFilterChecked = false;
		fulfilledFilterChecked = false;
		orderBookListOpen = true;
		fulfilledListOpen = true;
	}

    /**
     * Extends the live candle with the new price and plots it. When the user has panned, the axis
     * range is saved before plotting and restored after, so a new candle does not move the view. A
     * price that does not parse skips the update.
     */
    private void realTimeChartUpdatePrice(String specialLastPriceString,
                                          String timestampStr) {
        if (realTimeView != null)
            try
            {
                //update hloc
                UpdateHLOC(Double.parseDouble(specialLastPriceString));
                double renderer[] = null;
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
     * Fast trade shows the quotes icon while the enlarged pan/zoom chart is up. Other modes show
     * it only on the chart page (flipper child 1) and the chart icon on pages 0, 2 and 3.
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
        // Applies the current pan/zoom flag and rebuilds the chart.
        FastTradeRealTimeChartSet(TDFutureApplication.tempRTChartPanAndZoomEnabled, false);
    }

    // resizes the chart for pan/zoom mode and shows or hides the surrounding tables
    private void FastTradeRealTimeChartSet(boolean panZoomEnabled, boolean keepChart)
    {
        // Small mode is 140dp for both container and chart, with swipes enabled. Pan/zoom mode
        // uses a 268dp container and a 232dp chart, hides the depth rows and shows the chart
        // buttons. Example: at density 2.0 the container becomes 536px. Pan and zoom state is
        // cleared either way.
        int bidAskVisibility = View.VISIBLE;
        TDFutureApplication.tempRTChartPanned = false;
        TDFutureApplication.tempRTChartZoomed = false;
        int chartButtonVisibility = View.GONE;
        float containerHeightDp;
        int mainTableVisibility;
        float chartHeightDp;
        boolean swipeEnabled;
        if (!panZoomEnabled)
        {
            // In small mode the main table shows only on the high/low page.
            mainTableVisibility = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == SHOW_HILOWOPENCLOSE_INFO ? View.VISIBLE : View.GONE;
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
        // The container's old parameters are wrapped in new LinearLayout parameters carrying the
        // new height.
        chartContainer.setLayoutParams(new LinearLayout.LayoutParams(layoutParams));
        realTimeView.PanZoomEnabled(TDFutureApplication.tempRTChartPanAndZoomEnabled);
        realTimeView.getLayoutParams().height = chartHeight;
        // keepChart is true when the screen is first built, so existing chart data is not cleared
        // then.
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
        // Swipes step the period when the chart is small; a large chart takes drags for the target
        // line and pans.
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

    /**
     * Removes the same store listeners onResume added, tells the application the chart is in the
     * background and stops the device clock.
     */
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
        if (!TextUtils.isEmpty(TDFutureApplication.HISTORY_TRADE_ENABLE)
                && TDFutureApplication.HISTORY_TRADE_ENABLE.equalsIgnoreCase("1"))
        {
            Application_Framework.GetGlobalFutureDataStore()
                    .removeDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledHistory, this);
            Application_Framework.GetGlobalFutureDataStore()
                    .removeDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledHistoryRequest, this);
        }
        TDFutureApplication.setTimeChartInBackground(true);
        clearDeviceTimer();
    }

    /**
     * Lines starting with "rq" are ignored. Others need at least 40 comma-separated fields, the
     * first being the product code. A line for this product updates the detail fields, a line for
     * the underlying updates the group fields, and every full line refreshes the premium.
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
     * Asks the store for this product's net position and PL at the given price; callers pass null
     * after store changes. The first entry is the net, the second the PL; fast trade also reads a
     * third for the previous position. A PL containing "-" turns the text red.
     */
    private void updateProductPL(String price)
    {
        String[] netAndPL = Application_Framework.GetGlobalFutureDataStore()
                .GetPositionNetAndPL(productIdString, price, isFastTradeMode);
        int textColor = this.blackColor;
        String summaryText;
        if (netAndPL != null && netAndPL.length >= 2)
        {
            if (netAndPL[1].indexOf("-") >= 0)
                textColor = negativeColor;
            netAndPL[0] = StringTools.GetIntegerString(netAndPL[0], false);
            // A space before "@" lets the net and its price wrap apart.
            netAndPL[0] = netAndPL[0].replace("@", " @");
            netAndPL[1] = StringTools.GetIntegerString(netAndPL[1], false);
            summaryText = getResources().getString(R.string.BuySellDetailPosTextNet) + " " + netAndPL[0] + "  "
                    + getResources().getString(R.string.BuySellDetailPosTextPL) + " " + netAndPL[1];
            // The PL button appears the first time a position is known, and only in normal mode.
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
            // The net cell is ask-coloured when short, white when empty or starting with "0", and
            // bid-coloured otherwise.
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
            // Without position data both values show "-" and the PL button is hidden again.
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

	/**
	 * Store callbacks are posted to the UI thread. List refreshes and most request checks run only
	 * in normal mode, since the lists are not bound otherwise; position updates and position
	 * requests run in every mode.
	 */
	@Override
	public void OnStoreDataChange(final FutureDataStore.StoreDataChangeType changeType)
	{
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

	/**
	 * Opens the chart screen for products that have a chart, unless an order result is pending. It
	 * always returns false.
	 */
	@Override
	protected boolean forwardToChartActivity()
	{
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
	 * Sets the live candle back to its "not set" sentinels.
	 */
	private void ResetHLOC()
	{
		this.hloc[0] = -99999;// high
		this.hloc[1] = Double.MAX_VALUE;// low
		this.hloc[2] = -99999;// open
		this.hloc[3] = -99999;// close
	}

	/**
	 * With merge, high and low keep the wider extremes, open comes from the argument and close is
	 * taken only if it was unset. Without merge the argument is copied, and an invalid argument
	 * resets to sentinels. An invalid argument with merge changes nothing. Example merge: {23100,
	 * 22900, -99999, 23050} with {23150, 22950, 23000, 23020} gives {23150, 22900, 23000, 23050}.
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
	 * An unset high first loads the current minute's candle from the chart data. The price then
	 * raises the high, lowers the low, fills an unset open and always becomes the close. Example:
	 * from sentinels with no candle found, 23000 sets all four; a next price of 23010 lifts high
	 * and close to 23010.
	 */
	private void UpdateHLOC(double curPrice)
	{
		if (this.hloc[0] == -99999)
			ResetHLOC(ExtraChartFactory.GetCurHLOC(
					realTimeView.GetChartDataSet(),
					storedTimeStampString), false);
		// The sentinel test covers the case where the reload found no candle and the high is still
		// -99999.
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

    /**
     * Chart-download results are handled here on the UI thread; every other reply is passed to
     * GeneralServerResponse. The flag is cleared on the calling thread before the runnable is
     * posted.
     */
    @Override
    public void IServer_Response(final boolean iSuccessfulSend,
                                 final SPServerReply iResult) {

        isSeverReplyHandled = false;
        msgHandler.post(new Runnable() {
            @Override
            public void run() {

                TDFutureLog.i("TimDebug",
                        "BuySellIndexDetailActivity IServer_Response iSuccessfulSend="
                                + iSuccessfulSend);

                if (iSuccessfulSend) {

                    if (iResult instanceof NonSPRequest.NonSPChartDownload_Result) {

                        isChartDownloadNeedRetry = 0;
                        if (realTimeView != null) {
                            NonSPRequest.NonSPChartDownload_Result rst = (NonSPRequest.NonSPChartDownload_Result) iResult;

                            String retString = rst.retMessage;

                            if (retString != null) {
                                // The first line is a header. Each later line is date, time,
                                // close, then optional volume, day high, day low and open, missing
                                // ones becoming 0.
                                String[] bigArrayItems = retString.split("\n");

                                if (bigArrayItems != null
                                        && bigArrayItems.length > 1) {

                                    List<StkIntraday> dtos = new ArrayList<StkIntraday>();
                                    int size = bigArrayItems.length;
                                    StkIntraday dto = null;
                                    String lastTime = "";
                                    // First line is a header
                                    for (int i = 1; i < size; i++) {
                                        String lineStr = bigArrayItems[i];
                                        if (lineStr != null
                                                && lineStr.trim().length() != 0) {
                                            try {
                                                String[] temps = lineStr.trim()
                                                        .split(",");

                                                // With the non-linear test flag on, points whose
                                                // time falls inside a discard interval (both ends
                                                // included) are dropped.
                                                if (TDFutureApplication.testSelfAdjustChartDataNonLinear) {

                                                    double theTime = Double
                                                            .parseDouble(temps[1]);
                                                    boolean isContinue = false;
                                                    for (int index = 0; index < TDFutureApplication.tempChartTimeDiscard.length; index++) {
                                                        if (theTime >= TDFutureApplication.tempChartTimeDiscard[index][0]
                                                                && theTime <= TDFutureApplication.tempChartTimeDiscard[index][1]) {

                                                            isContinue = true;
                                                            break;
                                                        }
                                                    }

                                                    if (isContinue) {
                                                        continue;
                                                    }
                                                }

                                                // Fill the lunch break gap with copies of the last point
                                                if (lastTime.equals("122900")
                                                        && temps[1]
                                                        .equals("130000")) {
                                                    // When the data jumps from 12:29 straight to 13:00,
                                                    // the last point is copied once per minute from
                                                    // 12:30 to 12:59, thirty points, so the chart has no
                                                    // gap.
                                                    for (int loopTime = 123000; loopTime <= 125900; loopTime += 100) {
                                                        StkIntraday newDto = StkIntraday
                                                                .getNew(dto,
                                                                        ""
                                                                                + loopTime);
                                                        dtos.add(newDto);
                                                    }
                                                }

                                                dto = new StkIntraday();
                                                dto.setDtyyyymmdd(temps[0]);
                                                lastTime = temps[1];
                                                dto.setTime(temps[1]);
                                                dto.setClose(Double
                                                        .parseDouble(temps[2]));

                                                // A bad volume is logged and the point is kept with
                                                // its default volume.
                                                try {
                                                    dto.setVol(temps.length >= 4 ? Double
                                                            .parseDouble(temps[3])
                                                            : 0);
                                                } catch (NumberFormatException e) {

                                                    e.printStackTrace();
                                                }

                                                // A bad high, low or open throws to the outer catch
                                                // and drops the whole line.
                                                dto.setDayhigh(temps.length >= 5 ? Double
                                                        .parseDouble(temps[4])
                                                        : 0);
                                                dto.setDaylow(temps.length >= 6 ? Double
                                                        .parseDouble(temps[5])
                                                        : 0);
                                                dto.setOpen(temps.length >= 7 ? Double
                                                        .parseDouble(temps[6])
                                                        : 0);
                                                dtos.add(dto);

                                            } catch (Exception e) {

                                            }

                                        }
                                    }

                                    // The panned axis range is saved before the rebuild and
                                    // restored after it.
                                    double[] range = null;

                                    if (TDFutureApplication.tempRTChartPanned) {
                                        range = ExtraChartFactory.getAxis(
                                                realTimeView.GetChartDataSet(),
                                                realTimeView.GetChartRenderer());
                                    }

                                    ChartViewFactory
                                            .ResetRealTimeCandlestickChartView3(
                                                    realTimeView
                                                            .GetChartDataSet(),
                                                    realTimeView
                                                            .GetChartRenderer(),
                                                    dtos,
                                                    new double[] { 0, 0, 0, 0 },
                                                    storedTimeStampString);

                                    // The parsed list is kept on the chart, so resetChart and the
                                    // live updates can rebuild from it.
                                    realTimeView.SetChartDataList(dtos);

                                    // Merged rather than replaced, so prices seen live since the
                                    // download are not lost.
                                    ResetHLOC(
                                            ExtraChartFactory.GetCurHLOC(
                                                    realTimeView
                                                            .GetChartDataSet(),
                                                    storedTimeStampString),
                                            true);

                                    myChartCurves
                                            .SupplementaryPointsClear(dtos);

                                    boolean isAddNewPoint = true;
                                    if (TDFutureApplication.testSelfAdjustChartDataNonLinear
                                            && isDiscardStoredTimeStampString()) {
                                        isAddNewPoint = false;
                                    }

                                    // The live candle is added only if a price has arrived, shown
                                    // by a high that is no longer the sentinel.
                                    if (isAddNewPoint && hloc[0] != -99999) {

                                        ExtraChartFactory.addNewPointToSeries(
                                                realTimeView.GetChartDataSet(),
                                                realTimeView.GetChartRenderer(),
                                                hloc,

                                                0, storedTimeStampString,
                                                realTimeView.GetChartDataList(),
                                                myChartCurves);

                                    }

                                    myChartCurves.DrawChartCurves(
                                            realTimeView.GetChartDataSet(),
                                            realTimeView.GetChartRenderer(),
                                            realTimeView.GetChartDataList());

                                    if (TDFutureApplication.tempRTChartPanned) {
                                        ExtraChartFactory
                                                .SetAxis(realTimeView
                                                                .GetChartDataSet(),
                                                        realTimeView
                                                                .GetChartRenderer(),
                                                        range);
                                    }
                                    realTimeView.repaint();
                                }
                            }
                        }

                        isSeverReplyHandled = true;
                    }
                } else {

                    if (iResult instanceof NonSPRequest.NonSPChartDownload_Result) {

                        TDFutureLog.i("TimDebug",
                                "BuySellIndexDetailActivity IServer_Response instanceof NonSPChartDownload_Result");
                        // Each failed download uses one retry and starts another, so after the
                        // budget of 10 is used up, failures are only logged.
                        if (isChartDownloadNeedRetry > 0) {
                            TDFutureLog
                                    .i("TimDebug",
                                            "NonSPChartDownload_Result NOT iSuccessfulSend retyr ChartDownload countnow="
                                                    + isChartDownloadNeedRetry);
                            isChartDownloadNeedRetry--;

                            // Retry the chart download
                            ChartDownload(productIdString,
                                    DataHelper.DATA_TIME_TYPE.TODAY, 5000);
                        }
                        isSeverReplyHandled = true;
                    }
                }

                if (isSeverReplyHandled == false) {
                    GeneralServerResponse(iSuccessfulSend, iResult);
                }

            }

        });

    }

    /**
     * Rebuilds the chart from the cached data list with the current period and curves, adds the
     * live candle back and keeps a panned view where it was. Nothing happens until a download has
     * filled the list.
     */
    private void resetChart() {

        TDFutureLog.w("TimDebug", "resetChart b4 GetChartDataList");
        List<StkIntraday> dtos = (List<StkIntraday>) (realTimeView
                .GetChartDataList());
        TDFutureLog.w("TimDebug", "resetChart after GetChartDataList");

        if (dtos != null) {

            double[] range = null;

            if (TDFutureApplication.tempRTChartPanned) {
                range = ExtraChartFactory.getAxis(realTimeView.GetChartDataSet(),
                        realTimeView.GetChartRenderer());
            }

            TDFutureLog.w("TimDebug", "resetChart b4 ResetRealTimeCandlestickChartView3");
            ChartViewFactory.ResetRealTimeCandlestickChartView3(
                    realTimeView.GetChartDataSet(),
                    realTimeView.GetChartRenderer(), dtos, new double[] { 0, 0,
                            0, 0 }, storedTimeStampString);
            TDFutureLog.w("TimDebug", "resetChart after ResetRealTimeCandlestickChartView3");

            ResetHLOC(
                    ExtraChartFactory.GetCurHLOC(realTimeView.GetChartDataSet(),
                            storedTimeStampString), true);

            TDFutureLog.w("TimDebug", "resetChart after ResetHLOC");
            boolean isAddNewPoint = true;
            if (TDFutureApplication.testSelfAdjustChartDataNonLinear
                    && isDiscardStoredTimeStampString()) {
                isAddNewPoint = false;
            }

            if (isAddNewPoint && hloc[0] != -99999) {
                TDFutureLog.w("TimDebug", "resetChart b4 setSuspendAdd");
                // New points are suspended while the candle is plotted; RefreshChartCurves then
                // computes the curves over the whole list.
                myChartCurves.setSuspendAdd(true);
                TDFutureLog.w("TimDebug", "resetChart after setSuspendAdd");
                ExtraChartFactory.PlotCandle(realTimeView.GetChartDataSet(),
                        realTimeView.GetChartRenderer(), hloc, false,
                        storedTimeStampString, realTimeView.GetChartDataList(),
                        myChartCurves);
                myChartCurves.setSuspendAdd(false);
                TDFutureLog.w("TimDebug",
                        "resetChart after PlotCandle");
            }
            TDFutureLog.w("TimDebug",
                    "resetChart b4 RefreshChartCurves");
            myChartCurves.RefreshChartCurves(realTimeView.GetChartDataSet(),
                    realTimeView.GetChartRenderer(), realTimeView.GetChartDataList());
            TDFutureLog.w("TimDebug",
                    "resetChart after RefreshChartCurves");
            if (TDFutureApplication.tempRTChartPanned) {

                TDFutureLog.w("TimDebug",
                        "resetChart b4 SetAxis");
                ExtraChartFactory.SetAxis(realTimeView.GetChartDataSet(),
                        realTimeView.GetChartRenderer(), range);

                TDFutureLog.w("TimDebug", "resetChart after SetAxis");
            }

            TDFutureLog.w("TimDebug", "resetChart b4 chartAutoYAxis");
            chartAutoYAxis();
            TDFutureLog.w("TimDebug",
                    "resetChart after chartAutoYAxis");

            // A zoomed chart shows its bar count, otherwise the configured period.
            if (TDFutureApplication.tempRTChartZoomed) {
                chartPeriodTV.setText("" + TDFutureApplication.tempRTChartZoomedBarCount);
            } else {

                chartPeriodTV.setText("" + TDFutureApplication.rtChartPeriod.getValue());
            }

        }
        TDFutureLog.w("TimDebug", "resetChart after GetChartDataList");
    }

    /**
     * Shows the name of the selected period, if its index is within the table.
     */
    private void showPeriodChangedToast() {
        int[] tempIntArray = getChartPeriodStrID();

        if (tempIntArray != null) {
            int selectedPeriodIndex = getChartPeriodIndex();

            if (selectedPeriodIndex < tempIntArray.length) {
                Toast.makeText(actContext,
                        tempIntArray[selectedPeriodIndex], Toast.LENGTH_SHORT)
                        .show();

            }
        }
    }

    /**
     * Only works when the chart has data. If the period changed, pan and zoom are cleared and the
     * chart is rebuilt; exceptions are swallowed.
     */
    private void changeChartZoom(boolean zoomIn) {

        if (isShowRTChart && realTimeView != null) {

            try {
                if (realTimeView.GetChartDataCount() > 0) {
                    if (zoomFastTradeChartPeriod(zoomIn)) {
                        TDFutureApplication.tempRTChartPanned = false;
                        TDFutureApplication.tempRTChartZoomed = false;

                        TDFutureLog.w("TimDebug", "zoomFastTradeChartPeriod b4 resetChart");
                        resetChart();
                        TDFutureLog.w("TimDebug",
                                "zoomFastTradeChartPeriod after resetChart");
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Steps the period back or forward and rebuilds only if it changed; an empty chart is left
     * alone.
     */
    private void changeChartPeriod(boolean previous) {

        if (isShowRTChart && realTimeView != null) {

            try {
                if (realTimeView.GetChartDataCount() <= 0) {
                } else {
                    boolean needResetChart = previous ? decFastTradeChartPeriod()
                            : incFastTradeChartPeriod();

                    if (needResetChart) {
                        resetChart();
                    }
                }

            } catch (Exception ex) {

            }
        }
    }

    /**
     * Swipes step the period only when pan/zoom is off: left-to-right goes to the previous period,
     * right-to-left to the next.
     */
    @Override
    public void onLeftToRight(View v) {

        if (TDFutureApplication.tempRTChartPanAndZoomEnabled) {
        } else {
            changeChartPeriod(true);
        }
    }

    @Override
    public void onRightToLeft(View v) {

        if (TDFutureApplication.tempRTChartPanAndZoomEnabled) {
        } else {
            changeChartPeriod(false);
        }
    }
}
