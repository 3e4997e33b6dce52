// Stands in for org.achartengine.chart.CombinedXYChart (achartengine, not served here): an XY
// chart whose series are each drawn by a chart of its own type, written from its callers
// (ChartViewFactory, which names the types "RangeBar" and "Time", and RTHiLoOpenCloseLastChart,
// which extends it and reaches the per-series charts through mCharts). The axes, labels and grid
// are this chart's; each per-series chart only draws its series.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class CombinedXYChart extends XYChart {
    /**
     * One chart per series: mCharts[i] holds series i of the dataset (the same series object, so
     * refilling a series shows in its chart) and its own renderer, whose bar spacing starts as the
     * combined renderer's and may be changed per chart.
     */
    protected XYChart[] mCharts;

    public CombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            String[] types) {
        super(dataset, renderer);
        mCharts = new XYChart[types.length];
        for (int i = 0; i < types.length; i++) {
            XYMultipleSeriesDataset oneDataset = new XYMultipleSeriesDataset();
            oneDataset.addSeries(dataset.getSeriesAt(i));
            XYMultipleSeriesRenderer oneRenderer = new XYMultipleSeriesRenderer();
            oneRenderer.setBarSpacing(renderer.getBarSpacing());
            oneRenderer.addSeriesRenderer(renderer.getSeriesRendererAt(i));
            mCharts[i] = getXYChart(types[i], oneDataset, oneRenderer);
        }
    }

    private static XYChart getXYChart(String type, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        XYChart[] known = new XYChart[] { new RangeBarChart(dataset, renderer),
                new TimeChart(dataset, renderer) };
        for (XYChart chart : known) {
            if (chart.getChartType().equals(type)) {
                return chart;
            }
        }
        throw new IllegalArgumentException("Unknown chart type " + type);
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, float[] points,
            SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex) {
        // A series without a type of its own is not drawn.
        if (seriesIndex < mCharts.length) {
            mCharts[seriesIndex].drawSeries(canvas, paint, points, seriesRenderer, yAxisValue, 0,
                    startIndex);
        }
    }

    @Override
    public String getChartType() {
        return "Combined";
    }
}
