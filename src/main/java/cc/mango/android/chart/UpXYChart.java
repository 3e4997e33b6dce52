/*
 * Supplies the layout and drawing helpers its subclasses call from draw: margins, dashed grid, top
 * strip, X labels, touch circle, value bubble and index-to-pixel conversion. The position helpers
 * read screenR, xPixelsPerUnit, yPixelsPerUnit and calcRange, so the subclass must set these
 * before calling them. The scaled bubble bitmap, circle bitmap, Y labels and X label locations are
 * cached on first use and are not rebuilt when sizes change later. X labels and optional label
 * indexes come from outside through setXLabels and setXLabelIndexs.
 */
package cc.mango.android.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import cc.mango.android.chartutil.ChartCommons;
import cc.quarovo.tdfutures.Activity.chart.NvChart;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The XY chart rendering class.
 */
public abstract class UpXYChart extends BaseXYChart {

	/**
	 * Lets the value bubble overhang the plot's left and right edges by this many pixels before
	 * getBmX clamps it.
	 */
	protected float bmMargin = 2;
	
	
	/**
	 * Created on the first call to getBitmap at that call's size and reused afterwards, even if a
	 * different size is asked for later.
	 */
	protected Bitmap bm;
	
	
	protected Bitmap circle;
	
	/**
	 * Builds a new XY chart instance.
	 * 
	 * @param dataset
	 *            the multiple series dataset
	 * @param renderer
	 *            the multiple series renderer
	 */
	public UpXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}
	
	public UpXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, NvChart nvChart) {
		super(dataset, renderer, nvChart);
	}

	
	@Override
	public abstract void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex);
	
	@Override
	public boolean isRenderPoints(SimpleSeriesRenderer renderer) {
		return false;
	}
	
	/**
	 * width of the value bitmap drawn above the chart
	 */
	protected int bmWidth;
	
	public void drawTopBm(Canvas canvas, float x, float y, int width, int height, String text){
		this.drawTopBm(canvas, x, y, width, height, text, 0xff0f2255);
	}
	
	
	/**
	 * The text is centred horizontally, with its baseline three quarters of the way down the
	 * bitmap's height.
	 */
	public void drawTopBm(Canvas canvas, float x, float y, int width, int height, String text, int color){
		Bitmap bmp = this.getBitmap(width, height);
		if(bmp != null)
			canvas.drawBitmap(bmp, x, y, null);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ChartCommons.UP_CHART_BITMAP_TEXTSIZE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(text, (float)width * 1 / 2 + x, (float)height * 3 / 4 + y, paint);
        TDFutureLog.d("Print_Info", "text:" + text);
	}
	
	/**
	 * The bitmap is centred on x, y. getCircleBitmap needs nvChart on its first call.
	 */
	public void drawCircle(Canvas canvas, float x, float y){
		TDFutureLog.d("Print_Info", "circle : y:" + y);
		Bitmap circleBmp = this.getCircleBitmap();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawBitmap(circleBmp, x - circleBmp.getWidth() / 2, y - circleBmp.getHeight() / 2, paint);
	}
	
	public void drawBackgroundDottedLine(Canvas canvas, int x, int y, int width, int height, Paint paint){
		paint.setColor(0xffffffff);
		paint.setAlpha(128);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		
		int lineCount = 4;
		// The four lines run from the top edge to the bottom edge, height/3 apart. Each dash
		// period is width/50 and each gap width/100. At width 500 that gives 5 px dashes and 5 px
		// gaps, with the last dash ending 5 px short of the right edge.
		float spaceHeight = (float)height * 1 / (lineCount - 1);
		int shortLineCount = 50;
		float lineAndSpaceLength = (float)width * 1 / shortLineCount;
		float spaceLength = (float)width * 1 / 100;
		float shortLineLength = lineAndSpaceLength - spaceLength;
		
		for(int i = 0; i < lineCount; i++){
			float startY = y + i * spaceHeight;
			for(int j = 0; j < shortLineCount; j++){
				float startX = x + j * lineAndSpaceLength;
				float stopX = startX + shortLineLength;
				canvas.drawLine(startX, startY, stopX, startY, paint);
			}
		}
	}
	
	protected void drawXLabels(Canvas canvas, Paint paint) {
		if (!mRenderer.isShowXlabels())
			return;
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The label baseline sits 1.3 text heights below the plot bottom. xLabels must already
		// have been supplied by setXLabels whenever X labels are shown.
		bottomMargin = (float)(metrics.bottom - metrics.top) * 1.3f;
		xLabels = this.getXLabels();
		
		xLabelLocations = getXLabelLocations(screenR.left, screenR.right, xLabels.size());
		
		int length = xLabels.size();
		TDFutureLog.d("Print_Info", "xLabels.size():" + xLabels.size());
		for (int i = 0; i < length; i++) {
			String label = xLabels.get(i);
			float location = xLabelLocations.get(i);
			paint.setColor(mRenderer.getLabelsColor());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(label,  location, screenR.bottom + bottomMargin, paint);
		}
			
	}
	
	protected void drawTopBackground(DefaultRenderer renderer, Canvas canvas,
			int x, int y, int right, int bottom, Paint paint) {
		// Spans one extra pixel on each side of the plot width, covering from y down to bottom.
		if (renderer.isApplyBackgroundColor()) {
			int color = 0xff0d1e4c;
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect( x - 1, y, right + 1, bottom, paint);
		}

	}
	
	public Bitmap getCircleBitmap(){
		if(circle == null){
			circle = nvChart.getCircleBm();
		}
		return circle;
	}
	
	private Bitmap getBitmap(int width, int height){
		// Stays null until nvChart exists and supplies a bitmap, so the bubble text can be drawn
		// without a background.
		if(bm == null && nvChart != null){
			Bitmap nvBmp = nvChart.getBm();
			if(nvBmp != null)
				bm = Bitmap.createScaledBitmap(nvChart.getBm(), width, height, false);
		}
		return bm;
	}
	
	public float getBmX(float x){
		float centerx = x;
		// Centres the bubble on x, then clamps it between the margins. With left 50, bmWidth 60
		// and x 60, labelx 30 is raised to 48.
		float labelx = (float) (centerx - bmWidth * 1.0 / 2);
		float min = (float) (screenR.left - bmMargin);
		float max = (float) (screenR.right - bmWidth + bmMargin);

		if (labelx < min) {
			labelx = min;
		} else if (labelx > max) {
			labelx = max;
		}
		return labelx;
	}
	
	@Override
	public float getXLocation(int index){
		
		// Position depends only on the index, matching the points built in UpLineChart.draw.
		return (float) (index * (double) xPixelsPerUnit + screenR.left);
	}
	
	public float getYLocation(int index){
		XYSeries series = mDataset.getSeriesAt(0);
		// calcRange[2] is the minimum recorded by getMinY, so this row matches the point drawn for
		// the same index of series 0.
		return (float) (screenR.bottom - yPixelsPerUnit * (series.getY(index) - calcRange[2]));
	}
	
	public String getYValue(int index){
		XYSeries series = mDataset.getSeriesAt(0);
		return this.getStringPrice(series.getY(index));
	}
	
	@Override
	public void initSize(int width, int height) {
		// A 800 by 400 canvas gives margins of 80 left, 32 right and 50 top and bottom, and a 100
		// px bubble.
		leftWidth = width/10;
		rightWidth = width/25;
		topHeight = height / (2 * 4);
		bottomHeight = height / (2 * 4);
		bmWidth = width / (2 * 4);
    }
	
	@Override
	public List<String> getYLabels(double minY, double maxY, int count) {
		// Once a non-empty list is built it is returned on every later call, whatever bounds are
		// passed.
		if (this.yLabels != null && this.yLabels.size() != 0) {
			return this.yLabels;
		} else {
			List<String> labels = new ArrayList<String>();
			count = count < 1 ? 1 : count;
			if (Math.abs(minY - maxY) < 1.0E-7F) {
				labels.add(StringUtils.formatToFiveCharsRuleWithoutSign(maxY + ""));
				return labels;
			}

			double start = minY;
    		double end = maxY;
			if (minY > maxY) {
				start = maxY;
				end = minY;
			}
			// Labels are evenly spaced and include both ends. minY 10, maxY 20 and count 3 give
			// 10, 15 and 20. A count below 1 becomes 1 and yields only the lower bound.
			double step = count > 1 ? Math.abs(start - end) / (count - 1) : 0;

			for (int i = 0; i <= count - 1; ++i) {
				double label = start + i * step;
				labels.add(StringUtils.formatToFiveCharsRuleWithoutSign(label + ""));
			}
			this.yLabels = labels;
			return labels;
		}
	}
	
	public void setXLabels(List<String> xLabels){
		this.xLabels = xLabels;
	}
	public List<String> getXLabels(){
		return xLabels;
	}
	
	public List<Float> getXLabelLocations(float left, float right, int xLabelSize){
		// The first computed list is kept and returned for every later call, even if the arguments
		// change.
		if(xLabelLocations != null){
			return xLabelLocations;
		}
		if(left > right){
			float temp = left;
			left = right;
			right = temp;
		}
		xLabelLocations = new ArrayList<Float>();
		
		List<Integer> indexs = getXLabelIndexs();
		// When label indexes are set, each label goes at its point's pixel position and the evenly
		// spaced layout is skipped.
		if(indexs != null){
			for(Integer index :indexs){
				xLabelLocations.add(getXLocation(index));
			}
			return xLabelLocations;
		}

		if(xLabelSize < 2) {
			xLabelLocations.add(left);
			return xLabelLocations;
		}
		// A single-day chart with two labels puts the second at 60% of the width rather than at
		// the right edge.
		if(getIsOneDayChart() && xLabelSize == 2){
			xLabelLocations.add(left);
			xLabelLocations.add((right - left) * 0.6f + left);
			return xLabelLocations;
		}
		
		// Evenly spaced with both ends included: left 0, right 300 and four labels give 0, 100,
		// 200 and 300.
		float per = (right - left) / (xLabelSize - 1);
		for(int i = 0; i < xLabelSize; i++){
			xLabelLocations.add(per * i + left);
		}
		return xLabelLocations;
	}
	
	List<Integer> xLabelIndexs;
	public List<Integer> getXLabelIndexs() {
		return xLabelIndexs;
	}

	public void setXLabelIndexs(List<Integer> xLabelIndexs) {
		this.xLabelIndexs = xLabelIndexs;
	}
	
	public boolean getIsWeekChart(){
		// Any non-null index list, even an empty one, marks the chart as a week chart.
		return xLabelIndexs != null;
	}
	
	public void drawWeekChartVerticalLine(Canvas canvas, int top, int bottom, Paint paint){
		paint.setColor(0xffffffff);
		paint.setAlpha(150);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(3);
		
		if(xLabelLocations == null)
			return ;
		
		int count = xLabelLocations.size();
		
		// Starts at 1, so no separator is drawn at the first label position.
		for(int i = 1; i< count; i++){
			float x = xLabelLocations.get(i);
			canvas.drawLine(x, bottom, x, top, paint);
		}
	}
	
	public boolean getIsOneDayChart(){
		return "TODAY".equals(nvChart.getDateType());
	}
	
	protected double getMinY(double minY, double minYj){
		// Zero counts as no value. From 3 and 5 the result is 3; from 0 and 5 it is 5. When both
		// are zero the result stays zero and calcRange[2] is left unchanged.
		if (!isEqual(minY, 0.0) && !isEqual(minYj, 0.0)) {
			minY = Math
					.min(minY, (float) minYj);
			calcRange[2] = minY;
		} else if (!isEqual(minY, 0.0)) {
			calcRange[2] = minY;
		} else if (!isEqual(minYj, 0.0)) {
			minY = minYj;
			calcRange[2] = minYj;
		}
		return minY;
	}
	
}
