/*
 * Drives the whole app under Robolectric through AppDriver, logging on, opening the trade and
 * fast-trade screens, and checks what their real-time charts hold and draw against the data the
 * server sends. Each test builds its own AppDriver, reaches a chart through the same navigation
 * helpers, then reads the chart's dataset and renderer directly: candle values come from paired
 * points in the HighLow, OpenClose and CloseOpen series, and the x window and fitted y axis from
 * the renderer. Gestures are synthetic MotionEvents sent to a freshly drawn view, and screen turns
 * are accelerometer events plus a qualifier change. The period and curve settings live in statics
 * that the @Before method resets, and some assertions depend on live quotes and the Hong Kong
 * clock.
 */
package cc.quarovo.tdfutures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import cc.mango.android.chart.RTChartView;
import cc.mango.android.chart.RTHiLoOpenCloseLastChart;
import cc.mango.android.chart.RTHiLoOpenCloseLastChart.SeriesID;
import cc.mango.android.chartview.ChartView;
import cc.mango.android.chartview.UpNoDataView;
import cc.mango.android.dto.StkDaily;
import cc.mango.android.dto.StkIntraday;
import cc.mango.data.DataHelper;
import cc.quarovo.tdfutures.Activity.BuySellIndex1Activity;
import cc.quarovo.tdfutures.Activity.BuySellAlertSetActivity;
import cc.quarovo.tdfutures.Activity.BuySellFastTradeActivity;
import cc.quarovo.tdfutures.Activity.BuySellIndexDetailActivity;
import cc.quarovo.tdfutures.Activity.chart.IndexChartActivity;
import cc.quarovo.tdfutures.Common.ChartPeriod;
import cc.quarovo.tdfutures.Framework.Application_Framework;

