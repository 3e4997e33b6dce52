/*
 * Keeps a close-price series and display switches for a Bollinger band and three moving-average
 * overlays, and draws whichever overlay the application-wide ChartCurveSetting picks. The show
 * flags persist in the "chartcurves" shared preferences, while the periods and the band multiplier
 * are copied from TDFutureApplication on construction. DrawChartCurves rebuilds closeList from the
 * intraday items plus any supplementary closes, then RefreshChartCurves hands closeList and the
 * matching calculator to ExtraChartFactory. For live ticks, SetLastClose and the GetLast methods
 * rewrite only the newest point instead of rebuilding.
 */
package cc.mango.android.chartutil;

import android.content.Context;
import android.content.SharedPreferences;

import cc.mango.android.chart.RTHiLoOpenCloseLastChart;
import cc.mango.android.dto.StkIntraday;
import cc.quarovo.tdfutures.TDFutureApplication;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 为了显示几条重叠的 均线图 和 保力加通道，
 * 根据 ChartCurveSetting 在图表中画出对应的曲线。
 */
public class ChartCurves {
	private Context theContext;

    /**
     * These defaults apply only when no stored flag exists; the period and multiplier are always
     * replaced by the application's values during restore.
     */
    private boolean isShowBolinger = true;
    private int BolingerPeriod_N = 20;
    private int BolingerTimes_K = 2;

    /**
     * Slot i pairs with preference key "isShowMovingAverage" + i, calculator myMovingAverage[i]
     * and series MovingAverageL(i+1).
     */
    private boolean[]   isShowMovingAverage = {true, true, true};
    private int[]     movingAveragePeriod = {2, 5, 10};

    /**
     * closeList feeds every overlay; closeListSup holds closes added after the base list was
     * taken, and closeListSupIndex counts base plus supplementary points.
     */
    private List<Double> closeList = new ArrayList<Double>();
    private List<Double> closeListSup = new ArrayList<Double>();
    private int closeListSupIndex = 0;
    private boolean isSuspendAdd = false;

    /**
     * Static, so each new ChartCurves replaces the calculators for all instances.
     */
    private static Bolinger     myBolinger;
    private static MovingAverage[] myMovingAverage;


    public ChartCurves(Context _context) {
        theContext = _context;
        restoreChartCurvesPreference();

        myBolinger = new Bolinger(BolingerPeriod_N, BolingerTimes_K);

        int mvNum = movingAveragePeriod.length;
        myMovingAverage = new MovingAverage[mvNum];
        for (int index = 0; index < mvNum; index++) {
            myMovingAverage[index] =  new MovingAverage(movingAveragePeriod[index]);
        }
    }

    // -- Preference
    private void restoreChartCurvesPreference() {
        SharedPreferences pref = theContext.getSharedPreferences( "chartcurves", Context.MODE_PRIVATE);

        isShowBolinger = pref.getBoolean("isShowBolinger", isShowBolinger);
        BolingerPeriod_N = TDFutureApplication.BolingerPeriod_N;
        BolingerTimes_K = TDFutureApplication.BolingerTimes_K;

        for (int index = 0; index < TDFutureApplication.movingAveragePeriod.length; index++) {
            isShowMovingAverage[index] = pref.getBoolean("isShowMovingAverage" + index, isShowMovingAverage[index]);
            movingAveragePeriod[index] = TDFutureApplication.movingAveragePeriod[index];
        }
    }

    /**
     * Only the show flags are written; periods are not persisted here.
     */
    private void storeChartCurvesPreference() {
        SharedPreferences.Editor prefEditor = theContext.getSharedPreferences( "chartcurves", Context.MODE_PRIVATE).edit();

        prefEditor.putBoolean("isShowBolinger", isShowBolinger);

        for (int index = 0; index < movingAveragePeriod.length; index++) {
            prefEditor.putBoolean("isShowMovingAverage" + index, isShowMovingAverage[index]);
        }

        prefEditor.commit();
    }

    // ----------------------------------------------------
    public double getLastClose() {
        double lastClose = Double.NaN;
        int size = closeList.size();
        if (size > 0) {
            lastClose = closeList.get(size - 1);
        }
        return lastClose;
    }

    /**
     * Does nothing on an empty closeList, and leaves the calculators alone; GetLastBolingerData
     * and GetLastMovingAverageData update those.
     */
    public void SetLastClose(double newValue) {
        int size = closeList.size();
        if (size > 0) {
            closeList.set(size - 1, newValue);

            int supSize = closeListSup.size();
            if (supSize > 0) {
                closeListSup.set(supSize - 1, newValue);
            }
        }
    }

