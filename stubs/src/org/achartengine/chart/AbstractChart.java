// Stands in for org.achartengine.chart.AbstractChart (achartengine, not served here): the base of
// every chart, written from its callers and overriders (BaseXYChart and its subclasses, XYChart,
// RTHiLoOpenCloseLastChart, RTCandlestickChart, GraphicalView): the draw entry point and the
// drawing helpers those charts call.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public abstract class AbstractChart {

    /** Draws the whole chart into the rectangle (x, y, width, height) of the canvas. */
    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

    /**
     * Fills the rectangle with color when newColor is set, else with the renderer's background
     * colour when the renderer applies one; otherwise draws nothing.
     */
    protected void drawBackground(DefaultRenderer renderer, Canvas canvas, int x, int y, int width,
            int height, Paint paint, boolean newColor, int color) {
        if (renderer.isApplyBackgroundColor() || newColor) {
            paint.setColor(newColor ? color : renderer.getBackgroundColor());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
    }

    /** Draws text at (x, y), turned by extraAngle degrees around that point. */
    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint,
            float extraAngle) {
        if (extraAngle != 0) {
            canvas.rotate(extraAngle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (extraAngle != 0) {
            canvas.rotate(-extraAngle, x, y);
        }
    }

    /**
     * Draws the polyline through points (x0, y0, x1, y1, ...); circular closes it back to the
     * first point, for filled areas.
     */
    protected void drawPath(Canvas canvas, float[] points, Paint paint, boolean circular) {
        if (points.length < 2) {
            return;
        }
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        for (int i = 2; i + 1 < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        if (circular) {
            path.close();
        }
        canvas.drawPath(path, paint);
    }

    /** A whole value without decimals, any other value as it is. */
    protected String getLabel(double label) {
        if (label == Math.rint(label) && !Double.isInfinite(label)) {
            return String.valueOf(Math.round(label));
        }
        return String.valueOf(label);
    }

    /** This replacement draws no legend; charts that would draw one override these hooks. */
    public int getLegendShapeWidth(int seriesIndex) {
        return 0;
    }

    public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y,
            int seriesIndex, Paint paint) {
    }
}
