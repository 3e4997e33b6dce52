// Stands in for org.achartengine.renderer.DefaultRenderer (achartengine, not served here): the
// chart-wide settings and the list of series renderers, written from its callers (the project's
// charts, ChartViewFactory, ExtraChartFactory, RTChartView and this package's charts and view).
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
    private int mBackgroundColor = Color.BLACK;
    private boolean mApplyBackgroundColor = false;
    private int mLabelsColor = Color.LTGRAY;
    private float mLabelsTextSize = 10;
    private float mLegendTextSize = 15;
    private boolean mShowLabels = true;
    private boolean mShowAxes = true;
    private int mAxesColor = Color.LTGRAY;
    /** Nothing in this replacement draws a legend; the flag is only held. */
    private boolean mShowLegend = true;
    private boolean mShowGrid = false;
    private int mGridColor = Color.argb(0x60, 0xC0, 0xC0, 0xC0);
    private boolean mShowCustomTextGrid = false;
    private boolean mPanEnabled = true;
    private boolean mZoomEnabled = true;
    /** Zoom by outside controls; this replacement's view zooms only by pinch. */
    private boolean mExternalZoomEnabled = false;
    /** top, left, bottom, right, in pixels */
    private int[] mMargins = new int[] { 20, 30, 10, 20 };

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    /** Throws IndexOutOfBoundsException past the last series renderer. */
    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public boolean isApplyBackgroundColor() {
        return mApplyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public int getLabelsColor() {
        return mLabelsColor;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    public void setLabelsTextSize(float textSize) {
        mLabelsTextSize = textSize;
    }

    public float getLegendTextSize() {
        return mLegendTextSize;
    }

    public String getTextTypefaceName() {
        return "sans-serif";
    }

    public int getTextTypefaceStyle() {
        return Typeface.NORMAL;
    }

    public boolean isAntialiasing() {
        return true;
    }

    public boolean isShowLabels() {
        return mShowLabels;
    }

    public boolean isShowAxes() {
        return mShowAxes;
    }

    public void setShowAxes(boolean show) {
        mShowAxes = show;
    }

    public int getAxesColor() {
        return mAxesColor;
    }

    public void setShowLegend(boolean show) {
        mShowLegend = show;
    }

    /** Sets both grids: lines across the plot at the Y labels and at the X labels. */
    public void setShowGrid(boolean show) {
        mShowGrid = show;
    }

    /** Lines across the plot at the Y labels. */
    public boolean isShowGridX() {
        return mShowGrid;
    }

    /** Lines down the plot at the X labels. */
    public boolean isShowGridY() {
        return mShowGrid;
    }

    public int getGridColor() {
        return mGridColor;
    }

    /** Lines down the plot at the X text labels. */
    public boolean isShowCustomTextGrid() {
        return mShowCustomTextGrid;
    }

    public void setShowCustomTextGrid(boolean show) {
        mShowCustomTextGrid = show;
    }

    public boolean isPanEnabled() {
        return mPanEnabled;
    }

    public void setPanEnabled(boolean enabled) {
        mPanEnabled = enabled;
    }

    public boolean isZoomEnabled() {
        return mZoomEnabled;
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    public void setExternalZoomEnabled(boolean enabled) {
        mExternalZoomEnabled = enabled;
    }

    /** top, left, bottom, right */
    public int[] getMargins() {
        return mMargins;
    }

    public void setMargins(int[] margins) {
        mMargins = margins;
    }
}
