/*
 * Lets the user set an alert for one product: an upper and a lower trigger price, each with an
 * enable checkbox. It reuses the index detail screen and its live feed, hides the parent's content
 * and adds an alert layout with a real-time candlestick chart whose two bound lines follow the
 * price fields. Quotes arrive in onMessage and are posted to the UI thread, where they update the
 * labels and the live candle in hloc. When the minute part of the tick time changes, the finished
 * candle is handed to the chart and a chart download is requested; IServer_Response rebuilds the
 * chart from that download and also handles replies to alert requests. Prices can be typed on the
 * on-screen keypad, stepped with the +/- buttons or dragged on the chart, and setAlertSend checks
 * them before sending an add or update. Pan and zoom set shared TDFutureApplication flags, which a
 * three-minute timer clears.
 */
package cc.quarovo.tdfutures.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mango.android.chart.RTChartView;
import cc.mango.android.chart.RTHiLoOpenCloseLastChart;
import cc.mango.android.chartutil.ChartCurves;
import cc.mango.android.chartutil.ChartViewFactory;
import cc.mango.android.chartutil.ExtraChartFactory;
import cc.mango.android.dto.StkIntraday;
import cc.mango.data.DataHelper;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.ScreenOrientationChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.AlertInfo;
import cc.quarovo.tdfutures.Model.AlertXML;
import cc.quarovo.tdfutures.Model.IndexDetailInfo;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.AccountMangement;
import cc.quarovo.tdfutures.Services.NonSPRequest;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.Tools.StringTools;
import cc.quarovo.tdfutures.websocket.IWebSocketConnection;
import cc.quarovo.tdfutures.widget.ActivitySwipeDetector;
import cc.quarovo.tdfutures.widget.AppDialogOK;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

/**
 * Depends on state inherited from BuySellIndexDetailActivity (msgHandler, productIdString,
 * storedTimeStampString, isShowRTChart, appHost, the label fields) and on static flags in
 * TDFutureApplication that other chart screens share.
 */
public class BuySellAlertSetActivity extends BuySellIndexDetailActivity {

	private Button upMInusBtn,upAddBtn,dnMinusBtn,dnAddBtn;
	private CheckBox upEnabled,dnEnabled;
	private ImageButton delBtn;
	private Button sendBtn;
	
	/**
	 * The placeholder texts loaded from resources. They fill an empty field, and comparing against
	 * them is how the handlers tell that a field holds no user value.
	 */
	private String editTextDefaultUpPriceString,editTextDefaultDnPriceString;

	private EditText upPriceEdit;
	private EditText dnPriceEdit;
	
	/**
	 * True when the data store holds no alert for this product. setAlertSend then sends an add
	 * request instead of an update, and the delete button is hidden.
	 */
	private boolean isNewRecord;
	
	/**
	 * The live candle in the order high, low, open, close. -99999 marks an unset slot. Low starts
	 * at Double.MAX_VALUE so that the first price always lowers it.
	 */
	private double[] hloc = {-99999,Double.MAX_VALUE,-99999,-99999};

	private RTChartView realTimeView;
	private Timer pannedLockTimer;
	/**
	 * 180000 ms is three minutes. The chart resumes following the latest data only after this long
	 * with no pan or zoom.
	 */
	private final long pannedLockPeriod = 180000;
	
	private ChartCurves myChartCurves;
	/**
	 * Remaining retries for a failed chart download. realTimeChartRedraw sets it to 10, each
	 * failed reply uses one, and a successful reply sets it back to 0.
	 */
	private int isChartDownloadNeedRetry;
	
	public BuySellAlertSetActivity() {
		super();
		isChartDownloadNeedRetry = 0;
	}
	
	/**
	 * Refits the Y axis to the data now visible after a pan or zoom. Does nothing if it runs
	 * before onCreate has built the chart.
	 */
	private void chartAutoYAxis() {
		
		if( realTimeView == null ) {
			return;
		}

		ExtraChartFactory.AutoFitYAxis(realTimeView.GetChartDataSet(), realTimeView.GetChartRenderer());
		
		realTimeView.repaint();
	}
	
	/**
	 * On zoom, marks the chart as both panned and zoomed in the shared flags, resets the zoomed
	 * bar count and restarts the three-minute lock before refitting the Y axis.
	 */
	class MyZoomListener implements ZoomListener {

		@Override
		public void zoomApplied(ZoomEvent e) {

			TDFutureApplication.tempRTChartPanned = true;
			TDFutureApplication.tempRTChartZoomed = true;
			TDFutureApplication.tempRTChartZoomedBarCount = 0;						
			BuySellAlertSetActivity.this.updatePannedTimer();
			
			BuySellAlertSetActivity.this.chartAutoYAxis();
		}

		@Override
		public void zoomReset() {
		}
				
	}
	
	/**
	 * On pan, sets only the panned flag, then restarts the lock timer and refits the Y axis.
	 */
	class MyPanListener implements PanListener {

		@Override
		public void panApplied() {
			
			TDFutureApplication.tempRTChartPanned = true;
			
			BuySellAlertSetActivity.this.updatePannedTimer();
			BuySellAlertSetActivity.this.chartAutoYAxis();
		}
		
	}

	private MyPanListener myPanListener;
	private MyZoomListener myZoomListener;    
	
	/**
	 * Cancels any pending timer and schedules one fresh one-shot task. Because every pan or zoom
	 * restarts it, the chart snaps back only 180000 ms after the last gesture.
	 */
	private void updatePannedTimer() {
		
		clearPannedTimer();
		
		pannedLockTimer = new Timer();
		
		pannedLockTimer.schedule( new TimerTask() {
			
			@Override
			public void run() {
				// The TimerTask runs on the Timer's own thread, so the view work is posted to
				// msgHandler to run on the UI thread.
				msgHandler.post(new Runnable() {
					@Override
					public void run() {
						BuySellAlertSetActivity.this.setPannedNormal();
					}
				});
			}
			
		}, pannedLockPeriod);
		
	}
	
	/**
	 * Stops the pending task, if any, and drops the Timer so that a later updatePannedTimer starts
	 * from nothing.
	 */
	private void clearPannedTimer() {
		
		if( pannedLockTimer != null ) {
			pannedLockTimer.cancel();
			pannedLockTimer = null;
		}
	}
	
