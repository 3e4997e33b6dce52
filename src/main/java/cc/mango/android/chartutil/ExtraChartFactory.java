package cc.mango.android.chartutil;

import android.graphics.Color;

import cc.mango.android.chart.RTHiLoOpenCloseLastChart;
import cc.mango.android.chart.RTHiLoOpenCloseLastChart.SeriesID;
import cc.mango.android.dto.StkIntraday;
import cc.quarovo.tdfutures.Common.ChartPeriod;
import cc.quarovo.tdfutures.TDFutureApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Builds and updates the real-time candle chart (RTHiLoOpenCloseLastChart). Its dataset holds one
 * series per SeriesID: HighLow, OpenClose and CloseOpen are RangeTimeSeries with one bar per
 * minute (a falling bar shows in OpenClose as close..open, a rising or flat one in CloseOpen as
 * open..close, and the other of the two holds tempRTChartOCInvisibleY there, so the three keep the
 * same indices); LastPrice is a flat line at the last close; then the Bollinger bands and the
 * moving averages, one point per bar that has a value.
 *
 * A bar's key is its minute in chart time: the epoch ms of the minute's HK wall-clock time read in
 * the device time zone (the labels print it back in that zone). While
 * testSelfAdjustChartDataNonLinear is on, real times at or after a row of
 * tempChartRemapRealToChart move by its offset, so the sessions join up on the chart, and
 * FindMinuteSkippedByChartTime gives the way back. Times of live prices come as "HH:mm:ss"
 * strings and take the date of the last bar.
 *
 * hloc arrays are {high, low, open, close}, as the activities keep them.
 */
public class ExtraChartFactory {
    private static final long INTERVAL = TDFutureApplication.tempRTChartDataInterval;
    private static final double INVISIBLE = TDFutureApplication.tempRTChartOCInvisibleY;
    /** A live time this far before the last bar belongs to the next day. */
    private static final long HALF_DAY = 12 * 3600 * 1000L;

