/*
 * Base activity for a chart screen that shows an upper and a lower chart for one item, switched
 * between date ranges by seven buttons and filled by background downloads. A range button click
 * marks that button as selected, stores the range through setDateType and calls drawChart, which
 * cancels pending downloads and starts a task that loads a list from chartDataHelper on a worker
 * thread while a sunflower loading animation runs. When the task finishes, subclass hooks turn the
 * list into views; these are kept in the static _aboveView and _underView fields, attached to the
 * containers, and the animation flag is raised to end the refresh thread. Chart views report touch
 * state through setIsTouching and setIndex and then call refreshView, which swaps the buttons for
 * a row of labels describing the touched point in dateList. findViews must run before the listener
 * and layout setup, since both use the views it looks up.
 */
package cc.quarovo.tdfutures.Activity.chart;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Process;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mango.android.chartdata.ChartDataHelper;
import cc.mango.android.chartdata.DownloadChartTask;
import cc.mango.android.chartutil.ChartCommons;
import cc.mango.android.chartview.BaseView;
import cc.mango.android.chartview.DownSunFlowerView;
import cc.mango.android.chartview.UpNoDataView;
import cc.mango.android.chartview.UpSunFlowerView;
import cc.mango.android.dto.StkDaily;
import cc.mango.android.dto.StkIntraday;
import cc.quarovo.tdfutures.Framework.Activity_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.ScreenOrientationChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.R;

import java.net.SocketTimeoutException;
import java.util.List;

