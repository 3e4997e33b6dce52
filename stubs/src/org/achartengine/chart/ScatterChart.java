// Stands in for org.achartengine.chart.ScatterChart (achartengine, not served here): draws a
// series' points as markers, written from its callers (UpLineChart, LineSmaChart and
// CandlestickSmaChart, which draw their points with it when a series renderer asks for points).
// PointStyle.POINT, the one style named, is a dot.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ScatterChart extends XYChart {

    public ScatterChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    public void drawSeries(Canvas canvas, Paint paint, float[] points,
            SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex) {
        drawSeries(canvas, paint, points, seriesRenderer, yAxisValue, seriesIndex, 0);
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, float[] points,
            SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex) {
        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPoints(points, paint);
    }

    @Override
    public String getChartType() {
        return "Scatter";
    }
}