    /**
     * One series renderer per colour, for the bar series, on a black chart with a grid, the session
     * break lines and X-only pan and zoom (no narrower than the shortest chart period).
     */
    public static XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        for (int color : colors) {
            SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
            seriesRenderer.setColor(color);
            renderer.addSeriesRenderer(seriesRenderer);
        }
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.BLACK);
        renderer.setLabelsColor(Color.LTGRAY);
        renderer.setLabelsTextSize(20);
        renderer.setMargins(new int[] { 10, 10, 40, 10 });
        renderer.setXLabels(5);
        renderer.setShowGrid(true);
        renderer.setShowCustomTextGrid(true);
        // Candle bodies take two thirds of a minute; ChartViewFactory narrows the wick series.
        renderer.setBarSpacing(0.5);
        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(true, false);
        renderer.setZoomInLimitX(ChartPeriod.IndexToPeriod(0).getValue() * (double) INTERVAL);
        return renderer;
    }

    /**
     * A dataset with one series per series renderer (RangeTimeSeries for the three bar series),
     * filled from stkItems, which may be null.
     */
    public static synchronized XYMultipleSeriesDataset buildDataset(List stkItems,
            XYMultipleSeriesRenderer renderer) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (int i = 0; i < renderer.getSeriesRendererCount(); i++) {
            String title = "";
            for (SeriesID id : SeriesID.values()) {
                if (id.getValue() == i) {
                    title = id.name();
                }
            }
            if (i <= SeriesID.CloseOpen.getValue()) {
                dataset.addSeries(new RangeTimeSeries(title));
            } else {
                dataset.addSeries(new XYSeries(title));
            }
        }
        buildDataset(dataset, stkItems, renderer, null, null);
        return dataset;
    }

    /**
     * Refills the series of dataSet in place (the chart keeps drawing the same series objects):
     * every series is emptied, then one bar per StkIntraday row. The candle handed over by
     * SetTempChartHLOC, which belongs to the minute before lpTimeStr, is added when the rows end
     * before that minute, and added to stkItems as a row too, so the curves' closes stay one per
     * bar. extraHLOC, when its high is above 0, is the candle at lpTimeStr. The X range then shows
     * the chart period up to the last bar and the Y range fits it.
     */
    public static synchronized void buildDataset(XYMultipleSeriesDataset dataSet, List stkItems,
            XYMultipleSeriesRenderer renderer, double[] extraHLOC, String lpTimeStr) {
        if (dataSet == null || renderer == null) {
            return;
        }
        for (int i = 0; i < dataSet.getSeriesCount(); i++) {
            dataSet.getSeriesAt(i).clear();
        }
        renderer.clearXTextLabels();

        if (stkItems != null) {
            for (Object item : stkItems) {
                if (!(item instanceof StkIntraday)) {
                    continue;
                }
                StkIntraday row = (StkIntraday) item;
                double x = rowX(row);
                if (Double.isNaN(x)) {
                    continue;
                }
                // Missing columns arrive as 0: the open takes the close, the high and low the
                // wider of open and close.
                double close = row.getClose();
                double open = row.getOpen() == 0 ? close : row.getOpen();
                double high = row.getDayhigh() == 0 ? Math.max(open, close) : row.getDayhigh();
                double low = row.getDaylow() == 0 ? Math.min(open, close) : row.getDaylow();
                addBar(dataSet, x, high, low, open, close);
            }
        }

        XYSeries highLow = RTHiLoOpenCloseLastChart.GetSeriesAt(dataSet, SeriesID.HighLow);
        if (highLow == null) {
            return;
        }
        double[] temp = TDFutureApplication.tempChartHLOC;
        if (lpTimeStr != null && isValid(temp)) {
            double x = liveX(dataSet, lpTimeStr, stkItems) - INTERVAL;
            int count = highLow.getItemCount();
            if (!Double.isNaN(x) && (count == 0 || x > highLow.getX(count - 2))) {
                addBar(dataSet, x, temp[0], temp[1], temp[2], temp[3]);
                if (stkItems != null) {
                    stkItems.add(newRow(x, temp));
                }
            }
        }
        if (lpTimeStr != null && isValid(extraHLOC) && extraHLOC[0] > 0) {
            double x = liveX(dataSet, lpTimeStr, stkItems);
            if (!Double.isNaN(x)) {
                addBar(dataSet, x, extraHLOC[0], extraHLOC[1], extraHLOC[2], extraHLOC[3]);
            }
        }

        int count = highLow.getItemCount();
        if (count == 0) {
            return;
        }
        // The session break lines, in chart time, on the day of the last bar.
        if (TDFutureApplication.testSelfAdjustChartDataNonLinear) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis((long) highLow.getX(count - 2));
            for (int[] breakLine : TDFutureApplication.tempChartBreakLine) {
                renderer.addXTextLabel(atTime(day, breakLine[0], breakLine[1]), "");
            }
        }
        fillLastPrice(dataSet);
        applyXWindow(dataSet, renderer);
        AutoFitYAxis(dataSet, renderer);
    }

    /** Marks that no finished candle is waiting (see SetTempChartHLOC). */
    public static synchronized void ClearTempChartHLOC() {
        for (int i = 0; i < TDFutureApplication.tempChartHLOC.length; i++) {
            TDFutureApplication.tempChartHLOC[i] = TDFutureApplication.tempRTChartInitHigh;
        }
    }

    /**
     * Keeps a copy of the candle of the minute that just ended, for the next rebuild: a download
     * that does not reach that minute yet still shows it.
     */
    public static synchronized void SetTempChartHLOC(double[] hloc) {
        if (hloc != null && hloc.length >= 4) {
            System.arraycopy(hloc, 0, TDFutureApplication.tempChartHLOC, 0, 4);
        }
    }

    /** {high, low, open, close} of the bar at the minute of timeStampString, or null if none. */
    public static synchronized double[] GetCurHLOC(XYMultipleSeriesDataset dataset,
            String timeStampString) {
        XYSeries highLow = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.HighLow);
        if (highLow == null) {
            return null;
        }
        double x = liveX(dataset, timeStampString, null);
        if (Double.isNaN(x)) {
            return null;
        }
        int index = highLow.getIndexForKey(x);
        return index >= 0 ? barHLOC(dataset, index) : null;
    }

    /**
     * Shows hloc as the bar at the minute of timeStampString. A bar already there is replaced, or,
     * with accumulate, widened by hloc's high and low and given its close. A new minute adds a bar
     * (see addNewPointToSeries) and redraws the curves with it; a changed last bar updates the last
     * close of the curves. The Y range then fits again.
     */
    public static synchronized void PlotCandle(XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, double[] hloc, boolean accumulate,
            String timeStampString, List dataList, ChartCurves chartCurves) {
        if (dataset == null || renderer == null || !isValid(hloc)) {
            return;
        }
        double x = liveX(dataset, timeStampString, dataList);
        XYSeries highLow = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.HighLow);
        if (Double.isNaN(x) || highLow == null) {
            return;
        }
        int index = highLow.getIndexForKey(x);
        if (index < 0) {
            addNewPointToSeries(dataset, renderer, hloc, 0, timeStampString, dataList, chartCurves);
            if (chartCurves != null) {
                chartCurves.DrawChartCurves(dataset, renderer, dataList);
            }
            return;
        }
        double[] bar = hloc;
        if (accumulate) {
            double[] current = barHLOC(dataset, index);
            bar = new double[] { Math.max(current[0], hloc[0]), Math.min(current[1], hloc[1]),
                    current[2], hloc[3] };
        }
        boolean isLastBar = index == highLow.getItemCount() - 2;
        addBar(dataset, x, bar[0], bar[1], bar[2], bar[3]);
        if (isLastBar && chartCurves != null) {
            chartCurves.SetLastClose(bar[3]);
            chartCurves.RefreshChartCurves(dataset, renderer, dataList);
        }
        fillLastPrice(dataset);
        AutoFitYAxis(dataset, renderer);
    }

    /**
     * Puts hloc as the bar minuteOffset minutes after the minute of timeStampString (replacing a
     * bar already there). A new bar's close goes to chartCurves as a supplementary point. The X
     * range then shows the chart period up to the last bar and the Y range fits it.
     */
    public static synchronized void addNewPointToSeries(XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, double[] hloc, int minuteOffset,
            String timeStampString, List dataList, ChartCurves chartCurves) {
        if (dataset == null || renderer == null || !isValid(hloc)) {
            return;
        }
        XYSeries highLow = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.HighLow);
        double x = liveX(dataset, timeStampString, dataList) + minuteOffset * INTERVAL;
        if (Double.isNaN(x) || highLow == null) {
            return;
        }
        boolean isNew = highLow.getIndexForKey(x) < 0;
        addBar(dataset, x, hloc[0], hloc[1], hloc[2], hloc[3]);
        if (isNew && chartCurves != null) {
            chartCurves.SupplementaryPointsAdd(hloc[3]);
        }
        fillLastPrice(dataset);
        applyXWindow(dataset, renderer);
        AutoFitYAxis(dataset, renderer);
    }

    /** {minX, maxX, minY, maxY} as the renderer holds them, for SetAxis to put back. */
    public static synchronized double[] getAxis(XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        if (renderer == null) {
            return null;
        }
        return new double[] { renderer.getXAxisMin(), renderer.getXAxisMax(),
                renderer.getYAxisMin(), renderer.getYAxisMax() };
    }

    public static synchronized void SetAxis(XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, double[] axis) {
        if (renderer == null || axis == null || axis.length < 4) {
            return;
        }
        renderer.setXAxisMin(axis[0]);
        renderer.setXAxisMax(axis[1]);
        renderer.setYAxisMin(axis[2]);
        renderer.setYAxisMax(axis[3]);
    }

    /**
     * Fits the Y range to the values shown in the current X range, tempRTChartYPad beyond the
     * lowest and highest, so the chart's outer Y labels fall on them. While zoomed, the zoomed bar
     * count becomes the minutes the X range spans.
     */
    public static synchronized void AutoFitYAxis(XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        if (dataset == null || renderer == null) {
            return;
        }
        double minX = renderer.isMinXSet() ? renderer.getXAxisMin() : -Double.MAX_VALUE;
        double maxX = renderer.isMaxXSet() ? renderer.getXAxisMax() : Double.MAX_VALUE;
        double low = Double.MAX_VALUE;
        double high = -Double.MAX_VALUE;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            synchronized (series) {
                for (int k = 0; k < series.getItemCount(); k++) {
                    double x = series.getX(k);
                    double y = series.getY(k);
                    if (x >= minX && x <= maxX && y != INVISIBLE) {
                        low = Math.min(low, y);
                        high = Math.max(high, y);
                    }
                }
            }
        }
        if (low <= high) {
            renderer.setYAxisMin(low - TDFutureApplication.tempRTChartYPad);
            renderer.setYAxisMax(high + TDFutureApplication.tempRTChartYPad);
        }
        if (TDFutureApplication.tempRTChartZoomed && renderer.isMinXSet() && renderer.isMaxXSet()) {
            TDFutureApplication.tempRTChartZoomedBarCount = (int) Math.round((maxX - minX) / INTERVAL);
        }
    }

    /** Moves the X range back to end at the last bar, keeping a zoomed width, and fits Y. */
    public static synchronized void AutoShiftXAxis(XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        if (dataset == null || renderer == null) {
            return;
        }
        applyXWindow(dataset, renderer);
        AutoFitYAxis(dataset, renderer);
    }

    /**
     * Refills the three Bollinger series from closeList, close i at bar i; bars before the first
     * full period get no point.
     */
    public static synchronized void DrawBolinger(XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, List<Double> closeList, Bolinger bolinger) {
        XYSeries highLow = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.HighLow);
        XYSeries lower = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.BolingerLB);
        XYSeries middle = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.BolingerMB);
        XYSeries upper = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.BolingerUB);
        if (highLow == null || lower == null || middle == null || upper == null) {
            return;
        }
        lower.clear();
        middle.clear();
        upper.clear();
        if (bolinger == null || !bolinger.initData(closeList)) {
            return;
        }
        int bars = highLow.getItemCount() / 2;
        for (int i = 0; i < closeList.size() && i < bars; i++) {
            // down, middle, up; all -99999 before the first full period
            double[] bands = bolinger.getAllBands(i);
            if (bands[0] == INVISIBLE) {
                continue;
            }
            double x = highLow.getX(2 * i);
            lower.add(x, bands[0]);
            middle.add(x, bands[1]);
            upper.add(x, bands[2]);
        }
    }

    /** Refills the series of seriesID from closeList like DrawBolinger. */
    public static synchronized void DrawMovingAverage(XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, List<Double> closeList,
            MovingAverage movingAverage, SeriesID seriesID) {
        XYSeries highLow = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.HighLow);
        XYSeries line = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, seriesID);
        if (highLow == null || line == null) {
            return;
        }
        line.clear();
        if (movingAverage == null || !movingAverage.initData(closeList)) {
            return;
        }
        int bars = highLow.getItemCount() / 2;
        for (int i = 0; i < closeList.size() && i < bars; i++) {
            double value = movingAverage.getValue(i);
            if (value != INVISIBLE) {
                line.add(highLow.getX(2 * i), value);
            }
        }
    }

    /**
     * The ms to add to a chart time to get the real time: the offset of the last row of
     * tempChartRemapChartToReal that the time is after (a row's own minute is still the session
     * before the break line one minute later); 0 before the first row.
     */
    public static long FindMinuteSkippedByChartTime(Date chartTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(chartTime);
        int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        long offset = 0;
        for (int[] row : TDFutureApplication.tempChartRemapChartToReal) {
            if (minuteOfDay > row[0] * 60 + row[1]) {
                offset = row[2];
            }
        }
        return offset;
    }

    /** The chart time of the minute hh:mm on day: real to chart by tempChartRemapRealToChart. */
    private static double chartX(Calendar day, int hh, int mm) {
        double x = atTime(day, hh, mm);
        if (TDFutureApplication.testSelfAdjustChartDataNonLinear) {
            int minuteOfDay = hh * 60 + mm;
            long offset = 0;
            for (int[] row : TDFutureApplication.tempChartRemapRealToChart) {
                if (minuteOfDay >= row[0] * 60 + row[1]) {
                    offset = row[2];
                }
            }
            x += offset;
        }
        return x;
    }

    private static double atTime(Calendar day, int hh, int mm) {
        Calendar calendar = (Calendar) day.clone();
        calendar.set(Calendar.HOUR_OF_DAY, hh);
        calendar.set(Calendar.MINUTE, mm);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The chart time of a row (yyyyMMdd date, HHmmss time); NaN when either does not parse. */
    private static double rowX(StkIntraday row) {
        try {
            Calendar day = Calendar.getInstance();
            day.setTime(new SimpleDateFormat("yyyyMMdd").parse(row.getDtyyyymmdd()));
            int time = (int) Double.parseDouble(row.getTime());
            return chartX(day, time / 10000, time / 100 % 100);
        } catch (ParseException e) {
            return Double.NaN;
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /**
     * The chart time of a live "HH:mm:ss" (or "HH:mm") time on the day of the last bar, else of
     * the last row of dataList, else of today in Hong Kong; a time over half a day before the last
     * bar is on the next day. NaN when the time does not parse.
     */
    private static double liveX(XYMultipleSeriesDataset dataset, String time, List dataList) {
        int hh, mm;
        try {
            String[] parts = time.split(":");
            hh = Integer.parseInt(parts[0].trim());
            mm = Integer.parseInt(parts[1].trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
        XYSeries highLow = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.HighLow);
        int count = highLow == null ? 0 : highLow.getItemCount();
        Calendar day = Calendar.getInstance();
        if (count > 0) {
            day.setTimeInMillis((long) highLow.getX(count - 2));
        } else if (dataList != null && !dataList.isEmpty()
                && dataList.get(dataList.size() - 1) instanceof StkIntraday) {
            try {
                String date = ((StkIntraday) dataList.get(dataList.size() - 1)).getDtyyyymmdd();
                day.setTime(new SimpleDateFormat("yyyyMMdd").parse(date));
            } catch (ParseException e) {
                return Double.NaN;
            }
        } else {
            Calendar hongKong = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            day.clear();
            day.set(hongKong.get(Calendar.YEAR), hongKong.get(Calendar.MONTH),
                    hongKong.get(Calendar.DAY_OF_MONTH));
        }
        double x = chartX(day, hh, mm);
        if (count > 0 && x < highLow.getX(count - 2) - HALF_DAY) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            x = chartX(day, hh, mm);
        }
        return x;
    }

    /** A row for the bar at chart time x, dated and timed in real time. */
    private static StkIntraday newRow(double x, double[] hloc) {
        long realTime = (long) x;
        if (TDFutureApplication.testSelfAdjustChartDataNonLinear) {
            realTime += FindMinuteSkippedByChartTime(new Date(realTime));
        }
        StkIntraday row = new StkIntraday();
        row.setDtyyyymmdd(new SimpleDateFormat("yyyyMMdd").format(new Date(realTime)));
        row.setTime(new SimpleDateFormat("HHmmss").format(new Date(realTime)));
        row.setDayhigh(hloc[0]);
        row.setDaylow(hloc[1]);
        row.setOpen(hloc[2]);
        row.setClose(hloc[3]);
        return row;
    }

    /** A complete candle: none of its values is still at the start value of the activities. */
    private static boolean isValid(double[] hloc) {
        return hloc != null && hloc.length >= 4
                && hloc[0] != TDFutureApplication.tempRTChartInitHigh
                && hloc[1] != TDFutureApplication.tempRTChartInitLow
                && hloc[2] != INVISIBLE && hloc[3] != INVISIBLE;
    }

    /** Puts the bar at x into the three bar series, replacing one already there. */
    private static void addBar(XYMultipleSeriesDataset dataset, double x, double high, double low,
            double open, double close) {
        XYSeries highLow = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.HighLow);
        XYSeries openClose = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.OpenClose);
        XYSeries closeOpen = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.CloseOpen);
        if (!(highLow instanceof RangeTimeSeries) || !(openClose instanceof RangeTimeSeries)
                || !(closeOpen instanceof RangeTimeSeries)) {
            return;
        }
        for (XYSeries series : new XYSeries[] { highLow, openClose, closeOpen }) {
            int index = series.getIndexForKey(x);
            if (index >= 0) {
                series.remove(index);
            }
        }
        ((RangeTimeSeries) highLow).add(x, low, high);
        if (close < open) {
            ((RangeTimeSeries) openClose).add(x, close, open);
            ((RangeTimeSeries) closeOpen).add(x, INVISIBLE, INVISIBLE);
        } else {
            ((RangeTimeSeries) openClose).add(x, INVISIBLE, INVISIBLE);
            ((RangeTimeSeries) closeOpen).add(x, open, close);
        }
    }

    /** {high, low, open, close} of the bar whose first point is at index. */
    private static double[] barHLOC(XYMultipleSeriesDataset dataset, int index) {
        XYSeries highLow = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.HighLow);
        XYSeries openClose = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.OpenClose);
        XYSeries closeOpen = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.CloseOpen);
        double open, close;
        if (openClose.getY(index) != INVISIBLE) {
            close = openClose.getY(index);
            open = openClose.getY(index + 1);
        } else {
            open = closeOpen.getY(index);
            close = closeOpen.getY(index + 1);
        }
        return new double[] { highLow.getY(index + 1), highLow.getY(index), open, close };
    }

    /** The flat last-price line at the last bar's close, a minute beyond the bars on each side. */
    private static void fillLastPrice(XYMultipleSeriesDataset dataset) {
        XYSeries highLow = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.HighLow);
        XYSeries lastPrice = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.LastPrice);
        if (highLow == null || lastPrice == null) {
            return;
        }
        lastPrice.clear();
        int count = highLow.getItemCount();
        if (count == 0) {
            return;
        }
        double close = barHLOC(dataset, count - 2)[3];
        lastPrice.add(highLow.getX(0) - INTERVAL, close);
        lastPrice.add(highLow.getX(count - 2) + INTERVAL, close);
    }

    /**
     * Shows the chart period (the zoomed width while zoomed) ending a minute after the last bar;
     * pans may reach from a minute before the first bar to there.
     */
    private static void applyXWindow(XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        XYSeries highLow = RTHiLoOpenCloseLastChart.GetSeriesAt(dataset, SeriesID.HighLow);
        if (highLow == null || highLow.getItemCount() == 0) {
            return;
        }
        double firstX = highLow.getX(0);
        double lastX = highLow.getX(highLow.getItemCount() - 2);
        double span = TDFutureApplication.rtChartPeriod.getValue() * (double) INTERVAL;
        if (TDFutureApplication.tempRTChartZoomed && renderer.isMinXSet() && renderer.isMaxXSet()) {
            span = renderer.getXAxisMax() - renderer.getXAxisMin();
        }
        if (span <= 0) {
            span = ChartPeriod.Period.Period60Minutes.getValue() * (double) INTERVAL;
        }
        double maxX = lastX + INTERVAL;
        double minX = maxX - span;
        renderer.setXAxisMin(minX);
        renderer.setXAxisMax(maxX);
        renderer.setPanLimits(new double[] { Math.min(firstX - INTERVAL, minX), maxX });
    }
}