	/**
	 * Ends the panned lock. Clearing the flag makes later price updates stop saving and restoring
	 * the axes, and AutoShiftXAxis moves the view back to the newest data.
	 */
	private void setPannedNormal() {
			
			TDFutureApplication.tempRTChartPanned = false;
			
			if( realTimeView == null ) {
				return;
			}

			ExtraChartFactory.AutoShiftXAxis( realTimeView.GetChartDataSet(), realTimeView.GetChartRenderer() );
		
			realTimeView.repaint();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onPause cancelled the timer. If the chart is still marked as panned, a full new period
		// is started so the lock ends three minutes after resuming.
		if( TDFutureApplication.tempRTChartPanned ) {
			updatePannedTimer();
		}
		
		// Each resume requests a fresh chart download, provided the chart exists and the product
		// allows downloads.
		realTimeChartRedrawCheck();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		TDFutureLog.i("DevDebug", "BuySellAlertSetActivity onPause() CloseIndexWebSocket" );
		// Cancels the timer so it cannot fire on the views while the screen is paused.
		clearPannedTimer();
		
		TDFutureApplication.setTimeChartInBackground(true);	
	}

	
	@Override
	public void onMessage(String iMsg,IWebSocketConnection iConnection){
		String[] args = iMsg.split(",");
		if (args.length >= 40)
		{
			final IndexDetailInfo info = new IndexDetailInfo(args);
			
			if(args[0].equals(productIdString))
				UpdateDetailField(info);
			else if (args[0].equals(productTypeIdString))
				UpdateGroupField(info);
			
			if(iConnection != null){
				StringBuilder buffer = new StringBuilder("ok\n");
				if(!info.getTimeStamp().equals("")) {
					buffer.insert(2, "," + info.getTimeStamp());
				}
				iConnection.sendMessage(buffer.toString());
			}
		}
		else{
			TDFutureLog.w(GetIdentity(), "Arg not enough in details " + iMsg);
		}
	}

	/**
	 * The last underlying price as formatted for the group label.
	 */
	private String lastIndexPrice;
	@Override
	void UpdateGroupField(final IndexDetailInfo iInfo) {
		msgHandler.post(new Runnable() {
			
			@Override
			public void run() {
				String diff = StringTools.GetIntegerString(iInfo.getDiff(),true);							
				groupDiffPriceTV.setText(diff);
				
				diff = iInfo.getDiffPerc();
				if(!diff.endsWith("%"))
				{
					diff += "%";
				}
				
				if(diff.startsWith("-") || diff.startsWith("+")){
					
				}
				else{
					diff = "+" + diff;
				}
				groupDiffPriceTV2.setText(diff);
				
				lastIndexPrice = StringTools.GetIntegerString(iInfo.getLastPrice(),false);
				groupPriceTV.setText(iInfo.getId());
				groupPriceTV2.setText(lastIndexPrice);
			}
		});
	}
	
	@Override
	void UpdateDetailField(final IndexDetailInfo iInfo) {
		
		msgHandler.post(new Runnable() {

			@Override
			public void run() {
				
				final String lastPriceString = iInfo.getLastPrice();
				productLastPriceTV.setText(lastPriceString);
				
				String diff = StringTools.GetIntegerString(iInfo.getDiff(),true);	
				productDiffTV.setText(diff);
				
				if(diff.startsWith("-"))
				{
				}
				else
					;
				
				final String tempDiffPercString = iInfo.getDiffPerc();
				if(tempDiffPercString.length() > 0 && !tempDiffPercString.equals(" "))
				{
					String diffPercString = tempDiffPercString;
									
					if(diffPercString.startsWith("-") || diffPercString.startsWith("+")){
						
					}
					else{
						diffPercString = "+" + diffPercString;
					}
					final String diffWithSign = diffPercString + "%";					
				}
				
				if( !iInfo.getTimeStamp().equals("") ) {
					final String timeStampString = iInfo.getTimeStamp();
					final String latestTimeString = StringTools.ServerTimeToTime(timeStampString, false );
					
					// If the server time cannot be formatted, the tick leaves the chart alone.
					if( latestTimeString == null ) {
						return;
					}
					
					// The first timestamped tick only records the time. It is not plotted.
					if( storedTimeStampString == null ) {
						storedTimeStampString = latestTimeString;
					} else if( !storedTimeStampString.substring(0, 5).equals(latestTimeString.substring(0, 5)) ) {
						TDFutureLog.i("DevDebug", "realTimeChartRedrawCheck storedTimeStampString="+storedTimeStampString+" latestTimeString="+latestTimeString);
						storedTimeStampString = latestTimeString;
						
						if( isShowRTChart ) {
							TDFutureLog.i("DevDebug", "realTimeChartRedrawCheck TDChartDownload");
							realTimeChartAdjustCandle();
							realTimeChartRedrawCheck();
							realTimeChartUpdatePriceAdjust(lastPriceString,timeStampString);
						}								
					} else {
						// The tick is still in the same period, so it only extends the current
						// candle.
						if( isShowRTChart ) {
							realTimeChartUpdatePriceAdjust(lastPriceString,timeStampString);
						}
					}
					
				}
			}			
		});		
	}	
	
	/**
	 * Skips the tick when the non-linear chart mode is on and the stored time falls in a session
	 * break. Otherwise it picks the candle time label: this tick's own timestamp converted with
	 * the locale option, or the stored period time.
	 */
	private void realTimeChartUpdatePriceAdjust(final String iPriceString, final String iTimeStamp) {
		boolean updatePrice = true;
		
		if ( TDFutureApplication.testSelfAdjustChartDataNonLinear && isDiscardStoredTimeStampString() ) {
			updatePrice = false;
		}
		
		if ( !updatePrice ) {
			return;
		}
		
		if ( TDFutureApplication.isTimeFollowLocale ) {
			realTimeChartUpdatePrice(iPriceString,StringTools.ServerTimeToTime(iTimeStamp, false, true));
		} else {
			realTimeChartUpdatePrice(iPriceString,storedTimeStampString);
		}		
	}
	
	/**
	 * Parses the price, folds it into hloc and redraws the live candle. While the chart is panned,
	 * the axes are saved before PlotCandle and restored after it, so new ticks do not move the
	 * user's view.
	 */
	private void realTimeChartUpdatePrice(final String iPriceString, final String iTimeStamp) {
		
		if( realTimeView == null ) {
			return;
		}
		
		try{
			
			final double lastDouble = Double.parseDouble(iPriceString);
			
			UpdateHLOC(lastDouble);
												
			double[] xyAxes = null;
						
			if( TDFutureApplication.tempRTChartPanned ) {
				xyAxes = ExtraChartFactory.getAxis( realTimeView.GetChartDataSet(),realTimeView.GetChartRenderer() );
			}
			
			ExtraChartFactory.PlotCandle(realTimeView.GetChartDataSet(), realTimeView.GetChartRenderer(), this.hloc, false, iTimeStamp, realTimeView.GetChartDataList(), myChartCurves);
			
			if( TDFutureApplication.tempRTChartPanned ) {
				ExtraChartFactory.SetAxis(realTimeView.GetChartDataSet(), realTimeView.GetChartRenderer(), xyAxes);
			}			
			realTimeView.repaint();
			
		}catch(Exception fe){
			// ignore prices that are not numeric
		}	
	}	
	
	/**
	 * On the first tick of a candle (high still unset), hloc is seeded from the chart's existing
	 * candle for storedTimeStampString, or reset if there is none. Example from empty: 101 sets
	 * high, low, open and close to 101. A following 99 leaves high at 101 and open at 101, and
	 * sets low and close to 99.
	 */
	private void UpdateHLOC(double lastPrice)
	{
		if(this.hloc[0] == -99999 )
		{
			this.ResetHLOC( ExtraChartFactory.GetCurHLOC(realTimeView.GetChartDataSet(), storedTimeStampString),false);
		}
		
		// The sentinel test also covers a first price at or below -99999, which the "<" test alone
		// would miss.
		if(this.hloc[0] < lastPrice || this.hloc[0] == -99999)
			this.hloc[0] = lastPrice; 
		
		if(this.hloc[1] > lastPrice)
			this.hloc[1] = lastPrice; 
		
		if(this.hloc[2] == -99999)
			this.hloc[2] = lastPrice; 
						
		this.hloc[3] = lastPrice; 
	}
	
