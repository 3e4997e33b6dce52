/*
 * Same spinning bitmap as DownSunFlowerView, but with a height/8 bottom margin and, when the
 * background is on, a second darker blue rectangle whose y range covers the top margin and whose x
 * coordinates are the two side insets.
 */
package cc.mango.android.chartview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class UpSunFlowerView extends BaseView {
    public UpSunFlowerView(Context context, Bitmap bm) {
        super(context, bm);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(pfd);

        if (isShowBackground) {
            canvas.drawColor(0xFF000000);// 背景填黑
            paint.setColor(0xFF0F2255);
            canvas.drawRect(leftWidth, topHeight, width - rightWidth, height
                    - bottomHeight, paint);
            paint.setColor(0xFF0D1E4C);
            canvas.drawRect(width - rightWidth, 0, leftWidth, topHeight, paint);
        }

        canvas.rotate(angle,// 旋转的角度
                x,// 旋转中心x坐标
                y);// 旋转中心y坐标
        canvas.drawBitmap(bm, x - bmWidth / 2, y - bmHeight / 2, null);

        // The modulo keeps the angle within 0 to 360 while it steps 30 degrees per frame.
        angle = (angle + 30f) % 360;
    }

    @Override
    public void initSize(int width, int height) {
        leftWidth = width / 10;
        rightWidth = width / 25;
        topHeight = height / 8;
        bottomHeight = height / 8;
    }
}
