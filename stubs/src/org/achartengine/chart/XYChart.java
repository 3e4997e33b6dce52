// Stands in for org.achartengine.chart.XYChart (achartengine, not served here): the base of the
// XY charts, written from its callers and overriders (RTHiLoOpenCloseLastChart through
// CombinedXYChart, RTCandlestickChart, RTChartView, GraphicalView). draw lays the plot out inside
// the renderer's margins, takes the range from the renderer (from the data where a bound is
// unset), then calls the hooks subclasses override: drawBackground, getXLabels/getYLabels,
// drawXLabels/drawYLabels and drawSeries. One Y scale (scale 0) is laid out.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class XYChart extends AbstractChart {
    protected XYMultipleSeriesDataset mDataset;
    protected XYMultipleSeriesRenderer mRenderer;
    /** The plot area of the last draw; null before the first one. */
    private Rect mScreenR;
    /** minX, maxX, minY, maxY of the last draw, for the conversions between values and pixels. */
    private final double[] mCalcRange = new double[] { 0, 1, 0, 1 };

    public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return mDataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    protected void setScreenR(Rect screenR) {
        mScreenR = screenR;
    }

    /** minX, maxX, minY, maxY as the last draw laid them out. */
    public double[] getCalcRange() {
        return mCalcRange.clone();
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        paint.setAntiAlias(mRenderer.isAntialiasing());
        int[] margins = mRenderer.getMargins();
        int left = x + margins[1];
        int top = y + margins[0];
        int right = x + width - margins[3];
        int bottom = y + height - margins[2];
        drawBackground(mRenderer, canvas, x, y, width, height, paint, false, 0);
        if (right <= left || bottom <= top) {
            return;
        }
        mScreenR = new Rect(left, top, right, bottom);

        double minX = mRenderer.getXAxisMin();
        double maxX = mRenderer.getXAxisMax();
        double minY = mRenderer.getYAxisMin();
        double maxY = mRenderer.getYAxisMax();
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            if (series.getItemCount() == 0) {
                continue;
            }
            if (!mRenderer.isMinXSet()) {
                minX = Math.min(minX, series.getMinX());
            }
            if (!mRenderer.isMaxXSet()) {
                maxX = Math.max(maxX, series.getMaxX());
            }
            if (!mRenderer.isMinYSet()) {
                minY = Math.min(minY, series.getMinY());
            }
            if (!mRenderer.isMaxYSet()) {
                maxY = Math.max(maxY, series.getMaxY());
            }
        }
        // No data and no range set: only the background is drawn.
        if (minX > maxX || minY > maxY) {
            return;
        }
        if (minX == maxX) {
            minX -= 0.5;
            maxX += 0.5;
        }
        if (minY == maxY) {
            minY -= 0.5;
            maxY += 0.5;
        }
        mCalcRange[0] = minX;
        mCalcRange[1] = maxX;
        mCalcRange[2] = minY;
        mCalcRange[3] = maxY;
        double xPixelsPerUnit = (right - left) / (maxX - minX);
        double yPixelsPerUnit = (bottom - top) / (maxY - minY);

        // Labels and grid first, so the series are drawn over the grid. The X labels come last
        // and leave the paint centring text, as the charts drawing over this one expect.
        paint.setTextSize(mRenderer.getLabelsTextSize());
        Map<Integer, List<Double>> yLabels = getYLabels(new double[] { minY },
                new double[] { maxY }, 1);
        drawYLabels(yLabels, canvas, paint, 1, left, right, bottom,
                new double[] { yPixelsPerUnit }, new double[] { minY });
        paint.setTextAlign(Paint.Align.CENTER);
        List<Double> xLabels = getXLabels(minX, maxX, mRenderer.getXLabels());
        drawXLabels(xLabels, mRenderer.getXTextLabelLocations(), canvas, paint, left, top, bottom,
                xPixelsPerUnit, minX, maxX);

        if (mRenderer.isShowAxes()) {
            paint.setColor(mRenderer.getAxesColor());
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);
        }

        // The zero line, or the bottom when zero lies below the plot.
        float yAxisValue = (float) Math.min(bottom, bottom + yPixelsPerUnit * minY);
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            float[] points;
            synchronized (series) {
                int count = series.getItemCount();
                points = new float[count * 2];
                for (int k = 0; k < count; k++) {
                    points[2 * k] = (float) (left + xPixelsPerUnit * (series.getX(k) - minX));
                    points[2 * k + 1] = (float) (bottom - yPixelsPerUnit * (series.getY(k) - minY));
                }
            }
            if (points.length > 0) {
                drawSeries(canvas, paint, points, mRenderer.getSeriesRendererAt(i), yAxisValue, i, 0);
            }
        }
        canvas.restore();
    }

    /**
     * Draws one series from its points (x0, y0, x1, y1, ... in pixels); startIndex is the index of
     * the series item the first point comes from.
     */
    public abstract void drawSeries(Canvas canvas, Paint paint, float[] points,
            SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex);

    public abstract String getChartType();

    /** Nothing in this replacement asks charts for click areas; the hook is there to override. */
    protected ClickableArea[] clickableAreasForPoints(float[] points, double[] values,
            float yAxisValue, int seriesIndex, int startIndex) {
        return null;
    }

    /** count evenly spaced values from minX to maxX. */
    protected List<Double> getXLabels(double minX, double maxX, int count) {
        return evenLabels(minX, maxX, count);
    }

    /** For each scale, the renderer's number of evenly spaced values from its minY to its maxY. */
    protected Map<Integer, List<Double>> getYLabels(double[] minY, double[] maxY, int scaleNumber) {
        Map<Integer, List<Double>> labels = new HashMap<Integer, List<Double>>();
        for (int i = 0; i < scaleNumber; i++) {
            labels.put(i, evenLabels(minY[i], maxY[i], mRenderer.getYLabels()));
        }
        return labels;
    }

    private static List<Double> evenLabels(double min, double max, int count) {
        List<Double> labels = new ArrayList<Double>();
        if (count < 2) {
            labels.add(min);
            return labels;
        }
        double step = (max - min) / (count - 1);
        for (int i = 0; i < count; i++) {
            labels.add(min + i * step);
        }
        return labels;
    }

    /** Ticks and texts under the plot, and grid lines down it when the renderer shows them. */
    protected void drawXLabels(List<Double> xLabels, Double[] xTextLabelLocations, Canvas canvas,
            Paint paint, int left, int top, int bottom, double xPixelsPerUnit, double minX,
            double maxX) {
        for (double label : xLabels) {
            float x = (float) (left + xPixelsPerUnit * (label - minX));
            if (mRenderer.isShowLabels()) {
                paint.setColor(mRenderer.getXLabelsColor());
                canvas.drawLine(x, bottom, x, bottom + mRenderer.getLabelsTextSize() / 3, paint);
                drawText(canvas, getLabel(label), x, bottom + mRenderer.getLabelsTextSize() * 4 / 3,
                        paint, mRenderer.getXLabelsAngle());
            }
            if (mRenderer.isShowGridY()) {
                paint.setColor(mRenderer.getGridColor());
                canvas.drawLine(x, bottom, x, top, paint);
            }
        }
    }

    /** Texts at the plot's left edge, and grid lines across it when the renderer shows them. */
    protected void drawYLabels(Map<Integer, List<Double>> allYLabels, Canvas canvas, Paint paint,
            int scaleNumber, int left, int right, int bottom, double[] yPixelsPerUnit,
            double[] minY) {
        for (int i = 0; i < scaleNumber; i++) {
            paint.setTextAlign(mRenderer.getYLabelsAlign(i));
            for (double label : allYLabels.get(i)) {
                float y = (float) (bottom - yPixelsPerUnit[i] * (label - minY[i]));
                if (mRenderer.isShowLabels()) {
                    paint.setColor(mRenderer.getYLabelsColor(i));
                    drawText(canvas, getLabel(label), left, y - 2, paint,
                            mRenderer.getYLabelsAngle());
                }
                if (mRenderer.isShowGridX()) {
                    paint.setColor(mRenderer.getGridColor());
                    canvas.drawLine(left, y, right, y, paint);
                }
            }
        }
    }

    /** The value at a screen point, by the last draw's layout; {0, 0} before the first draw. */
    public double[] toRealPoint(float screenX, float screenY) {
        if (mScreenR == null) {
            return new double[] { 0, 0 };
        }
        double realX = mCalcRange[0] + (screenX - mScreenR.left) * (mCalcRange[1] - mCalcRange[0])
                / mScreenR.width();
        double realY = mCalcRange[2] + (mScreenR.bottom - screenY) * (mCalcRange[3] - mCalcRange[2])
                / mScreenR.height();
        return new double[] { realX, realY };
    }

    public double[] toRealPoint(float screenX, float screenY, int scale) {
        return toRealPoint(screenX, screenY);
    }

    /** The screen point of a value {x, y}, by the last draw's layout; {0, 0} before the first draw. */
    public double[] toScreenPoint(double[] realPoint) {
        if (mScreenR == null) {
            return new double[] { 0, 0 };
        }
        double screenX = mScreenR.left + (realPoint[0] - mCalcRange[0]) * mScreenR.width()
                / (mCalcRange[1] - mCalcRange[0]);
        double screenY = mScreenR.bottom - (realPoint[1] - mCalcRange[2]) * mScreenR.height()
                / (mCalcRange[3] - mCalcRange[2]);
        return new double[] { screenX, screenY };
    }
}
