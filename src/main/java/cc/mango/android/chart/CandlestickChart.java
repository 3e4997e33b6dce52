/*
 * Draws a candlestick chart on an Android canvas inside a plot rectangle that leaves margins for
 * labels and a top price strip. draw sets up that rectangle, paints the backgrounds and dotted
 * grid, widens the x and y ranges from each non-empty series, derives pixels per unit, and draws
 * labels plus touch or week-chart guides. It then turns dataList records into wick-line and
 * body-rectangle coordinates and paints them. Coordinates are cached in the two point arrays, so
 * initPoints must run before drawCandlestickSeries. When a last-price string was given, a
 * horizontal price line and a top label are drawn last.
 */
package cc.mango.android.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import cc.mango.android.dto.StkDaily;
import cc.mango.android.dto.StkIntraday;
import cc.quarovo.tdfutures.Activity.chart.NvChart;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 向上绘图的K线（蜡烛）图
 */
public class CandlestickChart extends UpXYChart
{

	private static final long serialVersionUID = -4475119821510406109L;

	// 最高最低线段的宽度
	protected float lowHighLineWidth = 1f;

	// 开盘收盘矩形框的宽度
	protected float rectWidth = 6f;
	
	/**
	 * Four floats per record: wick x, low y, wick x, high y, in screen pixels.
	 */
	protected float[] lowAndHighPoints;
	/**
	 * Four floats per record: body left x, open y, body right x, close y.
	 */
	protected float[] openAndClosePoints;
	
	/**
	 * Set only by the five-argument constructor; initPoints caps body width at 24 px when true and
	 * forces 5 px otherwise.
	 */
	private boolean isRealTime = false;
	private int colorLastPrice = Color.YELLOW;

	/**
	 * Raw list whose first element decides whether records are read as StkIntraday or StkDaily;
	 * record i is drawn at x index i.
	 */
	protected List dataList;
	/**
	 * Parsed as a double in draw; null skips the last-price line entirely.
	 */
	private String dispLastPrice;

