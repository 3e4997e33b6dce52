// Stands in for org.achartengine.renderer.XYMultipleSeriesRenderer (achartengine, not served
// here): the axis ranges, labels and pan/zoom settings of an XY chart, written from its callers
// (the project's charts, ChartViewFactory, ExtraChartFactory, RTChartView and this package's
// charts and view). There is one Y scale; the scale arguments callers pass are accepted for it.
// An axis bound is unset while it holds its start value (Double.MAX_VALUE for a minimum,
// -Double.MAX_VALUE for a maximum): the charts then take it from the data.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    public enum Orientation {
        HORIZONTAL(0), VERTICAL(90);

        private final int mAngle;

        Orientation(int angle) {
            mAngle = angle;
        }

        /** The rotation of the chart in degrees. */
        public int getAngle() {
            return mAngle;
        }
    }

    private double mMinX = Double.MAX_VALUE;
    private double mMaxX = -Double.MAX_VALUE;
    private double mMinY = Double.MAX_VALUE;
    private double mMaxY = -Double.MAX_VALUE;
    private int mXLabels = 5;
    private int mYLabels = 5;
    private boolean mShowXLabels = true;
    private boolean mShowYLabels = true;
    private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
    private double mBarSpacing = 0;
    private boolean mPanXEnabled = true;
    private boolean mPanYEnabled = true;
    private boolean mZoomXEnabled = true;
    private boolean mZoomYEnabled = true;
    /** {minX, maxX} the visible X range may not leave when panned or zoomed; null: no limit */
    private double[] mPanLimits;
    /** The narrowest X range a pinch may zoom to; 0: no limit */
    private double mZoomInLimitX = 0;

    public Orientation getOrientation() {
        return Orientation.HORIZONTAL;
    }

    public double getXAxisMin() {
        return mMinX;
    }

    public void setXAxisMin(double min) {
        mMinX = min;
    }

    public boolean isMinXSet() {
        return mMinX != Double.MAX_VALUE;
    }

    public double getXAxisMax() {
        return mMaxX;
    }

    public void setXAxisMax(double max) {
        mMaxX = max;
    }

    public boolean isMaxXSet() {
        return mMaxX != -Double.MAX_VALUE;
    }

    public double getYAxisMin() {
        return mMinY;
    }

    public void setYAxisMin(double min) {
        mMinY = min;
    }

    public boolean isMinYSet() {
        return mMinY != Double.MAX_VALUE;
    }

    public double getYAxisMax() {
        return mMaxY;
    }

    public void setYAxisMax(double max) {
        mMaxY = max;
    }

    public boolean isMaxYSet() {
        return mMaxY != -Double.MAX_VALUE;
    }

    /** The approximate number of X labels. */
    public int getXLabels() {
        return mXLabels;
    }

    public void setXLabels(int xLabels) {
        mXLabels = xLabels;
    }

    /** The approximate number of Y labels. */
    public int getYLabels() {
        return mYLabels;
    }

    public void setYLabels(int yLabels) {
        mYLabels = yLabels;
    }

    public boolean isShowXlabels() {
        return mShowXLabels;
    }

    public void setShowXlabels(boolean show) {
        mShowXLabels = show;
    }

    public boolean isShowYlabels() {
        return mShowYLabels;
    }

    public void setShowYlabels(boolean show) {
        mShowYLabels = show;
    }

    public float getXLabelsAngle() {
        return 0;
    }

    public float getYLabelsAngle() {
        return 0;
    }

    public int getXLabelsColor() {
        return getLabelsColor();
    }

    public int getYLabelsColor(int scale) {
        return getLabelsColor();
    }

    /** Y labels are drawn inside the plot from its left edge. */
    public Paint.Align getYLabelsAlign(int scale) {
        return Paint.Align.LEFT;
    }

    public Paint.Align getYAxisAlign(int scale) {
        return Paint.Align.LEFT;
    }

    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public void clearXTextLabels() {
        mXTextLabels.clear();
    }

    /** A new array, in ascending order, on every call. */
    public Double[] getXTextLabelLocations() {
        return mXTextLabels.keySet().toArray(new Double[0]);
    }

    public String getXTextLabel(Double x) {
        return mXTextLabels.get(x);
    }

    /** Nothing adds Y text labels, so no Y value has one. */
    public String getYTextLabel(Double y, int scale) {
        return null;
    }

    /** The gap between bars, as a share of a bar's width. */
    public double getBarSpacing() {
        return mBarSpacing;
    }

    public void setBarSpacing(double spacing) {
        mBarSpacing = spacing;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        mPanXEnabled = enabledX;
        mPanYEnabled = enabledY;
    }

    public boolean isPanXEnabled() {
        return mPanXEnabled;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        mZoomXEnabled = enabledX;
        mZoomYEnabled = enabledY;
    }

    public boolean isZoomXEnabled() {
        return mZoomXEnabled;
    }

    public double[] getPanLimits() {
        return mPanLimits;
    }

    public void setPanLimits(double[] panLimits) {
        mPanLimits = panLimits;
    }

    public double getZoomInLimitX() {
        return mZoomInLimitX;
    }

    public void setZoomInLimitX(double zoomInLimitX) {
        mZoomInLimitX = zoomInLimitX;
    }
}
