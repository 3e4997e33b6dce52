package cc.quarovo.tdfutures.Activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cc.mango.android.chart.RTChartView;
import cc.mango.android.chartutil.ChartCurves;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.Model.IndexDetailInfo;
import cc.quarovo.tdfutures.Model.IndexInfo;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.FulfilledRequest;
import cc.quarovo.tdfutures.Services.FulfilledSubTotal;
import cc.quarovo.tdfutures.Services.OrderBookRequest;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.ViewController.FulfilledAdapter;
import cc.quarovo.tdfutures.ViewController.OrderBookAdapter;
import cc.quarovo.tdfutures.widget.ActivitySwipeDetector;
import cc.quarovo.tdfutures.widget.AppDialogRadio;
import cc.quarovo.tdfutures.widget.SwipeInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;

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

	private int lastSpinnerPos = -1;
 	
 	/**
 	 * -1 means no conditional type is chosen. 0 to 2 pick stop loss, up trigger or down trigger.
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

	
	public static final int SHOW_RTHILOOPENCLOSELASTCHART   = 10001;
	public static final int SHOW_TRADETICKET_INFO 	        = 10002;
	public static final int SHOW_HILOWOPENCLOSE_INFO        = 10003;
	public static final int SHOW_DAYNIGHTFUTURE_INFO        = 10004;
	
	ActivitySwipeDetector activitySwipeDetector;
	
	protected Button
	FastTradeBuyButton,
	FastTradeSellButton;
	 	
	protected LinearLayout FastTradeLotsTextViewLayout;	
	
	protected TextView
	FastTradeTextViewPosPrev,
	FastTradeTextViewPosDayLong,
	FastTradeTextViewPosDayShort,
	FastTradeTextViewLots;
			
	protected boolean isAlertSetMode = false;
	protected boolean isFastTradeMode = false;
	protected boolean isShowRTChart = false;
		
	protected boolean isWaitingOrderConfirm;
	protected boolean isSeverReplyHandled;
	
	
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
	 * Defaults are one lot per order and a ten-tick hit range. Today's long and short start at
	 * zero until filled orders are counted.
	 */
	protected int 
	FastTradeLotSizePerOrder = 1,
    FastTradeHitTicks        = 10,
    FastTradeTodayLong       = 0,
    FastTradeTodayShort      = 0;
	
	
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
	
	private TextView[] askTVArr, bidTVArr , askQTVArr, bidQTVArr;   	        	
	   	
	private TextView 
	productPL,
	productPL_netorder, productPL_profit,
	productPL_netorder_label, productPL_profit_label;
	
	private LinearLayout mvLegendLayout;	
	
	private TextView
	mvLegendSma1,mvLegendSma2,mvLegendSma3;	
	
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

	private TextView chartPeriodTV;
		
	protected String
    productIdString,
    productTypeIdString,
	storedTimeStampString;
	
	protected EditText priceEdit, quantityEdit;
	
	protected Spinner conditionSpinner;
		
	private TextView productDiffPercTV;
	
	private CheckBox productUpDown;
	
	private ViewGroup softKeyboard;
		
	/**
	 * Period of deviceTimeTimer, one second.
	 */
	private final long deviceTimePeriod = 1000; 
	private Timer deviceTimeTimer = null;
	
	

	// Handler bound to the main UI thread
	protected Handler msgHandler = new Handler();
	
	

	protected String kbTextDelString, kbTextClearString, kbTextOKString;

	private boolean plSummaryEnabled;
    protected TableLayout productPLSummary;	
    private boolean plBtnEnabled; 
    
	private ArrayList<String> triggerSpinnerList;	 	  
	protected LinearLayout titleIndexTextViewLayout;	
	private ArrayAdapter<String> conditionSpinnerAdapter;	
	protected LinearLayout titleTextViewLayout;
	private LinearLayout mLLTrigger;
		
    /**
     * Static, so list open or closed state and filter choices carry over to the next detail
     * screen.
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
    
    private static boolean FastTradeRTChartPanAndZoomEnabled = TDFutureApplication.tempRTChartPanAndZoomEnabled;
    
   
    /**
     * Static, shared by every instance of this screen.
     */
    private static boolean isStopDownLoadChartForTesting = false;
    protected boolean isEditMode = false; 
    protected int testCount = 0;
    
    private int positiveColor;
    private int negativeColor;
    private int whiteColor;
    private int blackColor;
    private int vcmBGColor;
    private int vcmFGColor;
    private int bidaskChartBG_bidask;
    private int bidaskChartBG_chart;
    
    private int displayMainTable3InFastTrade;
    
    private static long lastNotifySocketID = -1;
    
    private String 
    lastVCM;
    
    private String 
    editTextDefaultValueString,
    editTextDefaultQtyString;
    
    private boolean isAoTriggerSelect;
    protected boolean isAoCondType;
    private boolean showAoEnable;
    private String  lastIndexPrice;

    
	private IndexDetailInfo lastReceivedInfo = null;	
	
	private Timer pannedLockTimer;
	/**
	 * 180000 ms is three minutes.
	 */
	private final long pannedLockPeriod = 180000;
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		boolean isMoving = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Outside chart detail mode the listener does nothing. It always returns false, so the
			// chart's own touch handling still runs.
			if(!TDFutureApplication.isChartModeShowDetails){
				return false;
			}
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				if (TDFutureApplication.isChartModeShowDetails) {
					if (!isMoving) {
						isMoving = true;
						realTimeView.setTargetValueLineVisible(true);
					}
					if (isMoving) {
						final double maxY = realTimeView.getYAxisMax();					
						final double minY = realTimeView.getYAxisMin();
						double[] xy = realTimeView.toRealPoint(event.getX(), event.getY());
					

						// The touched Y value is truncated to a whole price, for example 21534.8
						// becomes 21534.
						int y_value = ((Double)xy[1]).intValue();

						//if want to set MAX or MIN outside of MAX/MIN Y-axis, it cannot be set.
						if(y_value <= ((maxY - 1) ) && y_value >= minY){	
							TDFutureLog.i("TimDebug","priceEdit:"+ y_value);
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
				 // The click is forwarded on release so the view's click handling and
				 // accessibility still see it.
				 v.performClick();
				break;
			// A second or third finger ends the target-price drag and hides its line.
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
	
	
	private ViewFlipper flipper;	
	private RTChartView realTimeView;

    private static int flipperPage = 0;    

    protected EditText triggerEdit;
    
    protected String editTextDefaultTriggerString;

    
	/**
	 * The high starts very low and the low starts at Double.MAX_VALUE, so the first real price
	 * replaces both. -99999 marks open and close as unset.
	 */
	private double[] hloc = new double[] {-99999,Double.MAX_VALUE,-99999,-99999};	//Highest, Lowest, Open, Close price
	
	private boolean isShowingHiLow = true; 

    private int isChartDownloadNeedRetry = 0;
    private ChartCurves myChartCurves = null;
	
	
	/**
	 * Today's long is the subtotal's buy order count and today's short is its sell order count.
	 */
	private void findFastTradeTodayLongShort(FulfilledSubTotal entry) {
		

			FastTradeTodayLong  = entry.buyOrderCount;
			FastTradeTodayShort = entry.sellOrderCount;
		   
	    
		
	}
	
	/**
	 * Edit mode and new-order mode keep separate static flags, so toggling one leaves the other as
	 * it was.
	 */
	protected void setIsShowConditionTrade(boolean isShowConditionTrade){
		if(isEditMode){
			isConditionalTradeModeForEdit = isShowConditionTrade;
		}else{
			isConditionalTradeMode = isShowConditionTrade;
		}
	
	}
	
	protected boolean isShowConditionTrade(){
		boolean result = false;
		// Fast trade and alert setting never show the conditional trade panel, whatever the stored
		// flags say.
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
	 * Returns the first exact match, or -1 when the string is not in the list. A null string
	 * throws.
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
	 * Each list's visibility and its header text both follow the same static open flag, so they
	 * always change together.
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
	
	
	void populateListFulfilled() 
	{
		List entries = appHost.GetGlobalFutureDataStore()
					.GetEntryList(FutureDataStore.OrderListType.FulFilled);
		FulfilledAdapter adapter = new FulfilledAdapter( this,
				R.layout.buysellfulfilled_listitem,false, entries);
		
		final boolean isOnlyTheIndexProduct = fulfilledFilter.isChecked();
		// Kept in a static field so the checkbox state outlives this activity instance.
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
			FulfilledRequest.FulfilledEntry fulEntries[] =
				(FulfilledRequest.FulfilledEntry[])entries.toArray(new
						FulfilledRequest.FulfilledEntry[entries.size()]);
			/*********Sort by the products' market list order ***********/
			Arrays.sort(fulEntries, new Comparator<FulfilledRequest.FulfilledEntry>() { 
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
			
			
			String currentProd   = "",lastProd = "";
			
			int numOfEntries     = 0;
			FulfilledSubTotal subTotal = new FulfilledSubTotal(); 
			
			for(int i = 0; i < fulEntries.length; i++)
			{
				/*********Filter result By ProductID ***********/
				if( !isOnlyTheIndexProduct 
						&& !productIdString.equals(fulEntries[i].prodCode))
				{
					continue;
				}
				
				/*********Separate the Ordered result By ProductID ***********/
				currentProd = fulEntries[i].prodCode;
				
				// Product headers and subtotal rows appear only when the filter box is checked,
				// which shows every product. A new group starts whenever the product code changes,
				// so this relies on the sort above keeping each product's entries next to each
				// other.
				if( !lastProd.equals(currentProd) && isOnlyTheIndexProduct)
				{
					if( numOfEntries > 0 )
					{
						/********************************************************/
						subTotal.CompleteOrder();
						/********************************************************/
						if( isFastTradeMode 
								&& productIdString.equals(lastProd) )
						{
							findFastTradeTodayLongShort(subTotal);
						}
						/********************************************************/
						View v3 =  adapter.getViewSubTotal(
								subTotal.buyOrderString,
								subTotal.sellOrderString,
								subTotal.diff);
						fulfilledLV.addView(v3);
						subTotal.ClearOrder();
						/********************************************************/
					}
					/********************************************************/
					lastProd       = currentProd;
					View v2         = adapter.getViewProductCode(lastProd);
					fulfilledLV.addView(v2);

					/********************************************************/
					numOfEntries = 0;
				}
							
				View v = adapter.getView(fulEntries[i], numOfEntries,
						isOnlyTheIndexProduct);
				
				subTotal.AddOrder(fulEntries[i]);

				// The tag is the index into the sorted array, not into the store's entry list.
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
			// A checked filter shows every order. An unchecked one keeps only this product's
			// orders.
			if( isOnlyTheIndexProduct || productIdString.equals(((OrderBookRequest.OrderBookEntry) entries.get(i)).prodCode))
			{
				View v = adapter.getView(i, null , null);
				// Unlike the filled list, this tag is the index into the unsorted store list.
				v.setTag(Integer.valueOf(i));
				// Row shading follows the count of rows actually shown, not the list index, so
				// filtered rows still alternate.
				v.setBackgroundResource(adapter.getBackgroundResource(numOfEntries));
				orderBookLV.addView(v);
				numOfEntries++;
			}
		}		
	}
	
	
   /**
    * The underlying contract code is used when the store has a non-empty one. Otherwise the
    * product group itself is used.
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
   
	protected void setFutureDetailURL(String contractCode, String productIdGroup) {
	
		IndexSocketURL 	= GetFutureDetailURL(contractCode, productIdGroup);
			Log.e("abcd", "BuySellIndexDetailActivity  onCreat:  "+IndexSocketURL);
	}
	
	private boolean isNormalMode()
	{
		// Fast trade still counts as normal mode. Only edit and alert setting are excluded.
		return !isEditMode && !isAlertSetMode;
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The hit-ticks and lot-size items are added only in normal fast trade. Returning true
		// still lets the menu open when it is empty.
		if( isNormalMode() )
		{
			if(isFastTradeMode){
				menu.add(0, 5, 3, R.string.settingsChartHitTicksText).setIcon(R.drawable.img_hit_ticks);		
				menu.add(0, 4, 4, R.string.settingsChartLotsText).setIcon(R.drawable.img_lot_size);			
			}
		}
		
		return true;
	}
	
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
				// The new period is applied even when the chart is hidden. The chart is reloaded
				// only if it is currently on screen.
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
}