	/**
	 * 创建一个新的蜡烛图
	 * 
	 * @param dataset
	 *            值的数据集
	 * @param renderer
	 *            图表的渲染器
	 */
	public CandlestickChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, NvChart nvChart,List dataList)
	{
		super(dataset, renderer, nvChart);
		this.dataList = dataList;
	}

	/**
	 * 
	 * @param dataset
	 * @param renderer
	 * @param dataList
	 * @param dispLastPrice 
	 */
	public CandlestickChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, NvChart nvChart,List dataList, String dispLastPrice)
	{
		super(dataset, renderer, nvChart);
		this.dataList = dataList;
		// Marks the chart as real time even when dispLastPrice is null.
		this.isRealTime = true;
		this.dispLastPrice = dispLastPrice;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.achartengine.chart.XYChart#draw(android.graphics.Canvas, int, int, int, int,
	 * android.graphics.Paint)
	 */
	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height,
			Paint paint)
	{

		paint.setAntiAlias(mRenderer.isAntialiasing());
		initSize(width, height);
		// left, top, right and bottom bound the plot area once the margin fields are subtracted
		// from the given box.
		int left = x + this.leftWidth;
		int top = y + this.topHeight;
		int right = x + width - this.rightWidth;
		int bottom = y + height - this.bottomHeight;

		// screenR is reused across draws and must be set here, before initPoints reads its width.
		if(null== screenR) {
		screenR = new Rect();
		}
		screenR.set(left,top,right,bottom);

		drawTopBackground(mRenderer, canvas, left, y, right, top, paint);
		
		drawBackground(mRenderer, canvas, left, top, right - left, bottom - top,
				paint);
		
		// A separate Paint keeps the dotted-line settings out of the shared paint used later for
		// labels and prices.
		Paint paintBackGorunDottedLine = new Paint();
		drawBackgroundDottedLine(canvas, left, top, right - left, bottom
				- top,  paintBackGorunDottedLine);

		// The typeface is rebuilt only when the paint has none or its name or style differs from
		// the renderer's.
		if (paint.getTypeface() == null
				|| !paint.getTypeface().toString().equals(
						mRenderer.getTextTypefaceName())
				|| paint.getTypeface().getStyle() != mRenderer
						.getTextTypefaceStyle())
		{
			paint.setTypeface(Typeface.create(mRenderer.getTextTypefaceName(),
					mRenderer.getTextTypefaceStyle()));
		}

		mRenderer.getOrientation();
		double minX = mRenderer.getXAxisMin();
		double maxX = mRenderer.getXAxisMax();
		double minY = mRenderer.getYAxisMin();
		double maxY = mRenderer.getYAxisMax();

		boolean minXSet = mRenderer.isMinXSet();
		boolean maxXSet = mRenderer.isMaxXSet();
		// These results are discarded, so the y range below is always widened from the data.
		mRenderer.isMinYSet();
		mRenderer.isMaxYSet();

		XYSeries series;
		int seriesCount = mDataset.getSeriesCount();

		String[] xLabels = new String[seriesCount];

		for (int i = 0; i < seriesCount; ++i)
		{
			series = mDataset.getSeriesAt(i);
			xLabels[i] = series.getTitle();
			int length = series.getItemCount();
			if (length == 0)
			{
				continue;
			}

			// xy
			if (!minXSet)
			{
				// Only when no explicit min or max X is set are the limits widened to cover each
				// series, and the result is kept in calcRange.
				double minimumX = series.getMinX();
				minX = Math.min(minX, minimumX);
				calcRange[0] = minX;
			}
			if (!maxXSet)
			{
				double maximumX = series.getMaxX();
				maxX = Math.max(maxX, maximumX);
				calcRange[1] = maxX;
			}
			{
				double minimumY = series.getMinY();
				minY = this.getMinY(minY, minimumY);
				double maximumY = series.getMaxY();
				maxY = Math.max(maxY, (float) maximumY);
				calcRange[3] = maxY;
			}
		}

		// x spacing comes from the item count of series 0, so index 0 sits at left and the last
		// index at right; e.g. a 600 px plot with 301 items gives 2 px per index.
		if (maxX - minX != 0)
		{
			int count = mDataset.getSeriesAt(0).getItemCount();
			if (count == 0)
			{
				return;
			}
			xPixelsPerUnit = ((1f * (right - left)) / (count - 1));
		}
		// Skipped when the y range is empty, to avoid dividing by zero; e.g. 300 px of height over
		// prices 100 to 130 gives 10 px per unit.
		if (!isEqual(maxY, minY))
		{
			this.yPixelsPerUnit = (float) ((bottom - top) / (maxY - minY));
		}

		boolean showLabels = true; //意義不大；

		if (mRenderer.isShowLabels() && showLabels)
		{
			paint.setColor(mRenderer.getLabelsColor());
			paint.setTextSize(mRenderer.getLabelsTextSize());
			paint.setTextAlign(Paint.Align.CENTER);
			drawXLabels(canvas, paint);
			drawYLabels(canvas, paint);
		}

		//週線圖且未觸碰時，繪製分隔垂直線
		if( getIsWeekChart() && !getIsTouching()) {
			TDFutureLog.d("Print_Info", "isWeekChart verticlaline");
			drawWeekChartVerticalLine(canvas, screenR.top, 
					screenR.bottom, new Paint());
		}
		
		//觸碰時，繪製垂直線及上方數值
		if (getIsTouching()) {
			// The touch guide uses the selected index's x position, and the top label shows that
			// index's y value.
			float touchX = getXLocation(getIndex());
			TDFutureLog.d("Print_Info", "xLocation:" + touchX);
			drawVerticalLine(canvas, touchX, top, bottom);
			drawTopBm(canvas, getBmX(touchX), y, bmWidth, topHeight, getYValue(getIndex()));
		}

		// initPoints uses the minY found above, so the candles share the label scale.
		initPoints(left, bottom, minY, dataList);//計算並集中Stores 開盤/最高/最低/收盤的點
		drawCandlestickSeries(canvas, paint);
		if(null != dispLastPrice) {
			double dLastPrice = 0.0;
			int linePos = 0;
			try {
				dLastPrice = Double.parseDouble(dispLastPrice);
				// A non-positive price, or NaN since the test is negated, stops drawing before the
				// line.
				if(!(dLastPrice > 0.0)) return;

				// Screen y grows downward; with bottom 400, 10 px per unit, minY 100 and a price
				// of 112 the line sits at 280.
				linePos = (int) (bottom - yPixelsPerUnit * (dLastPrice - minY));
			
				paint.setColor(colorLastPrice);
				// A price above the plot is drawn at top and one below at bottom, both with a
				// thinner 2 px stroke; a price in range uses 5 px.
				if(linePos < top) {
					linePos = top;
					paint.setStrokeWidth(2);
				} else if(linePos > bottom) {
					linePos = bottom;
					paint.setStrokeWidth(2);
				}else {
					paint.setStrokeWidth(5);
				}
				
				// 實線
				canvas.drawLine(left, linePos, right, linePos, paint);
				
				// The price label is centred horizontally over the plot.
				float lastPriceX = (right-left)/2+left;
				drawTopBm(canvas, getBmX(lastPriceX), y, bmWidth, topHeight, dispLastPrice, colorLastPrice);
				
			} catch(Exception e) {
				
			}
		}
	}

	/**
	 * 画折线
	 * 
	 * @param canvas
	 * @param paint
	 * @param points
	 * @param seriesRenderer
	 * @param yAxisValue
	 * @param seriesIndex
	 * @param startIndex
	 *            第一个x的索引已经画出区域
	 */
	@Override
	public void drawSeries(Canvas canvas, Paint paint, float[] points,
			SimpleSeriesRenderer seriesRenderer, float yAxisValue,
			int seriesIndex, int startIndex)
	{

		// startIndex is ignored; the whole points array is drawn.
		drawSeries(canvas, paint, points, seriesRenderer, yAxisValue,
				seriesIndex);
	}

	/**
	 * 画折线
	 * 
	 * @param canvas
	 * @param paint
	 * @param points
	 * @param seriesRenderer
	 * @param yAxisValue
	 * @param seriesIndex
	 */
	public void drawSeries(Canvas canvas, Paint paint, float[] points,
			SimpleSeriesRenderer seriesRenderer, float yAxisValue,
			int seriesIndex)
	{

		// points holds x,y pairs.
		int length = points.length;
		XYSeriesRenderer renderer = (XYSeriesRenderer) seriesRenderer;
		float lineWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(renderer.getLineWidth());

		//填充线下区域
		if (renderer.isFillBelowLine())
		{
			paint.setColor(renderer.getFillBelowLineColor());
			// The fill polygon appends two vertices at yAxisValue, below the last and then the
			// first x, closing the area down to the axis; the first x is shifted 1 px right.
			float[] fillPoints = new float[length + 4];
			System.arraycopy(points, 0, fillPoints, 0, length);
			fillPoints[0] = points[0] + 1;
			fillPoints[length] = fillPoints[length - 2];
			fillPoints[length + 1] = yAxisValue;
			fillPoints[length + 2] = fillPoints[0];
			fillPoints[length + 3] = fillPoints[length + 1];
			paint.setStyle(Paint.Style.FILL);
			drawPath(canvas, fillPoints, paint, true);
		}
		paint.setColor(seriesRenderer.getColor());
		paint.setStyle(Paint.Style.STROKE);	
		
		drawPath(canvas, points, paint, false);

		// Only the stroke width is restored; colour and style stay as set here.
		paint.setStrokeWidth(lineWidth);
	}

	/**
	 * 计算并集中Stores 开盘/最高/最低/收盘的点
	 * 
	 * @param left
	 * @param bottom
	 * @param minY
	 * @param dataList
	 */
	public void initPoints(float left, float bottom, double minY, List dataList)
	{
		// Points are built only while either array is null or empty; later draws reuse them.
		if ((null == lowAndHighPoints || lowAndHighPoints.length == 0) 
				|| ((null == openAndClosePoints || openAndClosePoints.length == 0))) {
			
			int size = dataList.size();
			// Each body takes two thirds of its slot; e.g. 600 px over 100 records gives 4 px.
			rectWidth = screenR.width()*1.0f/ size * 2.0f/3.0f; //換算每個柱的寬度
			String dateType = nvChart.getDateType();
			if("TODAY".equals(dateType) || "1YEAR".equals(dateType)
					|| "2YEARS".equals(dateType)) {
				// These date types use a fixed 500 slots instead of the record count, so 600 px
				// gives 0.8 px.
				rectWidth = screenR.width()*1.0f/ 500 * 2.0f/3.0f; //換算每個柱的寬度
			}
			
			//限制柱的寬度
			if(rectWidth > 5) {
				if(isRealTime) { //即時行情
					if(rectWidth > 24) {
						rectWidth = 24;
					}
				} else { //歷史行情
					rectWidth = 5;
				}
			}
			// dataList must be non-empty here, since element 0 selects the point builder.
			Object tempData = dataList.get(0);
			if(tempData instanceof StkIntraday) {
				getIntradayCandlestickPoints(left, bottom, minY, dataList);
			} else if (tempData instanceof StkDaily) {
				getDailyCandlestickPoints(left, bottom, minY, dataList);
			}
		}
	}

	/**
	 * 计算並集中Stores 開盤/最高/最低/收盤的點 將每個x軸的值computeation 到位置坐標
	 * 
	 * @param left
	 * @param bottom
	 * @param minY
	 * @param dataList
	 */
	public void getDailyCandlestickPoints(float left, float bottom, double minY,
			List<StkDaily> dataList)
	{
		int size = dataList.size();
		StkDaily data;
		// Both arrays are reallocated to the list size, replacing any earlier points.
		lowAndHighPoints = new float[size * 4];
		openAndClosePoints = new float[size * 4];
		for (int i = 0; i < size; i++)
		{
			data = dataList.get(i);
			// 計算Low值的坐標點
			lowAndHighPoints[i * 4] = (float) (left + xPixelsPerUnit * i);
			lowAndHighPoints[i * 4 + 1] = (float) (bottom - yPixelsPerUnit
					* (data.getLow() - minY));
			// 計算High值的坐標點
			lowAndHighPoints[i * 4 + 2] = (float) (left + xPixelsPerUnit * i);
			lowAndHighPoints[i * 4 + 3] = (float) (bottom - yPixelsPerUnit
					* (data.getHigh() - minY));

			// 計算Open和Close值的坐標點
			if (isEqual(data.getOpen(), data.getClose()))
			{
				openAndClosePoints[i * 4] = (float) (left + xPixelsPerUnit * i
						- rectWidth * 1.0f / 2);
				openAndClosePoints[i * 4 + 1] = (float) (bottom - yPixelsPerUnit
						* (data.getOpen() - minY));
				openAndClosePoints[i * 4 + 2] = (float) (left + xPixelsPerUnit
						* i
						+ rectWidth * 1.0f / 2);
				openAndClosePoints[i * 4 + 3] = (float) (bottom - yPixelsPerUnit
						* (data.getClose() - minY) - 2);
			}
			else
			{
				openAndClosePoints[i * 4] = (float) (left + xPixelsPerUnit * i
						- rectWidth * 1.0f / 2);
				openAndClosePoints[i * 4 + 1] = (float) (bottom - yPixelsPerUnit
						* (data.getOpen() - minY));
				openAndClosePoints[i * 4 + 2] = (float) (left + xPixelsPerUnit
						* i
						+ rectWidth * 1.0f / 2);
				openAndClosePoints[i * 4 + 3] = (float) (bottom - yPixelsPerUnit
						* (data.getClose() - minY));
			}
		}
	}
	
	/**
	 * 计算並集中Stores 開盤/最高/最低/收盤的點 將每個x軸的值computeation 到位置坐標
	 * 
	 * @param left
	 * @param bottom
	 * @param minY
	 * @param dataList
	 */
	public void getIntradayCandlestickPoints(float left, float bottom, double minY,
			List<StkIntraday> dataList)
	{
		int size = dataList.size();
		StkIntraday data;
		lowAndHighPoints = new float[size * 4];
		openAndClosePoints = new float[size * 4];
		for (int i = 0; i < size; i++)
		{
			data = dataList.get(i);
			// 計算Low值的坐標點
			lowAndHighPoints[i * 4] = (float) (left + xPixelsPerUnit * i);
			// Intraday wicks use the day low and high fields rather than per-bar values.
			lowAndHighPoints[i * 4 + 1] = (float) (bottom - yPixelsPerUnit
					* (data.getDaylow() - minY));
			// 計算high值的坐標點
			lowAndHighPoints[i * 4 + 2] = (float) (left + xPixelsPerUnit * i);
			lowAndHighPoints[i * 4 + 3] = (float) (bottom - yPixelsPerUnit
					* (data.getDayhigh() - minY));

			// 計算Open和Close值的坐標點
			if (isEqual(data.getOpen(), data.getClose()))
			{
				openAndClosePoints[i * 4] = (float) (left + xPixelsPerUnit * i)
						- rectWidth * 1.0f / 2;
				openAndClosePoints[i * 4 + 1] = (float) (bottom - yPixelsPerUnit
						* (data.getOpen() - minY));
				openAndClosePoints[i * 4 + 2] = (float) (left + xPixelsPerUnit
						* i)
						+ rectWidth * 1.0f / 2;
				openAndClosePoints[i * 4 + 3] = (float) (bottom - yPixelsPerUnit
						* (data.getClose() - minY) - 2);
			}
			else
			{
				openAndClosePoints[i * 4] = (float) (left + xPixelsPerUnit * i)
						- rectWidth * 1.0f / 2;
				openAndClosePoints[i * 4 + 1] = (float) (bottom - yPixelsPerUnit
						* (data.getOpen() - minY));
				openAndClosePoints[i * 4 + 2] = (float) (left + xPixelsPerUnit
						* i)
						+ rectWidth * 1.0f / 2;
				openAndClosePoints[i * 4 + 3] = (float) (bottom - yPixelsPerUnit
						* (data.getClose() - minY));
			}
		}
	}

	/**
	 * 根據開收盤價格繪制柱狀圖
	 * 
	 * @param canvas
	 * @param paint
	 */
	protected void drawCandlestickSeries(Canvas canvas, Paint paint)
	{
		// The loops assume the point arrays were built from this same list, with four entries per
		// record.
		int size = dataList.size();
		
		// A fresh anti-aliased Paint leaves the caller's paint untouched; wicks are white.
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(lowHighLineWidth);	

		// 繪制最高最低的竖線
		for (int i = 0; i < size; i++)
		{
			canvas.drawLine(lowAndHighPoints[i * 4], lowAndHighPoints[i * 4 + 1],
					lowAndHighPoints[i * 4 + 2], lowAndHighPoints[i * 4 + 3], mPaint);
		}

		// 繪制開收盤的方框
		for (int i = 0; i < size; i++)
		{
			// Screen y grows downward, so an open y below the close y means the close is higher;
			// e.g. open 100 and close 105 with minY 100, 10 px per unit and bottom 400 give 400
			// against 350, drawn green, while falling candles are red.
			if ((openAndClosePoints[i * 4 + 1]) > (openAndClosePoints[i * 4 + 3]))
			{
				mPaint.setColor(Color.GREEN);
				canvas.drawRect(openAndClosePoints[i * 4], openAndClosePoints[i
						* 4 + 1], openAndClosePoints[i * 4 + 2],
						openAndClosePoints[i * 4 + 3], mPaint);
			}
			else
			{
				mPaint.setColor(Color.RED);
				canvas.drawRect(openAndClosePoints[i * 4], openAndClosePoints[i
						* 4 + 1], openAndClosePoints[i * 4 + 2],
						openAndClosePoints[i * 4 + 3], mPaint);
			}
		}
	}

	/**
	 * 画背景
	 * 
	 * @param renderer
	 * @param canvas
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param paint
	 */
	@Override
	protected void drawBackground(DefaultRenderer renderer, Canvas canvas,
			int x, int y, int width, int height, Paint paint)
	{
		if (renderer.isApplyBackgroundColor())
		{
			paint.setColor(renderer.getBackgroundColor());
			paint.setStyle(Paint.Style.FILL);
			// The fill reaches 2 px past each side and 1 px below the plot area.
			canvas.drawRect(x - 2, y, x + width + 2, y + height + 1f, paint);
		}
	}

	/**
	 * 画上方价格显示背景
	 * 
	 * @param renderer
	 * @param canvas
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param paint
	 */
	@Override
	protected void drawTopBackground(DefaultRenderer renderer, Canvas canvas,
			int left, int top, int right, int bottom, Paint paint)
	{
		if (renderer.isApplyBackgroundColor())
		{
			// A fixed colour is used here instead of the renderer's background colour, though it
			// is still gated by isApplyBackgroundColor.
			paint.setColor(0xFF0D1E4C);
			paint.setStyle(Paint.Style.FILL);
			// Covers the strip from the chart's top edge down to the plot top, 2 px wider on each
			// side.
			canvas.drawRect(left - 2, top, right + 2, bottom, paint);
		}
	}
}