	/**
	 * Puts every slot back to its unset marker, so the next price rebuilds the candle from
	 * scratch.
	 */
	private void ResetHLOC()
	{
			this.hloc[0] = -99999;
			this.hloc[1] = Double.MAX_VALUE;
			this.hloc[2] = -99999;
			this.hloc[3] = -99999;
	}
	
	/**
	 * Copies or merges a candle read from the chart. Input that is null or shorter than 4 resets
	 * hloc when not accumulating and leaves it unchanged when accumulating. A merge keeps the
	 * higher high and the lower low, takes the input's open, and keeps the close unless it is
	 * unset. Current {105,98,100,103} with input {104,97,99,101} gives {105,97,99,103}.
	 */
	private void ResetHLOC(final double[] iHLOC,final boolean accumulate) {		
		
		final boolean resetHLOC = ( iHLOC==null || iHLOC.length < 4 );
		
		if( !resetHLOC ) {
			
			if( accumulate ) {
				this.hloc[0] = Math.max(this.hloc[0], iHLOC[0]);
				this.hloc[1] = Math.min(this.hloc[1], iHLOC[1]);
				this.hloc[2] = iHLOC[2];
				if( this.hloc[3] == -99999 ) {
					this.hloc[3] = iHLOC[3];
				}
			} else {//for new HLOC recreation
				for(int i=0;i<4;i++)
				{
					this.hloc[i] = iHLOC[i];
				}
			}
						
		}
		
		if( resetHLOC && !accumulate ) {
			this.ResetHLOC();
		}
	}
	
	// True when the stored time falls in a break between two trading sessions.
	private boolean isDiscardStoredTimeStampString() {
		
		// With no stored time yet, the time counts as a break, so nothing is plotted.
		if( storedTimeStampString == null ) {
			return true;
		}
		
		// Colons are removed, so "12:30" gives hour 12 from characters 0-1 and minute 30 from
		// characters 2-3.
		String tempTimeStamp = storedTimeStampString.replace(":", "");
		
		try {
			int tempHH = Integer.parseInt(tempTimeStamp.substring(0, 2));
			int tempMM = Integer.parseInt(tempTimeStamp.substring(2, 4));
			int tempSessionLength = TDFutureApplication.tempSessionTimes.length;
			
			// Rows of tempSessionTimes are {hour, minute}. For each even i, row i-1 and row i
			// bound a gap, with the start included and the end excluded. If rows 1 and 2 were
			// {12,0} and {13,0}, then 12:30 returns true and 13:00 does not. A parse failure
			// returns false.
			for ( int i=2; i<tempSessionLength; i+=2 ) {
				
				if ( ( (tempHH > TDFutureApplication.tempSessionTimes[i-1][0]) ||
					   ( (tempHH == TDFutureApplication.tempSessionTimes[i-1][0]) && (tempMM >= TDFutureApplication.tempSessionTimes[i-1][1]) )
					 ) &&
					 ( (tempHH < TDFutureApplication.tempSessionTimes[i][0]) ||
					   ( (tempHH == TDFutureApplication.tempSessionTimes[i][0]) && (tempMM < TDFutureApplication.tempSessionTimes[i][1]) )
					 ) ) {
					
					return true;
				}										
			}
			
		} catch( Exception e ) {
			return false;
		}
		
		return false;
	}
	
