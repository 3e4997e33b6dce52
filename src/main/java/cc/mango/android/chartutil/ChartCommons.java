/*
 * Shared chart settings: opaque ARGB colours, legend labels, -1 defaults for SMA and RSI,
 * animation step and timing values, and mutable static screen size, scale and text sizes.
 */
package cc.mango.android.chartutil;

public class ChartCommons {
    public static final int UP_CHART_BACKGROUND_COLOR = 0xff0f2255;
    public static final int DOWN_CHART_BACKGROUND_COLOR = 0xff0f2255;
    public static final int UP_CHART_TOP_REGINE_COLOR = 0xff0d1e4c;
    public static final int INDICATOR_VERTICLAL_LINE_COLOR = 0xffffff00;
    public static final int INDICATOR_CIRCLE_COLOR = 0xffffce17;
    public static final int UP_CHART_MA10_COLOR = 0xff01ec07;
    public static final int UP_CHART_MA50_COLOR = 0xfff1f20a;
    public static final int SMA_DEFAUTE_VALUE = -1;
    public static final int RSI_DEFAUTE_VALUE = -1;
    public static final int SUNFLOWER_SLEEP_TIME = 100;
    public static final int SUNFLOWER_ROTATE_ANGLE_STEP = 30;
    public static final int SUNFLOWER_TRASPARENT_BACKGROUND_COLOR = 0xffffffff;
    /**
     * Alpha 0x80 makes this fill about half transparent, unlike the fully opaque colours around
     * it.
     */
    public static final int UP_CHART_BELOW_LINE_COLOR = 0x8013338f;
    public static final int CANDLE_FALL_Color = 0xffff0000;
    public static final int CANDLE_RISE_Color = 0xff00ff00;
    public static final String MA10 = " - MA10 ";
    public static final String MA50 = " - MA50 ";




    /**
     * Mutable statics shared by the whole process; these sizes are starting values that other code
     * can overwrite at run time.
     */
    public static int screenWidth = 800;
    public static int screenHeight = 480;

    public static float scaleRatio = 1;

    public static float LINE_WIDTH = 4;
    public static int UP_CHART_BITMAP_TEXTSIZE = 25;
    public static int UP_CHART_X_LABEL_TEXTSIZE = 17;
    public static int UP_CHART_Y_LABEL_TEXTSIZE = 17;
    public static int DOWN_CHART_Y_LABEL_TEXTSIZE = 17;
    public static int UP_CHART_SMA_TEXTSIZE = 15;
    public static int textSizeReviseCount = 0;


}
