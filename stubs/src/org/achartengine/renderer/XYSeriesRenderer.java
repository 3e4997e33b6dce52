// Stands in for org.achartengine.renderer.XYSeriesRenderer (achartengine, not served here): the
// settings of one line series, written from its callers (ChartViewFactory and the project's
// line and candlestick charts, which read the line width and the fill below the line).
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private PointStyle mPointStyle = PointStyle.POINT;
    private boolean mFillPoints = false;
    private boolean mFillBelowLine = false;
    private int mFillBelowLineColor = 0x80FFFFFF;
    private float mLineWidth = 1;

    public void setPointStyle(PointStyle style) {
        mPointStyle = style;
    }

    public void setFillPoints(boolean fill) {
        mFillPoints = fill;
    }

    public boolean isFillBelowLine() {
        return mFillBelowLine;
    }

    public void setFillBelowLine(boolean fill) {
        mFillBelowLine = fill;
    }

    public int getFillBelowLineColor() {
        return mFillBelowLineColor;
    }

    public void setFillBelowLineColor(int color) {
        mFillBelowLineColor = color;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }
}