/** The real-time chart on the trade screen and the landscape index chart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", application = ChartTest.PhoneApp.class)
public class ChartTest {
    /**
     * One minute in milliseconds, the unit of the chart's x axis.
     */
    private static final long MINUTE = 60000;

    /** The chart settings a fresh install starts with (the app keeps them in statics). */
    @Before
    public void freshSettings() {
        // These statics can outlive a single test, so each test starts from a 60-minute period.
        TDFutureApplication.rtChartPeriod = ChartPeriod.Period.Period60Minutes;
        // Zero means no Bollinger bands or moving averages, matching the "chartcurve" preference
        // value checked in the curve test.
        TDFutureApplication.ChartCurveSetting = 0;
    }

    @Test
    public void tradeChartDrawsTheIntradayCandlesAndFollowsLiveQuotes() {
        AppDriver app = new AppDriver();
        RTChartView chart = openTradeChart(app);
        XYMultipleSeriesDataset data = chart.GetChartDataSet();
        XYMultipleSeriesRenderer r = chart.GetChartRenderer();
        List<?> rows = chart.GetChartDataList();
        XYSeries hl = series(chart, SeriesID.HighLow);
        // The HighLow series holds two points per candle, the low at 2i and the high at 2i+1, so
        // halving its count gives the number of candles.
        int bars = hl.getItemCount() / 2;
        assertTrue(rows.size() > 30);
        // One extra candle is allowed because a live quote may already have opened a new minute
        // after the intraday rows were fetched.
        assertTrue(bars == rows.size() || bars == rows.size() + 1);
        for (int i = 0; i < rows.size(); i++) {
            StkIntraday row = (StkIntraday) rows.get(i);
            double[] oc = openClose(chart, i);
            assertEquals(row.getOpen(), oc[0], 1e-9);
            if (i < rows.size() - 1) {
                assertEquals(row.getDaylow(), hl.getY(2 * i), 1e-9);
                assertEquals(row.getDayhigh(), hl.getY(2 * i + 1), 1e-9);
                assertEquals(row.getClose(), oc[1], 1e-9);
            } else { // the current minute, which live quotes may have moved on since
                // The newest candle can only have widened since it was fetched, so its drawn range
                // must contain the fetched low and high.
                assertTrue(hl.getY(2 * i) <= row.getDaylow() && hl.getY(2 * i + 1) >= row.getDayhigh());
            }
            // Candles are spaced by at least a minute; gaps can be longer where no trading minute
            // exists.
            if (i > 0) assertTrue(hl.getX(2 * i) - hl.getX(2 * i - 2) >= MINUTE);
        }
        // The x of the low point of the newest candle, which stands for that candle's minute.
        double lastX = hl.getX(2 * bars - 2);
        // the window: the period (60 minutes) up to the newest candle, the y axis fitted to it
        assertEquals(60 * MINUTE, r.getXAxisMax() - r.getXAxisMin(), 1);
        // The window ends one minute past the newest candle, so that candle is fully shown.
        assertEquals(lastX + MINUTE, r.getXAxisMax(), 1);
        assertYFits(chart);
        XYSeries last = series(chart, SeriesID.LastPrice);
        // The LastPrice line ends at the close of the newest candle.
        assertEquals(openClose(chart, bars - 1)[1], last.getY(last.getItemCount() - 1), 1e-9);
        // the session-break lines at 12:01 and 15:32 of the chart's day
        Double[] breaks = r.getXTextLabelLocations();
        assertEquals(2, breaks.length);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis((long) lastX);
        // hhmm formats in the JVM's default time zone, so these labels are read in that zone.
        assertEquals("12:01", hhmm(breaks[0]));
        assertEquals("15:32", hhmm(breaks[1]));
        app.png("chart-rt-trade");

        // Between sessions no quotes arrive, so the live part would only time out.
        if (inSessionBreak()) return; // the app draws no live prices between sessions
        // a live quote updates the current candle; a new minute starts the next one
        assertTrue(app.until(() -> app.text(R.id.buysellindex2_curPrice).matches("[0-9.]+")
                && lastClose(chart) == Double.parseDouble(app.text(R.id.buysellindex2_curPrice)), 20000));
        double newest = hl.getX(hl.getItemCount() - 2);
        // Up to 75 s, a full minute plus slack, for a new minute to append the next candle.
        assertTrue(app.until(() -> hl.getX(hl.getItemCount() - 2) > newest, 75000));
        // The new candle lands exactly one minute after the previous newest, and the window moves
        // with it.
        assertEquals(newest + MINUTE, hl.getX(hl.getItemCount() - 2), 1);
        assertEquals(hl.getX(hl.getItemCount() - 2) + MINUTE, r.getXAxisMax(), 1);
        assertYFits(chart);
        app.png("chart-rt-trade-live");
    }

    @Test
    public void panPinchAndTheZoomAndNormalButtons() {
        AppDriver app = new AppDriver();
        RTChartView chart = openTradeChart(app);
        XYMultipleSeriesRenderer r = chart.GetChartRenderer();
        double newestMax = r.getXAxisMax();
        // a drag to the right shows earlier candles; the y axis fits them; quotes keep the view
        drag(chart, chart.getWidth() / 3f);
        assertTrue(r.getXAxisMax() < newestMax - 10 * MINUTE);
        assertEquals(60 * MINUTE, r.getXAxisMax() - r.getXAxisMin(), 1);
        assertYFits(chart);
        double pannedMax = r.getXAxisMax();
        // Three seconds of live quotes must not jump a panned chart back to the newest candle.
        app.run(3000);
        assertEquals(pannedMax, r.getXAxisMax(), 1);
        // fingers apart zoom in; the period label shows the minutes now shown
        pinch(chart, 60, 240);
        double span = r.getXAxisMax() - r.getXAxisMin();
        assertTrue(span < 40 * MINUTE);
        // The label shows the span rounded to whole minutes; for example, a span of 1,770,000 ms
        // shows "30".
        assertEquals(String.valueOf(Math.round(span / MINUTE)), app.text(R.id.chart_periodTV));
        assertYFits(chart);
        app.png("chart-rt-zoomed");
        // the normal button: the period up to the newest candle again
        app.click(R.id.buysellindex2_chartNormal);
        assertEquals(60 * MINUTE, r.getXAxisMax() - r.getXAxisMin(), 1);
        assertEquals(newestX(chart) + MINUTE, r.getXAxisMax(), 1);
        assertEquals("60", app.text(R.id.chart_periodTV));
        // the zoom buttons step the period, which is kept as the "period" setting
        app.click(R.id.buysellindex2_chartZoomIn);
        // One step in from 60 gives 45.
        assertPeriod(app, chart, 45);
        app.click(R.id.buysellindex2_chartZoomOut);
        app.click(R.id.buysellindex2_chartZoomOut);
        // Two steps out from 45 pass 60 and reach 120; assertPeriod also checks that the "period"
        // preference was written.
        assertPeriod(app, chart, 120);
        app.png("chart-rt-120");
        // the alert screen's chart follows the same period
        app.click(R.id.buysellindex2_chartPriceAlert);
        app.waitFor(BuySellAlertSetActivity.class, 5000);
        // The alert screen's chart is found by type inside its container instead of by id.
        RTChartView alertChart = find(app.view(R.id.chart_container_2), RTChartView.class);
        assertTrue(app.until(() -> alertChart.GetChartDataCount() > 0, 20000));
        // The alert chart reads the period the trade screen just stored: 120 minutes ending one
        // minute past its newest candle.
        assertEquals(120 * MINUTE, alertChart.GetChartRenderer().getXAxisMax() - alertChart.GetChartRenderer().getXAxisMin(), 1);
        assertEquals(newestX(alertChart) + MINUTE, alertChart.GetChartRenderer().getXAxisMax(), 1);
        app.png("chart-rt-alert");
    }

    @Test
    public void inFastTradeASwipeOnTheChartChangesThePeriod() {
        AppDriver app = new AppDriver();
        app.logIn("chart01", "pass1234");
        app.click(R.id.optionmenu_fasttrade);
        // The menu either opens the product list first or goes straight to the fast-trade screen,
        // so both are accepted here.
        app.until(() -> app.current instanceof BuySellIndex1Activity || app.current instanceof BuySellFastTradeActivity, 10000);
        if (app.current instanceof BuySellIndex1Activity) pickFuture(app);
        app.waitFor(BuySellFastTradeActivity.class, 10000);
        RTChartView chart = app.view(R.id.realtimechart);
        assertTrue(app.until(() -> chart.GetChartDataCount() > 0, 20000));
        // the quotes page: the chart is small and a swipe on it changes the period
        if (TDFutureApplication.tempRTChartPanAndZoomEnabled) app.click(R.id.buysellindex2_BidAskAndChartToggleBut);
        assertEquals(View.GONE, app.view(R.id.buysellindex2_chartButtonLayout).getVisibility());
        app.run(500);
        // A swipe to the left lengthens the period from 60 to 120.
        swipe(chart, -chart.getWidth() / 2f);
        assertPeriod(app, chart, 120);
        // Each swipe to the right shortens it by one step: 120 to 60, then 60 to 45.
        swipe(chart, chart.getWidth() / 2f);
        swipe(chart, chart.getWidth() / 2f);
        assertPeriod(app, chart, 45);
        app.png("chart-rt-fasttrade");
        // the chart page: a drag pans instead
        app.click(R.id.buysellindex2_BidAskAndChartToggleBut);
        assertEquals(View.VISIBLE, app.view(R.id.buysellindex2_chartButtonLayout).getVisibility());
        app.run(500);
        double max = chart.GetChartRenderer().getXAxisMax();
        drag(chart, chart.getWidth() / 3f);
        assertTrue(chart.GetChartRenderer().getXAxisMax() < max);
        // Panning left the period setting at 45.
        assertEquals(45, TDFutureApplication.rtChartPeriod.getValue());
    }

    @Test
    public void curveButtonsDrawBollingerBandsAndMovingAveragesWithLegends() {
        AppDriver app = new AppDriver();
        RTChartView chart = openTradeChart(app);
        View legends = app.view(R.id.buysellindex2_chartSMALayout);
        assertEquals(0, series(chart, SeriesID.BolingerMB).getItemCount());
        assertEquals(View.GONE, legends.getVisibility());
        // Bollinger bands: the 20-candle mean and two standard deviations around it
        app.click(R.id.buysellindex2_chartBolinger);
        // Preference value 1 marks Bollinger bands.
        assertEquals(1, app.current.getSharedPreferences("settings", 0).getInt("chartcurve", 0));
        double[] closes = closes(chart);
        int n = closes.length;
        XYSeries mb = series(chart, SeriesID.BolingerMB), ub = series(chart, SeriesID.BolingerUB),
                lb = series(chart, SeriesID.BolingerLB);
        // A 20-candle window first fits at candle 19, so n closes give n - 19 band points, the
        // last at the newest candle.
        assertEquals(n - 19, mb.getItemCount());
        assertEquals(newestX(chart), mb.getX(mb.getItemCount() - 1), 0);
        double mean = mean(closes, n - 20, n), sd = 0;
        for (int i = n - 20; i < n; i++) sd += (closes[i] - mean) * (closes[i] - mean);
        // Dividing by 19, one less than the 20 closes, gives the sample standard deviation the
        // bands are checked against.
        sd = Math.sqrt(sd / 19);
        assertEquals(mean, mb.getY(mb.getItemCount() - 1), 1e-6);
        assertEquals(mean + 2 * sd, ub.getY(ub.getItemCount() - 1), 1e-6);
        assertEquals(mean - 2 * sd, lb.getY(lb.getItemCount() - 1), 1e-6);
        assertEquals(View.VISIBLE, legends.getVisibility());
        assertEquals("SMA  20", app.text(R.id.chart_sma1TV));
        assertEquals("Dev  2", app.text(R.id.chart_sma2TV));
        assertEquals(View.GONE, app.view(R.id.chart_sma3TV).getVisibility());
        assertYFits(chart);
        app.png("chart-rt-bollinger");
        // moving averages of 2, 5 and 10 candles; the bands go
        app.click(R.id.buysellindex2_chartMovingAverage);
        // Preference value 2 marks moving averages; the closes are read again because quotes may
        // have added a candle.
        assertEquals(2, app.current.getSharedPreferences("settings", 0).getInt("chartcurve", 0));
        closes = closes(chart);
        n = closes.length;
        assertEquals(0, series(chart, SeriesID.BolingerMB).getItemCount());
        SeriesID[] lines = {SeriesID.MovingAverageL1, SeriesID.MovingAverageL2, SeriesID.MovingAverageL3};
        int[] names = {R.string.settingsMV1PeriodText, R.string.settingsMV2PeriodText, R.string.settingsMV3PeriodText};
        int[] legendIds = {R.id.chart_sma1TV, R.id.chart_sma2TV, R.id.chart_sma3TV};
        for (int k = 0; k < 3; k++) {
            int period = TDFutureApplication.movingAveragePeriod[k];
            XYSeries ma = series(chart, lines[k]);
            // An average over p candles has n - p + 1 points; with n = 40 and p = 10 that is 31.
            assertEquals(n - period + 1, ma.getItemCount());
            assertEquals(mean(closes, n - period, n), ma.getY(ma.getItemCount() - 1), 1e-6);
            // Each legend is the setting's label, two spaces, then the period taken from the
            // movingAveragePeriod static.
            assertEquals(app.current.getString(names[k]) + "  " + period, app.text(legendIds[k]));
        }
        assertYFits(chart);
        app.png("chart-rt-averages");
        // the change button cycles none, bands, averages; a curve button again turns its curve off
        app.click(R.id.buysellindex2_chartChange);
        assertEquals(0, series(chart, SeriesID.MovingAverageL1).getItemCount());
        assertEquals(View.GONE, legends.getVisibility());
        assertEquals(app.current.getString(R.string.chartChangeNilText), app.text(R.id.buysellindex2_chartChange));
        // From none the change button moves on to bands, redrawing the same n - 19 points.
        app.click(R.id.buysellindex2_chartChange);
        assertEquals(n - 19, series(chart, SeriesID.BolingerMB).getItemCount());
        app.click(R.id.buysellindex2_chartBolinger);
        assertEquals(0, series(chart, SeriesID.BolingerMB).getItemCount());
        // A default of -1 makes sure the 0 was actually stored and is not just the missing-key
        // default.
        assertEquals(0, app.current.getSharedPreferences("settings", 0).getInt("chartcurve", -1));
    }

    @Test
    public void turningTheTradeScreenToLandscapeOpensTheIndexChart() throws Exception {
        AppDriver app = new AppDriver();
        openTrade(app);
        String code = app.text(R.id.buysellindex2_title);
        // Both are needed: the qualifier gives landscape resources, and the sensor readings fire
        // the app's orientation listener.
        RuntimeEnvironment.setQualifiers("+land");
        turn(app, 9.8f, 0); // the phone on its side
        IndexChartActivity index = app.waitFor(IndexChartActivity.class, 5000);
        assertEquals(code, index.getIntent().getStringExtra("ITEM.CODE"));
        // The title shows the name that the global future data store maps the code to.
        assertEquals(Application_Framework.GetGlobalFutureDataStore().NameMapGet(code, true), app.text(R.id.stkname));
        // the day: today's prices above, the volume below
        assertTrue(app.until(() -> chartShown(app, R.id.aboveview) && chartShown(app, R.id.underview), 15000));
        app.png("chart-land-day");
        app.click(R.id.bt1week);
        assertTrue(app.until(() -> chartShown(app, R.id.aboveview) && chartShown(app, R.id.underview), 15000));
        app.png("chart-land-week");
        // two years, with the 10- and 50-day averages (green and yellow) and the RSI below
        app.click(R.id.bt2years);
        assertTrue(app.until(() -> chartShown(app, R.id.aboveview), 15000));
        // Before the averages button nothing of this colour is drawn; counting it separates the
        // plain chart from the one with averages.
        assertEquals(0, pixels(chart(app, R.id.aboveview), 0xfff1f20a));
        app.click(R.id.btsma);
        // The averages are fetched and drawn asynchronously, hence the extra run before polling
        // for more than 50 such pixels.
        app.run(3000);
        assertTrue(app.until(() -> chartShown(app, R.id.aboveview) && pixels(chart(app, R.id.aboveview), 0xfff1f20a) > 50, 15000));
        app.click(R.id.btrsi);
        app.run(1000);
        assertTrue(app.until(() -> chartShown(app, R.id.underview), 15000));
        app.png("chart-land-2y");
        // touching the chart moves the cursor and shows that day in the label row
        List<StkDaily> days = DataHelper.getStkDailyListByCode(code, "2YEARS", index, "");
        View above = chart(app, R.id.aboveview);
        String first = touchAt(app, above, MotionEvent.ACTION_DOWN, 0.3f, days);
        // While a finger is on the chart the button row is hidden and the label row shows the
        // touched day.
        assertEquals(View.GONE, app.view(R.id.buttonview).getVisibility());
        // With RSI on, the second label begins with the RSI title.
        assertTrue(app.text(R.id.chart_label_2).startsWith(index.getString(R.string.index_rsi)));
        app.png("chart-land-touch");
        String later = touchAt(app, above, MotionEvent.ACTION_MOVE, 0.8f, days);
        // yyyyMMdd strings have a fixed width, so string order is date order and a touch further
        // right must give a later day.
        assertTrue(later.compareTo(first) > 0);
        // Lifting the finger gives the button row back.
        above.dispatchTouchEvent(touch(0, MotionEvent.ACTION_UP, new float[] {above.getWidth() * 0.8f, above.getHeight() / 2f}));
        assertEquals(View.VISIBLE, app.view(R.id.buttonview).getVisibility());
        // upright again: back to the trade screen
        RuntimeEnvironment.setQualifiers("+port");
        turn(app, 0, 9.8f);
        app.waitFor(BuySellIndexDetailActivity.class, 5000);
    }

    @Test
    public void theIndexChartOfAProductWithoutPricesShowsNoData() {
        AppDriver app = new AppDriver();
        app.logIn("chart01", "pass1234");
        RuntimeEnvironment.setQualifiers("+land");
        // what forwardToChartActivity starts, for a code the chart server holds no prices of
        app.current.startActivity(new Intent(app.current, IndexChartActivity.class).putExtra("ITEM.CODE", "NONE1").putExtra("title", "None"));
        app.waitFor(IndexChartActivity.class, 5000);
        // Both the price and the volume containers must end up holding the no-data view.
        assertTrue(app.until(() -> chart(app, R.id.aboveview) instanceof UpNoDataView
                && chart(app, R.id.underview) instanceof UpNoDataView, 20000));
        app.png("chart-land-nodata");
    }

    // ---------------------------------------------------------------- helpers

    private static View chart(AppDriver app, int container) {
        // Returns null while the container is hidden or empty, so callers can poll with instanceof
        // checks without a null check.
        ViewGroup g = app.view(container);
        return g.getVisibility() == View.VISIBLE && g.getChildCount() > 0 ? g.getChildAt(0) : null;
    }

    private static boolean chartShown(AppDriver app, int container) {
        // False both for an empty container and for a no-data view.
        return chart(app, container) instanceof ChartView;
    }

    /** Pixels of (about) this colour in the view as drawn. */
    private static int pixels(View v, int color) {
        // Draws the view into a fresh bitmap, the same way draw() does, then counts pixels near
        // the colour.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int p = b.getPixel(x, y);
                // Sums the red, green and blue differences and ignores alpha; a pixel 20 off in
                // every channel sums to 60 and is not counted.
                if (Math.abs(((p >> 16) & 255) - ((color >> 16) & 255)) + Math.abs(((p >> 8) & 255) - ((color >> 8) & 255))
                        + Math.abs((p & 255) - (color & 255)) < 60) n++;
            }
        }
        return n;
    }

    /**
     * Touches the chart at a share of its width; the label row then shows one day of the list,
     * its high, low and open. Returns that day, yyyyMMdd.
     */
    private static String touchAt(AppDriver app, View v, int action, float share, List<StkDaily> days) {
        // Gestures need a chart that has been drawn at least once.
        draw(v);
        v.dispatchTouchEvent(touch(0, action, new float[] {v.getWidth() * share, v.getHeight() / 2f}));
        app.run(300);
        assertEquals(View.VISIBLE, app.view(R.id.chart_lables).getVisibility());
        assertEquals("2Y", app.text(R.id.chart_label_0));
        String label = app.text(R.id.chart_label_1); // yy年MM月dd日
        // Takes yy, MM and dd at offsets 0, 3 and 6, skipping the one character after each, and
        // prefixes "20" to form yyyyMMdd.
        String day = "20" + label.substring(0, 2) + label.substring(3, 5) + label.substring(6, 8);
        StkDaily row = null;
        // The last row with a matching day wins; the assertion message is the label text, so a
        // failed match shows what was parsed.
        for (StkDaily d : days) if (d.getDtyyyymmdd().equals(day)) row = d;
        assertNotNull(label, row);
        // High, low and open only need to match within 0.5.
        assertEquals(row.getHigh(), number(app.text(R.id.chart_label_3)), 0.5);
        assertEquals(row.getLow(), number(app.text(R.id.chart_label_4)), 0.5);
        assertEquals(row.getOpen(), number(app.text(R.id.chart_label_5)), 0.5);
        return day;
    }

    private static double number(String label) {
        // Keeps only digits and dots, so any words or units around the number are dropped before
        // parsing.
        return Double.parseDouble(label.replaceAll("[^0-9.]", ""));
    }

    private static double[] closes(RTChartView chart) {
        // Closes of every candle, oldest first, read through openClose.
        int bars = series(chart, SeriesID.HighLow).getItemCount() / 2;
        double[] closes = new double[bars];
        for (int i = 0; i < bars; i++) closes[i] = openClose(chart, i)[1];
        return closes;
    }

    private static double mean(double[] v, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) sum += v[i];
        // The average of v[from] to v[to - 1]; from must be below to.
        return sum / (to - from);
    }

    private static void assertPeriod(AppDriver app, RTChartView chart, int minutes) {
        XYMultipleSeriesRenderer r = chart.GetChartRenderer();
        // Checks a period everywhere it shows: the label, the stored "period" preference, the
        // window width, and a window that ends one minute past the newest candle.
        assertEquals(String.valueOf(minutes), app.text(R.id.chart_periodTV));
        assertEquals(minutes, app.current.getSharedPreferences("settings", 0).getInt("period", 0));
        assertEquals(minutes * MINUTE, r.getXAxisMax() - r.getXAxisMin(), 1);
        assertEquals(newestX(chart) + MINUTE, r.getXAxisMax(), 1);
        assertYFits(chart);
    }

    private static double newestX(RTChartView chart) {
        XYSeries hl = series(chart, SeriesID.HighLow);
        // Index itemCount - 2 is the low point of the newest candle, whose x is that candle's
        // minute.
        return hl.getX(hl.getItemCount() - 2);
    }

    /**
     * Every point becomes one finger, pointer ids counting up from 0 in argument order; the event
     * time is always 10 ms after the down time.
     */
    private static MotionEvent touch(long down, int action, float[]... points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the pointer data come meta state, button state, x and y precision of 1, device id,
        // edge flags, source and flags, all 0.
        return MotionEvent.obtain(down, down + 10, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Draws the view as the screen would (Robolectric does not draw by itself); gestures need a drawn chart. */
    private static void draw(View v) {
        // Robolectric does not draw by itself, so the view is drawn into a throwaway bitmap.
        v.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** One finger across the middle of the chart by dx pixels, in steps. */
    private static void drag(View v, float dx) {
        draw(v);
        // Centres the drag on the chart; for a width of 540 and dx of 180 it runs from x = 180 to
        // x = 360.
        float x = v.getWidth() / 2f - dx / 2, y = v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, new float[] {x, y}));
        // Ten moves of dx / 10 each, so the view sees a gradual drag rather than a jump.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, new float[] {x + dx * i / 10, y}));
        }
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, new float[] {x + dx, y}));
    }

    private static void swipe(View v, float dx) {
        drag(v, dx);
        // Runs what the gesture posted to the main looper before the period is checked.
        ShadowLooper.idleMainLooper();
    }

    /** Two fingers around the chart's middle, from apart pixels apart to apart2. */
    private static void pinch(View v, float apart, float apart2) {
        draw(v);
        float cx = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, new float[] {cx - apart / 2, y}));
        // The second finger, pointer index 1, goes down beside the first one, with the pair
        // centred on the middle.
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {cx - apart / 2, y}, new float[] {cx + apart / 2, y}));
        for (int i = 1; i <= 10; i++) {
            // The gap grows in ten equal steps; from 60 to 240 it grows 18 pixels each step.
            float d = apart + (apart2 - apart) * i / 10;
            v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, new float[] {cx - d / 2, y}, new float[] {cx + d / 2, y}));
        }
        // The second finger lifts first, then the first finger lifts with ACTION_UP.
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {cx - apart2 / 2, y}, new float[] {cx + apart2 / 2, y}));
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, new float[] {cx - apart2 / 2, y}));
    }

    private static void pickFuture(AppDriver app) {
        app.click(R.id.product_FuturesBut);
        // Waits for a view whose string tag starts with this prefix and is longer than it, then
        // clicks the first one found.
        assertTrue(app.until(() -> find(app.current.getWindow().getDecorView(), "HXI") != null, 10000));
        find(app.current.getWindow().getDecorView(), "HXI").performClick();
    }

    private static AppDriver openTrade(AppDriver app) {
        // Same login as the other tests; the menu may go through the product list on the way to
        // the trade screen.
        app.logIn("chart01", "pass1234");
        app.click(R.id.optionmenu_buysellIndex);
        app.until(() -> app.current instanceof BuySellIndex1Activity || app.current instanceof BuySellIndexDetailActivity, 10000);
        if (app.current instanceof BuySellIndex1Activity) pickFuture(app);
        app.waitFor(BuySellIndexDetailActivity.class, 10000);
        return app;
    }

    /** The normal trade screen of the front Harbour Index future, on its chart page, data drawn. */
    private static RTChartView openTradeChart(AppDriver app) {
        openTrade(app);
        ViewFlipper flipper = app.view(R.id.chart_flipper);
        // Child 1 of the flipper is the chart page; the toggle flips to it only if another page is
        // shown.
        if (flipper.getDisplayedChild() != 1) app.click(R.id.buysellindex2_BidAskAndChartToggleBut);
        assertEquals(1, flipper.getDisplayedChild());
        RTChartView chart = app.view(R.id.realtimechart);
        // Waits up to 20 s for the first chart data, then lets the app run another half second
        // before returning.
        assertTrue(app.until(() -> chart.GetChartDataCount() > 0, 20000));
        app.run(500);
        return chart;
    }

    private static XYSeries series(RTChartView chart, SeriesID id) {
        // Looks a series up by its SeriesID within the chart's current dataset.
        return RTHiLoOpenCloseLastChart.GetSeriesAt(chart.GetChartDataSet(), id);
    }

    /** {open, close} of candle i. */
    private static double[] openClose(RTChartView chart, int i) {
        XYSeries down = series(chart, SeriesID.OpenClose), up = series(chart, SeriesID.CloseOpen);
        // A candle whose OpenClose point is not the invisible marker is read from that series,
        // which holds the close first and then the open; otherwise CloseOpen holds the open first
        // and then the close.
        if (down.getY(2 * i) != TDFutureApplication.tempRTChartOCInvisibleY) {
            return new double[] {down.getY(2 * i + 1), down.getY(2 * i)};
        }
        return new double[] {up.getY(2 * i), up.getY(2 * i + 1)};
    }

    private static double lastClose(RTChartView chart) {
        // The close of the newest candle, indexed by the HighLow count.
        return openClose(chart, series(chart, SeriesID.HighLow).getItemCount() / 2 - 1)[1];
    }

    /** The y axis spans the lowest and highest value drawn in the x window, 5 beyond each. */
    private static void assertYFits(RTChartView chart) {
        XYMultipleSeriesRenderer r = chart.GetChartRenderer();
        XYMultipleSeriesDataset data = chart.GetChartDataSet();
        // Collects the lowest and highest y of every series within the x window, skipping points
        // that carry the invisible marker.
        double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
        for (int s = 0; s < data.getSeriesCount(); s++) {
            XYSeries series = data.getSeriesAt(s);
            for (int k = 0; k < series.getItemCount(); k++) {
                double x = series.getX(k), y = series.getY(k);
                if (x >= r.getXAxisMin() && x <= r.getXAxisMax() && y != TDFutureApplication.tempRTChartOCInvisibleY) {
                    low = Math.min(low, y);
                    high = Math.max(high, y);
                }
            }
        }
        // The axis adds 5 on each side; for a low of 20000 and a high of 20100 it spans 19995 to
        // 20105.
        assertEquals(low - 5, r.getYAxisMin(), 1e-9);
        assertEquals(high + 5, r.getYAxisMax(), 1e-9);
    }

    private static String hhmm(double x) {
        // Formats in the JVM's default time zone.
        return new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date((long) x));
    }

    /** Hong Kong time lies between two sessions (12:00-13:00, 16:30-17:15). */
    private static boolean inSessionBreak() {
        Calendar hk = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // Minutes since midnight: 720 is 12:00 and 781 is 13:01, so 12:00 to 13:00 counts; 990 to
        // 1035 is 16:30 to 17:15.
        int m = hk.get(Calendar.HOUR_OF_DAY) * 60 + hk.get(Calendar.MINUTE);
        return (m >= 720 && m < 781) || (m >= 990 && m < 1036);
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first search that returns the first view of the type, the root included.
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View find(View v, String prefix) {
        Object tag = v.getTag();
        // A tag equal to the bare prefix does not count; it must carry something after it.
        if (tag instanceof String && ((String) tag).startsWith(prefix) && ((String) tag).length() > prefix.length()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), prefix);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Tilts the phone: accelerometer readings (x, y) as the app's orientation listener needs them. */
    private static void turn(AppDriver app, float x, float y) {
        // Sends the same reading three times, running the app 100 ms after each, as x, y and a z
        // of 0.
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < 3; i++) {
            Shadows.shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {x, y, 0}).build());
            app.run(100);
        }
    }

    /** A phone with an accelerometer, there before the app starts listening to it. */
    public static class PhoneApp extends TestTDFutureApplication {
        @Override
        public void onCreate() {
            SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
            // The accelerometer is added before super.onCreate so it is already in the
            // SensorManager when the app first asks for it.
            Shadows.shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            super.onCreate();
        }
    }
}
