/*
 * Draws the spinning bitmap over an optional black background with a dark blue panel inset by
 * width/10 left, width/25 right, height/8 top and height/15 bottom.
 */
package cc.mango.android.chartview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class DownSunFlowerView extends BaseView {
    public DownSunFlowerView(Context context, Bitmap bm) {
        super(context, bm);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(pfd);

        if (isShowBackground) {
            canvas.drawColor(0xFF000000);//背景填黑
            paint.setColor(0xFF0F2255);
            canvas.drawRect(leftWidth, topHeight, width - rightWidth, height - bottomHeight, paint);
        }

        canvas.rotate(angle,// 旋转的角度
                x,// 旋转中心x坐标
                y);// 旋转中心y坐标
        canvas.drawBitmap(bm, x - bmWidth / 2, y - bmHeight / 2, null);

        // The turn advances only when onDraw runs, 30 degrees per frame, so twelve redraws make
        // one revolution.
        angle = (angle + 30f) % 360;
    }

    @Override
    public void initSize(int width, int height) {
        leftWidth = width / 10;
        rightWidth = width / 25;
        topHeight = height / 8;
        bottomHeight = height / 15;
    }
}
