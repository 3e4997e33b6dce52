package cc.mango.android.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Lower volume chart: one column per item of series 0, standing on 0 and reaching the item's
 * volume, spaced like the upper chart so the touch cursor lines up with it.
 */
public class DownBarChart extends DownXYChart {

	/**
	 * How each volume is drawn. LINE, the one type, is a vertical line from 0 to the volume.
	 */
	public enum Type {
		LINE
	}

	public DownBarChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, Type type) {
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

		XYSeries series = mDataset.getSeriesAt(0);
		int count = series.getItemCount();
		if (count == 0) {
			return;
		}

		// The columns stand on 0 and the largest volume reaches the top.
		double minY = 0;
		double maxY = series.getMaxY();
		calcRange[2] = minY;
		calcRange[3] = maxY;

		// Same spacing as the upper charts: the first and last items sit on the edges.
		if (count > 1) {
			xPixelsPerUnit = (right - left) * 1.0f / (count - 1);
		}
		if (!isEqual(maxY, minY)) {
			yPixelsPerUnit = (bottom - top) / (maxY - minY);
		}

		if (mRenderer.isShowLabels()) {
			paint.setColor(mRenderer.getLabelsColor());
			paint.setTextSize(mRenderer.getLabelsTextSize());
			drawYLabels(canvas, paint);
		}

		float[] points = new float[count * 2];
		for (int i = 0; i < count; i++) {
			points[2 * i] = getXLocation(i);
			points[2 * i + 1] = (float) (bottom - yPixelsPerUnit * (series.getY(i) - minY));
		}
		drawSeries(canvas, paint, points, mRenderer.getSeriesRendererAt(0), bottom, 0, 0);

		// Drawn after the columns so the cursor stays visible over them.
		if (getIsTouching()) {
			drawVerticalLine(canvas, getXLocation(getIndex()), top, bottom);
		}
	}

	/**
	 * Each column takes two thirds of its slot, at most 5 px and at least 1 px, like the candle
	 * bodies of the upper chart.
	 */
	@Override
	public void drawSeries(Canvas canvas, Paint paint, float[] points,
			SimpleSeriesRenderer seriesRenderer, float yAxisValue,
			int seriesIndex, int startIndex) {
		float lineWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(Math.max(1f, Math.min(5f, (float) xPixelsPerUnit * 2 / 3)));
		paint.setColor(seriesRenderer.getColor());
		paint.setStyle(Paint.Style.STROKE);
		for (int k = 0; k + 1 < points.length; k += 2) {
			canvas.drawLine(points[k], yAxisValue, points[k], points[k + 1], paint);
		}
		paint.setStrokeWidth(lineWidth);
	}

	@Override
	protected boolean isRenderPoints(SimpleSeriesRenderer renderer) {
		return false;
	}
}
