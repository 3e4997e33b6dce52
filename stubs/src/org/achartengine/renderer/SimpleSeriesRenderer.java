// Stands in for org.achartengine.renderer.SimpleSeriesRenderer (achartengine, not served here):
// the drawing settings of one series, written from its callers (the project's charts,
// ChartViewFactory, ExtraChartFactory and BuySellIndexDetailActivity's chart legend).
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
    private int mColor = Color.BLUE;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /** No caller turns the value texts on. */
    public boolean isDisplayChartValues() {
        return false;
    }

    public float getChartValuesTextSize() {
        return 10;
    }
}