	/**
	 * Does nothing without a chart or before the chart holds any data. Any exception during the
	 * handover is ignored and hloc is left as it was.
	 */
	private void realTimeChartAdjustCandle() {
		
		if( realTimeView==null ) {
			return;
		}
		
		// Hand the finished candle to the chart and start a new one.
		try {
			if( realTimeView.GetChartDataCount() > 0 ) {
										
				ExtraChartFactory.SetTempChartHLOC( this.hloc );
				
				this.ResetHLOC();
			}
		} catch( Exception e ){
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate, so it is already true while the parent's onCreate runs.
		isAlertSetMode = true;
		
		super.onCreate(savedInstanceState);
		
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup group = (ViewGroup) findViewById(R.id.buysellindex2_mainContentOfSV);
		
		// Super call Fast Trade parent view, remove it, to include the fast trade layout and then alert.
		View view2 = findViewById(R.id.buysellindex2_parentView);
		// The parent's own content is hidden, and the alert layout is inflated into the same
		// scroll container.
		view2.setVisibility(View.GONE);
			
		View iView = mInflater.inflate(R.layout.buysellalertset, null);
		group.addView(iView);

		// Points the inherited label fields at views in the alert layout, so UpdateDetailField and
		// UpdateGroupField write onto this screen.
		this.productLastPriceTV = (TextView) findViewById(R.id.buysellindex2_alertCurPrice);
		this.productDiffTV = (TextView) findViewById(R.id.buysellindex2_alertCurDiff);
		
		
		this.groupPriceTV = (TextView) findViewById(R.id.buysellindex2_alertCurGroupPrice); //code name
		this.groupDiffPriceTV = (TextView) findViewById(R.id.buysellindex2_alertCurGroupdiffPrice);
		this.groupPriceTV2 = (TextView) findViewById(R.id.buysellindex2_alertCurGroupPrice2);
		
		this.groupDiffPriceTV2.setVisibility(View.INVISIBLE);
		this.bidaskChartBtn.setVisibility(View.INVISIBLE);
		
		this.upMInusBtn = (Button) findViewById(R.id.buysellindex2_alertUpMinus);
		this.upAddBtn = (Button) findViewById(R.id.buysellindex2_alertUpAdd);
		this.dnMinusBtn = (Button) findViewById(R.id.buysellindex2_alertDnMinus);
		this.dnAddBtn = (Button) findViewById(R.id.buysellindex2_alertDnAdd);
		
		this.upMInusBtn.setOnClickListener(this); 
		this.upAddBtn.setOnClickListener(this);
		this.dnMinusBtn.setOnClickListener(this); 
		this.dnAddBtn.setOnClickListener(this);
		
		this.upEnabled = (CheckBox) findViewById(R.id.buysellindex2_alertUpEnable);
		this.dnEnabled = (CheckBox) findViewById(R.id.buysellindex2_alertDnEnable);
		this.upEnabled.setOnClickListener(this); 
		this.dnEnabled.setOnClickListener(this);
		
		this.delBtn = (ImageButton) findViewById(R.id.buysellindex2_alertDeleteBut);
		this.sendBtn = (Button) findViewById(R.id.buysellindex2_alertSendBut);
		this.delBtn.setOnClickListener(this);
		this.sendBtn.setOnClickListener(this);
		
		this.upPriceEdit = (EditText) findViewById(R.id.buysellindex2_AlertUp);
		String tempString = getResources().getString(R.string.BuySellAlertSetDefultUpPriceText);
		this.editTextDefaultUpPriceString = tempString;
		this.upPriceEdit.setText(tempString);
		// TYPE_NULL keeps the system keyboard away. Digits arrive only through the keypad handler
		// set up below.
		this.upPriceEdit.setInputType(InputType.TYPE_NULL);
		
		this.dnPriceEdit = (EditText) findViewById(R.id.buysellindex2_AlertDn);
		tempString = getResources().getString(R.string.BuySellAlertSetDefultDnPriceText);
		this.editTextDefaultDnPriceString = tempString;
		this.dnPriceEdit.setText(tempString);
		this.dnPriceEdit.setInputType(InputType.TYPE_NULL);
		
		isShowRTChart = true;
		
		setFutureDetailURL(this.productIdString);
		// The underlying id lets onMessage send group rows to UpdateGroupField.
		productTypeIdString = appHost.GetGlobalFutureDataStore().ProductAttrGetUnderlying(this.productIdString);
		
		if( isShowRTChart ) {
			myChartCurves = new ChartCurves( actContext );
		}
		
		
		((TextView)findViewById(R.id.buysellindex2_productName)).setText(productIdString);
		
		
		//real time chart			
		LinearLayout chartContainer = (LinearLayout) findViewById(R.id.chart_container_2);
        
        FrameLayout layout = new FrameLayout(this.getApplicationContext());
        FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layParams);
        
		realTimeView = new RTChartView(this.getApplicationContext());
		
		// On any login type other than the real one, a large gray label naming the login type is
		// layered over the chart.
		if(AccountMangement.getLoginType() != AccountMangement.LoginType.loginReal  )
		{
			TextView tv1 = new TextView(this.getApplicationContext());
			
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			tv1.setTextColor(getResources().getColor(R.color.Gray));
			lParams.gravity=Gravity.TOP;
			lParams.leftMargin=100;
			lParams.topMargin=100;
			tv1.setTextSize(40);
			tv1.setText(AccountMangement.getLoginType().getResID());
			
			
			layout.addView(tv1, lParams);
		}
        
        activitySwipeDetector = new ActivitySwipeDetector(actContext, this);
        
		realTimeView.setOnTouchListener(activitySwipeDetector);//use to detect swipe
		
		RTHiLoOpenCloseLastChart gcv = ChartViewFactory.getRealTimeCandlestickChartViewBol(null, null, "123");

		// Puts hloc in its unset state before the chart is attached, so the first tick starts a
		// clean candle.
		ResetHLOC();//init by default
		realTimeView.setChart(gcv);
        
		realTimeView.setUpperBoundDisplayName( this.getString(R.string.BuySellAlertSetDefultUpPriceText) );
		realTimeView.setLowerBoundDisplayName( this.getString(R.string.BuySellAlertSetDefultDnPriceText) );
		
		layout.addView(realTimeView);
		
		chartContainer.addView(layout);
		
		// Drag the bound line of the focused price field on the chart.
		realTimeView.setOnTouchListener(new View.OnTouchListener(){
			boolean isMoving = false;
			Object focusingView = null;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if( !TDFutureApplication.isChartModeShowDetails ) {
					return false;
				}
				
				switch(event.getAction()){
				
				case MotionEvent.ACTION_DOWN:
					break;
					
				case MotionEvent.ACTION_MOVE:
					if( !isMoving || focusingView == null ) {
						if( upPriceEdit.isFocused() ) {
							realTimeView.setUpperBoundValueLineVisible(true);
							isMoving = true;
							focusingView = upPriceEdit;
						} else if( dnPriceEdit.isFocused() ) {
							realTimeView.setLowerBoundValueLineVisible(true);
							isMoving = true;
							focusingView = dnPriceEdit;
						}
					}
					
					if( isMoving ) {
						double maxY = realTimeView.getYAxisMax();
						double minY = realTimeView.getYAxisMin();
						double[] xyAxes = realTimeView.toRealPoint(event.getX(), event.getY());
						// The cast truncates, so a touch at 23456.8 sets the bound to 23456.
						int yValue = (int)xyAxes[1];
						
						if( yValue <= maxY && yValue >= minY ) {
							if( focusingView.equals(upPriceEdit) ) {
								moveUpperBoundValue(yValue);
							} else if( focusingView.equals(dnPriceEdit) ) {
								moveLowerBoundValue(yValue);
							}
						}
					}
					break;
					
				case MotionEvent.ACTION_UP:
					isMoving = false;
					focusingView = null;
					v.performClick();
					break;
					
				// A second or third finger ends the drag, so a pinch does not move a bound line.
				case MotionEvent.ACTION_POINTER_2_DOWN:
				case MotionEvent.ACTION_POINTER_3_DOWN:
					isMoving = false;
					focusingView = null;
					break;
					
				default:
					break;
				}
				
				return false;
			}});
		
		myPanListener = new MyPanListener();
		realTimeView.addPanListener(myPanListener);
		
		myZoomListener = new MyZoomListener();
		realTimeView.addZoomListener( myZoomListener, true, true);
			
		// Tapping a price field shows the keyboard panel, focuses the field, colors it (green for
		// upper, red for lower, white for the other) and moves the chart's bound-line focus to
		// match. Returning false leaves normal EditText touch handling in place.
		class touchHandler implements View.OnTouchListener{
	 	    @Override
	 	    public boolean onTouch(View v, MotionEvent event) {
	 	    	TDFutureLog.i("DevDebug","touchHandler");
		 	    	setSoftKeyboardVisibility(true);
			 	    if(!((EditText)v).isFocused()) {
			 	    	((EditText)v).requestFocus();
			 	    }
			 	    if( v.equals(upPriceEdit) ){
			 	    	upPriceEdit.setBackgroundColor(0xff2eae33);
			 	    	dnPriceEdit.setBackgroundColor(0xFFFFFFFF);
			 	    	realTimeView.setBoundLineFocusOn( TDFutureApplication.BUY_SELL_ALERT_SELL_FOCUS_ON_UPPER_BOUND );
			 	    	realTimeView.repaint();
			 	    }
			 	    	
			 	    else if( v.equals(dnPriceEdit) ) {
			 	    	upPriceEdit.setBackgroundColor(0xFFFFFFFF);
			 	    	dnPriceEdit.setBackgroundColor(0xffd42627);
			 	    	realTimeView.setBoundLineFocusOn( TDFutureApplication.BUY_SELL_ALERT_SELL_FOCUS_ON_LOWER_BOUND );
			 	    	realTimeView.repaint();
			 	    }
			 	    return false;
	 	    }				
	 	}	     
		touchHandler touchListner= new touchHandler();
		upPriceEdit.setOnTouchListener (touchListner);
		dnPriceEdit.setOnTouchListener (touchListner);
		setupKeyboardHandler();
		
		TDFutureLog.i("DevDebug","BuySellAlertSetActivity: productIdString="+productIdString);
			// Loads any stored alert for the product, so an existing one is edited rather than
			// added.
			AlertInfo iInfo = this.appHost.GetGlobalFutureDataStore().GetAlertItem(productIdString);
			
