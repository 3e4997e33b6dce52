/*
 * Loads and caches one stock's price series for each chart range: intraday lists for today and the
 * week, and daily lists from one month to two years, all fetched through DataHelper. getDataList
 * is the entry point; each range getter keeps its list in a field and calls DataHelper again only
 * while that field is null or empty. The first time a daily range is asked for, the two-year daily
 * list is loaded and gets 10- and 50-period simple moving averages and a 14-period RSI written
 * into its entries. A flag then stops that step from running again.
 */
package cc.mango.android.chartdata;

import android.content.Context;

import cc.mango.android.dto.StkDaily;
import cc.mango.android.dto.StkIntraday;
import cc.mango.data.DataHelper;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartDataHelper {

    private String stockCode;
    private Context context;
    private String activationCode;

    /**
     * Per-range caches; each is filled by its getter and replaced only when it is null or empty,
     * so a failed or empty fetch is tried again on the next call.
     */
    private List<StkIntraday> oneDayDataList ;
    private List<StkIntraday> oneWeekDataList ;
    private List<StkDaily> oneMonthDataList ;
    private List<StkDaily> threeMonthDataList ;
    private List<StkDaily> sixMonthDataList ;
    private List<StkDaily> oneYearDataList ;
    /**
     * Also the list the SMA and RSI passes read closes from; after the first daily request it
     * holds those same entries with the indicators set.
     */
    private List<StkDaily> twoYearDataList ;

    /**
     * Set once the two-year list has been fetched and annotated; stays false after a failed fetch
     * so the next daily request tries again.
     */
    private boolean isCalSmaAndRsi = false;

    /**
     * Shared by every daily-range fetch and handed to DataHelper.sortOut each time.
     */
    private Map<String,List<StkDaily>> dailyMap = new HashMap<String, List<StkDaily>>();

    /**
     * Only stores the arguments; nothing is fetched until getDataList is called.
     */
    public ChartDataHelper(String stockCode, Context context, String activationCode) {
        this.stockCode = stockCode;
        this.context = context;
        this.activationCode = activationCode;
    }



    // Each fetch is retried up to 4 times while the result is null or empty.
    public List getDataList(String dateType) throws SocketTimeoutException {
        // Returns null when the two-year fetch for a daily range is still null or empty after its
        // attempts; a range's own attempts can also end with null or an empty list, which is
        // returned as is.
        List dataList =null;
        int tryCount = 0;
        // The literal comes first in each equals call, so a null dateType does not throw; like any
        // unrecognised value, it takes the daily path and ends at the two-year list.
        if ("TODAY".equals(dateType)){
            while(tryCount < 4 && (dataList == null || dataList.size() == 0)){
                tryCount++;
                dataList = getOneDayListByCode();
            }
            return dataList;
        } else if ("WEEK".equals(dateType)){
            while(tryCount < 4 && (dataList == null || dataList.size() == 0)){
                tryCount++;
                dataList = getOneWeekListByCode();
            }
            return dataList;
        } else {
            // Indicators are computed once per helper, over the two-year list, before any daily
            // range is served.
            if ( !isCalSmaAndRsi ) {
                long startTimeTemp = System.currentTimeMillis();
                while(tryCount < 4 && (dataList == null || dataList.size() == 0) ){
                    tryCount++;
                    dataList = getTwoYearListByCode();
                }
                long endTimeTemp = System.currentTimeMillis();
                TDFutureLog.d("Print_Info", "===== get date time is " + (endTimeTemp - startTimeTemp));

                if (dataList != null && dataList.size() != 0){
                    twoYearDataList = dataList;
                    startTimeTemp = System.currentTimeMillis();
                    // The calc methods read closes from getTwoYearListByCode, which now returns
                    // this same cached list, so they write values into the very entries they read
                    // and the indices line up one to one.
                    dataList = calSma10(dataList, 10);
                    endTimeTemp = System.currentTimeMillis();
                    TDFutureLog.d("Print_Info", "===== cal sma10 time is " + (endTimeTemp - startTimeTemp));

                    startTimeTemp = System.currentTimeMillis();
                    dataList = calSma50(dataList, 50);
                    endTimeTemp = System.currentTimeMillis();
                    TDFutureLog.d("Print_Info", "=====  cal sma50 time is " + (endTimeTemp - startTimeTemp));

                    startTimeTemp = System.currentTimeMillis();
                    dataList = calRsi(dataList, 14);
                    endTimeTemp = System.currentTimeMillis();
                    TDFutureLog.d("Print_Info", "=====  cal rsi time is " + (endTimeTemp - startTimeTemp));

                    twoYearDataList = dataList;
                    isCalSmaAndRsi = true;
                } else {
                    // Returns without fetching the requested range, and the flag stays false.
                    return null;
                }

            }

            // Reset so the range gets its own four attempts; without it dataList would still hold
            // the non-empty two-year list, the loop below would not run, and that list would be
            // returned for every daily range.
            dataList = null;
            tryCount = 0;
            if ("1MONTH".equals(dateType)){
                while(tryCount < 4 && (dataList == null || dataList.size() == 0)){
                    tryCount++;
                    dataList = getOneMonthListByCode();
                }
                return dataList;
            } else if ("3MONTHS".equals(dateType)){
                while(tryCount < 4 && (dataList == null || dataList.size() == 0)){
                    tryCount++;
                    dataList = getThreeMonthListByCode();
                }
                return dataList;
            } else if ("6MONTHS".equals(dateType)){
                while(tryCount < 4 && (dataList == null || dataList.size() == 0)){
                    tryCount++;
                    dataList = getSixMonthListByCode();
                }
                return dataList;
            } else if ("1YEAR".equals(dateType)){
                while(tryCount < 4 && (dataList == null || dataList.size() == 0)){
                    tryCount++;
                    dataList = getOneYearListByCode();
                }
                return dataList;
            } else {
                // Any other value, including "2YEARS", returns the two-year list, which is already
                // cached and annotated by this point.
                while(tryCount < 4 && (dataList == null || dataList.size() == 0)){
                    tryCount++;
                    dataList = getTwoYearListByCode();
                }
                return dataList;
            }
        }

    }

    /**
     * An empty result is stored but fetched again on the next call, so each attempt in getDataList
     * really reaches DataHelper.
     */
    private List<StkIntraday> getOneDayListByCode() throws SocketTimeoutException {
        if (oneDayDataList == null || oneDayDataList.size() == 0){
            List<StkIntraday> dataList = DataHelper.getStkIntraListByCode(stockCode,
                    "TODAY", context,activationCode);
            oneDayDataList = dataList;
        }
        return oneDayDataList;
    }

    public List<StkIntraday> getOneWeekListByCode() throws SocketTimeoutException {
        if (oneWeekDataList == null || oneWeekDataList.size() == 0) {
            List<StkIntraday> dataList = DataHelper.getStkIntraListByCode(stockCode,
                    "WEEK", context,activationCode);
            oneWeekDataList = dataList;
        }
        return oneWeekDataList;
    }

    /**
     * Daily ranges come from DataHelper.sortOut, which gets the shared dailyMap and the range key.
     */
    private List<StkDaily> getOneMonthListByCode() throws SocketTimeoutException {
        if (oneMonthDataList == null || oneMonthDataList.size() == 0) {
            List<StkDaily> dataList = DataHelper.sortOut(stockCode, dailyMap,
                    "1MONTH", context, null,activationCode);
            oneMonthDataList = dataList;
        }
        return oneMonthDataList;
    }
    private List<StkDaily> getThreeMonthListByCode() throws SocketTimeoutException {
        if (threeMonthDataList == null || threeMonthDataList.size() == 0) {
            List<StkDaily> dataList = DataHelper.sortOut(stockCode, dailyMap,
                    "3MONTHS", context,null,activationCode);
            threeMonthDataList = dataList;
        }
        return threeMonthDataList;
    }
    private List<StkDaily> getSixMonthListByCode() throws SocketTimeoutException {
        if (sixMonthDataList == null || sixMonthDataList.size() == 0) {
            List<StkDaily> dataList = DataHelper.sortOut(stockCode, dailyMap,
                    "6MONTHS", context,null,activationCode);
            sixMonthDataList = dataList;
        }
        return sixMonthDataList;
    }
    private  List<StkDaily> getOneYearListByCode() throws SocketTimeoutException {
        if (oneYearDataList == null || oneYearDataList.size() == 0) {
            List<StkDaily> dataList = DataHelper.sortOut(stockCode, dailyMap,
                    "1YEAR", context,null,activationCode);
            oneYearDataList = dataList;
        }
        return oneYearDataList;
    }
    private List<StkDaily> getTwoYearListByCode() throws SocketTimeoutException {
        if (twoYearDataList == null || twoYearDataList.size() == 0) {
            List<StkDaily> dataList = DataHelper.sortOut(stockCode, dailyMap,
                    "2YEARS", context,null,activationCode);
            twoYearDataList = dataList;
        }
        return twoYearDataList;
    }
    /**
     * Writes a simple moving average of closes into dataList, reading closes from the cached
     * two-year list; getDataList passes that same list, so entry j gets the mean of closes
     * j-SMANumber+1 through j.
     */
    private List<StkDaily> calSma10(List<StkDaily> dataList, int SMANumber) throws SocketTimeoutException {
        double last;

        int listSize = dataList.size();
        List<StkDaily> thisList = getTwoYearListByCode();
        int twoYearListSize = thisList.size();

        if (thisList == null || thisList.size() == 0) {
            return dataList;
        }
        double sum = 0;
        // Sums the newest SMANumber closes; a shorter list returns here with no average set.
        for (int i = 0; i < SMANumber; i ++){

            if (twoYearListSize - 1 - i < 0){
                return dataList;
            }
            sum = sum +  thisList.get(twoYearListSize -1 - i).getClose();
        }
        // With SMANumber 10 and 500 entries, entry 499 gets the mean of closes 490 to 499.
        dataList.get(listSize - 1).setSma10(sum/SMANumber);
        last = sum;
        // Walks back one entry per step, dropping the newest close in the window and adding the
        // one just before its oldest, so each average costs constant time: step 0 removes close
        // 499, adds close 489 and sets entry 498.
        for (int i = 0; i < listSize - 1; i ++){
            int firstSub = twoYearListSize - 1 - i ;
            int secAdd = twoYearListSize - 1 - i - SMANumber;
            // Stops once the window would reach before index 0, so the first SMANumber-1 entries
            // (0 to 8 for 10 of 500) are left unset.
            if (secAdd < 0){
                return dataList;
            }
            last = last - thisList.get(firstSub).getClose() + thisList.get(secAdd).getClose();
            dataList.get(listSize - i - 2).setSma10(last/SMANumber);
        }
        return dataList;
    }
    /**
     * Same sliding-window average as calSma10 but stored with setSma50; with 50 periods the first
     * 49 entries stay unset.
     */
    private List<StkDaily> calSma50(List<StkDaily> dataList, int SMANumber) throws SocketTimeoutException {
        double last;

        int listSize = dataList.size();
        List<StkDaily> thisList = getTwoYearListByCode();
        int twoYearListSize = thisList.size();

        if (thisList == null || thisList.size() == 0) {
            return dataList;
        }
        double sum = 0;
        for (int i = 0; i < SMANumber; i ++){

            if (twoYearListSize - 1 - i < 0){
                return dataList;
            }
            sum = sum +  thisList.get(twoYearListSize -1 - i).getClose();
        }
        dataList.get(listSize - 1).setSma50(sum/SMANumber);
        last = sum;
        for (int i = 0; i < listSize - 1; i ++){
            int firstSub = twoYearListSize - 1 - i ;
            int secAdd = twoYearListSize - 1 - i - SMANumber;
            if (secAdd < 0){
                return dataList;
            }
            last = last - thisList.get(firstSub).getClose() + thisList.get(secAdd).getClose();
            dataList.get(listSize - i - 2).setSma50(last/SMANumber);
        }
        return dataList;
    }

    /**
     * Writes an RSI into each entry from plain sums of close-to-close gains and losses over the
     * last SMANumber changes, with no smoothing; here SMANumber is the RSI window.
     */
    private List<StkDaily> calRsi(List<StkDaily> dataList, int SMANumber) throws SocketTimeoutException {
        int listSize = dataList.size();
        // sumOratio collects losses as a negative total and sumUratio collects gains; a zero
        // change counts as a gain.
        double sumOratio =0,sumUratio =0;
        List<StkDaily> thisList = getTwoYearListByCode();
        int twoYearListSize = thisList.size();

        if (thisList == null || thisList.size() == 0) {
            return dataList;
        }

        // Adds the SMANumber newest changes, close k minus close k-1, so SMANumber+1 closes are
        // needed; with fewer it returns and sets no RSI.
        for (int i = 0; i < SMANumber; i ++){

            if (twoYearListSize - 1 - i - 1 < 0){
                return dataList;
            }
            double sub = thisList.get(twoYearListSize -1 - i).getClose() - thisList.get(twoYearListSize -1 - i - 1).getClose();
            if (sub < 0){
                sumOratio = sumOratio + sub;
            } else {
                sumUratio = sumUratio + sub;
            }
        }
        // With 6 of gains and 2 of losses, RS is 3 and RSI is 75; no losses gives an infinite RS
        // and an RSI of 100, and no change at all gives 0/0, so the RSI is NaN.
        double RS = sumUratio/Math.abs(sumOratio);
        double RSI = 100 - 100/(1 + RS);
        dataList.get(listSize - 1).setRsi(RSI);
        // Slides back one entry per step like the SMA pass: the change ending at firstSub leaves
        // the window and the change ending at secAdd enters, each taken out of or added to the
        // bucket its sign picks.
        for (int i = 0; i < listSize - 1; i ++){
            int firstSub = twoYearListSize - 1 - i ;
            int secAdd = twoYearListSize - 1 - i - SMANumber;
            // secAdd-1 must stay a valid index, so entries 0 to SMANumber-1 get no RSI; with 14
            // periods and 500 entries the last one set is entry 14.
            if (secAdd - 1 < 0){
                return dataList;
            }
            double sub = thisList.get(firstSub).getClose() - thisList.get(firstSub - 1).getClose();
            if (sub < 0){
                sumOratio = sumOratio - sub;
            } else {
                sumUratio = sumUratio - sub;
            }

            sub =thisList.get(secAdd).getClose() - thisList.get(secAdd - 1).getClose();
            if (sub < 0){
                sumOratio = sumOratio + sub;
            } else {
                sumUratio = sumUratio + sub;
            }

            RSI = 100 - 100/(1 + sumUratio/Math.abs(sumOratio));

            dataList.get(listSize - i - 2).setRsi(RSI);
        }
        return dataList;
    }
}
