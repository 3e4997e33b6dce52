// Stands in for org.achartengine.chart.RangeBarChart (achartengine, not served here): the
// "RangeBar" type CombinedXYChart resolves for the candle series of the real-time chart. Its
// series holds two points per bar, the bar's low then its high one key later (as
// cc.mango.android.chartutil.RangeTimeSeries adds them); each bar is a filled column between them.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class RangeBarChart extends XYChart {

    public RangeBarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    /**
     * A bar is as wide as the narrowest gap between two bars (a sixtieth of the plot when there is
     * only one bar), divided by 1 + the renderer's bar spacing. A flat bar is drawn 2 px high.
     */
    @Override
    public void drawSeries(Canvas canvas, Paint paint, float[] points,
            SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex) {
        int bars = points.length / 4;
        if (bars == 0) {
            return;
        }
        float slot = Float.MAX_VALUE;
        for (int k = 1; k < bars; k++) {
            float gap = points[4 * k] - points[4 * (k - 1)];
            if (gap > 0 && gap < slot) {
                slot = gap;
            }
        }
        if (slot == Float.MAX_VALUE) {
            slot = canvas.getClipBounds().width() / 60f;
        }
        float halfWidth = Math.max(0.5f, (float) (slot / (1 + mRenderer.getBarSpacing()) / 2));
        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Paint.Style.FILL);
        for (int k = 0; k < bars; k++) {
            float x = points[4 * k];
            float top = Math.min(points[4 * k + 1], points[4 * k + 3]);
            float bottom = Math.max(Math.max(points[4 * k + 1], points[4 * k + 3]), top + 2);
            canvas.drawRect(x - halfWidth, top, x + halfWidth, bottom, paint);
        }
    }

    @Override
    public String getChartType() {
        return "RangeBar";
    }
}
