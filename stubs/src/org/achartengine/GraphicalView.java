// Stands in for org.achartengine.GraphicalView (achartengine, not served here): the Android view
// that shows a chart, written from its callers (RTChartView, which extends it and is inflated from
// layouts, and the activities that add pan and zoom listeners to it). onDraw draws mChart over the
// view. On an XY chart a one-finger drag pans and a two-finger pinch zooms the renderer's X range,
// each only where the renderer enables it, kept inside the renderer's pan limits and no narrower
// than its zoom-in limit; the listeners are told after every step.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.XYChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

public class GraphicalView extends View {
    protected AbstractChart mChart;
    /** Where the chart is drawn; null: the whole view, worked out again at the next draw. */
    protected Rect mRect;
    private final Paint mPaint = new Paint();
    private final List<PanListener> mPanListeners = new ArrayList<PanListener>();
    private final List<ZoomListener> mZoomListeners = new ArrayList<ZoomListener>();
    /** The x of the dragging finger at the last step. */
    private float mLastX;
    /** The distance between the two pinching fingers at the last step; 0 while not pinching. */
    private float mPinchDistance;

    public GraphicalView(Context context) {
        super(context);
    }

    public GraphicalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphicalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        mChart = chart;
    }

    public void setChart(AbstractChart chart) {
        mChart = chart;
        repaint();
    }

    /** Redraws the chart; may be called from any thread. */
    public void repaint() {
        postInvalidate();
    }

    public void addPanListener(PanListener listener) {
        mPanListeners.add(listener);
    }

    /**
     * onPinch: tell the listener about pinch zooms. onButtons is for zoom buttons, which this view
     * does not have.
     */
    public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
        if (onPinch) {
            mZoomListeners.add(listener);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRect = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChart == null) {
            return;
        }
        if (mRect == null) {
            mRect = new Rect(0, 0, getWidth(), getHeight());
        }
        mChart.draw(canvas, mRect.left, mRect.top, mRect.width(), mRect.height(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!(mChart instanceof XYChart)) {
            return super.onTouchEvent(event);
        }
        XYChart chart = (XYChart) mChart;
        XYMultipleSeriesRenderer renderer = chart.getRenderer();
        boolean pan = renderer.isPanEnabled() && renderer.isPanXEnabled();
        boolean zoom = renderer.isZoomEnabled() && renderer.isZoomXEnabled();
        if (!pan && !zoom) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = event.getX();
            mPinchDistance = 0;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            if (event.getPointerCount() == 2) {
                mPinchDistance = pinchDistance(event);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() >= 2) {
                float distance = pinchDistance(event);
                if (zoom && mPinchDistance > 0 && distance > 0) {
                    zoom(chart, renderer, mPinchDistance / distance,
                            (event.getX(0) + event.getX(1)) / 2);
                    mPinchDistance = distance;
                }
            } else if (pan) {
                pan(chart, renderer, event.getX() - mLastX);
                mLastX = event.getX();
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // The drag goes on with the finger that stays down.
            mPinchDistance = 0;
            mLastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
            break;
        default:
            mPinchDistance = 0;
            break;
        }
        return true;
    }

    private static float pinchDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Moves the X range with the finger: a drag to the right shows earlier values. */
    private void pan(XYChart chart, XYMultipleSeriesRenderer renderer, float dxPixels) {
        double dx = chart.toRealPoint(dxPixels, 0)[0] - chart.toRealPoint(0, 0)[0];
        if (dx == 0) {
            return;
        }
        double[] range = xRange(chart, renderer);
        setXRange(renderer, range[0] - dx, range[1] - dx);
        repaint();
        for (PanListener listener : mPanListeners) {
            listener.panApplied();
        }
    }

    /**
     * Scales the X span by ratio (below 1 zooms in) around the value under centerX, which stays
     * where it is on the screen.
     */
    private void zoom(XYChart chart, XYMultipleSeriesRenderer renderer, double ratio,
            float centerX) {
        double[] range = xRange(chart, renderer);
        double span = range[1] - range[0];
        double newSpan = Math.max(span * ratio, Math.min(span, renderer.getZoomInLimitX()));
        if (newSpan == span || newSpan <= 0) {
            return;
        }
        // the value under centerX: its share of the plot's width, by the last draw's layout
        double[] drawn = chart.getCalcRange();
        double share = (chart.toRealPoint(centerX, 0)[0] - drawn[0]) / (drawn[1] - drawn[0]);
        double center = range[0] + share * span;
        double newMin = center - (center - range[0]) * newSpan / span;
        setXRange(renderer, newMin, newMin + newSpan);
        repaint();
        for (ZoomListener listener : mZoomListeners) {
            listener.zoomApplied(new ZoomEvent(newSpan < span, (float) (span / newSpan)));
        }
    }

    /**
     * The X range now shown: the renderer's, which earlier steps of a gesture may have moved since
     * the last draw, or the last draw's where the renderer leaves a bound unset.
     */
    private static double[] xRange(XYChart chart, XYMultipleSeriesRenderer renderer) {
        double[] drawn = chart.getCalcRange();
        return new double[] { renderer.isMinXSet() ? renderer.getXAxisMin() : drawn[0],
                renderer.isMaxXSet() ? renderer.getXAxisMax() : drawn[1] };
    }

    /** Sets the X range, moved (or, when wider than they are, cut) to fit the pan limits. */
    private static void setXRange(XYMultipleSeriesRenderer renderer, double min, double max) {
        double[] limits = renderer.getPanLimits();
        if (limits != null) {
            double span = max - min;
            if (span >= limits[1] - limits[0]) {
                min = limits[0];
                max = limits[1];
            } else if (min < limits[0]) {
                min = limits[0];
                max = min + span;
            } else if (max > limits[1]) {
                max = limits[1];
                min = max - span;
            }
        }
        renderer.setXAxisMin(min);
        renderer.setXAxisMax(max);
    }
}
