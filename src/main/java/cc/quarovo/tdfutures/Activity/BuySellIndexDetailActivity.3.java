package cc.quarovo.tdfutures.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cc.mango.android.chart.RTChartView;
import cc.mango.android.chart.RTHiLoOpenCloseLastChart;
import cc.mango.android.chartutil.ChartCurves;
import cc.mango.android.chartutil.ChartViewFactory;
import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.AccountMangement;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.widget.ActivitySwipeDetector;
import cc.quarovo.tdfutures.widget.SwipeInterface;
import java.util.ArrayList;
import java.util.Arrays;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

public class BuySellIndexDetailActivity extends ChangePortraitAndLandscapeActivity implements View.OnClickListener, FutureDataStore.TDDataStoreChangeListener, SPServerReply.IServer_Report, SwipeInterface {
	private String editTextDefaultValueString;
	private String editTextDefaultQtyString;
	protected String editTextDefaultTriggerString;
    
    protected String kbTextClearString;
    protected String kbTextOKString;
    protected String kbTextDelString;
    
    protected TextView titleTextView;
    protected TextView titleTextViewLabel;
	protected LinearLayout titleTextViewLayout;
	protected LinearLayout titleIndexTextViewLayout;
    
    protected EditText priceEdit;
    protected EditText quantityEdit;
    protected EditText triggerEdit;
    
    private int lastSpinnerPos;

    private int positiveColor,negativeColor, blackColor, whiteColor, vcmFGColor, vcmBGColor;
	
	protected String productIdString;
	// the underlying asset of the product (ex, $FINI)
	protected String productTypeIdString;
	
	private ViewFlipper flipper;
	
	private TextView dataTime;
	private TextView deviceTime;
	protected TextView productLastPriceTV;
	private TextView productLastPricePremiumTV;
	protected TextView productDiffTV;
	private TextView productDiffPercTV;
	private CheckBox productUpDown;
    
	private ImageButton productPLBtn;
    private TextView productPL;
    private TextView productPL_netorder_label;
    private TextView productPL_netorder;
    private TextView productPL_profit_label;
    private TextView productPL_profit;
    
    private boolean plBtnEnabled;
	private boolean plSummaryEnabled;
	
	private LinearLayout mLLTrigger;
	private ImageButton chartAlertBtn;
	
	protected Spinner conditionSpinner;
	private ArrayAdapter<String> conditionSpinnerAdapter;
	private ArrayList<String> triggerSpinnerList;
	private boolean showAoEnable;
	private boolean isAoTriggerSelect;
	protected int conditionalTradeType;

	protected boolean isEditMode;
	protected boolean isAlertSetMode;
	protected boolean isFastTradeMode;
	protected boolean isShowRTChart;
	
	protected int FastTradeHitTicks;
	protected int FastTradeLotSizePerOrder;
	
    protected TextView groupPriceTV;
    protected TextView groupDiffPriceTV;
    protected TextView groupPriceTV2;
    protected TextView groupDiffPriceTV2;

	private int bidaskChartBG_bidask;
	private int bidaskChartBG_chart;
    protected ImageButton bidaskChartBtn;

	private LinearLayout mvLegendLayout;
	private TextView mvLegendSma1;
	private TextView mvLegendSma2;
	private TextView mvLegendSma3;
	
    private TextView[] bidTVArr;
    private TextView[] bidQTVArr;
    private TextView[] askTVArr;
    private TextView[] askQTVArr;
    
    private CheckBox orderBookFilter;
    private CheckBox fulfilledFilter;
    
    /**
     * Static, so the filter checkbox states carry over to later instances of this activity within
     * the same process.
     */
    private static boolean orderBookFilterChecked = false;
    private static boolean fulfilledFilterChecked = false;
    
    private LinearLayout orderBookLV;
    private LinearLayout fulfilledLV;
    private TextView orderBookListTextView;
    private TextView fulfilledTextView;
    
    private ViewGroup softKeyboard;
    
