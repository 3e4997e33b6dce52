// Stands in for org.achartengine.chart.TimeChart (achartengine, not served here): the "Time" type
// CombinedXYChart resolves for the line series of the real-time chart (last price, Bollinger
// bands, moving averages): a polyline through the series' points, keyed by time in ms.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class TimeChart extends XYChart {

    public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    /** In the series colour, with an XYSeriesRenderer's line width (1 px otherwise). */
    @Override
    public void drawSeries(Canvas canvas, Paint paint, float[] points,
            SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex) {
        if (points.length < 4) {
            return;
        }
        float strokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(seriesRenderer instanceof XYSeriesRenderer
                ? ((XYSeriesRenderer) seriesRenderer).getLineWidth() : 1);
        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Paint.Style.STROKE);
        drawPath(canvas, points, paint, false);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public String getChartType() {
        return "Time";
    }
}