    // refresh myBolinger
    public double[] GetLastBolingerData(double newValue) {
        return myBolinger.setLastData(newValue);
    }

    // refresh myMovingAverage
    public double[] GetLastMovingAverageData(double newValue) {
        // Each entry is that average's revised newest value, or -99999 when it has fewer points
        // than its period.
        double[] theArr = new double[movingAveragePeriod.length];
        for (int index = 0; index < movingAveragePeriod.length; index++) {
            theArr[index] = myMovingAverage[index].setLastData(newValue);
        }

        return theArr;
    }

    public void SetBolingerEnabled(boolean enabled) {
        isShowBolinger = enabled;
        storeChartCurvesPreference();
    }

    public void ToggleBolingerEnabled() {
        isShowBolinger = !isShowBolinger;
        storeChartCurvesPreference();
    }

    /**
     * Any exception, such as a non-StkIntraday item or a null list, ends the copy silently and
     * keeps what was already added.
     */
    private void setCloseList(List list) {
        closeList.clear();
        try {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                StkIntraday temp = (StkIntraday)list.get(i);
                closeList.add(temp.getClose());
            }

            // Supplementary closes are appended only when the counter is past the base size.
            // Example: clearing with 50 items sets the counter to 50, two adds make 52, and a
            // redraw with the same 50 items appends both; a 52-item list appends none.
            if (closeListSup.size() > 0 && closeListSupIndex > size) {
                for (int i = 0; i < closeListSup.size(); i++) {
                    closeList.add(closeListSup.get(i));
                }
            }
        } catch (Exception e) {
        }
    }


    public void SupplementaryPointsClear(List list) {
        // The counter starts at the base list size, or 0 for a null list, and suspension is
        // lifted.
        closeListSupIndex = 0;
        closeListSup.clear();
        isSuspendAdd = false;
        if (list != null) {
            closeListSupIndex = list.size();
        }
    }

    public void SupplementaryPointsAdd(double close) {
        if (isSuspendAdd) {
            return;
        }

        // Takes a close only when the counter equals base plus supplementary size; once
        // setCloseList has merged the supplementary points into closeList the sum exceeds the
        // counter, so adds are ignored until the next clear.
        if (closeListSupIndex == closeList.size() + closeListSup.size()) {
            closeListSup.add(close);
            closeListSupIndex++;
        }
    }

    public void setSuspendAdd(boolean _isSuspend) {
        isSuspendAdd = _isSuspend;
    }

    public void RefreshChartCurves(XYMultipleSeriesDataset chartDataset, XYMultipleSeriesRenderer renderer, List _originalClosePriceList) {
        // Setting 1 draws the Bollinger band, 2 the moving averages, and any other value draws
        // nothing.
        if (TDFutureApplication.ChartCurveSetting == 1) {
            if (isShowBolinger) {
                ExtraChartFactory.DrawBolinger(chartDataset, renderer, closeList, myBolinger);
            }
        } else if (TDFutureApplication.ChartCurveSetting == 2) {
            if (isShowMovingAverage[0] && movingAveragePeriod[0] > 0) {
                ExtraChartFactory.DrawMovingAverage(chartDataset, renderer, closeList, myMovingAverage[0], RTHiLoOpenCloseLastChart.SeriesID.MovingAverageL1);
            }

            if (isShowMovingAverage[1] && movingAveragePeriod[1] > 0) {
                ExtraChartFactory.DrawMovingAverage(chartDataset, renderer, closeList, myMovingAverage[1], RTHiLoOpenCloseLastChart.SeriesID.MovingAverageL2);
            }

            if (isShowMovingAverage[2] && movingAveragePeriod[2] > 0) {
                ExtraChartFactory.DrawMovingAverage(chartDataset, renderer, closeList, myMovingAverage[2], RTHiLoOpenCloseLastChart.SeriesID.MovingAverageL3);
            }
        }
    }

    public void DrawChartCurves(XYMultipleSeriesDataset chartDataset, XYMultipleSeriesRenderer renderer, List _originalClosePriceList) {
        // closeList must be rebuilt first, since every overlay reads it.
        setCloseList(_originalClosePriceList);

        RefreshChartCurves(chartDataset, renderer, _originalClosePriceList);
    }
}