    private ImageButton chartNormalBtn, chartZoomInBtn, chartZoomOutBtn;
    private Button chartChangeBtn;
    private Button chartMovingAverageBtn, chartBolingerBtn;
    private TextView chartPeriodTV;
    
    private TextView highTV;
    private TextView openTV;
    private TextView lowTV;
    private TextView prevCloseTV;
    private TextView volTV;
    
    private TextView highLabel;
    private TextView openLabel;
    private TextView lowLabel;
    private TextView prevCloseLabel;
    private TextView volLabel;
    
    private TextView afterCloseHighTV;
    private TextView afterCloseOpenTV;
    private TextView afterCloseLowTV;
    private TextView afterClosePrevCloseTV;
    private TextView afterCloseVolTV;
    
    private TextView afterCloseHighLabel;
    private TextView afterCloseOpenLabel;
    private TextView afterCloseLowLabel;
    private TextView afterClosePrevCloseLabel;
    private TextView afterCloseVolLabel;
    
    private TextView afterCloseHighLabel2;
    private TextView afterCloseOpenLabel2;
    private TextView afterCloseLowLabel2;
    private TextView afterClosePrevCloseLabel2;
    private TextView afterCloseVolLabel2;
    private TextView highTV2; 
    private TextView openTV2; 
    private TextView lowTV2; 
    private TextView prevCloseTV2;
    private TextView volTV2;
    
    private TextView priceTV1;
    private TextView priceTV2;
    private TextView priceTV3;
    private TextView priceTV4;
    private TextView priceTV5;
    private TextView priceTVLabel1;
    private TextView priceTVLabel2;
    private TextView priceTVLabel3;
    private TextView priceTVLabel4;
    private TextView priceTVLabel5;
    
	private RTChartView realTimeView;
	
    private ChartCurves myChartCurves;
    
    ActivitySwipeDetector activitySwipeDetector;
    
    /**
     * Static, so it is read once when the class is initialised; later changes to
     * tempRTChartPanAndZoomEnabled do not reach this field.
     */
    private static boolean FastTradeRTChartPanAndZoomEnabled = TDFutureApplication.tempRTChartPanAndZoomEnabled;

    protected boolean isWaitingOrderConfirm;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
        if ((getIntent() != null))
    	{
			// The intent extra overrides the current condition-trade flag only when present;
			// otherwise the flag keeps its value.
			setIsShowConditionTrade(getIntent().getBooleanExtra("conditionTrade", isShowConditionTrade()));
    	}

