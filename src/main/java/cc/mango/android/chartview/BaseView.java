/*
 * Base for views that spin a bitmap in the centre of an inset rectangle. Each size change asks the
 * subclass for the four margins through initSize, recomputes the centre x, y of the inner area and
 * rescales the source bitmap to a square one sixteenth of the width. Subclasses draw with these in
 * onDraw; refresh requests a redraw unless the view is too narrow to scale the bitmap.
 */
package cc.mango.android.chartview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.SurfaceHolder;
import android.view.View;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

public abstract class BaseView extends View {
    protected float x, y;
    protected Bitmap bm;
    /**
     * Every rescale starts from this original rather than from an earlier scaled copy.
     */
    private Bitmap srcBm;
    protected int bmWidth = 35;
    protected int bmHeight = 35;
    protected int height, width;
    protected float angle;
    protected SurfaceHolder holder;
    protected boolean stopFlag = false;
    protected boolean isShowBackground = true;
    private boolean isScaleTooSmall = false;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    protected PaintFlagsDrawFilter pfd;
    protected int leftWidth, rightWidth, topHeight, bottomHeight;

    public BaseView(Context context, Bitmap bm) {
        super(context);
        paint.setAntiAlias(true);

        // Clears no flags and turns on antialiasing and bitmap filtering for any canvas it is set
        // on.
        pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);

        TDFutureLog.d("Print_Info", "width: " + bm.getWidth()
                + "Height: " + bm.getHeight());

        this.bm = bm;
        this.srcBm = bm;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        changeSize(w, h);

        TDFutureLog.d("SunFlower", "sunflowerview   w:" + w
                + "  \th:" + h);
    }

    /**
     * 刷新图像
     */
    public void refresh() {
        if (isScaleTooSmall) {
            return;
        }
        postInvalidate();
    }

    /**
     * 改变控件大小
     *
     * @param width
     * @param height
     */
    protected void changeSize(int width, int height) {
        this.width = width;
        this.height = height;

        // Must run first because it sets the margins used next. Example: width 320 with margins 32
        // and 12 gives x = 32 + 276 / 2 = 170.
        initSize(width, height);

        x = leftWidth + (width - leftWidth - rightWidth) / 2.0f;
        y = topHeight + (height - topHeight - bottomHeight) / 2.0f;

        bmWidth = width / 16;

        // Integer division makes any width below 16 give 0, which createScaledBitmap rejects, so
        // the old bitmap is kept and refresh stops redrawing.
        if (bmWidth <= 0) {
            isScaleTooSmall = true;
            return;
        }

        isScaleTooSmall = false;

        bmHeight = bmWidth;
        bm = Bitmap.createScaledBitmap(srcBm, bmWidth, bmHeight, true);
    }

    protected abstract void initSize(int width, int height);

    public void setIsShowBackground(boolean b) {
        isShowBackground = b;
    }
}
