package cc.mango.android.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Lower RSI chart: the RSI line of series 0 on the renderer's fixed Y range (0 to 100), spaced
 * like the upper chart so the touch cursor lines up with it. Leading zero values mean no RSI yet
 * and are not drawn.
 */
public class RsiChart extends DownXYChart {

	public RsiChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height,
			Paint paint) {
		paint.setAntiAlias(mRenderer.isAntialiasing());
		initSize(width, height);

		int left = x + leftWidth;
		int top = y + topHeight;
		int right = x + width - rightWidth;
		int bottom = y + height - bottomHeight;

		if (screenR == null) {
			screenR = new Rect();
		}
		screenR.set(left, top, right, bottom);

		canvas.drawColor(0xff000000);
		drawBackground(mRenderer, canvas, left, top, right - left, bottom - top, paint);

		double minY = mRenderer.getYAxisMin();
		double maxY = mRenderer.getYAxisMax();
		calcRange[2] = minY;
		calcRange[3] = maxY;
		if (!isEqual(maxY, minY)) {
			yPixelsPerUnit = (bottom - top) / (maxY - minY);
		}

		if (mRenderer.isShowLabels()) {
			paint.setColor(mRenderer.getLabelsColor());
			paint.setTextSize(mRenderer.getLabelsTextSize());
			drawYLabels(canvas, paint);
		}

		XYSeries series = mDataset.getSeriesAt(0);
		int count = series.getItemCount();
		if (count == 0) {
			return;
		}
		// Same spacing as the upper charts: the first and last items sit on the edges.
		if (count > 1) {
			xPixelsPerUnit = (right - left) * 1.0f / (count - 1);
		}

		// skip leading zero values
		int k = 0;
		for (; k < count; k++) {
			if (!isEqual(series.getY(k), 0)) {
				break;
			}
		}
		if (count - k >= 2) {
			float[] points = new float[(count - k) * 2];
			for (int i = k; i < count; i++) {
				points[2 * (i - k)] = getXLocation(i);
				points[2 * (i - k) + 1] = (float) (bottom - yPixelsPerUnit * (series.getY(i) - minY));
			}
			drawSeries(canvas, paint, points, mRenderer.getSeriesRendererAt(0), bottom, 0, k);
		}

		// Drawn after the line so the cursor stays visible over it.
		if (getIsTouching()) {
			drawVerticalLine(canvas, getXLocation(getIndex()), top, bottom);
		}
	}

	/**
	 * The line in the series colour and line width; startIndex is ignored, the points already
	 * begin at the first drawn item.
	 */
	@Override
	public void drawSeries(Canvas canvas, Paint paint, float[] points,
			SimpleSeriesRenderer seriesRenderer, float yAxisValue,
			int seriesIndex, int startIndex) {
		float lineWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(((XYSeriesRenderer) seriesRenderer).getLineWidth());
		paint.setColor(seriesRenderer.getColor());
		paint.setStyle(Paint.Style.STROKE);
		drawPath(canvas, points, paint, false);
		paint.setStrokeWidth(lineWidth);
	}

	@Override
	protected boolean isRenderPoints(SimpleSeriesRenderer renderer) {
		return false;
	}
}