        // isFastTradeMode, isAlertSetMode and isEditMode are never assigned in this method, so
        // they must already hold their final values when onCreate runs.
        if(isFastTradeMode)
        {
            setContentView(R.layout.buysellindex2_fasttrade);
            FastTradeHitTicks = TDFutureApplication.FastTradeHitTicks; 
            FastTradeLotSizePerOrder = TDFutureApplication.FastTradeLotSizePerOrder;
        }
        else
        {
        	if(isShowConditionTrade()){
        		if(TDFutureApplication.NormalTradeStyle == 1){
        			setContentView(R.layout.buysellindex2_conditionaltrade_style1);
        		}else{
          			setContentView(R.layout.buysellindex2_conditionaltrade);
        		}

    			// isShowRTChart is set in every non-fast-trade branch; in fast-trade mode it stays
    			// as it was before onCreate, and flipper stays null.
    			isShowRTChart = true;
    	        flipper = (ViewFlipper) findViewById(R.id.chart_flipper);

        	}else{
        	    
        	    // Alert-set mode always uses the default layout, even when style 1 is configured.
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
            // Chart curves are created only when the real-time chart is shown; otherwise
            // myChartCurves stays null.
            myChartCurves = new ChartCurves(actContext);
        }
        
        blackColor = getResources().getColor(R.color.Black);
		whiteColor = getResources().getColor(R.color.White);
		positiveColor = getResources().getColor(R.color.Green);
		negativeColor = getResources().getColor(R.color.Red);
		vcmFGColor = getResources().getColor(R.color.PremiumFGVCM);
        // Unlike the colours above, this is the resource id itself, not a resolved colour, so it
        // must be resolved before it is used as a colour value.
        vcmBGColor = R.color.PremiumBGVCM;
        
		findViewById(R.id.buysellindex2_backBut).setOnClickListener(this);
        
        findViewById(R.id.buysellindex2_buyButton).setOnClickListener(this);
        findViewById(R.id.buysellindex2_sellButton).setOnClickListener(this);
        findViewById(R.id.buysellindex2_priceAdd).setOnClickListener(this);
        findViewById(R.id.buysellindex2_priceMinus).setOnClickListener(this);
        findViewById(R.id.buysellindex2_quantityAdd).setOnClickListener(this);
        findViewById(R.id.buysellindex2_quantityMinus).setOnClickListener(this);
        
        // All four arrays hold 15 slots. Condition-trade and fast-trade layouts fill only indexes
        // 0-9, with the views numbered 11-15 placed at 5-9, and leave 10-14 null. The normal
        // layout fills all 15, with views 6-15 at 5-14.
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
        
        
        // If any view below is missing from the chosen layout, the resulting exception ends the
        // whole block, and every field after that point stays null.
        try
        {
            for(int i=0; i<5; i++){
                bidTVArr[i].setOnClickListener(this);
                askTVArr[i].setOnClickListener(this);
            }
            
            // Must stay within indexes 5-9 here, because in these modes indexes 10-14 are null.
            if (isShowConditionTrade() || isFastTradeMode) {
            for(int i=0; i<5; i++)
            {
                bidTVArr[i+5].setOnClickListener(this);
                askTVArr[i+5].setOnClickListener(this);
            }
            }
            
            if (!isFastTradeMode && !isShowConditionTrade()) {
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
        
		// Condition-trade and fast-trade layouts have only the third row of
		// hi/lo/open/prev-close/volume views; the after-hours views below exist only in the normal
		// layout.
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
 
        // The fields start with their default texts.
        priceEdit.setText(editTextDefaultValueString);
        quantityEdit.setText(editTextDefaultQtyString);
        // triggerEdit exists only in condition-trade mode; outside it the field stays null, and
        // every later use is guarded by the same check.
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
        setupKeyboardHandler();
        
        if (getIntent() != null) {
            // With no "product" extra the last viewed product is reused; a product passed in is
            // remembered as the last one only in normal mode.
            productIdString	= getIntent().getStringExtra("product");
            if(productIdString == null) productIdString = this.appHost.GetLastProductTypeString();
            else{
            	if(isNormalMode()) this.appHost.SetLastProductTypeString(productIdString);
            }
        } else {
            productIdString = this.appHost.GetLastProductTypeString();
        }
        
		TDFutureApplication.setCurrentStockCode(productIdString);

		// Looked up after productIdString is final, because the underlying is derived from that
		// product id.
		productTypeIdString = Application_Framework.GetGlobalFutureDataStore()
				.ProductAttrGetUnderlying(productIdString);
    	setFutureDetailURL(productIdString);
        
		// In edit and alert-set modes the order-book and fulfilled sections are hidden and never
		// looked up, so orderBookLV, fulfilledLV, their filters and bar text views stay null.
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
	        
	        // Restores the filter states from the static fields before setListBar and
	        // populateList, which run next.
	        orderBookFilter.setChecked(orderBookFilterChecked);
	        fulfilledFilter.setChecked(fulfilledFilterChecked);
	       
	        orderBookListTextView =(TextView)this.findViewById(R.id.buysellindex2_orderBookBar);
	        fulfilledTextView =(TextView)this.findViewById(R.id.buysellindex2_fulFilledBar);
	        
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

			// Demo and game logins get their own buy/sell captions, with separate texts for
			// condition trade; a real login keeps the layout captions.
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
			
            chartAlertBtn= (ImageButton)findViewById(R.id.buysellindex2_chartPriceAlert);
            // The price-alert button appears only outside edit mode and only for products whose
            // chart data is downloaded; otherwise it keeps its layout visibility and has no click
            // listener.
            if(isEditMode == false){
            	if(Application_Framework.GetGlobalFutureDataStore().ProductAttrGetIsChartDownload(productIdString)){
	            	chartAlertBtn.setVisibility(View.VISIBLE);
	            	chartAlertBtn.setOnClickListener(this);
	            }
            }

            chartPeriodTV =(TextView)findViewById(R.id.chart_periodTV);
            chartPeriodTV.setText(TDFutureApplication.rtChartPeriod.getValue()+"");
            
			// Outside fast-trade mode pan and zoom are always switched on and the pan/zoom state
			// is reset, so the swipe detector is disabled.
			if (isFastTradeMode == false) {
				TDFutureApplication.tempRTChartPanAndZoomEnabled = true;
				TDFutureApplication.tempRTChartPanned = false;
				TDFutureApplication.tempRTChartZoomed = false;
				// Passes false whenever pan and zoom are on, so swipes do not compete with chart
				// gestures.
				activitySwipeDetector.Enabled(!TDFutureApplication.tempRTChartPanAndZoomEnabled);
		    }
			
			RTHiLoOpenCloseLastChart rtChart = ChartViewFactory
					.getRealTimeCandlestickChartViewBol(null, null, "123");
			
			// The chart values are reset before the new chart is attached to the view.
			ResetHLOC();
			
			realTimeView.setChart(rtChart);
            
			setChartButtonSelected();
			
            realTimeView.addPanListener(new PanListener() {
                @Override
                public void panApplied() {
                	// A pan marks the chart as panned, so other code can tell that the user moved
                	// the view.
                	TDFutureApplication.tempRTChartPanned = true;        
                    updatePannedTimer();
                    chartAutoYAxis();
                }
            });
            
            realTimeView.addZoomListener(new ZoomListener() {
                @Override
                public void zoomReset(){
                }
                @Override
                public void zoomApplied(ZoomEvent e){
                	// A zoom counts as a pan as well, and the zoomed bar count restarts at 0,
                	// which is what the period label then shows.
                	TDFutureApplication.tempRTChartPanned = true;
                	TDFutureApplication.tempRTChartZoomed = true;
                	TDFutureApplication.tempRTChartZoomedBarCount = 0;
                    updatePannedTimer();
                    chartAutoYAxis();
                    chartPeriodTV.setText(TDFutureApplication.tempRTChartZoomedBarCount+"");
                }
            },true,true);
            
            
            
            // Any login other than a real account shows a watermark naming the login type over the
            // chart.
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
        // Chinese names longer than six characters get a smaller title size to fit. pName must not
        // be null here.
        if(pName.length() > 6 && TDFutureAppInfo.IsChinese()){
        	titleTextViewLabel.setTextSize(18F);
        }
        titleTextViewLabel.setText(pName);
        
		
		// TYPE_NULL stops the system keyboard from opening, so these fields are edited only
		// through the in-app softKeyboard.
		quantityEdit.setInputType(InputType.TYPE_NULL);
		priceEdit.setInputType(InputType.TYPE_NULL);
		if(isShowConditionTrade() == true)
		{
			triggerEdit.setInputType(InputType.TYPE_NULL);
		}
        
        // Attached only to EditText views; the cast below would fail on any other view.
        class touchHandler implements View.OnTouchListener {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                TDFutureLog.i("TimDebug","touchHandler");    
                        
                // Shows the in-app keyboard on any touch of one of the edit fields, and focuses
                // the field if needed.
                setSoftKeyboardVisibility(true);
                
                if (!((EditText)v).isFocused())
                {
                    ((EditText)v).requestFocus();
                }
                        
                // Returns false so the EditText still handles the touch itself.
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
	            		  // Only the AO row, the last visible one, gets the marker drawable.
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
						// One less than the list size, so the trailing empty entry is never shown
						// in the drop-down; it stays reachable only through setSelection.
						return(triggerSpinnerList.size() - 1);
					}
            };
    		
            conditionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            conditionSpinner.setAdapter(conditionSpinnerAdapter);
    		
            
        	 conditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	    	
  			    @Override
  			    public void onItemSelected(AdapterView parent, View v, int position, long id) {
  			    	// Ignores the hidden "nothing selected" entry and re-selection of the entry
  			    	// already in force, so the AO set-up and tear-down below run only on a real
  			    	// change.
  			    	if (position != triggerSpinnerList.size()-1 && lastSpinnerPos != position) {  
  			    		if (showAoEnable) {
  			    			// With AO enabled the AO entry sits at size-2, the last visible row;
  			    			// for example, five list entries put AO at index 3. The text check
  			    			// keeps the AO handling tied to that label if the list order changes.
  			    			if(triggerSpinnerList.size() > 1 && position == triggerSpinnerList.size() -2 && triggerSpinnerList.get(position).equalsIgnoreCase(getString(R.string.BuySellCondtionTradeAoTriggerText))){
  			    				isAoTriggerSelect = true;
  			    				
  								mLLTrigger.setVisibility(View.INVISIBLE);
  								setAoModeButtonEnable(false);
  								
  			    				// The price box shows the AO text and is disabled while AO is
  			    				// selected, so it cannot take a number until another condition is
  			    				// chosen.
  			    				priceEdit.setText(getString(R.string.AO));
  			    				priceEdit.setEnabled(false);
  								
  			    				priceEdit.clearFocus();
  								
  			    				setSoftKeyboardVisibility(false);
  			    			}else{
  			    				isAoTriggerSelect = false;
  								
  			    				mLLTrigger.setVisibility(View.VISIBLE);
  								setAoModeButtonEnable(true);
  								
  								// Only when leaving the AO entry are the inputs cleared and the
  								// price box re-enabled, undoing what the AO branch set; switching
  								// between other conditions keeps the typed values.
  								if(lastSpinnerPos == triggerSpinnerList.size()-2)
  								{
  									clearInputAfterOrder(false);
  			    				priceEdit.setEnabled(true);
  		        			}
  			    			}
  			    		}
  			    	}
  					// Updated on every call, including the hidden entry, so the next comparison is
  					// always against the last position actually reported.
  					lastSpinnerPos = position;
				// The hidden trailing position maps to -1, meaning no condition; every visible
				// position is used directly as the condition type.
				conditionalTradeType = position == triggerSpinnerList.size()-1 ? -1 : position;
  			    	TDFutureLog.w("TimDebug","onItemSelected position="+position);
  			    }
  			
        	     @Override
        	        public void onNothingSelected(AdapterView arg0) {
        	     }

  			});
        	 
        	 
        	 // Reset to -1 so that no real position can equal lastSpinnerPos the first time the
        	 // user picks an entry.
        	 lastSpinnerPos = -1;
        	 
        	 // Selects the hidden trailing entry so the spinner starts with no visible condition
        	 // chosen; onItemSelected then sees the last index and sets conditionalTradeType to
        	 // -1.
        	 conditionSpinner.setSelection(triggerSpinnerList.size() - 1);
  		
        }
		
		// Cleared on every create, so no order confirmation is treated as pending when the screen
		// opens.
		isWaitingOrderConfirm = false;

        // flipper is non-null only in the non-fast-trade layouts; fast-trade mode restores the
        // page and then applies its own chart pan/zoom setting.
        if(flipper != null){
        	setCurrentPage(TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity, true);
        }
        else if(isFastTradeMode == true)
        {
            setCurrentPage(TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity, true);
            // Uses the pan/zoom value captured when the class was initialised, not the current
            // application flag.
            FastTradeRealTimeChartSet(FastTradeRTChartPanAndZoomEnabled, true);
        }

        if(isShowRTChart == true)
        {
	        setBisAskChartIcon();
        }
        
        // Only one time is shown: the data time when isShowTimeLast is set, otherwise the device
        // time.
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

}