			String upPriceItString = "-";
			String dnPriceItString = "-";
			boolean upEnabledIt = false;
			boolean dnEnabledIt = false;
			
			if(iInfo == null){
				upPriceItString = "-";
				dnPriceItString = "-";
				upEnabledIt = false;
				dnEnabledIt = false;
				
				isNewRecord = true;
				
				this.delBtn.setVisibility(View.GONE);
			}
			else{
				isNewRecord = false;
				upPriceItString = iInfo.getUpPrice();
				dnPriceItString = iInfo.getDnPrice();
				upEnabledIt = iInfo.getUpPriceEnabled();
				dnEnabledIt = iInfo.getDnPriceEnabled();				
			}
			
			TDFutureLog.i("DevDebug","BuySellAlertSetActivity: upPriceStr="+upPriceItString);
			// A stored price is shown and drawn only when it is enabled and not "-". It is parsed
			// as a whole number for the line's Y value.
			if(!upPriceItString.equals("-") && upEnabledIt == true) // if not "-" and enable is true, then show on screen.
			{
				upPriceEdit.setText(upPriceItString);
				double[] upXY = {0,0};
				upXY[1] = Integer.parseInt(upPriceItString);
				realTimeView.setUpperBoundValueinXY(upXY);
				realTimeView.setUpperBoundValueLineVisible(true);
			}
			this.upEnabled.setChecked(upEnabledIt);
			
			TDFutureLog.i("DevDebug","BuySellAlertSetActivity: dnPriceStr="+dnPriceItString);
			if(!dnPriceItString.equals("-") && dnEnabledIt == true)
			{
				dnPriceEdit.setText(dnPriceItString);
				double[] dnXY = {0,0};
				dnXY[1] = Integer.parseInt(dnPriceItString);
				realTimeView.setLowerBoundValueinXY(dnXY);
				realTimeView.setLowerBoundValueLineVisible(true);
			}
			this.dnEnabled.setChecked(dnEnabledIt);
						
			ImageButton backBtn = (ImageButton)findViewById(R.id.buysellindex2_backBut);		
			backBtn.setImageResource(R.drawable.img_dirleft_arrow);			
			 
