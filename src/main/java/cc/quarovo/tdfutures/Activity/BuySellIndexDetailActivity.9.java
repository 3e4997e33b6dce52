package cc.quarovo.tdfutures.Activity;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cc.mango.android.chart.RTChartView;
import cc.mango.android.chartutil.ChartCurves;
import cc.mango.android.chartutil.ChartViewFactory;
import cc.mango.android.chartutil.ExtraChartFactory;
import cc.mango.android.dto.StkIntraday;
import cc.mango.data.DataHelper;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.Services.NonSPRequest;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.widget.SwipeInterface;
import java.util.ArrayList;
import java.util.List;

/**
 * Real-time chart screen for one product. It rebuilds the chart from chart download replies and
 * changes the period on swipes.
 */
public class BuySellIndexDetailActivity extends ChangePortraitAndLandscapeActivity implements
        View.OnClickListener, FutureDataStore.TDDataStoreChangeListener, SPServerReply.IServer_Report,
        SwipeInterface {

    /**
     * This is a count of retries left, not a flag. It goes down on each failed download and is
     * zeroed on success.
     */
    private int isChartDownloadNeedRetry;

    protected String storedTimeStampString;

    private TextView chartPeriodTV;

    private double[] hloc;
    private RTChartView realTimeView;
    private ChartCurves myChartCurves;
    protected String productIdString;
    protected Handler msgHandler;
    protected boolean isShowRTChart;
    // Set to true once a reply has been handled here, so the general handler is skipped
    protected boolean isSeverReplyHandled;

    @Override
    public void IServer_Response(final boolean iSuccessfulSend,
                                 final SPServerReply iResult) {

        // Cleared for each reply. The posted block sets it for chart download results, so only
        // other replies reach the general handler.
        isSeverReplyHandled = false;
        // All reply handling and chart updates run on msgHandler's thread, not on the caller's.
        msgHandler.post(new Runnable() {
            @Override
            public void run() {

                TDFutureLog.i("TimDebug",
                        "BuySellIndexDetailActivity IServer_Response iSuccessfulSend="
                                + iSuccessfulSend);

                if (iSuccessfulSend) {

                    if (iResult instanceof NonSPRequest.NonSPChartDownload_Result) {

                        // A successful download clears any remaining retries.
                        isChartDownloadNeedRetry = 0;
                        if (realTimeView != null) {
                            NonSPRequest.NonSPChartDownload_Result rst = (NonSPRequest.NonSPChartDownload_Result) iResult;

                            String retString = rst.retMessage;

                            if (retString != null) {
                                String[] bigArrayItems = retString.split("\n");

                                // At least two lines are needed because the first is a header. A
                                // reply with only the header leaves the chart unchanged.
                                if (bigArrayItems != null
                                        && bigArrayItems.length > 1) {

                                    List<StkIntraday> dtos = new ArrayList<StkIntraday>();
                                    int size = bigArrayItems.length;
                                    StkIntraday dto = null;
                                    String lastTime = "";
                                    // First line is a header
                                    for (int i = 1; i < size; i++) {
                                        String lineStr = bigArrayItems[i];
                                        if (lineStr != null
                                                && lineStr.trim().length() != 0) {
                                            try {
                                                // Columns are date, time and close, then optional
                                                // volume, high, low and open. Missing optional
                                                // columns become 0.
                                                String[] temps = lineStr.trim()
                                                        .split(",");

                                                // In discard mode, rows whose time falls inside any
                                                // inclusive [start, end] pair of
                                                // tempChartTimeDiscard are skipped. A time that is
                                                // not numeric throws, and the outer catch drops that
                                                // row.
                                                if (TDFutureApplication.testSelfAdjustChartDataNonLinear) {

                                                    double theTime = Double
                                                            .parseDouble(temps[1]);
                                                    boolean isContinue = false;
                                                    for (int index = 0; index < TDFutureApplication.tempChartTimeDiscard.length; index++) {
                                                        if (theTime >= TDFutureApplication.tempChartTimeDiscard[index][0]
                                                                && theTime <= TDFutureApplication.tempChartTimeDiscard[index][1]) {

                                                            isContinue = true;
                                                            break;
                                                        }
                                                    }

                                                    if (isContinue) {
                                                        continue;
                                                    }
                                                }

                                                // Fill the lunch break gap with copies of the last point
                                                if (lastTime.equals("122900")
                                                        && temps[1]
                                                        .equals("130000")) {
                                                    // Only when the previous row's time is exactly
                                                    // "122900" and this row's is "130000", 30 copies of
                                                    // the previous row are added, timed 123000, 123100 …
                                                    // 125900 (step 100 on HHMMSS). dto is never null
                                                    // here, because lastTime is only set after dto is
                                                    // assigned.
                                                    for (int loopTime = 123000; loopTime <= 125900; loopTime += 100) {
                                                        StkIntraday newDto = StkIntraday
                                                                .getNew(dto,
                                                                        ""
                                                                                + loopTime);
                                                        dtos.add(newDto);
                                                    }
                                                }

                                                dto = new StkIntraday();
                                                dto.setDtyyyymmdd(temps[0]);
                                                lastTime = temps[1];
                                                dto.setTime(temps[1]);
                                                dto.setClose(Double
                                                        .parseDouble(temps[2]));

                                                // A bad volume is caught on its own, so the row is
                                                // still kept. A bad close, high, low or open drops
                                                // the whole row through the outer catch.
                                                try {
                                                    dto.setVol(temps.length >= 4 ? Double
                                                            .parseDouble(temps[3])
                                                            : 0);
                                                } catch (NumberFormatException e) {

                                                    e.printStackTrace();
                                                }

                                                dto.setDayhigh(temps.length >= 5 ? Double
                                                        .parseDouble(temps[4])
                                                        : 0);
                                                dto.setDaylow(temps.length >= 6 ? Double
                                                        .parseDouble(temps[5])
                                                        : 0);
                                                dto.setOpen(temps.length >= 7 ? Double
                                                        .parseDouble(temps[6])
                                                        : 0);
                                                dtos.add(dto);

                                            } catch (Exception e) {

                                            }

                                        }
                                    }

                                    double[] range = null;

                                    // If the user has panned, the current axis range is saved here
                                    // and restored after the redraw, so the view stays where it
                                    // was.
                                    if (TDFutureApplication.tempRTChartPanned) {
                                        range = ExtraChartFactory.getAxis(
                                                realTimeView.GetChartDataSet(),
                                                realTimeView.GetChartRenderer());
                                    }

                                    ChartViewFactory
                                            .ResetRealTimeCandlestickChartView3(
                                                    realTimeView
                                                            .GetChartDataSet(),
                                                    realTimeView
                                                            .GetChartRenderer(),
                                                    dtos,
                                                    new double[] { 0, 0, 0, 0 },
                                                    storedTimeStampString);

                                    realTimeView.SetChartDataList(dtos);

                                    ResetHLOC(
                                            ExtraChartFactory.GetCurHLOC(
                                                    realTimeView
                                                            .GetChartDataSet(),
                                                    storedTimeStampString),
                                            true);

                                    myChartCurves
                                            .SupplementaryPointsClear(dtos);

                                    // The live point is left out only when discard mode is on and
                                    // isDiscardStoredTimeStampString() reports true.
                                    boolean isAddNewPoint = true;
                                    if (TDFutureApplication.testSelfAdjustChartDataNonLinear
                                            && isDiscardStoredTimeStampString()) {
                                        isAddNewPoint = false;
                                    }

                                    // A value of -99999 in hloc[0] means there is no current
                                    // value, so no extra live point is added.
                                    if (isAddNewPoint && hloc[0] != -99999) {

                                        ExtraChartFactory.addNewPointToSeries(
                                                realTimeView.GetChartDataSet(),
                                                realTimeView.GetChartRenderer(),
                                                hloc,

                                                0, storedTimeStampString,
                                                realTimeView.GetChartDataList(),
                                                myChartCurves);

                                    }

                                    myChartCurves.DrawChartCurves(
                                            realTimeView.GetChartDataSet(),
                                            realTimeView.GetChartRenderer(),
                                            realTimeView.GetChartDataList());

                                    if (TDFutureApplication.tempRTChartPanned) {
                                        ExtraChartFactory
                                                .SetAxis(realTimeView
                                                                .GetChartDataSet(),
                                                        realTimeView
                                                                .GetChartRenderer(),
                                                        range);
                                    }
                                    realTimeView.repaint();
                                }
                            }
                        }

                        // Chart results are always marked handled, even when the view is null or
                        // the reply is empty, so GeneralServerResponse never receives them.
                        isSeverReplyHandled = true;
                    }
                } else {

                    if (iResult instanceof NonSPRequest.NonSPChartDownload_Result) {

                        TDFutureLog.i("TimDebug",
                                "BuySellIndexDetailActivity IServer_Response instanceof NonSPChartDownload_Result");
                        // Each failure uses up one retry. Once the count reaches 0, failures are
                        // only logged.
                        if (isChartDownloadNeedRetry > 0) {
                            TDFutureLog
                                    .i("TimDebug",
                                            "NonSPChartDownload_Result NOT iSuccessfulSend retyr ChartDownload countnow="
                                                    + isChartDownloadNeedRetry);
                            isChartDownloadNeedRetry--;

                            // Retry the chart download
                            ChartDownload(productIdString,
                                    DataHelper.DATA_TIME_TYPE.TODAY, 5000);
                        }
                        // A failed download is marked handled even when no retries remain.
                        isSeverReplyHandled = true;
                    }
                }

                // Every reply type other than a chart download ends up here.
                if (isSeverReplyHandled == false) {
                    GeneralServerResponse(iSuccessfulSend, iResult);
                }

            }

        });

    }

    /**
     * Rebuilds the chart from the data list the view already holds, without downloading. Does
     * nothing if that list is null.
     */
    private void resetChart() {

        TDFutureLog.w("TimDebug", "resetChart b4 GetChartDataList");
        List<StkIntraday> dtos = (List<StkIntraday>) (realTimeView
                .GetChartDataList());
        TDFutureLog.w("TimDebug", "resetChart after GetChartDataList");

        if (dtos != null) {

            double[] range = null;

            if (TDFutureApplication.tempRTChartPanned) {
                range = ExtraChartFactory.getAxis(realTimeView.GetChartDataSet(),
                        realTimeView.GetChartRenderer());
            }

            TDFutureLog.w("TimDebug", "resetChart b4 ResetRealTimeCandlestickChartView3");
            ChartViewFactory.ResetRealTimeCandlestickChartView3(
                    realTimeView.GetChartDataSet(),
                    realTimeView.GetChartRenderer(), dtos, new double[] { 0, 0,
                            0, 0 }, storedTimeStampString);
            TDFutureLog.w("TimDebug", "resetChart after ResetRealTimeCandlestickChartView3");

            ResetHLOC(
                    ExtraChartFactory.GetCurHLOC(realTimeView.GetChartDataSet(),
                            storedTimeStampString), true);

            TDFutureLog.w("TimDebug", "resetChart after ResetHLOC");
            boolean isAddNewPoint = true;
            if (TDFutureApplication.testSelfAdjustChartDataNonLinear
                    && isDiscardStoredTimeStampString()) {
                isAddNewPoint = false;
            }

            if (isAddNewPoint && hloc[0] != -99999) {
                TDFutureLog.w("TimDebug", "resetChart b4 setSuspendAdd");
                // Adding is suspended only around PlotCandle and is resumed right after. The
                // curves are then refreshed below from the full data list.
                myChartCurves.setSuspendAdd(true);
                TDFutureLog.w("TimDebug", "resetChart after setSuspendAdd");
                ExtraChartFactory.PlotCandle(realTimeView.GetChartDataSet(),
                        realTimeView.GetChartRenderer(), hloc, false,
                        storedTimeStampString, realTimeView.GetChartDataList(),
                        myChartCurves);
                myChartCurves.setSuspendAdd(false);
                TDFutureLog.w("TimDebug",
                        "resetChart after PlotCandle");
            }
            TDFutureLog.w("TimDebug",
                    "resetChart b4 RefreshChartCurves");
            myChartCurves.RefreshChartCurves(realTimeView.GetChartDataSet(),
                    realTimeView.GetChartRenderer(), realTimeView.GetChartDataList());
            TDFutureLog.w("TimDebug",
                    "resetChart after RefreshChartCurves");
            if (TDFutureApplication.tempRTChartPanned) {

                TDFutureLog.w("TimDebug",
                        "resetChart b4 SetAxis");
                ExtraChartFactory.SetAxis(realTimeView.GetChartDataSet(),
                        realTimeView.GetChartRenderer(), range);

                TDFutureLog.w("TimDebug", "resetChart after SetAxis");
            }

            TDFutureLog.w("TimDebug", "resetChart b4 chartAutoYAxis");
            chartAutoYAxis();
            TDFutureLog.w("TimDebug",
                    "resetChart after chartAutoYAxis");

            // While zoomed, the label shows the zoomed bar count instead of the configured period.
            if (TDFutureApplication.tempRTChartZoomed) {
                chartPeriodTV.setText("" + TDFutureApplication.tempRTChartZoomedBarCount);
            } else {

                chartPeriodTV.setText("" + TDFutureApplication.rtChartPeriod.getValue());
            }

        }
        TDFutureLog.w("TimDebug", "resetChart after GetChartDataList");
    }

    /**
     * Shows a toast only when the period index lies inside the string ID array. A null array shows
     * nothing.
     */
    private void showPeriodChangedToast() {
        int[] tempIntArray = getChartPeriodStrID();

        if (tempIntArray != null) {
            int selectedPeriodIndex = getChartPeriodIndex();

            if (selectedPeriodIndex < tempIntArray.length) {
                Toast.makeText(actContext,
                        tempIntArray[selectedPeriodIndex], Toast.LENGTH_SHORT)
                        .show();

            }
        }
    }

    /**
     * Does nothing while the chart is hidden or empty. A successful zoom clears the pan and zoom
     * flags, so resetChart does not restore a saved axis. Any exception is swallowed.
     */
    private void changeChartZoom(boolean zoomIn) {

        if (isShowRTChart && realTimeView != null) {

            try {
                if (realTimeView.GetChartDataCount() > 0) {
                    if (zoomFastTradeChartPeriod(zoomIn)) {
                        TDFutureApplication.tempRTChartPanned = false;
                        TDFutureApplication.tempRTChartZoomed = false;

                        TDFutureLog.w("TimDebug", "zoomFastTradeChartPeriod b4 resetChart");
                        resetChart();
                        TDFutureLog.w("TimDebug",
                                "zoomFastTradeChartPeriod after resetChart");
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Same guards as zooming. previous moves down a period and otherwise up, and the chart is
     * redrawn only if the period actually changed. Exceptions are swallowed.
     */
    private void changeChartPeriod(boolean previous) {

        if (isShowRTChart && realTimeView != null) {

            try {
                if (realTimeView.GetChartDataCount() <= 0) {
                } else {
                    boolean needResetChart = previous ? decFastTradeChartPeriod()
                            : incFastTradeChartPeriod();

                    if (needResetChart) {
                        resetChart();
                    }
                }

            } catch (Exception ex) {

            }
        }
    }

    /**
     * A left-to-right swipe selects the previous period. It is ignored while pan-and-zoom is
     * enabled.
     */
    @Override
    public void onLeftToRight(View v) {

        if (TDFutureApplication.tempRTChartPanAndZoomEnabled) {
        } else {
            changeChartPeriod(true);
        }
    }

    /**
     * A right-to-left swipe selects the next period. It is ignored while pan-and-zoom is enabled.
     */
    @Override
    public void onRightToLeft(View v) {

        if (TDFutureApplication.tempRTChartPanAndZoomEnabled) {
        } else {
            changeChartPeriod(false);
        }
    }
}
