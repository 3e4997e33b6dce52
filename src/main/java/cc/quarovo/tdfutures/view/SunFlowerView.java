/*
 * Draws a spinning sunflower as a loading indicator. The static helpers show one shared instance
 * as an overlay window through WindowManager and remove it again. A background thread advances the
 * angle by 30 degrees every 133 ms and posts an invalidate. onDraw then rotates the canvas about
 * the view centre and draws the bitmap there. When the view is sized, the bitmap shrinks to 80% of
 * the view if it does not fit; if that size rounds to zero, the animation will not start.
 */
package cc.quarovo.tdfutures.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import cc.quarovo.tdfutures.BitmapResizer;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.R;

public class SunFlowerView extends View {
    private Bitmap bm;
    private final int DEFAULT_IMG_SIZE = 35;
    private int bmWidth = DEFAULT_IMG_SIZE, bmHeight = DEFAULT_IMG_SIZE;
    private Paint paint;
    private PaintFlagsDrawFilter pfd;
    private float angle;
    private float x, y;
    /**
     * Volatile because the UI thread and the animation thread both read and write it; true means
     * stopped.
     */
    private volatile boolean stopFlag = true;

    /**
     * 133 ms per 30-degree step gives 12 steps per turn, about 1.6 s for a full rotation.
     */
    private final int SUNFLOWER_SLEEP_TIME = 133;//每次旋轉的間隔(毫秒)
    private final int SUNFLOWER_ROTATE_ANGLE_STEP = 30;//改變的角度
    private boolean isScaleTooSmall = false;

    /**
     * One shared overlay view, which holds the Context it was built with until hide clears it.
     */
    private static SunFlowerView instance = null;



    public SunFlowerView(Context context) {
        super(context);
        bm = BitmapResizer.decodeImage(context.getResources(), R.drawable.nvchart_sunflower, DEFAULT_IMG_SIZE);

        // The real decoded size replaces the 35 default, because the decoded bitmap may differ
        // from it.
        bmWidth = bm.getWidth();
        bmHeight = bm.getHeight();

        paint = new Paint();
        paint.setAntiAlias(true);

        pfd = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    public SunFlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bm = BitmapResizer.decodeImage(context.getResources(), R.drawable.nvchart_sunflower, DEFAULT_IMG_SIZE);

        bmWidth = bm.getWidth();
        bmHeight = bm.getHeight();

        paint = new Paint();
        paint.setAntiAlias(true);

        pfd = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    protected static WindowManager.LayoutParams getWMLayoutParams() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so input passes through to the windows below; the
        // screen stays on while the overlay shows.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.windowAnimations = 0;

        return wmParams;
    }

    public static void showInScreenCenter(Context context) {
        // A second call before hide reuses the existing view, and any failure from adding it again
        // is only printed.
        if (instance == null) {
            instance = new SunFlowerView(context);
            // Starts before any size change, so isScaleTooSmall is still false at this point.
            instance.startAnimation();
            instance.setVisibility(View.VISIBLE);
        }

        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            windowManager.addView(instance, getWMLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hide(Context pContext) {
        try {
            if (instance != null) {
                instance.setVisibility(View.GONE);
                instance.stopAnimation();
                WindowManager windowManager = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
                if ((windowManager != null) && (instance != null)) {
                    windowManager.removeView(instance);
                    instance = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when removeView throws, so the next show builds a fresh view.
            instance = null;
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        changeSize(w, h);
        TDFutureLog.d("SunFlower", "sunflowerview   w:" + w + "  \th:" + h);
    }

    public void startAnimation() {
        TDFutureLog.d("SunFlower", "start");
        // A new thread starts only when stopped, so repeated calls do not spawn extra threads
        // while one is running.
        if (stopFlag) {
            if (isScaleTooSmall)
                return;
            Thread sunflowerThread = new Thread() {

                @Override
                public void run() {
                    super.run();
                    TDFutureLog.d("SunFlower", "start");
                    while (!stopFlag && !Thread.interrupted()) {
                        // Keeps the angle in 0 to 359, for example 330 + 30 = 360, which wraps to
                        // 0.
                        angle = (angle + SUNFLOWER_ROTATE_ANGLE_STEP) % 360;//0->360
                        try {
                            SunFlowerView.this.postInvalidate();//在线程中更新UI
                            Thread.sleep(SUNFLOWER_SLEEP_TIME);
                        } catch (Exception ex) {
                            // An interrupt during sleep ends the loop.
                            stopFlag = true;
                        }

                    }
                    stopFlag = true;
                }
            };
            sunflowerThread.setName("sunflowerThread");
            // Must be cleared before start, or the loop condition fails at once and the thread
            // exits.
            stopFlag = false;
            sunflowerThread.start();
        }
    }

    public void stopAnimation() {
        // The thread notices at its next loop check, up to 133 ms later.
        stopFlag = true;
        TDFutureLog.d("SunFlower", "stop");
    }

    protected void changeSize(int w, int h) {
        // The centre point is also the rotation pivot that onDraw uses.
        x = ((float) w) / 2;
        y = ((float) h) / 2;
        // Example: a 35 px bitmap in a 30 px wide view becomes 24×24 (30 × 0.8); at w = 1 the size
        // truncates to 0 and the old bitmap is kept.
        if (bm.getWidth() > w * 0.8f) {
            this.bmWidth = this.bmHeight = (int) (w * 0.8f);

            if (bmWidth <= 0) {
                isScaleTooSmall = true;
                return;
            } else isScaleTooSmall = false;

            Bitmap tempBitmap = bm;
            bm = Bitmap.createScaledBitmap(bm, bmWidth, bmHeight, false);
            // The old bitmap is no longer drawn, so its memory is released at once.
            tempBitmap.recycle();
        }

        // Tests the bitmap after any width scaling, so the smaller of the two limits wins.
        if (bm.getHeight() > h * 0.8f) {
            this.bmWidth = this.bmHeight = (int) (h * 0.8f);

            if (bmWidth <= 0) {
                isScaleTooSmall = true;
                return;
            } else isScaleTooSmall = false;

            Bitmap tempBitmap = bm;
            bm = Bitmap.createScaledBitmap(bm, bmWidth, bmHeight, false);
            tempBitmap.recycle();
        }

    }

    public boolean isRunning() {
        // Thread.interrupted() tests and clears the calling thread's interrupt status.
        return !stopFlag && !Thread.interrupted();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(pfd);
        // Rotating about the centre before drawing makes the bitmap spin in place; it is drawn
        // offset by half its size so it stays centred.
        canvas.rotate(angle, x, y);
        canvas.drawBitmap(bm, x - bmWidth / 2f, y - bmHeight / 2f, paint);
    }


}