		// The upper field starts with focus, so keypad input and chart drags go to it first.
		upPriceEditFocusing();	
	}
	
	/**
	 * Gives the upper field focus and its highlight color, and moves the chart's bound-line focus
	 * to it. The onClick handler for the + and - buttons uses this and the next helper.
	 */
	private void upPriceEditFocusing() {
		
		upPriceEdit.setBackgroundColor(0xff2eae33);
		dnPriceEdit.setBackgroundColor(0xFFFFFFFF);
		
		dnPriceEdit.clearFocus();
		upPriceEdit.requestFocus();

		realTimeView.setBoundLineFocusOn( TDFutureApplication.BUY_SELL_ALERT_SELL_FOCUS_ON_UPPER_BOUND );
	}
	
	private void dnPriceEditFocusing() {
		
		upPriceEdit.setBackgroundColor(0xFFFFFFFF);
		dnPriceEdit.setBackgroundColor(0xffd42627);
		
		upPriceEdit.clearFocus();
		dnPriceEdit.requestFocus();
		
		realTimeView.setBoundLineFocusOn( TDFutureApplication.BUY_SELL_ALERT_SELL_FOCUS_ON_LOWER_BOUND );
	}
	
	/**
	 * Places the upper line at Y = iValue (X is unused and left 0), writes the same value into the
	 * field and repaints. Returns true.
	 */
	private boolean moveUpperBoundValue(final int iValue) {
		
		double[] xyAxes = {0,0};
		
		xyAxes[1] = iValue;
		
		realTimeView.setUpperBoundValueinXY( xyAxes );
		upPriceEdit.setText(""+iValue);
		
		realTimeView.repaint();
		return true;
	}
	
	private boolean moveLowerBoundValue(final int iValue) {
		
		double[] xyAxes = {0,0};
		
		xyAxes[1] = iValue;
		
		realTimeView.setLowerBoundValueinXY( xyAxes );
		dnPriceEdit.setText(""+iValue);
		
		realTimeView.repaint();
		
		return true;
	}
	
	/**
	 * Hides the line and restores the placeholder in normal weight. Bold marks a user-entered
	 * value elsewhere in this class.
	 */
	private void clearUpperBoundValue() {
		
		realTimeView.setUpperBoundValueLineVisible(false);
		upPriceEdit.setText(editTextDefaultUpPriceString);
		upPriceEdit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		realTimeView.repaint();
	}
	
	private void clearLowerBoundValue() {
		
		realTimeView.setLowerBoundValueLineVisible(false);
		dnPriceEdit.setText(editTextDefaultDnPriceString);
		dnPriceEdit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		realTimeView.repaint();
	}
	
	@Override
	void setupKeyboardHandler() {
		
		class keyboardClickHandler implements View.OnClickListener{
		 	   	@Override
				 public void onClick(View v) {
		 	   		
					EditText currentFocusEditText = null;
					
		 	   		if (v instanceof Button) {
		 	   			
		 	   			Button b = (Button)v;
		 	   			
		 	   			
		 	   		String defString = null;
		 	   		
		 	   		if(upPriceEdit.isFocused()) {
		 	   			currentFocusEditText = upPriceEdit;
		 	   			defString = editTextDefaultUpPriceString;
		 	   		}
		 	   		else if(dnPriceEdit.isFocused()) {
		 	   			currentFocusEditText = dnPriceEdit;
		 	   			defString = editTextDefaultDnPriceString;
		 	   			}
		 	   		
		 	   		if( currentFocusEditText != null ) {
		 	   			
		 	   			moveCursorToEnd( currentFocusEditText );
		 	   			
		 	   			String butText = b.getText().toString();
						// OK parses the field as a whole number. A value such as "123.5" fails to
						// parse and returns with nothing changed. On success the line is moved and
						// shown, the keyboard hidden and focus cleared.
						if ( butText.equals(kbTextOKString) ) {//ok
							if( currentFocusEditText.equals(upPriceEdit) ) {
								String textString = currentFocusEditText.getEditableText().toString();
								if(textString == null)
									return;
								
								int intvalueOfTextString;
								try{
									intvalueOfTextString = Integer.valueOf(textString);
								}catch(NumberFormatException nfe){
									return;
								}
																
								if(!moveUpperBoundValue(intvalueOfTextString))
								{//Need to remove line
									clearUpperBoundValue();
								}
								else{
									realTimeView.setUpperBoundValueLineVisible(true);
								}
							}
							else if( currentFocusEditText.equals(dnPriceEdit) ) {
								String textString = currentFocusEditText.getEditableText().toString();
								if(textString == null)
									return;
								
								int intvalueOfTextString;
								try{
									intvalueOfTextString = Integer.valueOf(textString);
								}catch(NumberFormatException nfe){
									return;
								}
																
								if(!moveLowerBoundValue(intvalueOfTextString))
								{//Need to remove line
									clearLowerBoundValue();
								}
								else{
									realTimeView.setLowerBoundValueLineVisible(true);
								}
							}
							setSoftKeyboardVisibility( false );
							

							currentFocusEditText.clearFocus();
						} else if (butText.equals(kbTextClearString) ) {
							if( currentFocusEditText.equals(upPriceEdit) ) {
								//cancel action
								realTimeView.clearUpperBoundValueinXY();
								realTimeView.repaint();
							}
							else if( currentFocusEditText.equals(dnPriceEdit) ) {
								realTimeView.clearLowerBoundValueinXY();
								realTimeView.repaint();
							}
							
							currentFocusEditText.setText(defString);
							currentFocusEditText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
						} else if ( butText.equals(kbTextDelString) ) {
							// Delete removes the character before the cursor unless the field
							// shows the placeholder. A field emptied this way loses its chart
							// bound and goes back to the placeholder.
							if ( !currentFocusEditText.getText().toString().equals(defString) ) {
								int pos = currentFocusEditText.getSelectionStart();
								
								if ( pos>0 ) {
					  				currentFocusEditText.getText().delete(pos-1, pos);
					  				
					  				if( currentFocusEditText.getText().toString().length() == 0 ) {
					  					
					  					if( currentFocusEditText.equals(upPriceEdit) ) {
											realTimeView.clearUpperBoundValueinXY();
											realTimeView.repaint();
										}
										else if( currentFocusEditText.equals(dnPriceEdit) ) {
											realTimeView.clearLowerBoundValueinXY();
											realTimeView.repaint();
										}
					  					
					  					currentFocusEditText.setText(defString);
					  					currentFocusEditText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
					  				}
								}
							}
							
						} else {
							String textString = currentFocusEditText.getText().toString();
														
							if(textString != null){
								int pos = 0;
								
								// The first key on a placeholder field replaces the text, switches
								// to bold and inserts at position 0. Otherwise a second "." is
								// ignored and the key goes in at the cursor.
								if ( textString.equals(defString) ) {
						  			currentFocusEditText.setText("");
						  			currentFocusEditText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
						  		}
								else {
									if ( textString.indexOf(".")>=0 && butText.equals(".") ) {
										return;
									}
									pos = currentFocusEditText.getSelectionStart();
								}
								
								// Inserts only while the cursor is before position 5: a cursor at
								// the end of "1234" lets a digit make "12345", but at the end of
								// "12345" nothing is added.
								if ( pos < 5 ) {
									currentFocusEditText.getText().insert(pos, butText);
								}						  		
							}
						}
		 	    	}
		 	   	}
			}
		}
		
		keyboardClickHandler keyboardClickHandler= new keyboardClickHandler();
		
		findViewById(R.id.buysellindex2_keyboard_1).setOnClickListener (keyboardClickHandler);
		findViewById(R.id.buysellindex2_keyboard_2).setOnClickListener (keyboardClickHandler);	
		findViewById(R.id.buysellindex2_keyboard_3).setOnClickListener (keyboardClickHandler);
		findViewById(R.id.buysellindex2_keyboard_4).setOnClickListener (keyboardClickHandler);
		findViewById(R.id.buysellindex2_keyboard_5).setOnClickListener (keyboardClickHandler);
		findViewById(R.id.buysellindex2_keyboard_6).setOnClickListener (keyboardClickHandler);	
		findViewById(R.id.buysellindex2_keyboard_7).setOnClickListener (keyboardClickHandler);
		findViewById(R.id.buysellindex2_keyboard_8).setOnClickListener (keyboardClickHandler);
		findViewById(R.id.buysellindex2_keyboard_9).setOnClickListener (keyboardClickHandler);
		findViewById(R.id.buysellindex2_keyboard_0).setOnClickListener (keyboardClickHandler);
		findViewById(R.id.buysellindex2_keyboard_ok).setOnClickListener (keyboardClickHandler);
		findViewById(R.id.buysellindex2_keyboard_X).setOnClickListener (keyboardClickHandler);
		findViewById(R.id.buysellindex2_keyboard_dot).setOnClickListener (keyboardClickHandler);
	}
	
	/**
	 * Steps a field by +1 or -1. An empty or placeholder field is filled with the current price
	 * from getCurPriceForKeyUpDn, in bold, with no step and no line change. A valid number moves
	 * the matching bound line, for example "25000" with up gives 25001.
	 */
	private void upDnClick(final EditText iText, final String iDefaultString, final boolean isUpArrowCilck) {
		
		final int upDownInt = isUpArrowCilck ? 1:-1;
		
		TDFutureLog.i("DevDebug", "upDnClick ");
		String textString = iText.getEditableText().toString();
		if(textString == null)
			return;
		
		TDFutureLog.i("DevDebug", "upDnClick textString != null");
		
		// The comparison with the placeholder comes before parsing, so that text is never passed
		// to Integer.valueOf.
		if( textString.length() == 0 || textString.equals(iDefaultString) ) {		
			String currentPriceString = getCurPriceForKeyUpDn();
			
			iText.setText( currentPriceString );
			iText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);			
			return;
		}
		
		
		int intvalueOfTextString;
		
		try{
			intvalueOfTextString = Integer.valueOf(textString);
		}catch(NumberFormatException nfe){
			return;
		}
		
		final int tempIntvalue = intvalueOfTextString + upDownInt;
			
		// A step outside -99999..99999 clears the bound and restores the placeholder instead of
		// setting the value.
		if( tempIntvalue < -99999 || tempIntvalue > 99999 )
		{
			if( iText.equals(this.upPriceEdit) ) {
				realTimeView.clearUpperBoundValueinXY();
				realTimeView.repaint();
			}
			else if( iText.equals(this.dnPriceEdit) ) {
				realTimeView.clearLowerBoundValueinXY();
				realTimeView.repaint();
			}
			
			iText.setText(iDefaultString);
			
			iText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			return;
		}
		
		
		
		if( iText.equals(this.upPriceEdit) ) {
			
			if( !moveUpperBoundValue(tempIntvalue) ) {
				//Need to remove line			
				clearUpperBoundValue();
			} else {
				realTimeView.setUpperBoundValueLineVisible(true);
			}
		}
		else if( iText.equals(this.dnPriceEdit) ) {
			
			if( !moveLowerBoundValue(tempIntvalue) )
			{//Need to remove line			
				clearLowerBoundValue();
			}
			else
			{
				realTimeView.setLowerBoundValueLineVisible(true);
			}
		}		
		else {
			String tempString = "" + tempIntvalue;		
			iText.setText( tempString );
		}		
	}
	
	/**
	 * getInputInteger gives Integer.MIN_VALUE for a field without a usable number, and that side
	 * is then sent as null. When both sides are missing, the screen just goes back and nothing is
	 * sent.
	 */
	private void setAlertSend() {

		String upPrice = this.upPriceEdit.getEditableText().toString();
		String dnPrice = this.dnPriceEdit.getEditableText().toString();
		boolean upEnabled = this.upEnabled.isChecked();
		boolean dnEnabled = this.dnEnabled.isChecked();
		
		int tempIntUp = getInputInteger(upPrice);
		 		
		 if(tempIntUp == Integer.MIN_VALUE)
			 upPrice = null; 
		 
		 int tempIntDn = getInputInteger(dnPrice);
		 
		 if(tempIntDn == Integer.MIN_VALUE)
			 dnPrice = null;
		
		 if(upPrice == null && dnPrice == null)
		 {
			 backToPrevious();
			 return;
		 }
		
		boolean validUpDnKeyIn = false;
		boolean promptDialog = false;
		 
		 
		 // When both sides are set, the upper must be strictly above the lower: up 100 with down
		 // 100 shows the error dialog and stops.
		 if(tempIntUp == Integer.MIN_VALUE || tempIntDn == Integer.MIN_VALUE || tempIntUp > tempIntDn)
			 validUpDnKeyIn = true;
		 else{
			 // prompt invalid message, and return; 
			 DialogShow(getResources().getString(R.string.dialogAlertUpLessThanDownText));
			 return;
		 }
		 
		 // need to check it larger or smaller than current price
		 
		 if(validUpDnKeyIn){
			 // Checks against the last price shown. The upper must be above it and the lower below
			 // it, so with last 25000 an upper of 24990 is refused. If the label text is not a
			 // number, the exception is swallowed and the request goes out without this check.
			 promptDialog = true;
			 try{
				 String lastPriceString = this.productLastPriceTV.getText().toString();
				 double tempLastPrice = Double.parseDouble(lastPriceString);
				 if(tempIntUp != Integer.MIN_VALUE && tempIntUp <= tempLastPrice)
				 {// prompt $dialogAlertUpLessThanNomText
					 DialogShow(getResources().getString(R.string.dialogAlertUpLessThanNomText));
					 promptDialog = false;
				 }
				 else if(tempIntDn != Integer.MIN_VALUE && tempIntDn >= tempLastPrice)
				 {// prompt $dialogAlertDnHigherThanNomText
					 DialogShow(getResources().getString(R.string.dialogAlertDnHigherThanNomText));
					 promptDialog = false;
				 }
			 }catch(Exception excep){
				 
			 }
			 
			 if(promptDialog){
				  //proceed to alert
				  if(isNewRecord)
				  {
					  NotificationAddAlert(productIdString,upPrice, upEnabled,dnPrice, dnEnabled);
					  
				  }
				  else
				  {
					  NotificationuUpdateAlert(productIdString,upPrice, upEnabled,dnPrice, dnEnabled);
					  
				  }	
			 }
		 }		
		
	}
	
	/**
	 * Returns to the screen matching lastTradeModeIndex: 1 opens fast trade, 2 opens the detail
	 * screen with conditionTrade true, and any other value opens it with false.
	 */
	private void backToPrevious() {
		
		if( BuySellIndexDetailActivity.lastTradeModeIndex == 1 ) {
			SwitchForwardActivity(BuySellFastTradeActivity.class);
		} else if ( BuySellIndexDetailActivity.lastTradeModeIndex == 2 ) {
			SwitchForwardActivity(BuySellIndexDetailActivity.class, new Intent().putExtra("conditionTrade", true));
		} else {
			SwitchForwardActivity(BuySellIndexDetailActivity.class, new Intent().putExtra("conditionTrade", false));
		}
	}
	
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.buysellindex2_backBut:
				this.backToPrevious();
				break;
					
			case R.id.buysellindex2_alertUpMinus:
				// The +/- buttons first move focus to their field, so the keypad and the chart's
				// bound-line focus follow the field being stepped.
				if( !this.upPriceEdit.isFocused() ) {
					this.upPriceEditFocusing();
				}
				upDnClick( this.upPriceEdit, this.editTextDefaultUpPriceString, false );
				break;								
			case R.id.buysellindex2_alertDnMinus:
				if( !this.dnPriceEdit.isFocused() ) {
					this.dnPriceEditFocusing(); 
				}
				upDnClick( this.dnPriceEdit, this.editTextDefaultDnPriceString, false );
				break;								
					
			case R.id.buysellindex2_alertUpAdd:
				if( !this.upPriceEdit.isFocused() ) {
					this.upPriceEditFocusing(); 
				}
				upDnClick( this.upPriceEdit, this.editTextDefaultUpPriceString, true );
				break;								
			case R.id.buysellindex2_alertDnAdd:
				if( !this.dnPriceEdit.isFocused() ) {
					this.dnPriceEditFocusing(); 
				}
				
				upDnClick( this.dnPriceEdit, this.editTextDefaultDnPriceString, true );
				break;
					
			case R.id.buysellindex2_alertSendBut:
				this.setAlertSend();
				break;
			case R.id.buysellindex2_alertDeleteBut:
				this.PromptDeleteAlert(productIdString);
				break;
									
			default:
				break;
			
			}//END Switch Case
		}//END TRY
		catch (Exception e) {
			e.printStackTrace();
			TDFutureLog.w("DevDebug", "BuySellAlertSetActivity onClick Exception: " + e.toString());
		}
	}

	@Override
	public void IServer_Response(final boolean iSuccessfulSend, final SPServerReply iResult) {
		// Each handled branch below sets this flag to true, and replies left unhandled go to
		// GeneralServerResponse. The set-alert branch leaves it false, so GeneralServerResponse
		// also runs for those replies.
		isSeverReplyHandled = false;
		msgHandler.post(new Runnable(){
			@Override
			public void run() {
				MyDialogDismiss();	
				if(iSuccessfulSend == true)
				{
					if(iResult instanceof NonSPRequest.NonSPSetAlerts_Result)
					{
						final NonSPRequest.NonSPSetAlerts_Result setAlertRet = (NonSPRequest.NonSPSetAlerts_Result)iResult;
						final String retXMLString = setAlertRet.retMessage;
						if(retXMLString != null){
							// The alert list is refreshed whether or not the reply parsed. On
							// failure a message chosen by request type is shown, and the screen
							// goes back after OK or cancel. With no matching message, or on
							// success, it goes back at once.
							boolean isRefreshSuccess = AlertXML.readSetAlertXML(retXMLString);
							// Setalert, then refresh
							NotificationGetAlerts();
							if(!isRefreshSuccess){
								
								// tell the user the request failed, then return
								int promptRid = -1;
								switch (setAlertRet.setAlertType) {
								case Add:
									promptRid = R.string.dialogAddAlertErrorTxt;
									break;
								case Update:
									promptRid = R.string.dialogUpdateAlertErrorTxt;
									break;
								case Delete:
									promptRid = R.string.dialogDeleteAlertErrorTxt;
									break;

								default:
									break;
								}
								if(promptRid != -1)
								{
									final String message = getString(promptRid);
									DialogShow(message,new AppDialogOK.IAppDialogOK() {
													
										@Override
										public void OnOK_Click(DialogInterface iDialog) {	
											backToPrevious();
										}
													
										@Override
										public void OnDialogCancel(DialogInterface iDialog) {
											backToPrevious();
										}
									});
								}
								else
								{
									backToPrevious();
								}	
							}
							else{
								backToPrevious();
							}
						}	
					}
					else if ( iResult instanceof NonSPRequest.NonSPChartDownload_Result ) {
						TDFutureLog.i("DevDebug", "BuySellAlertSetActivity IServer_Response instanceof NonSPChartDownload_Result");
						
						isChartDownloadNeedRetry = 0;
						
						if( realTimeView != null ) 
						{
							
							final NonSPRequest.NonSPChartDownload_Result chartDownloadResult = (NonSPRequest.NonSPChartDownload_Result)iResult;
							final String retString = chartDownloadResult.retMessage;
							
							if(retString != null ){
								// Row 0 of the reply is skipped. Each later row is date, time,
								// close, then optional volume, high, low and open. Missing
								// optional columns become 0. A row that fails any required step is
								// dropped.
								String[] sArray = retString.split("\n");
								
								if( sArray!=null && sArray.length>1 ) {
									final int sArrayLength = sArray.length;
										
									List<StkIntraday> prods = new ArrayList<StkIntraday>();
									
									StkIntraday pro = null;
									String preTime = "";
									String[] p = null;
										
										for (int i=1;i<sArrayLength;++i) {
											String sample = sArray[i];
											
											if (sample != null && sample.trim().length() != 0) {
												p = null;
												
												try {
													p = sample.trim().split(",");
													
													// Skip candles inside the discarded time ranges
													if ( TDFutureApplication.testSelfAdjustChartDataNonLinear ) {
														boolean discardCandleStick = false;
														double time = Double.parseDouble(p[1]);
														
														for (int j=0; j<TDFutureApplication.tempChartTimeDiscard.length; ++j) {
															if ( ( time>=TDFutureApplication.tempChartTimeDiscard[j][0] ) && ( time<=TDFutureApplication.tempChartTimeDiscard[j][1] ) ) {
																discardCandleStick = true;
																break;
															}
														}
														
														if ( discardCandleStick ) {
															continue;
														}
													}
													
													// When a 122900 row is followed by 130000, copies of
													// the previous row are added for 123000 through
													// 125900 in steps of 100, thirty rows in all. This
													// runs before pro is replaced, so the copies come
													// from the previous row.
													if ( ( preTime.equals("122900") ) && ( p[1].equals("130000") ) ) {
														int newTime = 123000;
														
														while ( newTime <= 125900 ) {
															prods.add( StkIntraday.getNew(pro, ""+newTime) );														
														
															newTime+=100;
														}
													}
													
													pro = new StkIntraday();													
												} catch (Exception e) {
													continue;
												}
												
												try {
													pro.setDtyyyymmdd(p[0]);
													preTime = p[1];
												} catch(Exception e) {
													continue;
												}
												
												try {
													pro.setTime(p[1]);
													pro.setClose(Double.parseDouble((p[2])));							
													
													try{	
														// A bad volume only prints the error. The row is
														// kept without a volume set.
														pro.setVol(p.length >= 4 ? Double.parseDouble((p[3])) : 0);
													}catch(NumberFormatException ree){
														ree.printStackTrace();
													}
													pro.setDayhigh(p.length>=5?Double.parseDouble((p[4])):0);
													pro.setDaylow(p.length>=6?Double.parseDouble((p[5])):0);
													pro.setOpen(p.length>=7?Double.parseDouble((p[6])):0);
													
													prods.add(pro);
												
												} catch(Exception e) {
													continue;
												}
											}
										}
										
										final double[] xyAxes;
										
										// While panned, the axes are saved before the rebuild and
										// restored after it, so a download does not move the
										// user's view.
										if( TDFutureApplication.tempRTChartPanned ) {
											xyAxes = ExtraChartFactory.getAxis(realTimeView.GetChartDataSet(), realTimeView.GetChartRenderer());
										} else {
											xyAxes = null;
										}
										
									ChartViewFactory.ResetRealTimeCandlestickChartView3( realTimeView.GetChartDataSet(), realTimeView.GetChartRenderer(), prods, new double[] {0,0,0,0}, storedTimeStampString );
									realTimeView.SetChartDataList( prods );
									
									//rebuild high low open close
									ResetHLOC( ExtraChartFactory.GetCurHLOC(realTimeView.GetChartDataSet(), storedTimeStampString), true );
									
									myChartCurves.SupplementaryPointsClear( prods );
									
									boolean updatePrice = true;
									
									if ( TDFutureApplication.testSelfAdjustChartDataNonLinear && isDiscardStoredTimeStampString() ) {
										updatePrice = false;
									}
									
									// The live candle is appended only if at least one price has
									// been seen (high set) and the current time is not in a
									// discarded break.
									if ( updatePrice && hloc[0]!=-99999 ) {
										ExtraChartFactory.addNewPointToSeries(realTimeView.GetChartDataSet(), realTimeView.GetChartRenderer(), hloc, 0, storedTimeStampString, realTimeView.GetChartDataList(), myChartCurves  );
									}
									
									myChartCurves.DrawChartCurves( realTimeView.GetChartDataSet(), realTimeView.GetChartRenderer(), realTimeView.GetChartDataList() );									
									
									if( TDFutureApplication.tempRTChartPanned ) {									
										ExtraChartFactory.SetAxis(realTimeView.GetChartDataSet(), realTimeView.GetChartRenderer(), xyAxes);
									}
									
									realTimeView.repaint();
								}
							}
						}
						
						isSeverReplyHandled = true;
					}					
				}				
				else {
					
					if ( iResult instanceof NonSPRequest.NonSPChartDownload_Result ) {
						TDFutureLog.i("DevDebug", "BuySellAlertSetActivity IServer_Response instanceof NonSPChartDownload_Result");
						
						// A failed download is requested again while retries remain, giving up to
						// 10 retries for each redraw request.
						if( isChartDownloadNeedRetry > 0 ) {
							TDFutureLog.i("DevDebug", "NonSPChartDownload_Result NOT iSuccessfulSend retyr ChartDownload countnow=" + isChartDownloadNeedRetry );
							--isChartDownloadNeedRetry;
							
							ChartDownload( productIdString, DataHelper.DATA_TIME_TYPE.TODAY, 5000 );
						}
						
						isSeverReplyHandled = true;
					}
				}
				
				if( !isSeverReplyHandled ) {
					GeneralServerResponse( iSuccessfulSend, iResult );
				}
			}	
		});	
	}

	
	/**
	 * Only products whose data-store attribute allows chart download are requested, each with
	 * TODAY data and the value 5000 that the retry path also passes. Setting the counter to 10
	 * here allows that many retries.
	 */
	private void realTimeChartRedraw() {
		
		if( appHost.GetGlobalFutureDataStore().ProductAttrGetIsChartDownload(productIdString) ) {
			
			TDFutureApplication.setTimeChartInBackground(false);
			isChartDownloadNeedRetry = 10;
			ChartDownload(productIdString, DataHelper.DATA_TIME_TYPE.TODAY, 5000);			
		}
	}
	
	private void realTimeChartRedrawCheck() {
				
		// Requests nothing until onCreate has built the chart view.
		if( isShowRTChart && realTimeView != null )
		{
			realTimeChartRedraw();
		}	
	}
	
	/**
	 * Orientation changes need no handling on this screen.
	 */
	@Override
	public void ScreenOrientation_Response(ScreenOrientationChangeListener.SCR_ORIENTATION screen_orientation) {
	}

}