public abstract class NvChart extends Activity_Framework  implements
        ScreenOrientationChangeListener.IScreenOrientationChangeListener{

    protected final static String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    protected final static String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
    protected final static int COLOR_BLUE = -16777088;
    protected final static int COLOR_SKY = -16763905;
    private static String SUCCESS_CODE = "0";

    /**
     * Menu item ids; Menu.FIRST is the lowest id, so adding one keeps the two ids distinct.
     */
    public static final int EXIT_APP = Menu.FIRST;
    public static final int CREATE_LAUNCHER = Menu.FIRST + 1;
    protected static String _menu_exit_app_res;
    protected static String _menu_gen_launcher_res;
    /**
     * Static, so the current lower and upper chart views are shared by every instance of this
     * class and outlive the activity that built them. onDestroy clears each one only if it was
     * built with the dying activity as its Context, and initUpChartLayout and initDownChartLayout
     * fall back to a no-data view when one is null.
     */
    protected static View _underView;
    protected static View _aboveView;


    /**
     * The running or last download task of each kind; drawChart, drawAboveChart, drawDownChart and
     * onDestroy cancel an unfinished one before it is replaced or the activity goes.
     */
    protected DownloadAllChartTask allTask;
    protected DownloadDownChartTask downTask;
    protected DownloadUpChartTask upTask;

    protected final static String TAG = NvChart.class.getSimpleName();

    /**
     * Resource strings loaded by getRes, indexed in the order of its to_get array.
     */
    protected String[] _res_strings;
    protected ChartDataHelper chartDataHelper;

    /**
     * Ids of the six labels shown while a chart is touched; _tv_labels holds the matching views in
     * the same order, with slot 0 for the range label, 1 for date and time, and 2 to 5 for volume,
     * high, low and open in the intraday case.
     */
    protected final int[] LABEL_IDS = new int[]{R.id.chart_label_0,R.id.chart_label_1 ,R.id.chart_label_2,R.id.chart_label_3,
            R.id.chart_label_4,R.id.chart_label_5};
    protected TextView[] _tv_labels = new TextView[LABEL_IDS.length];

    protected LinearLayout _aboveContainer, _underContainer;
    protected TextView _stkname;
    protected Button _bt1day, _bt1week, _bt1month, _bt3months, _bt6months,
    _bt1year, _bt2years;

    protected ImageView _btline, _btcandlestick, _btsma, _btvol, _btrsi;

    protected LinearLayout downSunFlowerContainer;
    protected LinearLayout upSunFlowerContainer;
    protected UpSunFlowerView aview;
    protected DownSunFlowerView dview;
    protected Bitmap sunFlower;
    protected Bitmap bm;
    protected Bitmap circle;
    protected String label;
    protected String theItemCode;
    /**
     * Touch state written by the chart views through setIsTouching and setIndex; index is the
     * position in dateList of the touched point.
     */
    protected boolean isTouching = false;
    protected int index = 0;

    /**
     * List from the last finished download of any task, read by refreshView to fill the labels.
     */
    protected List dateList;

    /**
     * True while no sunflower refresh thread is meant to run; startSunFlowerAnimation starts a
     * thread only when it is true and clears it, and the thread loops until stopSunFlowerAnimation
     * sets it again. Volatile so the worker thread sees the write made on the UI thread.
     */
    protected volatile boolean stopFlag = true;
    /**
     * Display modes for showUpAndDownView, showUpView and showDownView: the chart containers or
     * the sunflower loading containers.
     */
    private final int CHART_VIEW = 1,
            SUNFLOWER_VIEW = 2;

    /**
     * Set while a DownloadAllChartTask is between onPreExecute and onPostExecute; the single-chart
     * tasks read it so they leave the sunflower background alone during a full load.
     */
    private boolean isAllTaskExcecuting = false;


    protected abstract void setImageButtonListeners();

    protected abstract View getUpView(List list,String label);
    protected abstract View getDownView(List list,String label);
    /**
     * Called by DownloadAllChartTask just before initChartLayout, which attaches whatever
     * _aboveView and _underView then hold, so an implementation has to put its views there to have
     * them shown.
     */
    protected abstract void getUpAndDownView(List list,String label);

    protected abstract void handleImageButtonStatus();

    protected abstract void updateStkDailyInfoView(StkDaily dailyInfo);
    protected abstract void changeAllImageButtonStatus();
    /**
     * The current range key, one of those initView maps to a button; onStart passes it to
     * initView.
     */
    public abstract String getDateType();
    protected abstract void setDateType(String dateType);

    /**
     * Looks up the label prefixes once; updateStkIntradayInfoView reads slots 0 to 3 by position,
     * so reordering to_get changes which prefix goes with which value.
     */
    protected void getRes(){
        int[] to_get = new int[]{R.string.index_sharetraded,
                R.string.index_high,R.string.index_low,R.string.index_open,R.string.index_rsi,
                R.string.activity_nvchart_rsi_no_value};
        int len = to_get.length;
        _res_strings = new String[len];
        for (int i = 0; i < len; ++i) {
            _res_strings[i] = this.getResources().getString(to_get[i]);
        }
    }

    /**
     * Must be called after the content view is set and before setListeners, initChartLayout or any
     * download, all of which dereference these fields. The two sunflower views are built here with
     * sunFlower as it stands at this call and added to their containers, so a second call would
     * add a second pair.
     */
    protected void findViews(){
        _aboveContainer = (LinearLayout)findViewById(R.id.aboveview);
        _underContainer = (LinearLayout)findViewById(R.id.underview);
        _stkname = (TextView)findViewById(R.id.stkname);
        _bt1day = (Button) findViewById(R.id.bt1day);
        _bt1week = (Button) findViewById(R.id.bt1week);
        _bt1month = (Button) findViewById(R.id.bt1month);
        _bt3months = (Button) findViewById(R.id.bt3months);
        _bt6months = (Button) findViewById(R.id.bt6months);
        _bt1year = (Button) findViewById(R.id.bt1year);
        _bt2years = (Button) findViewById(R.id.bt2years);
        _btline = (ImageView) findViewById(R.id.btline);
        _btcandlestick = (ImageView) findViewById(R.id.btcandlestick);
        _btsma = (ImageView) findViewById(R.id.btsma);
        _btvol = (ImageView) findViewById(R.id.btvol);
        _btrsi = (ImageView) findViewById(R.id.btrsi);
        for (int i = 0; i<LABEL_IDS.length; i++){
            _tv_labels[i] = (TextView)findViewById(LABEL_IDS[i]);
        }

        downSunFlowerContainer = (LinearLayout)findViewById(R.id.sunflower_underview);
        upSunFlowerContainer = (LinearLayout)findViewById(R.id.sunflower_aboveview);
        dview = new DownSunFlowerView(NvChart.this,sunFlower);
        aview = new UpSunFlowerView(NvChart.this, sunFlower);
        downSunFlowerContainer.addView(dview);
        upSunFlowerContainer.addView(aview);
    }

    /**
     * Attaches the current static chart views to both containers and switches both halves back
     * from the sunflower animation to the chart.
     */
    protected void initChartLayout(){
        initUpChartLayout();
        initDownChartLayout();
        TDFutureLog.d("Print_Info", "==initChartLayout===");
    }

    /**
     * A null _aboveView (first run, or after onDestroy cleared it) is replaced by a no-data
     * placeholder. removeAllViews drops the previous chart so the container holds one view at a
     * time, and detaches this view if it already sat in this container, which addView requires;
     * the view is drawn on a software layer.
     */
    protected void initUpChartLayout(){
        if (null == _aboveView) {
            _aboveView = new UpNoDataView(this,getString(R.string.activity_nvchart_no_data));
        }
        _aboveView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        _aboveContainer.removeAllViews();
        _aboveContainer.addView(_aboveView);
        showUpView(CHART_VIEW);
    }

    protected void initDownChartLayout(){
        if (null == _underView) {
            _underView = new UpNoDataView(this,getString(R.string.activity_nvchart_no_data));
        }
        _underView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        _underContainer.removeAllViews();
        _underContainer.addView(_underView);
        showDownView(CHART_VIEW);
    }

    protected void setListeners(){
        //set image button listener and date button listener
        setDateButtonListeners();
        setImageButtonListeners();
    }

    /**
     * Each button passes a fixed range key; initView matches the same keys, so the two lists must
     * stay in step.
     */
    protected void setDateButtonListeners(){
        View.OnClickListener _btOnClickToday = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDateButtonListener(v, "TODAY");
            }
        };
        View.OnClickListener _btOnClickWeek = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDateButtonListener(v, "WEEK");
            }
        };
        View.OnClickListener _btOnClick1Month = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDateButtonListener(v, "1MONTH");
            }
        };
        View.OnClickListener _btOnClick3Months = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDateButtonListener(v, "3MONTHS");
            }
        };
        View.OnClickListener _btOnClick6Months = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDateButtonListener(v, "6MONTHS");
            }
        };
        View.OnClickListener _btOnClick1Year = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDateButtonListener(v, "1YEAR");
            }
        };
        View.OnClickListener _btOnClick2Years = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDateButtonListener(v, "2YEARS");
            }
        };
        _bt1day.setOnClickListener(_btOnClickToday);
        _bt1week.setOnClickListener(_btOnClickWeek);
        _bt1month.setOnClickListener(_btOnClick1Month);
        _bt3months.setOnClickListener(_btOnClick3Months);
        _bt6months.setOnClickListener(_btOnClick6Months);
        _bt1year.setOnClickListener(_btOnClick1Year);
        _bt2years.setOnClickListener(_btOnClick2Years);
    }

    /**
     * Paints all seven range buttons one colour; handleButtonStatus calls it with COLOR_BLUE
     * before marking the clicked one with COLOR_SKY.
     */
    protected void setButtonBackgroundColor(int color){
        _bt1day.setBackgroundColor(color);
        _bt1week.setBackgroundColor(color);
        _bt1month.setBackgroundColor(color);
        _bt3months.setBackgroundColor(color);
        _bt6months.setBackgroundColor(color);
        _bt1year.setBackgroundColor(color);
        _bt2years.setBackgroundColor(color);
    }

    /**
     * Alpha 255 is fully opaque and 100 dims a disabled indicator button.
     */
    protected void setImageButtonStatus(ImageView button,boolean isEnable){
        button.setEnabled(isEnable);
        if (isEnable){
            button.setAlpha(255);
        }else {
            button.setAlpha(100);
        }
    }

    protected void setAllButtonEnabled(boolean enable){
        _bt1day.setEnabled(enable);
        _bt1week.setEnabled(enable);
        _bt1month.setEnabled(enable);
        _bt3months.setEnabled(enable);
        _bt6months.setEnabled(enable);
        _bt1year.setEnabled(enable);
        _bt2years.setEnabled(enable);
    }

    /**
     * Fills the label row for the point at index in list: slot 0 gets the range label, then
     * intraday records are handled here and daily records by the subclass. Nothing changes for a
     * null or empty list, an index outside 0 to size-1 or a null element, and any exception, such
     * as a date string too short for the substrings in updateStkIntradayInfoView, is logged and
     * swallowed so touch handling keeps going.
     */
    protected void updateTextViewByPoint(int index,List list){

       try{
            if (null != list && !list.isEmpty() && index >= 0 && index < list.size()
                    && null != list.get(index)) {
                updateTextView(_tv_labels[0], label);

                TDFutureLog.d(TAG, label);

                Object object = list.get(index);
                if (object instanceof StkIntraday) {
                    StkIntraday intradayInfo = (StkIntraday) object;
                    updateStkIntradayInfoView(intradayInfo);
                } else if (object instanceof StkDaily) {
                    StkDaily dailyInfo = (StkDaily) object;
                    updateStkDailyInfoView(dailyInfo);
                }
            }
        }catch (Exception e){
            TDFutureLog.d(TAG,null != e.getMessage() ? e.getMessage():"unknown exception!");
            e.printStackTrace();
        }

    }

    /**
     * A null text shows as two dashes, so a missing label or value never blanks the field.
     */
    protected void updateTextView(TextView tv,String text){
        tv.setText(null == text ? "--" : text);
    }

    /**
     * Shows the label row in place of the range buttons while a chart is touched;
     * restoreVisibility undoes it.
     */
    protected void changeVisibility(){
        View buttonview = findViewById(R.id.buttonview);
        View labelview = findViewById(R.id.chart_lables);
        buttonview.setVisibility(View.GONE);
        labelview.setVisibility(View.VISIBLE);

        TDFutureLog.d("Print_Info", "changeVisible");


    }

    protected void restoreVisibility(){
        View buttonview = findViewById(R.id.buttonview);
        View labelView = findViewById(R.id.chart_lables);

        buttonview.setVisibility(View.VISIBLE);
        labelView.setVisibility(View.GONE);

        TDFutureLog.d("Print_Info", "restoreVisible");
    }

    /**
     * Called when the touch state changes: the indicator buttons are hidden while touching, both
     * charts are redrawn with postInvalidate, and the label row is either filled from dateList at
     * index or swapped back for the range buttons.
     */
    public void refreshView(){
        setAllImageViewVisibility(!getIsTouching());
        _underView.postInvalidate();
        _aboveView.postInvalidate();
        if (this.getIsTouching()){
            this.changeVisibility();
            updateTextViewByPoint(index,dateList);
        }else{
            this.restoreVisibility();
        }

    }

    /**
     * Radio-style selection: every range button is re-enabled and painted blue, then the clicked
     * one is painted sky and disabled so it cannot start the same download again. Its caption
     * becomes label for slot 0 of the touch labels; the cast needs the view to be a Button.
     */
    private void handleButtonStatus(View view){
        setAllButtonEnabled(true);
        setButtonBackgroundColor(COLOR_BLUE);

        view.setBackgroundColor(COLOR_SKY);
        view.setEnabled(false);

        label = (String) ((Button)view).getText();
    }

    /**
     * Builds the date text from fixed character positions: in getDtyyyymmdd characters 4–5 are the
     * month and 6–7 the day, in getTime characters 0–1 are hours and 2–3 minutes, joined with the
     * Chinese month and day signs and a colon. Shorter strings throw, which updateTextViewByPoint
     * catches.
     */
    protected void updateStkIntradayInfoView(StkIntraday intradayInfo){
        //update date and time
        String date = intradayInfo.getDtyyyymmdd().substring(4, 6) + "月"
                + intradayInfo.getDtyyyymmdd().substring(6, 8) + "日  "
                + intradayInfo.getTime().substring(0, 2) + ":"
                + intradayInfo.getTime().substring(2, 4);
        updateTextView(_tv_labels[1],date);

        String vol = getStringVol(intradayInfo.getVol());
        updateTextView(_tv_labels[2], _res_strings[0] + vol);

        String dayHigh = getStringPrice(intradayInfo.getDayhigh());
        updateTextView(_tv_labels[3], _res_strings[1] + dayHigh);

        String dayLow = getStringPrice(intradayInfo.getDaylow());
        updateTextView(_tv_labels[4], _res_strings[2] + dayLow);

        String open = getStringPrice(intradayInfo.getOpen());
        updateTextView(_tv_labels[5], _res_strings[3] + open );
    }

    /**
     * Price text shortened by formatToNChars with a limit of 6; a result under 5 characters with
     * no decimal point gets ".0" appended.
     */
    protected String getStringPrice(double d){
        String ret = formatToNChars(d, 6);
        ret = ret.length() < 5 && !ret.contains(".") ? ret + ".0" : ret;
        return ret;
    }

    /**
     * Same shaping as getStringPrice with a limit of 4 characters and a 3-character threshold for
     * appending ".0".
     */
    protected String getStringRsi(double d){
        String ret = formatToNChars(d, 4);
        ret = ret.length() < 3 && !ret.contains(".") ? ret + ".0" : ret;
        return ret;
    }

    /**
     * Abbreviates a volume with the largest fitting suffix, rounding half up via Math.round. vol
     * is d/1000, so the first test means d ≥ 10^12. Examples: 2.5e12 gives 2.5, rounded to "3T";
     * 3.4e9 gives "3B"; 5.6e6 gives "6M"; 1500 gives vol 1.5, so "2K"; 999 stays "999".
     */
    protected String getStringVol(double d){
        double vol;
        if((vol = d/1000) >= 1000000000){
            return Math.round(d/1000000000/1000) + "T";
        }else if(d >= 1000000000){
            return Math.round(d/1000000000) + "B";
        }else if(d >= 1000000){
            return Math.round(d/1000000) + "M";
        }else if (d >= 1000){
            return Math.round(vol) + "K";
        }else {
            return "" + Math.round(d);
        }
    }

    /**
     * Shortens the decimal text of d toward N characters. Double.toString is kept when it fits;
     * otherwise the rounded whole number is used if it has N-1 or more digits; otherwise d is
     * rounded to N - digits - 1 decimal places. With N=6 and 12.34567: the text has 8 characters,
     * the rounded 12 has 2 digits, so the multiplier is 10^3, 12345.67 rounds to 12346, and
     * dividing gives "12.346". With 123456.7 the rounded "123457" has 6 digits and is returned.
     */
    private String formatToNChars(double d, int N){
        String ret = d + "";
        if (ret.length() <= N)
            return ret;

        ret = Math.round(d) + "";
        if (ret.length() >= N - 1)
        	return ret;
        
        TDFutureLog.d("Print_Info", "value: " + d);
        double multiplier = Math.pow(10, N - ret.length() - 1);
        d *= multiplier;
        TDFutureLog.d("Print_Info", "value: " + d);
        // Math.round returns a long, and dividing by the double multiplier gives a double again,
        // so the result keeps its decimal point.
        ret = Math.round(d)/multiplier + "";
        TDFutureLog.d("Print_Info", "result: " + ret);
        return ret;
    }

    /**
     * The button state and label are set first, and the range is stored before
     * handleImageButtonStatus and drawChart run.
     */
    private void handleDateButtonListener(View v, String dateType) {
        handleButtonStatus(v);
        setDateType(dateType);
        handleImageButtonStatus();
        drawChart(dateType);
        TDFutureLog.d("listen", "=========on click");
    }

    /**
     * Full reload: any unfinished full, upper or lower task is cancelled with interruption, then a
     * new full task is started for dateType. A cancelled AsyncTask does not reach onPostExecute,
     * so an older result cannot replace the new one.
     */
    protected void drawChart(String dateType){
        //start a task
        if(null != allTask && allTask.getStatus() != AsyncTask.Status.FINISHED){
            allTask.cancel(true);
            TDFutureLog.d("Print_Info", "====allTask is cancell======="
                    + allTask.isCancelled());
        }
        if(null != upTask && upTask.getStatus() != AsyncTask.Status.FINISHED){
            upTask.cancel(true);
            TDFutureLog.d("Print_Info","====upTask is cancell======="
                    + upTask.isCancelled());
        }
        if(null != downTask && downTask.getStatus() != AsyncTask.Status.FINISHED){
            downTask.cancel(true);
            TDFutureLog.d("Print_Info", "====downTask is cancel=====" + downTask.isCancelled());
        }
        allTask = new DownloadAllChartTask();
        allTask.execute(dateType);
    }

    /**
     * Reloads only the upper chart; only an unfinished upper task is cancelled, so a running full
     * load still completes and sets both views.
     */
    protected void drawAboveChart(String dateType){
        //start a task

        if(null != upTask && upTask.getStatus() != AsyncTask.Status.FINISHED){
            upTask.cancel(true);
            TDFutureLog.d("Print_Info","====upTask iscancell======="
                    + upTask.isCancelled());
        }
        upTask = new DownloadUpChartTask();
        upTask.execute(dateType);

    }

    /**
     * Reloads only the lower chart, cancelling just an unfinished lower task before starting a new
     * one.
     */
    protected void drawDownChart(String dateType){
        //start a task

        if(null != downTask && downTask.getStatus() != AsyncTask.Status.FINISHED){
            downTask.cancel(true);
            TDFutureLog.d("Print_Info", "====downTask is cancel=====" + downTask.isCancelled());
        }
        downTask = new DownloadDownChartTask();
        downTask.execute(dateType);

    }

    //set & get touch index
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean getIsTouching(){
        return isTouching;
    }


    public void setIsTouching(boolean isTouching){
        this.isTouching = isTouching;
    }

    /**
     * Selects a range by clicking its button, which runs the whole click path including a
     * download. Any string not listed, null included, selects two years.
     */
    protected void initView(String dateType){
        if ("TODAY".equals(dateType)){
            _bt1day.performClick();
        }else if ("WEEK".equals(dateType)){
            _bt1week.performClick();
        }else if ("1MONTH".equals(dateType)){
            _bt1month.performClick();
        }else if ("3MONTHS".equals(dateType)){
            _bt3months.performClick();
        }else if ("6MONTHS".equals(dateType)){
            _bt6months.performClick();
        }else if ("1YEAR".equals(dateType)){
            _bt1year.performClick();
        }else {
            _bt2years.performClick();
        }
    }

    /**
     * Scales the shared text sizes in ChartCommons to this display only while textSizeReviseCount
     * is 0, since the sizes are multiplied in place and a second pass would compound the factor. A
     * display no larger than 320 by 240 uses width/height × 0.4, for example 320/240 × 0.4 ≈ 0.53;
     * any other uses width / ChartCommons.screenWidth, so a display twice that width doubles every
     * size.
     */
    protected void reviseChartTextSize(){
        Display display = NvChart.this.getWindowManager().getDefaultDisplay();

        WindowManager wm = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        if (ChartCommons.textSizeReviseCount == 0){
            //修改文字大小
            if (display.getWidth() <= 320 && display.getHeight() <= 240){
                ChartCommons.scaleRatio = display.getWidth()*1.0f/display.getHeight()*0.4f;
            }else {
                ChartCommons.scaleRatio = display.getWidth()*1.0f/ChartCommons.screenWidth;
            }
            ChartCommons.UP_CHART_BITMAP_TEXTSIZE *= ChartCommons.scaleRatio;
            ChartCommons.UP_CHART_X_LABEL_TEXTSIZE *= ChartCommons.scaleRatio;
            ChartCommons.UP_CHART_Y_LABEL_TEXTSIZE *= ChartCommons.scaleRatio;
            ChartCommons.DOWN_CHART_Y_LABEL_TEXTSIZE *= ChartCommons.scaleRatio;
            ChartCommons.UP_CHART_SMA_TEXTSIZE *= ChartCommons.scaleRatio;
            ChartCommons.textSizeReviseCount++;
        }
        TDFutureLog.d("Print_Info", "width : height   " + display.getWidth()
                + ":" + display.getHeight());
        TDFutureLog.d("Print_Info", "UP_CHART_BITMAP_TEXTSIZE:" + ChartCommons.UP_CHART_BITMAP_TEXTSIZE);
        TDFutureLog.d("Print_Info", "UP_CHART_X_LABEL_TEXTSIZE:" + ChartCommons.UP_CHART_X_LABEL_TEXTSIZE);

    }

    /**
     * 指标按钮显示或隐藏
     */
    protected void setAllImageViewVisibility(boolean isVisible){
        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift while
        // the user drags across a chart.
        if (isVisible){
            _btline.setVisibility(View.VISIBLE);
            _btcandlestick.setVisibility(View.VISIBLE);
            _btsma.setVisibility(View.VISIBLE);
            _btvol.setVisibility(View.VISIBLE);
            _btrsi.setVisibility(View.VISIBLE);
        }else {
            _btline.setVisibility(View.INVISIBLE);
            _btcandlestick.setVisibility(View.INVISIBLE);
            _btsma.setVisibility(View.INVISIBLE);
            _btvol.setVisibility(View.INVISIBLE);
            _btrsi.setVisibility(View.INVISIBLE);
        }
        TDFutureLog.d("Print_Info",""+isVisible);
    }



    public Bitmap getBm(){
        return bm;
    }

    public Bitmap getCircleBm(){
        return circle;
    }

    /**
     * 开启后台线程刷新SunFlowerView
     */
    protected void startSunFlowerAnimation(final BaseView upView,
                                           final BaseView downView){
        // The thread refreshes whichever views were passed, every 100 ms, until stopFlag is set.
        // Since a new thread starts only when stopFlag is true, a call made while one runs starts
        // nothing and the views passed to it are not animated by it; one stopSunFlowerAnimation,
        // from any task, ends the shared thread. An interrupt during sleep is logged and the loop
        // goes on.
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                TDFutureLog.d("Print_Info","=========sunflower====");
                TDFutureLog.d("Print_Info", "=========sunflower start====");
                if(null != upView && null == downView){
                    while (!stopFlag){
                        upView.refresh();
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }else if (null != downView && null == upView){
                    while (!stopFlag){
                        downView.refresh();
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }else if (null != downView && null != upView){
                    while (!stopFlag){
                        upView.refresh();
                        downView.refresh();
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                TDFutureLog.d("Print_Info", "=========sunflower stop====");
                // Reset when no loop ran, so a later call to startSunFlowerAnimation can start a
                // fresh thread; after a loop, stopFlag was already set by stopSunFlowerAnimation.
                if (null == upView && null == downView) stopFlag = true;
            }
        };
        t.setName("SunFlowerThread");
        // Check and set happen on the caller's thread before start, so the flag is already false
        // when the loop first reads it.
        if (stopFlag){
            stopFlag = false;
            t.start();
        }

    }

    /**
     * Only raises the flag; the thread notices after its current sleep and ends within about 100
     * ms.
     */
    protected void stopSunFlowerAnimation(){
        stopFlag = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * CHART_VIEW here only hides the sunflower containers and does not show the chart containers
     * again; initChartLayout does that through showUpView and showDownView. SUNFLOWER_VIEW removes
     * both chart containers from layout with GONE and shows both animations. Always returns true.
     */
    private boolean showUpAndDownView(int type){
        switch (type){
            case CHART_VIEW:
                downSunFlowerContainer.setVisibility(View.INVISIBLE);
                upSunFlowerContainer.setVisibility(View.INVISIBLE);

                break;
            case SUNFLOWER_VIEW:
                _aboveContainer.setVisibility(View.GONE);
                upSunFlowerContainer.setVisibility(View.VISIBLE);

                _underContainer.setVisibility(View.GONE);
                downSunFlowerContainer.setVisibility(View.VISIBLE);

                break;
        }
        return true;
    }

    /**
     * CHART_VIEW shows the upper chart and hides its animation with INVISIBLE; SUNFLOWER_VIEW only
     * shows the animation and leaves the chart container's visibility as it is.
     */
    private boolean showUpView(int type){
        switch (type){
            case CHART_VIEW:
                _aboveContainer.setVisibility(View.VISIBLE);
                upSunFlowerContainer.setVisibility(View.INVISIBLE);
                break;
            case SUNFLOWER_VIEW:
                upSunFlowerContainer.setVisibility(View.VISIBLE);
                break;
        }
        return true;
    }

    /**
     * Lower-half counterpart of showUpView, with the same asymmetry between the two modes.
     */
    private boolean showDownView(int type){
        switch (type){
            case CHART_VIEW:
                _underContainer.setVisibility(View.VISIBLE);
                downSunFlowerContainer.setVisibility(View.INVISIBLE);
                break;
            case SUNFLOWER_VIEW:
                downSunFlowerContainer.setVisibility(View.VISIBLE);
                break;
        }
        return true;
    }

    /**
     * Loads one list for both charts: the UI switches to the sunflower before the fetch, the fetch
     * runs on the worker thread, and the result is handled back on the UI thread.
     */
    protected class DownloadAllChartTask extends DownloadChartTask{
        private String dateType;
        private boolean isTimeout = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isAllTaskExcecuting = true;
            TDFutureLog.d("Print_Info","onPreExecute");

            startSunFlowerAnimation(aview,dview);
            aview.setIsShowBackground(true);
            if(null != dview){
                dview.setIsShowBackground(true);
            }
            showUpAndDownView(SUNFLOWER_VIEW);

        }

        /**
         * A SocketTimeoutException sets isTimeout; any other failure just leaves the list null,
         * which then takes the normal path into the subclass hooks.
         */
        @Override
        protected List doInBackground(String... params) {
            TDFutureLog.d("Print_Info","doInBackground");
            dateType = params[0];
            List list = null;
            try {
                list = chartDataHelper.getDataList(params[0]);
            } catch (SocketTimeoutException e) {
                isTimeout = true;
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            return list;
        }

        /**
         * On success the subclass builds both views, they are attached, dateList is replaced and
         * the animation stops. On timeout both halves get a timeout placeholder instead and
         * dateList keeps its previous list.
         */
        @Override
        protected void onPostExecute(List list) {

            if(!isTimeout){
                TDFutureLog.d("Print_Info","onPostExecute");
                TDFutureLog.d("Print_Info","===start onPostEx  dateType: "+ dateType);

                getUpAndDownView(list,dateType);
                initChartLayout();
                dateList = list;
                stopSunFlowerAnimation();
                TDFutureLog.d("Print_Info","===over onPostEx  dateType: "+ dateType);
                // The flag is cleared here and in the timeout branch.
                isAllTaskExcecuting = false;
            }else {
                _aboveView = new UpNoDataView(NvChart.this,getString(R.string.activity_nvchart_timeout));
                _underView = new UpNoDataView(NvChart.this,getString(R.string.activity_nvchart_timeout));
                initChartLayout();
                stopSunFlowerAnimation();
                isAllTaskExcecuting = false;
            }
        }
    }

    /**
     * Upper-chart-only load with the same timeout handling as DownloadAllChartTask, animating and
     * replacing just the upper half.
     */
    protected class DownloadUpChartTask extends DownloadChartTask{
        private String dateType;
        private boolean isTimeout = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startSunFlowerAnimation(aview,null);
            // Inside a full load the background setting made by DownloadAllChartTask is kept.
            if(!isAllTaskExcecuting){
                aview.setIsShowBackground(false);
            }
            showUpView(SUNFLOWER_VIEW);

        }

        @Override
        protected List doInBackground(String... params) {
            TDFutureLog.d("Print_Info", "===start doInba dateType: " + params);
            dateType = params[0];
            List list = null;
            try {
                list = chartDataHelper.getDataList(params[0]);
            } catch (SocketTimeoutException e) {
                isTimeout = true;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List list) {
            if(!isTimeout){
                TDFutureLog.d("Print_Info", "===start onPostEx  dateType: " + dateType);
                // getUpView's result goes straight into the static field, and a null return
                // becomes the no-data view in initUpChartLayout.
                _aboveView = getUpView(list,dateType);
                initUpChartLayout();
                dateList = list;
                stopSunFlowerAnimation();
                TDFutureLog.d("Print_Info", "===over onPostEx  dateType: " + dateType);
                upSunFlowerContainer.setVisibility(View.INVISIBLE);
            }else {
                _aboveView = new UpNoDataView(NvChart.this,getString(R.string.activity_nvchart_timeout));
                initUpChartLayout();
                stopSunFlowerAnimation();
            }

        }
    }

    /**
     * Lower-chart mirror of DownloadUpChartTask; it also sets dateList, so whichever task finishes
     * last decides the list the touch labels read.
     */
    protected class DownloadDownChartTask extends DownloadChartTask{
        private String dateType;
        private boolean isTimeout = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startSunFlowerAnimation(null,dview);
            if(!isAllTaskExcecuting){
                dview.setIsShowBackground(false);
            }
            showDownView(SUNFLOWER_VIEW);

        }

        @Override
        protected List doInBackground(String... params) {
            TDFutureLog.d("Print_Info", "===start doInba dateType: " + params);
            dateType = params[0];
            List list = null;
            try {
                list = chartDataHelper.getDataList(params[0]);
            } catch (SocketTimeoutException e) {
                isTimeout = true;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List list) {
            if(!isTimeout){
                TDFutureLog.d("Print_Info", "===start onPostEx  dateType: " + dateType);
                _underView = getDownView(list,dateType);
                initDownChartLayout();
                dateList = list;
                stopSunFlowerAnimation();
                TDFutureLog.d("Print_Info", "===over onPostEx  dateType: " + dateType);

            }else {
                _underView = new UpNoDataView(NvChart.this,getString(R.string.activity_nvchart_timeout));
                initDownChartLayout();
                stopSunFlowerAnimation();
            }
        }
    }



    /**
     * Runs on every start, so returning to the activity clicks the stored range button again and
     * reloads.
     */
    @Override
    protected void onStart() {

        super.onStart();
        initView(getDateType());
    }

    /**
     * Unfinished tasks are cancelled so their results never reach views of a destroyed activity.
     * The static views are cleared only when built with this activity as Context, since a view
     * keeps its Context alive and another instance may have installed its own views in the shared
     * fields.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != upTask && upTask.getStatus() != AsyncTask.Status.FINISHED){
            upTask.cancel(true);
            TDFutureLog.d("Print_Info","====upTask=======" + upTask.isCancelled());
        }
        if(null != downTask && downTask.getStatus() != AsyncTask.Status.FINISHED){
            downTask.cancel(true);
            TDFutureLog.d("Print_Info","====upTask=======" + downTask.isCancelled());
        }
        if(null != allTask && allTask.getStatus() != AsyncTask.Status.FINISHED){
            allTask.cancel(true);
            TDFutureLog.d("Print_Info","====upTask=======" + allTask.isCancelled());
        }
        if (null != _aboveView && _aboveView.getContext() == this) {
            _aboveView = null;
        }
        if (null != _underView && _underView.getContext() == this) {
            _underView = null;
        }

    }

    /**
     * Compares with an absolute tolerance of 10^-6 instead of ==, so rounding noise such as 0.1 +
     * 0.2 against 0.3 counts as equal.
     */
    protected boolean isEqual(double d1, double d2){
        return Math.abs(d1 - d2) < 0.000001;
    }

    /**
     * Reads the stored code from the private preferences file (mode 0 is MODE_PRIVATE); an unset
     * key yields an empty string.
     */
    protected String getActivationCode(){
        SharedPreferences sp= getSharedPreferences("system_current_setting", 0);
        return sp.getString("preference_trial_active_code","");
    }

    /**
     * Stopping here keeps the refresh thread from running while the screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopSunFlowerAnimation();
    }

    private AlertDialog dialog;



    /**
     * Cancels any dialog held in dialog, then leaves by the normal back path so the previous
     * activity is shown.
     */
    protected void forwardToLastActivity(){
        cacelDialog();
        TDFutureLog.d("Print_Info", "====forwardToLastActivity=======");
        this.onBackPressed();

    }

    private void cacelDialog(){
        if(null != dialog){
            dialog.cancel();
        }
    }

    /**
     * finish marks the activity done, then the process is killed at once; lifecycle callbacks
     * after that point, onDestroy included, may not run.
     */
    public void exitApp(){
        this.finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * A switch to portrait closes this chart screen by going back; other orientations are ignored.
     */
    @Override
    public void ScreenOrientation_Response(ScreenOrientationChangeListener.SCR_ORIENTATION screenOrientation) {
        if (screenOrientation == ScreenOrientationChangeListener.SCR_ORIENTATION.PORTRAIT) {
            TDFutureLog.d("Print_Info","called by sensor ");
            forwardToLastActivity();
        }
    }

}
