/*
 * Draws a price line with moving-average lines on an Android canvas. draw sets the margins through
 * initSize, stores the plot rectangle in screenR, and paints the backgrounds and a dotted grid. It
 * then widens the renderer's axis range from every non-empty series and turns it into pixels per
 * unit. Series from index 1 upward are drawn first and series 0 is drawn over them, followed by
 * the MA legend and, while touching, a vertical line, a circle on the touched point and a value
 * box in the top margin. The legend reads series renderers 1 and 2, so at least three must exist.
 */
package cc.mango.android.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;

import cc.quarovo.tdfutures.Activity.chart.NvChart;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

import org.achartengine.chart.ScatterChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation;

/**
 * Horizontal spacing comes from the item count of series 0, so every series is laid out by item
 * index rather than by x value.
 */
public class LineSmaChart extends UpLineChart{
	/**
	 * Baseline of the legend text, reset to screenR.top on each legend draw.
	 */
	protected float smaLegendYLocation ;
	/**
	 * Width of the MA50 legend text; the MA10 text ends this far left of the plot's right edge.
	 */
	protected float smaTwoLegendXDistance ;
	public LineSmaChart(XYMultipleSeriesDataset dataset,XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
		this.mDataset = dataset;
		this.mRenderer = renderer;
	}
	
