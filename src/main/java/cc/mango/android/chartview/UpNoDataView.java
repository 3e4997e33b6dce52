/*
 * Shows a text message centred over a dark blue panel inset by width/10 left, width/25 right and
 * height/8 top and bottom; the size and margins are set in onSizeChanged, so all are zero before
 * the first layout.
 */
package cc.mango.android.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class UpNoDataView extends View {
    private int height,width;
    int leftWidth,rightWidth,topHeight,bottomHeight;
    String text = "";

    public UpNoDataView(Context context, String text) {
        super(context);
        this.text = text;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The bracketed part is integer division. Example: width 320 with margins 32 and 12 gives
        // x = 32 + 276 / 2 = 170.
        float x = leftWidth + (width - leftWidth - rightWidth) / 2;
        float y = topHeight + (height - topHeight - bottomHeight) / 2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(0xFF0F2255);
        canvas.drawRect(leftWidth, topHeight, width - rightWidth, height - bottomHeight, paint);
        paint.setColor(0xFF0D1E4C);
        canvas.drawRect(leftWidth, topHeight, width - rightWidth, 0, paint);


        paint.setColor(0xffffffff);
        paint.setTextSize(15);
        paint.setTextAlign(Paint.Align.CENTER);

        // y is the text baseline, so the message sits just above the centre line; size 15 is in
        // pixels.
        canvas.drawText(text, x, y, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        initSize(w, h);
    }

    public void initSize(int width, int height) {
        leftWidth = width / 10;
        rightWidth = width / 25;
        topHeight = height / 8;
        bottomHeight = height / 8;
    }
}
