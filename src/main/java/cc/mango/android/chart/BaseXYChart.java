/*
 * Provides the shared base for AChartEngine XY charts: it keeps the dataset and renderer, works
 * out y-label positions, formats prices into short strings, and turns touch events into a selected
 * data index. The selected index, the touching flag and screen refresh are all delegated to an
 * NvChart, so the chart's drawing and its hosting view share that state. Subclasses supply sizing,
 * series drawing and y-label text. The touch and label methods read screenR, xPixelsPerUnit and
 * calcRange, which nothing in this class assigns, so they depend on values set elsewhere before
 * use.
 */
package cc.mango.android.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import cc.mango.android.chartutil.ChartCommons;
import cc.mango.android.dto.StkDaily;
import cc.quarovo.tdfutures.Activity.chart.NvChart;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class BaseXYChart extends AbstractChart {
	protected XYMultipleSeriesDataset mDataset;
	protected XYMultipleSeriesRenderer mRenderer;
	/**
	 * Only entries 2 and 3 are read here, as the minimum and maximum y handed to getYLabels.
	 */
	protected double[] calcRange = new double[4];
	/**
	 * Horizontal pixels between consecutive data indexes; getXIndex divides by it and getXLocation
	 * multiplies by it, so the two convert in opposite directions.
	 */
	protected double xPixelsPerUnit = 0;
	protected double yPixelsPerUnit = 0;

	List<String> xLabels;
	List<String> yLabels;
	List<Integer> xLabelIndexs;
	List<Float> xLabelLocations;
	List<Float> yLabelLocations;

	float leftMargin = 10.0f;
	float bottomMargin = 30.0f;

	/**
	 * Overwritten by drawYLabels on each call, so the initial 5 only holds until the first label
	 * pass.
	 */
	protected float upChartYDropHeight = 5.0f;
	protected float downChartYDropHeight = 5.0f;

	protected Rect screenR;

	public abstract void initSize(int width, int height);

	public abstract void drawSeries(Canvas canvas, Paint paint, float[] points,
			SimpleSeriesRenderer seriesRenderer, float yAxisValue,
			int seriesIndex, int startIndex);

	protected abstract boolean isRenderPoints(SimpleSeriesRenderer renderer);

	@Override
	public int getLegendShapeWidth(int seriesIndex) {
		return 0;
	}

	int leftWidth;
	int rightWidth;
	int topHeight;
	int bottomHeight;
	protected NvChart nvChart;

	public BaseXYChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		super();
		mDataset = dataset;
		mRenderer = renderer;
	}

	public BaseXYChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, NvChart nvChart) {
		super();
		mDataset = dataset;
		mRenderer = renderer;
		this.nvChart = nvChart;
		if (this.nvChart == null) {
			// fallback chart that does nothing, so calls on nvChart are safe
			this.nvChart = new NvChart() {
				@Override
				public String getDateType() {
					return null;
				}

				@Override
				protected void changeAllImageButtonStatus() {
				}

				@Override
				protected View getDownView(List arrayList, String dateType) {
					return null;
				}

				@Override
				protected void getUpAndDownView(List arrayList, String dateType) {

				}

				@Override
				protected View getUpView(List arrayList, String dateType) {
					return null;
				}

				@Override
				protected void handleImageButtonStatus() {

				}

				@Override
				protected void setDateType(String dateType) {

				}

				@Override
				protected void setImageButtonListeners() {
				}

				@Override
				protected void updateStkDailyInfoView(StkDaily stkDaily) {
				}
			};
		}
	}

	/**
	 * Hook for drawing the value texts on the chart; draws nothing here.
	 * 
	 * @param canvas
	 *            the canvas to paint to
	 * @param series
	 *            the series of the values
	 * @param paint
	 *            the paint to be used for drawing
	 * @param points
	 *            the x and y coordinates of the values
	 * @param startIndex
	 */
	protected void drawChartValuesText(Canvas canvas, XYSeries series,
			Paint paint, float[] points, int startIndex) {

		for (int k = 0; k < points.length; k += 2) {
		}

	}

	protected void drawText(Canvas canvas, String text, float x, float y,
			Paint paint, int angle) {
		// The text angle is offset by the renderer's orientation angle, and the canvas is rotated
		// back afterwards so that later drawing on the same canvas is not left rotated.
		float rotateAngle = -mRenderer.getOrientation().getAngle() + angle;
		if (rotateAngle != 0) {
			canvas.rotate(rotateAngle, (float) x, (float) y);
		}
		canvas.drawText(text, x, y, paint);
		if (rotateAngle != 0) {
			canvas.rotate(-rotateAngle, x, y);
		}
	}

	protected void drawVerticalLine(Canvas g, float x, float t, int yMax) {
		// A fresh Paint is built on each call, so the caller's paint keeps its colour and stroke.
		Paint paint = new Paint();
		paint.setColor(Color.YELLOW);
		paint.setStrokeWidth(ChartCommons.LINE_WIDTH);
		paint.setAntiAlias(true);
		g.drawLine(x, yMax, x, t - 1, paint);
	}

	/**
	 * Handles a {@link MotionEvent#ACTION_DOWN},
	 * {@link MotionEvent#ACTION_MOVE} or {@link MotionEvent#ACTION_UP} event.
	 * 
	 * @param event
	 *            the motion event
	 * @return always false
	 */
	public boolean handleTouch(MotionEvent event) {
		float newX = event.getX();
		float newY = event.getY();
		// DOWN selects the index under the finger only inside the plot; MOVE updates it only while
		// a touch is active and redraws only when the index actually changes; UP ends the touch,
		// resets the index to 0 and always redraws.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isInRect((int) newX, (int) newY)) {
				int index = getXIndex(newX, screenR.left);
				setIndex(index);
				setIsTouching(true);
				refreshView();
				TDFutureLog.d("Print_Info", "newX:" + newX + "   index:"
						+ getIndex());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (getIsTouching() && isInRect((int) newX, (int) newY)) {
				int index = getXIndex(newX, screenR.left);
				if (getIndex() != index) {
					setIndex(index);
					refreshView();
				}
				TDFutureLog.d("Print_Info", "newX:" + newX + "   index:"
						+ getIndex());
				TDFutureLog.d("Print_Info", "left:" + screenR.left);
			}
			break;
		case MotionEvent.ACTION_UP:
			setIsTouching(false);
			setIndex(0);
			refreshView();
			TDFutureLog.d("Print_Info", "newX:" + newX + "   index:"
					+ getIndex());
			break;
		default:
			break;
		}
		return false;
	}

	protected boolean isInRect(int x, int y) {
		// An empty or inverted rectangle never matches; the right edge counts as inside, but the
		// bottom edge does not.
		if (screenR.left < screenR.right && screenR.top < screenR.bottom) {
			if (x >= screenR.left && x <= screenR.right && y >= screenR.top
					&& y < screenR.bottom)
				return true;
			else
				return false;
		}
		return false;
	}

	protected void setIsTouching(boolean b) {
		nvChart.setIsTouching(b);
	}

	protected boolean getIsTouching() {
		return nvChart.getIsTouching();
	}

	protected int getXIndex(float newX, int axisX) {

		// Rounds to the nearest data index, then clamps it to the first series' range. For
		// example, newX 134, axisX 100 and 10 pixels per unit give round(3.4) = 3. An empty series
		// clamps to -1.
		int index = (int) Math.round(((double) (newX - axisX))
				/ xPixelsPerUnit);
		XYSeries series = mDataset.getSeriesAt(0);
		int itemnum = series.getItemCount();

		if (index < 0)
			index = 0;
		else if (index >= itemnum)
			index = itemnum - 1;
		return index;
	}

	protected void refreshView() {
		nvChart.refreshView();
	}

	protected float getXLocation(int index) {
		// Inverse of getXIndex: index 3 at 10 pixels per unit with left 100 gives x = 130.
		return (float) (index * xPixelsPerUnit + (double) screenR.left);
	}

	protected void setIndex(int index) {
		nvChart.setIndex(index);
	}

	protected int getIndex() {
		// The stored index is clamped the same way as in getXIndex, so a stale value left from a
		// longer series still reads as a valid position.
		XYSeries series = mDataset.getSeriesAt(0);
		int itemnum = series.getItemCount();
		int index = nvChart.getIndex();
		if (index < 0)
			index = 0;
		else if (index >= itemnum)
			index = itemnum - 1;
		return index;
	}

	public void setNvChart(NvChart nvChart) {
		this.nvChart = nvChart;
	}

	/**
	 * Computed again on every call, since the label count and the plot rectangle can change
	 * between draws.
	 */
	protected List<Float> getYLabelLocations(float upDatePointY,
			float downDatePointY, int maxLabel) {
		yLabelLocations = new ArrayList<Float>();
		// With fewer than two labels, a single location at the first argument is returned, even
		// when maxLabel is 0.
		if (maxLabel < 2) {
			yLabelLocations.add(upDatePointY);
		} else {
			// The two bounds are ordered so that sep is positive; the first location is therefore
			// always the larger y, the lowest point on screen. For inputs 400 and 100 with 4
			// labels, sep is 100, giving 400, 300, 200 and 100.
			if (upDatePointY > downDatePointY) {
				float temp = upDatePointY;
				upDatePointY = downDatePointY;
				downDatePointY = temp;
			}
			float sep = (downDatePointY - upDatePointY) / (maxLabel - 1);
			for (int i = 0; i < maxLabel; i++) {
				float temp = downDatePointY - i * sep;
				yLabelLocations.add(temp);
			}
		}
		return yLabelLocations;
	}

	protected abstract List<String> getYLabels(double realMinY,
			double realMaxY, int maxLabel);

	@Override
	public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer,
			float x, float y, int seriesIndex, Paint paint) {
	}

	protected boolean isEqual(double a, double b) {
		// Absolute tolerance of 1e-6, independent of the size of the values.
		if (Math.abs(a - b) < 0.000001)
			return true;
		else
			return false;
	}

	@SuppressWarnings("deprecation")
	protected void drawYLabels(Canvas canvas, Paint paint) {
		Paint.FontMetrics fm = new Paint.FontMetrics();
		// A fifth of the font's line spacing is added to each label's y, moving the text down
		// towards its tick, while the width of "00" sets the gap left of the plot.
		upChartYDropHeight = (float) (paint.getFontMetrics(fm) / 5);
		leftMargin = (float) paint.measureText("00");
		TDFutureLog.d("Print_Info", "leftMargin: " + leftMargin);

		if (mRenderer.isShowYlabels()) {

			yLabels = getYLabels(calcRange[2], calcRange[3],
					mRenderer.getYLabels());

			// The bottom is passed first, so label 0 is drawn at screenR.bottom and the last label
			// at screenR.top.
			yLabelLocations = getYLabelLocations(
					screenR.bottom,
					screenR.top,
					yLabels.size());

			int length = yLabels.size();
			for (int i = 0; i < length; i++) {
				String label = yLabels.get(i);
				float yLocation = yLabelLocations.get(i);
				paint.setColor(mRenderer.getLabelsColor());
				// Right alignment makes every label end at the same x, leftMargin pixels to the
				// left of the plot.
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(label, (screenR.left - leftMargin), yLocation
						+ upChartYDropHeight, paint);
			}
		}

	}

	protected void drawBackground(DefaultRenderer renderer, Canvas canvas,
			int x, int y, int width, int height, Paint paint) {
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getBackgroundColor());
			paint.setStyle(Paint.Style.FILL);
			// The fill extends one pixel past the left, right and bottom edges of the given area.
			canvas.drawRect(x - 1, y, x + width + 1, y + height + 1, paint);
		}
	}

	protected String getStringPrice(double price) {
		// Formats through formatToNChars with a budget of 6 characters, so typical results are
		// about that long.
		int n = 6;
		String dd = formatToNChars(price, n);

		if (dd.length() < n - 1 && !dd.contains(".")) {
			dd += ".0";
		}
		return dd;

	}

	protected String formatToNChars(double value, int n) {
		String svalue = "" + value;
		// Short values are returned as Java prints them; otherwise the rounded integer is used
		// when it alone needs n-1 or more characters, keeping room for a decimal point.
		if (svalue.length() <= n) {
			return svalue;
		}
		String sinteger = "" + Math.round(value);
		if (sinteger.length() >= n - 1) {
			return sinteger;
		}
		TDFutureLog.d("Print_Info", "value: " + value);
		String result = "";
		// The decimal places allowed are n minus the integer digits minus one for the point. For
		// 3.14159 with n 6, the integer "3" leaves 4 places: 31415.9 rounds to 31416, which
		// divided by 10000 gives "3.1416". For 12345.67, the integer "12346" already takes 5
		// characters, so it is returned directly.
		double temp = Math.pow(10.0, n - sinteger.length() - 1);
		value *= temp;
		TDFutureLog.d("Print_Info", "value: " + value);
		value = Math.round(value);
		result = "" + value / temp;
		TDFutureLog.d("Print_Info", "result: " + result);

		return result;

	}

	/**
	 * Exposes the same renderer object that was passed to the constructor.
	 */
	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}
}
