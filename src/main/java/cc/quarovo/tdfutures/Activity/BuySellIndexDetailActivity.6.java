package cc.quarovo.tdfutures.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mango.android.chart.RTChartView;
import cc.mango.android.chart.RTHiLoOpenCloseLastChart.SeriesID;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.Model.IndexDetailInfo;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.widget.SwipeInterface;

import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Detail screen for an index. It combines the real-time chart with its legend, the fast-trade
 * buttons and three switchable data pages.
 */
public class BuySellIndexDetailActivity extends ChangePortraitAndLandscapeActivity implements View.OnClickListener, FutureDataStore.TDDataStoreChangeListener,
								SPServerReply.IServer_Report, SwipeInterface
{
    // chart
    private TextView mvLegendSma1, mvLegendSma2, mvLegendSma3;
    
    private TextView afterCloseVolTV;
    private TextView afterCloseOpenLabel;
    private TextView afterCloseOpenTV,afterClosePrevCloseTV;
    private TextView afterCloseOpenLabel2;
    private TextView afterCloseHighTV,afterCloseLowTV;
    
    // high/low page
    private TextView highLabel,lowLabel,openLabel,prevCloseLabel,volLabel;
    private TextView highTV,lowTV,openTV,prevCloseTV,volTV;
    private TextView highTV2,lowTV2,openTV2,prevCloseTV2,volTV2;
    
    // last price/quantity page
    private TextView priceTVLabel1,priceTVLabel2,priceTVLabel3,priceTVLabel4,priceTVLabel5;
    private TextView priceTV1,priceTV2,priceTV3,priceTV4,priceTV5;
    
    private int whiteColor;
    private int blackColor;
    private int negativeColor;
    private int positiveColor;
    
    
    // chart
    private LinearLayout mvLegendLayout;
    private Button chartChangeBtn,chartBolingerBtn,chartMovingAverageBtn;
    private RTChartView realTimeView;
    
    
    /**
     * The first two moving-average legends follow the setting. The third is made visible here, but
     * setOneMVLegend still hides it when its period is zero or less.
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
     * index selects the period from TDFutureApplication.movingAveragePeriod, so it must be 0, 1 or
     * 2.
     */
    private void setOneMVLegend(int index, TextView legendTV, int mvTextID, SeriesID seriesID)
    {
        int period = TDFutureApplication.movingAveragePeriod[index];
        // A period of zero or less hides this legend entry.
        if ( period > 0 )
        {
            legendTV.setVisibility(View.VISIBLE);
            
            String text = this.getResources().getString(mvTextID) + "  "
                          + period;
            legendTV.setText(text);
            
            // The legend takes the colour of its chart series. Without a chart, renderer or series
            // renderer, the text is still set but the colours stay as they were.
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
    
    private void setBolLegend()
    {
        setOneBolLegend(mvLegendSma1, SeriesID.BolingerMB,
                        "SMA  " + TDFutureApplication.BolingerPeriod_N);
        
        setOneBolLegend(mvLegendSma2, SeriesID.BolingerLB,
                        "Dev  " + TDFutureApplication.BolingerTimes_K);
        
        // Bollinger uses only two legend entries, so the third is hidden and cleared.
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
                    // Bollinger legends use black text on the series colour, while moving-average
                    // legends use white.
                    legendTV.setTextColor(blackColor);
                }
            }
        }
        legendTV.setVisibility(View.VISIBLE);
        
    }
    
    private void setChartLegend()
    {
        if ( TDFutureApplication.ChartCurveSetting == 2 )
        {
            setMVLegend();
        }
        else
        {
            setBolLegend();
        }
        
    }
    
    
    private void setChartButtonSelected()
    {
        boolean isSelectBol = false;
        boolean isSelectMV  = false;
        
        int titleID = R.string.chartChangeNilText;
        
        // 1 selects the Bollinger button and 2 the moving-average button. Any other value selects
        // neither and hides the legend row.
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
        // This runs even when the legend row is hidden. Any setting other than 2 fills the
        // Bollinger legend.
        setChartLegend();
    }
    
    private void setChartCurversByButton(int chartType)
    {
        if ( chartType == -1 )
        {
            // -1 cycles the setting 0 -> 1 -> 2 -> 0, e.g. from 2 it becomes 3, which wraps to 0.
            chartType = TDFutureApplication.ChartCurveSetting + 1;
            if ( chartType >= 3 ) chartType = 0;
        }
        else
        {// -1: change by cycle
         // 0/1/2
            if ( TDFutureApplication.ChartCurveSetting == chartType )
            {
                // Choosing the type that is already active switches the curves off (0), so each
                // button toggles.
                chartType = 0;
            }
        }
        
        // The setting is stored before the buttons and legend are refreshed, because both read
        // TDFutureApplication.ChartCurveSetting.
        setChartCurvesByIndex(chartType);
        setChartButtonSelected();
        
        if ( realTimeView != null )
        {
            resetChart();
        }
    }
    
    private void setChartNormal()
    {
        if ( realTimeView != null )
        {
            // Both flags are false before resetChart runs.
            TDFutureApplication.tempRTChartPanned = false;
            TDFutureApplication.tempRTChartZoomed = false;
            resetChart();
            
        }
    }
    
    private void setChartZoomIn()
    {
        // Zooming is skipped when no chart is shown.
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
    

    
    protected boolean isFastTradeMode = false;
    protected int FastTradeLotSizePerOrder;
    protected int FastTradeHitTicks;
    protected String FastTradeHitBuyStr,FastTradeHitSellStr;
    protected String FastTradeBuyString,FastTradeSellString;
    protected String FastTradeBidString,FastTradeAskString,FastTradeLastPriceString;
    protected Button FastTradeBuyButton,FastTradeSellButton;
    protected TextView FastTradeTextViewLots;
    protected String FastTradeHitToStr;

    /**
     * Buys are quoted against the best ask (depth 0), sells against the best bid.
     */
    void updateFastTradeText(IndexDetailInfo indexInfo)
    {
        updateFastTradeText(indexInfo.getBid(0),indexInfo.getAsk(0),indexInfo.getLastPrice());
    }
    protected void updateFastTradeLots()
    {
        // Shows the lot count followed by the unit text, e.g. 5 followed by the unit string.
        FastTradeTextViewLots.setText(FastTradeLotSizePerOrder + " "
                + getString(R.string.BuySellFastTradeLotsUnitText));

    }
    void updateFastTradeText(final String bidStr,final String askStr,final String lastPriceStr)
    {
    	// The quote strings are stored even when the buttons do not exist yet.
    	FastTradeBidString=bidStr;
    	FastTradeAskString=askStr;
    	FastTradeLastPriceString=lastPriceStr;
    	
        // Neither button is touched unless both exist.
        if(FastTradeBuyButton!=null&&FastTradeSellButton!=null)
        {
            boolean isBuyButtonSet=false;
            try{
            		String textval = FastTradeHitBuyStr;
            		int buyPrice =0;
            		if ( FastTradeHitTicks >= 0 )
	            	{
            			// With non-negative ticks the buy price is the ask plus the ticks, e.g.
            			// ask "21500" and 3 ticks gives 21503. The float is cast to int, so a
            			// fraction is truncated: "21500.7" plus 3 gives 21503.
            			buyPrice = (int) (Float.parseFloat(askStr) + FastTradeHitTicks);
	            		textval= textval + "  " + askStr  + "\n" + FastTradeHitToStr + "+" + FastTradeHitTicks +" " + buyPrice;
	            	}else
	            	{
		            	// With negative ticks the buy price is the last price plus the ticks, so
		            	// it is below the last price, e.g. last "21500" and -2 ticks gives 21498.
		            	// The label shows the tick count as a positive number.
		            	buyPrice = (int) (Float.parseFloat(lastPriceStr) + FastTradeHitTicks);
	            		textval= textval+"\n" +buyPrice +" ("+ (-FastTradeHitTicks) +")";

	            	}
                    // Only a price within ±99999 enables the button. A float too large for int
                    // saturates on the cast and fails this check. When it fails,
                    // FastTradeBuyString keeps its previous value.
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
            			// The sell side mirrors the buy side: bid minus ticks, e.g. bid "21499"
            			// and 3 ticks gives 21496.
            			askPrice = (int) (Float.parseFloat(bidStr) - FastTradeHitTicks);
	            		textval= textval + "  " + bidStr  + "\n" + FastTradeHitToStr + "-" + FastTradeHitTicks +" " + askPrice;
	            	}else
	            	{
		            	// Subtracting negative ticks puts the sell price above the last price,
		            	// e.g. last 21500 and -2 ticks gives 21502.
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
    
    void updateHiLowColumnText(IndexDetailInfo indexInfo) {
        if ( indexInfo == null ){ return; }

        // Page 10002 fills the five LP/LQ rows, indices 0 to 4.
        if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == 10002) 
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
        else if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == 10003) 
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
            
            // A volume longer than five characters is shrunk to 14 so it fits the column.
            if ( volTV.getText().toString().trim().length() > 5 ) 
            {
                volTV.setTextSize(14);
            }
        } 
        else if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == 10004)
        {
            // Page 10004 is filled only outside fast-trade and condition-trade modes. A Ps value
            // other than "D" or "N" leaves it unchanged.
            if (!isFastTradeMode && !isShowConditionTrade()) 
            {
                // With "D" the first row shows the current High/Low/LastPrice/Diff/Vol and the
                // second row the Ps_ values. With "N" the two rows swap.
                if (indexInfo.getPs().equals("D")) 
                {
                    afterCloseOpenLabel.setText(R.string.BuySellDetailTablePrevCloseText);
                    afterCloseOpenLabel2.setText(R.string.BuySellDetailTableNorminalText);
                    // A change is coloured negative when its text starts with "-", otherwise
                    // positive.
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

}
