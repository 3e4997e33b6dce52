package cc.mango.android.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import cc.mango.android.chartutil.ChartCommons;
import cc.mango.android.dto.StkDaily;
import cc.mango.android.dto.StkIntraday;
import cc.quarovo.tdfutures.Activity.chart.NvChart;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.ClickableArea;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class RTCandlestickChart extends XYChart {
	
	/** The width of the low-high line. */
	protected float lowHighLineWidth = 1;
	
	protected float rectWidth = 6;
	
	private static final long serialVersionUID = -4475119821510406109L;
	
	/** True if this is a real-time chart. */
	private boolean isRealTime = false;
	
	private String dispLastPrice;
	
	private int colorLastPrice = 0xFFFFFF00;

	/**
	 * the offset between bitmap and rectangle
	 */
	protected float bmMargin = 2;

	/**
	 * the width of left margin.
	 */
	float leftMargin = 10;

	/**
	 * the height of bottomMargin.
	 */
	float bottomMargin = 30;
	
	/**
	 * the rectangle who defines the plot area.
	 */
	protected Rect screenR;
	
	/**
	 * the chart supplying the date type and the bitmap.
	 */
	protected NvChart nvChart;

	/**
	* The rendering bounds of the chart
	* Calculate from the available data and display details.
	*/
	protected double[] calcRange = new double[4];
	
	/** The X axis value - pixels per unit value ratio. */
	protected double xPixelsPerUnit = 0;
	
	/** The Y axis value - pixels per unit value ratio. */
	protected double yPixelsPerUnit = 0;

	protected Bitmap bm;
	/**
	 * the width of bitmap 
	 */
	protected int bmWidth;
	
	/**
	 * the vertical offset of the y labels.
	 */
	protected float upChartYDropHeight = 5;
	
	int leftWidth;
	
	int rightWidth;
	
	int topHeight;
	
	int bottomHeight;
	
	List<String> xLabels;
	
	List<Float> xLabelLocations;
	
	List<String> yLabels;
	
	List<Float> yLabelLocations;

	List<Integer> xLabelIndexs;
	
	/**
	 * Four floats per item: x and y of the low, then x and y of the high.
	 */
	protected float[] lowAndHighPoints;
	
	/**
	 * Four floats per item: the left x and open y, then the right x and close y, as drawRect
	 * corners.
	 */
	protected float[] openAndClosePoints;
	
	protected List dataList;
	
	/**
	 * Builds a new line chart instance.
	 * @param dataset the multiple series dataset
	 * @param renderer the multiple series renderer
	 */
	public RTCandlestickChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			NvChart nvChart, List data, String dispPrice) {
		super(dataset, renderer);
		this.dataList = data;
		isRealTime = true;
		dispLastPrice = dispPrice;
		this.nvChart = nvChart;
		
		if(this.nvChart == null)
			this.nvChart = new NvChart() {
			
			@Override
			protected void updateStkDailyInfoView(StkDaily vo) {
				
			}
			
			@Override
			protected void setImageButtonListeners() {
				
			}
			
			@Override
			protected void handleImageButtonStatus() {
				
			}
			
			

			@Override
			protected void changeAllImageButtonStatus() {
				
			}
			
			@Override
			protected View getUpView(List list, String itemCode) {
				return null;
			}
			
			@Override
			protected View getDownView(List list, String itemCode) {
				return null;
			}
			
			@Override
			protected void getUpAndDownView(List list, String itemCode) {
				
			}

			@Override
			public String getDateType() {
				return null;
			}

			@Override
			protected void setDateType(String dateType) {
				
			}
		};
	}

	/**
	 * init the frame size for all components. 
	 * @param width
	 * @param height
	 */
	public void initSize(int width, int height){
		// For example, with width 800 and height 480: left 80, right 32, top and bottom 60 each,
		// and bmWidth 100.
		leftWidth = width / 10;

		rightWidth = width / 25;

		topHeight = height / 8;

		bottomHeight = height / 8; 
		
		bmWidth = width / 8;
	}
	
	/**
	 * draw horizontal dotted lines across the plot area.
	 * @param canvas
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param paint
	 */
	public void drawBackgroundDottedLine(Canvas canvas, int x, int y, int width, int height, Paint paint){
		paint.setColor(Color.WHITE);
		paint.setAlpha(128);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(2);
		
		int xNum = 4;								//  number of dotted rows
		// Four rows sit at the top, one third, two thirds and the bottom of the area.
		float yInterval = (height * 1.0f) / (xNum -1); 
		
		int yNum = 50;							//  number of dashes per row
		float xInterval = (width * 1.0f) / yNum;
		
		float dottedLineLength = ((width * 1.0f) / 100); //  gap between dashes, 1% of total width
		// Each dash is one fiftieth of the width minus a 1% gap. For example, a 500 px width gives
		// a 10 px pitch and 5 px dashes.
		float realLength = xInterval - dottedLineLength;
		
		float startX , startY, stopX, stopY;
		
		startY = y;
		float interval = 0;
		
		for(int i= 0; i < xNum; i++){						//  for rows
			interval = yInterval * i;
			startY =  y + interval; 
			stopY = startY;
			startX = x;
			stopX = startX + realLength; 
			for(int j = 0; j < yNum; j++){
				interval = xInterval * j;
				startX = x + interval;
				stopX = startX + realLength;
				canvas.drawLine(startX, startY, stopX, stopY, paint);
			}
		}
	}
	
	/**
	 * check if two float value is approximately equal. 
	 * @param valueA
	 * @param valueB
	 * @return
	 */
	protected boolean isEqual(double valueA, double valueB){
		// Values closer than one millionth count as equal.
		double difference = 0.000001;
		if(Math.abs(valueA - valueB) < difference){
			return true;
		}
		return false;
	}
	
	/**
	 * check if the upcharts is for one day chart (for minute based data) or other (for daily based data)
	 */
	public boolean getIsOneDayChart(){
		return "TODAY".equals(nvChart.getDateType());
	}
	
	/**
	 * Returns the smaller of the two values, ignoring a value that is zero,
	 * and stores it as the minimum y of the rendering bounds.
	 * @param valueA
	 * @param valueB
	 * @return
	 */
	protected double getMinY(double valueA, double valueB){
		// If both values are zero, the result stays 0 and calcRange[2] is left unchanged.
		// Otherwise the nonzero value, or the smaller of the two, becomes the result and also
		// calcRange[2].
		double result = valueA;
		if(isEqual(valueA,0) || isEqual(valueB,0)){
			if(!isEqual(valueA,0)){
				result = valueA;
				calcRange[2] = valueA;
			}else if(!isEqual(valueB,0)){
				result = valueB;
				calcRange[2] = valueB;
			}
		}else{
			// valueB is narrowed to float, so the stored minimum may differ slightly from the
			// series value.
			result = Math.min(valueA, (float)valueB);
			calcRange[2] = result;
		}
		return result;
	}
	
	/**
	 * get bitmap intance.
	 * @param width
	 * @param height
	 * @return
	 */
	private Bitmap getBitmap(int width, int height) {
		// The scaled copy is made on the first call and then reused, so later sizes are ignored.
		// No bitmap is drawn while nvChart has none.
		if(bm == null){
			if(nvChart != null){
				Bitmap temp = nvChart.getBm();
				if(temp != null){
					bm = Bitmap.createScaledBitmap(nvChart.getBm(), width,height, false);
				}
			}
		}
		return bm;
	}
	
	/**
	 * get a list of indexs for displaying x labels. 
	 * @return
	 */
	public List<Integer> getXLabelIndexs(){
		return xLabelIndexs;
	}
	
	/**
	 * Returns the x labels locations as screen points. 
	 * @param start left x value of plot area
	 * @param end right x value of plot area
	 * @param xLabels 
	 * @return
	 */
	public List<Float> getXLabelLocations(float start, float end, int xLabels){
		// The first list computed is cached and returned on every later call, whatever the
		// arguments. Label indexes, when present, take priority over even spacing.
		if (xLabelLocations != null) {
			return xLabelLocations;
		}
		
		if (start > end) {
			float temp = start;
			start = end;
			end = temp;
		}
		
		xLabelLocations = new ArrayList<Float>();
		float xInterval;
		
		List<Integer> xLabelIndexs = getXLabelIndexs();
		if(xLabelIndexs != null){
			for(Integer index :xLabelIndexs){
				xLabelLocations.add(getXLocation(index));
			}
			return xLabelLocations;
		}else{
			if(xLabels < 2){
				xLabelLocations.add(start);
				return xLabelLocations;
			}else if(getIsOneDayChart() && xLabels == 2){
				xLabelLocations.add(start);
				xLabelLocations.add(start + (end - start)* 0.6f);
				return xLabelLocations;
			}else{
				xInterval = (end - start) / (xLabels - 1);
				for (int j = 0; j < xLabels; j++) {
					xLabelLocations.add(j * xInterval + start);
				}
				return xLabelLocations;
			}
		}
		

	}
	
	/**
	 * draw xLabels.
	 * @param canvas
	 * @param paint
	 */
	protected void drawXLabels(Canvas canvas, Paint paint){
		if (mRenderer.isShowXlabels()) {
			//Calculate the bottomMargin 
			Paint.FontMetrics fm = paint.getFontMetrics();
			// X labels sit 1.3 font heights below the plot bottom.
			bottomMargin = ((fm.bottom - fm.top) * 1.3f);
			
			xLabels = getXLabels();
			xLabelLocations = getXLabelLocations(screenR.left, screenR.right, xLabels.size());
			
			int length = xLabels.size();
			TDFutureLog.d("Print_Info", "xLabels.size():" + xLabels.size());
			for (int i = 0; i < length; i++) {
				
				String label = xLabels.get(i);
				float xLabelLocationsTemp = xLabelLocations.get(i);
		        
	        	paint.setColor(mRenderer.getLabelsColor());
	        	
	        	paint.setTextAlign(Align.CENTER);
				canvas.drawText(label, xLabelLocationsTemp, 
						screenR.bottom + bottomMargin  , paint);
	        }
		}
	}
	
	/**
	 * Returns the y labels locations as screen points. 
	 * @param start
	 * @param end
	 * @param yLabels
	 * @return
	 */
	protected List<Float> getYLabelLocations(float start, float end, int yLabels){
		// Computed again on every call, as the labels can change between draws. Locations run from
		// end down to start, so with (bottom, top) the first label sits at the plot bottom and
		// matches the lowest y label.
		yLabelLocations = new ArrayList<Float>();
		if(yLabels < 2){
			yLabelLocations.add(start);
			return yLabelLocations;
		}else{
			if (start > end) {
				float temp = start;
				start = end;
				end = temp;
			}
			
			float xInterval = (end - start) / (yLabels - 1);
			float yTemp;
			for (int j = 0; j < yLabels; j++) {
				yTemp = end - j * xInterval;
				yLabelLocations.add(yTemp);
			}
			return yLabelLocations;
		}
	}
	
	protected void drawYLabels(Canvas canvas, Paint paint){
		FontMetrics fontMetrics = new FontMetrics();
		// Shifts the baseline down by a fifth of the line spacing so the text sits about centred
		// on its grid line.
		upChartYDropHeight = paint.getFontMetrics(fontMetrics) / 5;
		// The width of "00" is the gap between the right-aligned y labels and the plot's left
		// edge.
		leftMargin = paint.measureText("00");
		TDFutureLog.d("Print_Info", "leftMargin: " + leftMargin);
		
		if (mRenderer.isShowYlabels()) {
			yLabels = getYLabels(calcRange[2], calcRange[3], mRenderer.getYLabels());
			yLabelLocations = getYLabelLocations(screenR.bottom, screenR.top, yLabels.size());
			
			int length = yLabels.size();
			for (int i = 0; i < length; i++) {
	        	String label = yLabels.get(i);
				float yLabelLocationTemp = yLabelLocations.get(i);
	        	
	        	paint.setColor(mRenderer.getLabelsColor());
	        	paint.setTextAlign(Align.RIGHT);
	        	
				canvas.drawText(label, screenR.left - leftMargin, upChartYDropHeight + yLabelLocationTemp, paint);
	        }
		}
	}

	/**
	 * Centres the bitmap on centerX but keeps it within the plot, allowing bmMargin of overhang on
	 * each side. For example, with left 50, right 450, bmWidth 60 and centerX 40, the raw x of 10
	 * is raised to 48.
	 */
	public float getBmX(float centerX){
		float result = centerX - (bmWidth *1.0f)/2;
		
		float minBmX = screenR.left - bmMargin ;
		float maxBmX = screenR.right - bmWidth + bmMargin;
		
		if(result < minBmX){
			result = minBmX; 
		}else if(result > maxBmX){
			result = maxBmX; 
		}else{
			result = centerX - (bmWidth *1.0f)/2;
		}
		return result;
	}
	/**
	 * Returns the x axis point according to the passed argument. 
	 * @param value the x axis value
	 * @return the x axis point
	 */
	public float getXLocation(int value) {
		return (float) (value * xPixelsPerUnit + screenR.left);
	}
	
	public void drawTopBm(Canvas canvas, float x, float y, int width, int height, String str) {
		drawTopBm(canvas, x, y, width, height, str, 0xFF0F2255);
	}
	
	public void drawTopBm(Canvas canvas, float x, float y, int width, int height, String str, int color) {
		Bitmap bm = getBitmap(width, height);
		if(bm != null){
			canvas.drawBitmap(bm, x, y, null);
		}
        
        Paint paintInfo = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FAKE_BOLD_TEXT_FLAG);
        paintInfo.setColor(color);
        paintInfo.setTextAlign(Align.CENTER);
        paintInfo.setTextSize(ChartCommons.UP_CHART_BITMAP_TEXTSIZE);
        paintInfo.setTypeface(Typeface.DEFAULT_BOLD);
        // The text is centred horizontally, with its baseline three quarters down the bitmap.
        canvas.drawText(str, x + (width * 1.0f / 2), y + (height * 3.0f / 4),
        		paintInfo);
        TDFutureLog.d("Print_Info", "text:" + str);
	}
	
	/**
	 * Returns the y labels as an array of strings. 
	 * @param start left y
	 * @param end top y
	 * @param numLabels number of Y labels
	 * @return the y labels
	 */
	public List<String> getYLabels(double start, double end, int numLabels) {
		// The labels are computed once and reused while the cached list is non-empty; later ranges
		// are ignored.
		if(this.yLabels == null || this.yLabels.size() == 0){
			List<String> yLabels = new ArrayList<String>();

			int paramYLabels = numLabels;
			if (paramYLabels < 1) {
				paramYLabels = 1;
			}
			
			//if start == end return directly.
			if (Math.abs(start - end) < 0.0000001f) {
				yLabels.add(StringUtils.formatToFiveCharsRuleWithoutSign(end + ""));
				return yLabels;
			}
			
			double low = start;
			double high = end;
			if (low > high) {
				double temp = low;
				low = high;
				high = temp;
			}
			
			double xInterval = paramYLabels > 1 ? Math.abs(low - high) / (paramYLabels - 1) : 0;
			
			for (int j = 0; j <= paramYLabels - 1; j++) {
				double xNewStart = j * xInterval + low;
				yLabels.add(StringUtils.formatToFiveCharsRuleWithoutSign(xNewStart + ""));
			}
			this.yLabels = yLabels;
			return yLabels;
		} else {
			return this.yLabels;
		}
	}
	
	public void setXLabels(List<String> xLabels) {
		this.xLabels = xLabels;
	}
	
	public List<String> getXLabels() {
		return xLabels;
	}

	/**
	 * Draw the real time chart image on canvas.
	 * @param canvas
	 * @param x
	 * @param y
	 * @param width = right - left
	 * @param height = bottom - top
	 * @param paint
	 */
	public void drawold(Canvas canvas, int x, int y, int width, int height,
			Paint paint) {
		
		TDFutureLog.i("TimDebug", "RTCandlestickChart draw");
		paint.setAntiAlias(mRenderer.isAntialiasing());
		/* Variables of the Chart Constructor */
		
		initSize(width,height);
		int left = x + leftWidth;//x + left position
		int top = y + topHeight;
		int right = x + width - rightWidth;
		int bottom = y + height - bottomHeight;
		
		if(screenR == null){
			screenR = new Rect();
		}
		// screenR must be set before labels and points, since both read it.
		screenR.set(left, top, right, bottom);
		setScreenR(screenR);
		TDFutureLog.i("TimDebug", "RTCandlestickChart draw setScreenR: left=" + left + " top=" + top + " right=" + right + " bottom=" + bottom );
		
		/* Drawing the tile, axes, and background */
		
		drawTopBackground(mRenderer, canvas, left, y, right, top, paint);
		
		drawBackground(mRenderer, canvas, left, top, right - left, bottom - top, paint);
		
		drawBackgroundDottedLine(canvas, left, top, right - left, bottom - top, new Paint());
		if (paint.getTypeface() == null
				|| !paint.getTypeface().toString().equals(mRenderer.getTextTypefaceName())
				|| paint.getTypeface().getStyle() != mRenderer.getTextTypefaceStyle()) {
			paint.setTypeface(Typeface.create(mRenderer.getTextTypefaceName(),
					mRenderer.getTextTypefaceStyle()));
		}

		mRenderer.getOrientation();
		
		double minX = mRenderer.getXAxisMin();				//Minimum on X Axis
		double maxX = mRenderer.getXAxisMax();				//Maximum on X Axis
		double minY = mRenderer.getYAxisMin();				//Minimum on Y Axis
		double maxY = mRenderer.getYAxisMax();				//Maximum on Y Axis
		
		boolean isMinXSet = mRenderer.isMinXSet();			//boolean for MinX set
		boolean isMaxXSet = mRenderer.isMaxXSet();			//boolean for MaxX set
		boolean isMinYSet = mRenderer.isMinYSet();			//boolean for MinY set
		boolean isMaxYSet = mRenderer.isMaxYSet();			//boolean for MaxY set
		
		/* Find out all the values of each series */
		int sLength = mDataset.getSeriesCount();
		String[] titles = new String[sLength];
		for (int i = 0; i < sLength; i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			titles[i] = series.getTitle();
			if (series.getItemCount() != 0) {
				if (!isMinXSet) {
					double minimumX = series.getMinX();
					minX = Math.min(minX, minimumX);
					calcRange[0] = minX;
				}
				if (!isMaxXSet) {
					double maximumX = series.getMaxX();
					maxX = Math.max(maxX, maximumX);
					calcRange[1] = maxX;
				}
				double minimumY = series.getMinY();
				// Zero minimums are ignored, so an unset axis minimum of 0 never pulls the low
				// bound down to zero.
				minY = getMinY(minY, minimumY);
				double maximumY = series.getMaxY();
				maxY = Math.max(maxY, (float) maximumY);
				calcRange[3] = maxY;
			}
		}
		
		/* Values of Min X, Max X, Min Y, Max Y have done calculating here */
		//Length of X
		if (maxX - minX != 0) {
			int count = mDataset.getSeriesAt(0).getItemCount();
			if (count == 0) {
				return;
			}
			// The spacing comes from the item count of series 0, not from the x range: count
			// points span the full width. For example, 500 px and 101 items give 5 px per index.
			// This must be set before the labels and points are built, because getXLocation and
			// initPoints read it.
			xPixelsPerUnit = (right - left) * 1.0f / (count - 1);
		}
		//Length of Y
		if (!isEqual(maxY, minY)) {
			// For example, a plot 300 px high and a price range of 10 to 40 give 10 px per price
			// unit. When maxY equals minY the previous value is kept.
			yPixelsPerUnit = (float) ((bottom - top) / (maxY - minY));
		}
		
		boolean hasValues = true;
		boolean showLabels = mRenderer.isShowLabels() && hasValues;
		boolean showGrid = mRenderer.isShowGridX();
		if(showLabels || showGrid){
			if (showLabels) {
				paint.setColor(mRenderer.getLabelsColor());
				paint.setTextSize(mRenderer.getLabelsTextSize());
				paint.setTextAlign(Align.CENTER);
				
				drawXLabels(canvas, paint);
				drawYLabels(canvas, paint);
			}
		}
		initPoints(left, bottom, minY ,dataList);
		drawCandlestickSeries(canvas, paint);
		
		//draw the last price line.
		
		if(dispLastPrice != null){
			// A price that fails to parse, and any exception while drawing, skips the line and the
			// bitmap without a message.
			try{
				double dbDispLastPrice = Double.parseDouble(dispLastPrice);
				if(dbDispLastPrice > 0){
					
					int y1 = (int)(bottom - yPixelsPerUnit * (dbDispLastPrice - minY));

					/* draw horizontal  line */
					paint.setColor(colorLastPrice);
					//check if y1 are larger than canvas.
					if(y1 < 0){
						y1 = 0;
						paint.setStrokeWidth(2.0f);
					}else if(y1 > bottom){
						y1 = bottom;
						paint.setStrokeWidth(2.0f);
					}else{
						paint.setStrokeWidth(5.0f);
					}
					
					canvas.drawLine(left, y1, right, y1, paint);
					
					/* draw bitmaps */
					float centerX = left + (right - left)/2;
					drawTopBm(canvas, getBmX(centerX), y, bmWidth, topHeight, dispLastPrice, colorLastPrice);
				}
			}catch(Exception e){
			}
		}
		
	}
	/**
	 * Draws a series.
	 * 
	 * @param canvas the canvas to paint to
	 * @param paint the paint to be used for drawing
	 * @param points the array of points to be used for drawing the series
	 * @param seriesRenderer the series renderer
	 * @param yAxisValue the minimum value of the y axis
	 * @param seriesIndex the index of the series currently being drawn
	 * @param startIndex the start index of the rendering points
	 */
	@Override
	public void drawSeries(Canvas canvas, Paint paint, float[] points,
			SimpleSeriesRenderer seriesRenderer, float yAxisValue,
			int seriesIndex, int startIndex) {
		// startIndex is dropped; the whole points array is drawn.
		drawSeries(canvas, paint, points, seriesRenderer, yAxisValue, seriesIndex);
	}

	/**
	 * Draws a series.
	 * 
	 * @param canvas the canvas to paint to
	 * @param paint the paint to be used for drawing
	 * @param points the array of points to be used for drawing the series
	 * @param seriesRenderer the series renderer
	 * @param yAxisValue the minimum value of the y axis
	 * @param seriesIndex the index of the series currently being drawn
	 */
	public void drawSeries(Canvas canvas, Paint paint, float[] points,
			SimpleSeriesRenderer seriesRenderer, float yAxisValue,
			int seriesIndex) {
		int length = points.length;
		XYSeriesRenderer xYSeriesRenderer = (XYSeriesRenderer) seriesRenderer;
		float startStrokeWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(xYSeriesRenderer.getLineWidth());
		if (xYSeriesRenderer.isFillBelowLine()) {
			paint.setColor(xYSeriesRenderer.getFillBelowLineColor());
			// Four floats are appended to close the fill polygon: down from the last point to
			// yAxisValue, then back along that level to the first x.
			float[] fillPoints = new float[points.length + 4];			// add four floats to the end of points.
			System.arraycopy(points, 0, fillPoints, 0, length);
			fillPoints[0] = points[0] + 1;								// first point move right 1 pixel
			fillPoints[length] = fillPoints[length - 2];
			fillPoints[length + 1] = yAxisValue;
			fillPoints[length + 2] = fillPoints[0];
			fillPoints[length + 3] = fillPoints[length + 1];
			paint.setStyle(Style.FILL);
			drawPath(canvas, fillPoints, paint, true);
		}
		paint.setColor(seriesRenderer.getColor());
		paint.setStyle(Style.STROKE);
		drawPath(canvas, points, paint, false);
		paint.setStrokeWidth(startStrokeWidth);
	}
	
	/**
	 * get the reference point for all charts.
	 * @param left
	 * @param bottom
	 * @param minY
	 * @param data
	 */
	public void initPoints(float left, float bottom, double minY ,List data){
		// Points are built once and cached; later calls, even with other data or a new minY, keep
		// the first arrays. The list must be non-empty, because its first element decides whether
		// intraday or daily points are built.
		if(lowAndHighPoints == null || lowAndHighPoints.length == 0 || openAndClosePoints == null || openAndClosePoints.length == 0){
			int size = data.size();
			
			// Each body takes two thirds of one slot. For example, a 600 px plot with 100 items
			// gives 600 / 100 * 2 / 3 = 4 px.
			rectWidth = (screenR.width() * 1.0f) / size * 2 / 3;
			
			String dorDateType = nvChart.getDateType();
			// These ranges size bodies as if there were 500 slots, whatever the item count, so a
			// 600 px plot gives 0.8 px bodies.
			if("TODAY".equals(dorDateType) || "1YEAR".equals(dorDateType) || "2YEARS".equals(dorDateType)){
				rectWidth = (screenR.width() * 1.0f) / 500 * 2 / 3;
			}
			
			// Widths above 5 are capped at 24 for real-time charts and at 5 otherwise. The
			// constructor always sets isRealTime, so only the cap of 24 applies here.
			if(rectWidth > 5){
				if(isRealTime){
					if(rectWidth > 24){
						rectWidth = 24;
					}
				}else{
					rectWidth = 5;
				}
			}
			Object vo = data.get(0);
			if(vo instanceof StkIntraday){
				getIntradayCandlestickPoints(left, bottom, minY ,data);
			} else if (vo instanceof StkDaily){
				getDailyCandlestickPoints(left, bottom, minY ,data);
			}
		}
	}
	
	/**
	 * calculate x, y of the 'lowAndHigh' and 'openAndClose'.
	 * @param left
	 * @param bottom 
	 * @param minY
	 * @param data value of group by day 
	 */
	public void getDailyCandlestickPoints(float left, float bottom, double minY ,List<StkDaily> data){
		int size = data.size();
		
		lowAndHighPoints = new float[4*size];
		openAndClosePoints = new float[4*size];
		
		for (int i = 0; i < size; i ++) {
			StkDaily stkDaily = data.get(i);
			
			lowAndHighPoints[4*i] = (float)(left + xPixelsPerUnit * i);
			lowAndHighPoints[4*i + 1] = (float)(bottom - yPixelsPerUnit * (stkDaily.getLow() - minY));
			lowAndHighPoints[4*i + 2] = (float)(left + xPixelsPerUnit * i);
			lowAndHighPoints[4*i + 3] = (float)(bottom - yPixelsPerUnit * (stkDaily.getHigh() - minY));
			
			// When open equals close, the top edge is lifted 2 px so a flat body still shows as a
			// thin bar. Because its open y is then larger than its close y, it is drawn green.
			if(isEqual(stkDaily.getOpen(), stkDaily.getClose())){
				openAndClosePoints[4*i] = (float)(left + xPixelsPerUnit * i - rectWidth * 1.0f / 2);
				openAndClosePoints[4*i + 1] = (float)(bottom - yPixelsPerUnit * (stkDaily.getOpen() - minY));
				openAndClosePoints[4*i + 2] = (float)(left + xPixelsPerUnit * i + rectWidth * 1.0f / 2);
				openAndClosePoints[4*i + 3] = (float)(bottom - yPixelsPerUnit * (stkDaily.getClose() - minY) - 2);
			}else{
				openAndClosePoints[4*i] = (float)(left + xPixelsPerUnit * i - rectWidth * 1.0f / 2);
				openAndClosePoints[4*i + 1] = (float)(bottom - yPixelsPerUnit * (stkDaily.getOpen() - minY));
				openAndClosePoints[4*i + 2] = (float)(left + xPixelsPerUnit * i + rectWidth * 1.0f / 2);
				openAndClosePoints[4*i + 3] = (float)(bottom - yPixelsPerUnit * (stkDaily.getClose() - minY));
			}
		}
	}
	
	/**
	 * calculate x, y of the 'lowAndHigh' and 'openAndClose'.
	 * @param left
	 * @param bottom 
	 * @param minY
	 * @param data value of detail 
	 */
	public void getIntradayCandlestickPoints(float left, float bottom, double minY ,List<StkIntraday> data){
		int size = data.size();
		
		lowAndHighPoints = new float[4*size];
		openAndClosePoints = new float[4*size];
		
		for (int i = 0; i < size; i ++) {
			StkIntraday stkIntraday = data.get(i);
			
			lowAndHighPoints[4*i] = (float)(left + xPixelsPerUnit * i);
			lowAndHighPoints[4*i + 1] = (float)(bottom - yPixelsPerUnit * (stkIntraday.getDaylow() - minY));
			lowAndHighPoints[4*i + 2] = (float)(left + xPixelsPerUnit * i);
			lowAndHighPoints[4*i + 3] = (float)(bottom - yPixelsPerUnit * (stkIntraday.getDayhigh() - minY));
			
			// A flat bar is lifted 2 px as in the daily case, so it is drawn green.
			if(isEqual(stkIntraday.getOpen(), stkIntraday.getClose())){
				openAndClosePoints[4*i] =   (float)(left + xPixelsPerUnit * i) - rectWidth * 1.0f / 2;
				openAndClosePoints[4*i + 1] = (float)(bottom - yPixelsPerUnit * (stkIntraday.getOpen() - minY));
				openAndClosePoints[4*i + 2] =   (float)(left + xPixelsPerUnit * i) + rectWidth * 1.0f / 2;
				openAndClosePoints[4*i + 3] = (float)(bottom - yPixelsPerUnit * (stkIntraday.getClose() - minY) - 2);
			}else{
				openAndClosePoints[4*i] =   (float)(left + xPixelsPerUnit * i) - rectWidth * 1.0f / 2;
				openAndClosePoints[4*i + 1] = (float)(bottom - yPixelsPerUnit * (stkIntraday.getOpen() - minY));
				openAndClosePoints[4*i + 2] =   (float)(left + xPixelsPerUnit * i) + rectWidth * 1.0f / 2;
				openAndClosePoints[4*i + 3] = (float)(bottom - yPixelsPerUnit * (stkIntraday.getClose() - minY));
			}
		}
	}
	
	protected void drawCandlestickSeries(Canvas canvas, Paint paint){
		int size = (dataList.size());
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setStyle(Style.FILL);
		p.setStrokeWidth(lowHighLineWidth);
		// Wicks are drawn before bodies, so each body covers its wick.
		for (int i = 0; i < size; i ++) {
			canvas.drawLine(lowAndHighPoints[4*i], lowAndHighPoints[4*i + 1], lowAndHighPoints[4*i + 2], lowAndHighPoints[4*i + 3], p);
		}

		//draw the open-close bodies
		for (int i = 0; i < size; i ++) {
			// Screen y grows downward, so a larger open y means the close is above the open, which
			// is drawn green. Otherwise the body is red.
			if(openAndClosePoints[4*i + 1] > openAndClosePoints[4*i + 3]){
				p.setColor(Color.GREEN);
				canvas.drawRect(openAndClosePoints[4*i], openAndClosePoints[4*i + 1], openAndClosePoints[4*i + 2], openAndClosePoints[4*i + 3], p);
			} else {
				p.setColor(Color.RED);
				canvas.drawRect(openAndClosePoints[4*i], openAndClosePoints[4*i + 1], openAndClosePoints[4*i + 2], openAndClosePoints[4*i + 3], p);
			}
		}
	}
	
	protected void drawBackground(DefaultRenderer renderer,
			Canvas canvas, int x, int y, int width, int height,
			Paint paint){
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getBackgroundColor());
			paint.setStyle(Style.FILL);
			// The fill reaches 2 px past each side and 1 px below the plot.
			canvas.drawRect(x - 2, y,
					x + width + 2, y + height + 1, paint);
		}
	}
	
	protected void drawTopBackground(DefaultRenderer renderer,
			Canvas canvas, int left, int top, int right, int bottom,
			Paint paint){
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(0xFF0D1E4C);
			paint.setStyle(Style.FILL);
			canvas.drawRect(left - 2, top, right + 2, bottom, paint);
		}
	}

	@Override
	protected ClickableArea[] clickableAreasForPoints(float[] points,
			double[] values, float yAxisValue, int seriesIndex, int startIndex) {
		return null;
	}

	@Override
	public String getChartType() {
		return null;
	}

	@Override
	public int getLegendShapeWidth(int seriesIndex) {
		return 0;
	}

	@Override
	public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer,
			float x, float y, int seriesIndex, Paint paint) {
		
	}
}
