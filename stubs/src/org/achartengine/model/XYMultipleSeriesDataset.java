// Stands in for org.achartengine.model.XYMultipleSeriesDataset (achartengine, not served here):
// the ordered list of series a chart draws, written from its callers (the project's charts,
// ChartViewFactory, ExtraChartFactory, RTChartView). Series are drawn in the order they are added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

    public synchronized void addSeries(XYSeries series) {
        mSeries.add(series);
    }

    /** Throws IndexOutOfBoundsException past the last series, as RTHiLoOpenCloseLastChart expects. */
    public synchronized XYSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }

    public synchronized int getSeriesCount() {
        return mSeries.size();
    }
}
