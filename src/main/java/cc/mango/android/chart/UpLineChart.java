/*
 * Renders a line chart onto a canvas. draw lays out the plot rectangle from the margins set by
 * initSize and scans every series for its X and Y range. It then turns each series into screen
 * points and hands them to drawSeries, which strokes the line and can fill the area beneath it.
 * Horizontal position comes from a point's index rather than its X value, so points are spaced
 * evenly. The plot rectangle, pixel scales and calcRange stay on the instance, where UpXYChart
 * helpers such as getXLocation and getYLocation read them back for the touch marker and value
 * bubble drawn last.
 */
package cc.mango.android.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import cc.quarovo.tdfutures.Activity.chart.NvChart;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

import org.achartengine.chart.ScatterChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class UpLineChart extends UpXYChart {

	
	public UpLineChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}
	
	public UpLineChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, NvChart nvChart) {
		super(dataset, renderer, nvChart);
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height,
			Paint paint) {
		paint.setAntiAlias(mRenderer.isAntialiasing());
		// initSize must run first because it sets the margin fields that the four plot edges below
		// are derived from.
		initSize(width, height);
		
		int left = x + leftWidth;
		int top = y + topHeight;
		int right = x + width - rightWidth;
		int bottom = y + height - bottomHeight;
		
		if(screenR == null){
			screenR = new Rect();
		}
		// screenR is reused between draws and is read by drawXLabels, getXLocation, getYLocation
		// and getBmX, so it has to be updated before any of them runs.
		screenR.set(left, top, right, bottom);
		TDFutureLog.d("Print_Info", "screenR:" + screenR.toShortString());
		Paint ppaint = new Paint();
		ppaint.setColor(0xff000000);
		// Fills the whole canvas with opaque black so nothing from an earlier frame shows through.
		canvas.drawColor(0xff000000);
		
		// Paints the strip between the outer top y and the plot top, where the touch value bubble
		// is drawn later.
		this.drawTopBackground(mRenderer, canvas, left, y, right, top, paint);
		
		this.drawBackground(mRenderer, canvas, left, top, right - left, bottom - top, paint);
		this.drawBackgroundDottedLine(canvas, left, top, right - left, bottom - top, new Paint());
		
		
		// Builds a new typeface only when the paint has none, or when its name or style differs
		// from the renderer's.
		if (paint.getTypeface() == null
				|| (paint.getTypeface() != null
						&& !paint.getTypeface().toString().equals(mRenderer.getTextTypefaceName()))
				|| paint.getTypeface().getStyle() != mRenderer.getTextTypefaceStyle()) {
			paint.setTypeface(Typeface.create(mRenderer.getTextTypefaceName(), mRenderer.getTextTypefaceStyle()));
		}
		
		XYMultipleSeriesRenderer.Orientation or = mRenderer.getOrientation();
		
		double minX = mRenderer.getXAxisMin();
		double maxX = mRenderer.getXAxisMax();
		double minY = mRenderer.getYAxisMin();
		double maxY = mRenderer.getYAxisMax();
		boolean minXSet = mRenderer.isMinXSet();
		boolean maxXSet = mRenderer.isMaxXSet();
		boolean minYSet = mRenderer.isMinYSet();
		boolean maxYSet= mRenderer.isMaxYSet();
		int length = mDataset.getSeriesCount();
		String[] titles = new String[length];
		boolean startTop = true;
		
		// X bounds widen only when the renderer has not fixed them. The Y minimum goes through
		// getMinY, which treats zero as no value. The Y maximum always widens, compared in float
		// precision. Empty series are skipped.
		for (int j = 0; j < length; ++j) {
			double minXj;
			double maxXj;
			XYSeries series = mDataset.getSeriesAt(j);
			titles[j] = series.getTitle();
			int yscale = series.getItemCount();
			if (yscale != 0) {
				if (!minXSet) {
					minXj = series.getMinX();
					minX = Math.min(minX, minXj);
					calcRange[0] = minX;
				}

				if (!maxXSet) {
					maxXj = series.getMaxX();
					maxX = Math.max(maxX, maxXj);
					calcRange[1] = maxX;
				}

				minXj = series.getMinY();
				minY = getMinY(minY, minXj);

				maxXj = (double) series.getMaxY();
				maxY = (double) Math.max(maxY, (float) maxXj);
				calcRange[3] = maxY;
			}
		}

		// The X scale uses series 0's item count with count-1 gaps: a 300 px wide plot with 101
		// items gives 3 px per index. If series 0 is empty, nothing is drawn past the grid. If
		// maxX equals minX, xPixelsPerUnit keeps its earlier value.
		if (maxX - minX != 0.0D) {
			int count = mDataset.getSeriesAt(0).getItemCount();
			if (count == 0) {
				return;
			}
			
			this.xPixelsPerUnit = (float)(right - left) * 1.0f / Math.max(count - 1, 1);
		}

		// For a 200 px tall plot with minY 10 and maxY 20, this gives 20 px per unit. If the
		// values are equal, the earlier scale is kept.
		if (!isEqual(maxY,  minY)) {
			yPixelsPerUnit = (float) ((bottom - top) / (maxY - minY));
		}
		TDFutureLog.d("Print_Info", "maxY: " + maxY);
		TDFutureLog.d("Print_Info", "minY: " + minY);
		
		boolean showLabels = mRenderer != null && mRenderer.isShowLabels() && startTop;
		Paint labelsPaint = null;
		if (showLabels || mRenderer.isShowGridX()) {
			labelsPaint = paint;
		}

		if (labelsPaint != null) {
			if(showLabels){
				int color = mRenderer.getLabelsColor();
				paint.setColor(color);
				paint.setTextSize(mRenderer.getLabelsTextSize());
				paint.setTextAlign(Paint.Align.CENTER);
				this.drawXLabels(canvas, paint);
				this.drawYLabels(canvas, paint);
			}
		}
		
		// Week separators are drawn only while no touch marker is shown. They rely on
		// xLabelLocations, which drawXLabels fills above.
		if(getIsWeekChart() && !getIsTouching()){
			TDFutureLog.d("Print_Info", "isWeekChart verticlaline");
			drawWeekChartVerticalLine(canvas, screenR.top, screenR.bottom, new Paint());
		}
		
		// The touch line is drawn before the series so the line chart is painted over it.
		if(getIsTouching()){
			float xLocation = this.getXLocation(this.getIndex());
			TDFutureLog.d("Print_Info", "xLocation:" + xLocation);
			this.drawVerticalLine(canvas, xLocation, top, bottom);
		}	

		for (int j = 0; j < length; j++) {
			XYSeries series = mDataset.getSeriesAt(j);
			if(series.getItemCount() == 0){
				continue;
			}
			SimpleSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(j);
			int length1 = series.getItemCount();
			int length2 = 2 * length1;
			int k = 0;
			TDFutureLog.d("Print_Info", "length:" + length2);
			// skip leading zero values
			for ( ; k < length1; k++) {
				double v = series.getY(k);
				if(!isEqual(v, 0)){
					break;
				}
			}
			TDFutureLog.d("Print_Info", "k:" + k);
			length2 -= k * 2;
			TDFutureLog.d("Print_Info", "length:" + length2);
			// Fewer than one remaining point means the series is all zeros, so nothing is drawn
			// for it.
			if(length2 < 2){
				continue;
			}
			
			float[] points = new float[length2];

			for (int k2 = 0; k2 < length2; k2 += 2) {
				int seriesIndex = k2/2 + k;
				// X keeps the original index, so skipping leading zeros leaves a gap on the left
				// instead of shifting the line.
				points[k2] = (float) (left + (double) xPixelsPerUnit * seriesIndex);
				points[k2 + 1] = (float) (bottom - yPixelsPerUnit
						* (series.getY(seriesIndex) - minY) - 0.1f);
			}
			// The last argument is the pixel row of value zero, bottom + yPixelsPerUnit * minY,
			// clamped so it never falls below the plot bottom. The fill under the line stops
			// there.
			this.drawSeries(canvas, paint, points, seriesRenderer, Math.min(bottom, (float) (bottom + yPixelsPerUnit * minY)), j);
			if (this.isRenderPoints(seriesRenderer)) {
				ScatterChart pointsChart = new ScatterChart(mDataset, mRenderer);
				pointsChart.drawSeries(canvas, paint, points, seriesRenderer, 0.0F, j);
			}
			paint.setTextSize(seriesRenderer.getChartValuesTextSize());
			if (or == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
				paint.setTextAlign(Paint.Align.CENTER);
			} else {
				paint.setTextAlign(Paint.Align.LEFT);
			}

			if (seriesRenderer.isDisplayChartValues()) {
				drawChartValuesText(canvas, series, paint, points, j);
			}
			TDFutureLog.d("Print_Info", "bottom: "+bottom);
			TDFutureLog.d("Print_Info", "yPixelsPerUnit: "+yPixelsPerUnit);
			TDFutureLog.d("Print_Info", "y: "+(float)(bottom - yPixelsPerUnit * (series.getY(0) - minY)));
		}		
		// The marker is drawn after every series so it sits on top. Its height and the bubble text
		// both come from series 0 at the touched index.
		if(getIsTouching()){
			float xLocation = this.getXLocation(this.getIndex());
			this.drawCircle(canvas, xLocation, this.getYLocation(this.getIndex()));
			
			this.drawTopBm(canvas, this.getBmX(xLocation), y, this.bmWidth, this.topHeight, this.getYValue(this.getIndex()));
		}	
	}

	/**
	 * startIndex is not used; both overloads draw the whole points array.
	 */
	@Override
	public void drawSeries(Canvas canvas, Paint paint, float[] points,
			SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex,
			int startIndex) {
		this.drawSeries(canvas, paint, points, seriesRenderer, yAxisValue, seriesIndex);
	}
	
	/**
	 * points holds x, y pairs. The fill, if enabled, is painted first and the line stroked over
	 * it; the paint's stroke width is restored afterwards.
	 */
	public void drawSeries(Canvas canvas, Paint paint, float[] points,
            SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex) {
        int length = points.length;
        // The renderer must be an XYSeriesRenderer, otherwise this cast throws.
        XYSeriesRenderer renderer = (XYSeriesRenderer) seriesRenderer;
        float lineWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(renderer.getLineWidth());
        if (renderer.isFillBelowLine()) {
            paint.setColor(renderer.getFillBelowLineColor());
            // The fill polygon is the line plus two corners on the baseline. Points 10,50 and
            // 20,40 with baseline 90 become 11,50 20,40 20,90 11,90, with the first x nudged by
            // one pixel.
            int pLength = points.length;
            float[] newPoint = new float[pLength + 4];
            System.arraycopy(points, 0, newPoint, 0, length);
            newPoint[0] = points[0] + 1;
            newPoint[length] = newPoint[length - 2];
            newPoint[length + 1] = yAxisValue;
            newPoint[length + 2] = newPoint[0];
            newPoint[length + 3] = newPoint[length + 1];
            paint.setStyle(Paint.Style.FILL);
            drawPath(canvas, newPoint, paint, true);
        }
        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Paint.Style.STROKE);
        drawPath(canvas, points, paint, false);
        paint.setStrokeWidth(lineWidth);
    }



}
