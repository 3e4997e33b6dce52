package cc.mango.android.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import cc.mango.android.chart.BaseXYChart;

/**
 * Shows one chart over the whole view and hands it every touch.
 */
public class ChartView extends View {
    private BaseXYChart chart;
    private Paint paint = new Paint();

    public ChartView(Context context) {
        super(context);
    }

    public void setChart(BaseXYChart chart) {
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chart != null) {
            chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
        }
    }

    /**
     * Always true, so the move and up events of the gesture arrive here too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (chart != null) {
            chart.handleTouch(event);
        }
        return true;
    }
}
