// Stands in for org.achartengine.model.XYSeries (achartengine, not served here): one titled series
// of (x, y) points, written from its callers (the project's charts, ChartViewFactory,
// ExtraChartFactory, RTChartView and cc.mango.android.chartutil.RangeTimeSeries, which extends it).
// Points are kept sorted by x and each x is a key: adding an x that is already held replaces its y.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final String mTitle;
    private final List<Double> mX = new ArrayList<Double>();
    private final List<Double> mY = new ArrayList<Double>();
    private double mMinX, mMaxX, mMinY, mMaxY;

    public XYSeries(String title) {
        mTitle = title;
        initRange();
    }

    private void initRange() {
        mMinX = Double.MAX_VALUE;
        mMaxX = -Double.MAX_VALUE;
        mMinY = Double.MAX_VALUE;
        mMaxY = -Double.MAX_VALUE;
    }

    private void updateRange(double x, double y) {
        mMinX = Math.min(mMinX, x);
        mMaxX = Math.max(mMaxX, x);
        mMinY = Math.min(mMinY, y);
        mMaxY = Math.max(mMaxY, y);
    }

    private void recomputeRange() {
        initRange();
        for (int i = 0; i < mX.size(); i++) {
            updateRange(mX.get(i), mY.get(i));
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public synchronized void add(double x, double y) {
        int index = getIndexForKey(x);
        if (index >= 0) {
            mY.set(index, y);
            recomputeRange();
            return;
        }
        int insertAt = -index - 1;
        mX.add(insertAt, x);
        mY.add(insertAt, y);
        updateRange(x, y);
    }

    public synchronized void remove(int index) {
        mX.remove(index);
        mY.remove(index);
        recomputeRange();
    }

    public synchronized void clear() {
        mX.clear();
        mY.clear();
        initRange();
    }

    public synchronized double getX(int index) {
        return mX.get(index);
    }

    public synchronized double getY(int index) {
        return mY.get(index);
    }

    public synchronized int getItemCount() {
        return mX.size();
    }

    /**
     * The index of the point whose x equals key, or -(insertion point) - 1 when no point has it.
     */
    public synchronized int getIndexForKey(double key) {
        int low = 0;
        int high = mX.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            double midX = mX.get(mid);
            if (midX < key) {
                low = mid + 1;
            } else if (midX > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    /** Double.MAX_VALUE while the series is empty; the same holds for the other bounds. */
    public synchronized double getMinX() {
        return mMinX;
    }

    public synchronized double getMaxX() {
        return mMaxX;
    }

    public synchronized double getMinY() {
        return mMinY;
    }

    public synchronized double getMaxY() {
        return mMaxY;
    }
}