	public LineSmaChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, NvChart nvChart) {
		super(dataset, renderer,nvChart);
		this.mDataset = dataset ;
		this.mRenderer = renderer ;
		this.nvChart = nvChart ;
	}


	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height,
			Paint paint) {
		paint.setAntiAlias(mRenderer.isAntialiasing());
		// initSize must run before the margins below are read.
		initSize(width, height);
		int left = x + leftWidth;
		int top = y + topHeight;
		int right = x + width - rightWidth;
		int bottom = y + height - bottomHeight;

		if (screenR == null)
		{
			screenR = new Rect();
		}
		// screenR is read later by the legend and the week-chart line, so it is set before either
		// of them is drawn.
		screenR.set(left, top, right, bottom);

		// draw top background
		drawTopBackground(mRenderer, canvas, left, y, right, top,paint);

		// draw general background
		drawBackground(mRenderer, canvas, left, top, right - left, bottom - top, paint);

		// draw dotted lines
		Paint dottedLinesPaint = new Paint();
		drawBackgroundDottedLine(canvas, left, top, right - left, bottom - top , dottedLinesPaint);

		// The typeface is replaced only when it is missing or differs in name or style from the
		// renderer's settings.
		if (paint.getTypeface() == null 
				|| (!paint.getTypeface().toString().equals(mRenderer.getTextTypefaceName())) 
				|| paint.getTypeface().getStyle() != mRenderer.getTextTypefaceStyle())
		{
			paint.setTypeface(Typeface.create(mRenderer.getTextTypefaceName(), mRenderer.getTextTypefaceStyle()));
		}

		/**
		 * 1. draw text
		 * 2. draw three lines
		 */

		Orientation or = mRenderer.getOrientation();		

		double minX = mRenderer.getXAxisMin();
		double maxX = mRenderer.getXAxisMax();
		double minY = mRenderer.getYAxisMin();
		double maxY = mRenderer.getYAxisMax();
		boolean isMinXSet = mRenderer.isMinXSet();
		boolean isMaxXSet = mRenderer.isMaxXSet();
		mRenderer.isMinYSet();
		mRenderer.isMaxYSet();

		int sLength = mDataset.getSeriesCount();
		String [] titles = new String[sLength];
		for (int i = 0; i < sLength; i++)
		{
			XYSeries series = mDataset.getSeriesAt(i);
			titles[i] = series.getTitle();
			if (series.getItemCount() == 0) {
				continue;
			}
			// Unless the renderer fixes the x limits, each non-empty series can widen them, and
			// calcRange keeps the result.
			if (!isMinXSet)
			{
				double tempMinX = series.getMinX();
				minX = Math.min(minX, tempMinX);
				calcRange[0] = minX;
			}
			if (!isMaxXSet)
			{
				double tempMaxX = series.getMaxX() ;
				maxX = Math.max(maxX, tempMaxX);
				calcRange[1] = maxX;
			}
			// The y range is widened from every non-empty series regardless of the renderer's y
			// flags, and maxY is recorded in calcRange[3].
			double tempMinY = series.getMinY();
			minY = getMinY(minY, tempMinY);

			double tempMaxY = series.getMaxY() ;
			maxY = Math.max(maxY, (float) tempMaxY);
			calcRange[3] = maxY;
		}
		if ((maxX - minX) != 0)
		{
			// An empty first series ends the draw; otherwise 31 items across 300 px give 10 px per
			// item.
			int length = mDataset.getSeriesAt(0).getItemCount();
			if (length == 0)
			{
				return ;
			}
			else{ 
				xPixelsPerUnit = (float) (right-left) * 1.0f / (length - 1);
			}
		}

		// A flat y range leaves yPixelsPerUnit at its previous value; 200 px of height over a
		// range of 100 to 200 gives 2 px per unit.
		if (!isEqual(maxY, minY))
		{
			double z = (double)(bottom - top)/(double)(maxY-minY);
			yPixelsPerUnit =  (float)( (z) );

		}

		boolean showLabels = mRenderer.isShowLabels();
		boolean showGrid = mRenderer.isShowGridX();				// draw x grid
		if (showLabels || showGrid) {
			if (showLabels) {
				paint.setColor(mRenderer.getLabelsColor());
				paint.setTextSize(mRenderer.getLabelsTextSize());
				paint.setTextAlign(Align.CENTER);
				drawXLabels(canvas, paint);
				drawYLabels(canvas, paint);
			}
		}
		// The week-chart line is hidden while the user is touching.
		if(getIsWeekChart()&&!getIsTouching()){
				TDFutureLog.d("Print_Info", "isWeekChart verticlaline");
				Paint weekVeticalLine = new Paint();			
				drawWeekChartVerticalLine(canvas, screenR.top, screenR.bottom, weekVeticalLine);
		}
		// Series 0 is skipped here and drawn after this loop, so the price line sits above the
		// averages.
		for (int i = 1; i < sLength; i++)
		{
			XYSeries series = mDataset.getSeriesAt(i);
			if (series.getItemCount() == 0) {
				continue;
			}
			SimpleSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(i);

			int originalValuesLength = series.getItemCount();
			int valuesLength = originalValuesLength*2;
			TDFutureLog.d("Print_Info","length:"+valuesLength);
			// find k, the first item with a non-zero value
			int k = 0;
			// k stops at the first non-zero y, or at the item count when every value is zero.
			for(; k < originalValuesLength; k++){

				// if K line has value, because open, close, lower, higher has value, so take y for checking 
				double tempY = series.getY(k);

				if(!isEqual(tempY,0.0)){

					break;
				}
			}
			TDFutureLog.d("Print_Info","k:"+k);
			// With 20 items and 9 leading zeros, k = 9 leaves 22 floats, that is 11 points; an
			// all-zero series leaves 0 and is skipped.
			valuesLength = valuesLength - k*2;
			TDFutureLog.d("Print_Info","length:"+valuesLength);
			if (valuesLength < 2)		// no non-zero values to draw
			{
				continue;
			}
			float[] points = new float[valuesLength];

			for (int j = 0; j < valuesLength; j += 2)
			{
				int originalI = j/2 + k;
				double valueY = series.getY(originalI);

				// x keeps the original index, so a trimmed series still lines up with the
				// untrimmed ones.
				points[j] = (float) (left  + xPixelsPerUnit * originalI);
				// Average points are lifted 0.1 px above where series 0 would put the same value.
				points[j + 1] =(float) (bottom - (yPixelsPerUnit * ( valueY - minY)) - 0.1f);
			}

			// The base argument equals bottom for a minY of zero or more, and moves up when minY
			// is negative.
			drawSeries(canvas, paint, points, seriesRenderer, Math.min(bottom, (float)(bottom + (yPixelsPerUnit * minY))), i);

			if (isRenderPoints(seriesRenderer))
			{
				// If the renderer asks for point markers, a new ScatterChart draws them for this
				// series.
				ScatterChart pointsChart = new ScatterChart(mDataset, mRenderer);
				pointsChart.drawSeries(canvas, paint, points,
						seriesRenderer, 0.0f, i);
			}
			float size = seriesRenderer.getChartValuesTextSize();
			paint.setTextSize(size);
			if (or == Orientation.HORIZONTAL)
			{
				paint.setTextAlign(Align.CENTER);

			}
			else
			{
				paint.setTextAlign(Align.LEFT);
			}
			if (seriesRenderer.isDisplayChartValues())
			{
				drawChartValuesText(canvas, series, paint, points, i);
			}

		}
		// the first series is drawn last, on top of the SMA lines
		int lineNum = 0 ;
		// The loop runs once, for series 0 only, after the averages, so the price line is painted
		// over them.
		for (; lineNum < 1; lineNum++){

			XYSeries series = mDataset.getSeriesAt(lineNum);
			if (series.getItemCount() == 0) {
				continue;
			}
			SimpleSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(lineNum);

			int originalValuesLength = series.getItemCount();
			int valuesLength = originalValuesLength*2;
			TDFutureLog.d("Print_Info","length:"+valuesLength);
			// find k, the first item with a non-zero value
			int k = 0;
			// Leading zero values are trimmed in the same way as for the averages.
			for(; k < originalValuesLength; k++){

				// if K line has value, because open, close, lower, higher has value, so take y for checking 
				double tempY = series.getY(k);

				if(!isEqual(tempY,0)){

					break;
				}
			}

			TDFutureLog.d("Print_Info","k:"+k);

			valuesLength = valuesLength - k*2;
			TDFutureLog.d("Print_Info","length:"+valuesLength);
			if (valuesLength < 2)		// no non-zero values to draw
			{
				continue;
			}
			float[] points = new float[valuesLength];

			int j = 0;
			for (; j < valuesLength; j += 2)
			{
				int originalI = j/2 + k;
				double valueY = series.getY(originalI);

				points[j] = (float) (left  + xPixelsPerUnit * originalI);
				// There is no 0.1 px lift here, unlike the average points.
				points[j + 1] = (float) (bottom - (yPixelsPerUnit * (valueY - minY)));

			}
			// Series 0 is passed its own index, so it uses renderer 0's style.
			drawSeries(canvas, paint, points, seriesRenderer, Math.min(bottom, (float)(bottom + (yPixelsPerUnit * minY))), lineNum);

			if (isRenderPoints(seriesRenderer))
			{
				ScatterChart pointsChart = new ScatterChart(mDataset, mRenderer);
				pointsChart.drawSeries(canvas, paint, points,
						seriesRenderer, 0.0f, lineNum);
			}

			paint.setTextSize(seriesRenderer.getChartValuesTextSize());
			if (or == Orientation.HORIZONTAL)
			{
				paint.setTextAlign(Align.CENTER);

			}
			else
			{
				paint.setTextAlign(Align.LEFT);
			}
			if (seriesRenderer.isDisplayChartValues())
			{
				drawChartValuesText(canvas, series, paint, points, lineNum);
			}

		}
		// The legend goes above every line but below the touch overlay.
		drawSmaLegend(canvas,paint);
		if(getIsTouching()){
			float  xLocation = getXLocation(getIndex());
			TDFutureLog.d("Print_Info","xLocation:"+xLocation);
			drawVerticalLine(canvas, xLocation, top, bottom);
			// The circle marks the touched item at the y that getYLocation gives, on the vertical
			// line.
			drawCircle(canvas, xLocation, getYLocation(getIndex()));
			drawTopBm(canvas, getBmX(xLocation),y,bmWidth,topHeight,getYValue(getIndex()));
		}
	}
	/* draws the "MA10" and "MA50" legend at the top right */
	private void drawSmaLegend(Canvas canvas, Paint paint){
		// The legend uses its own Paint, so the paint passed in keeps the settings the lines left
		// on it.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(mRenderer.getLegendTextSize());
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		smaLegendYLocation=screenR.top;
		// MA50 is right-aligned at screenR.right and MA10 ends one MA50 width to its left, so the
		// two labels do not overlap.
		smaTwoLegendXDistance = paint.measureText(" - MA50 ");
		// Renderer 2 gives the MA50 label its colour and renderer 1 the MA10 label.
		SimpleSeriesRenderer renderer = mRenderer.getSeriesRendererAt(2) ;
		paint.setStrokeWidth(0);
		paint.setColor(renderer.getColor());
		paint.setTextAlign(Align.RIGHT);
		canvas.drawText(" - MA50 ", screenR.right , smaLegendYLocation, paint) ;
		
		renderer = mRenderer.getSeriesRendererAt(1) ;
		paint.setStrokeWidth(0);
		paint.setColor(renderer.getColor());
		paint.setTextAlign(Align.RIGHT);
		canvas.drawText(" - MA10 ", screenR.right - smaTwoLegendXDistance , smaLegendYLocation, paint) ;
	}
	

	
}
