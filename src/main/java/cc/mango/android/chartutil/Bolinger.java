package cc.mango.android.chartutil;

import java.util.ArrayList;
import java.util.List;

/**
 * Bollinger bands over closes. The middle band is a period-length simple average; the outer bands
 * sit times sample standard deviations away. Defaults are 20 and 2.
 */
public class Bolinger {
    private static final int BolingerPeriod_N = 20;
    private static final int BolingerTimes_K = 2;
    private static final double BDR_FREEZE_VALUE = -99999.0;
    private int period, times;
    private List<Double> dataMAList, dataKTimesDevList, dataCloseList;
    private boolean isValid = false;

    public boolean getIsValid() {
        return this.isValid;
    }

    public int getPeriod() {
        return this.period;
    }

    public Bolinger() {
        this(BolingerPeriod_N, BolingerTimes_K); // assign default setting
    }

    public Bolinger(int N_period, int K_Times) {
        this.period = N_period;
        this.times = K_Times;
        dataCloseList = new ArrayList<Double>();
        dataMAList = new ArrayList<Double>();
        dataKTimesDevList = new ArrayList<Double>();
    }

    /**
     * Sample standard deviation, dividing by period - 1, of the period closes ending at endPos. It
     * uses the mean already stored at dataMAList.get(endPos), so that MA must be stored first.
     * endPos must be at least period - 1. A period of 1 divides by zero.
     */
    private double findStandardDeviation(int endPos) {
        double sum = 0.0;
        double theMean = dataMAList.get(endPos);
        for (int i = endPos - period + 1; i <= endPos; i++) {
            double theDiff = (dataCloseList.get(i) - theMean);
            sum += (theDiff * theDiff);
        }

        double theVariance = sum / (period - 1);
        return Math.sqrt(theVariance);
    }

    // Input: the arraylist for storing close price;
    // Result: for store the close and MA data, and also the vol which is KTimes of sigma of today
    public boolean initData(List<Double> inputList) {
        boolean isInitOK = false;

        if (inputList != null) {
            int dataSize = inputList.size();
            // Null input or fewer than period closes returns false without clearing, so earlier
            // data stay in place.
            if (dataSize >= period) {
                double theObj;
                double sum = 0.0, theMean;
                double theVolatility;   // K times of Standard Deviation
                int startIndex;
                dataCloseList.clear();
                dataMAList.clear();
                dataKTimesDevList.clear();

                // The NaN placeholders keep every list index aligned with inputList.
                for (int i = 0; i < (period - 1); i++) { // initialize the first n-1 elements for partial full period data
                    theObj = inputList.get(i);
                    dataCloseList.add(theObj);
                    dataMAList.add(Double.NaN);
                    dataKTimesDevList.add(Double.NaN);
                    sum += theObj;
                }
                {
                    // local scoped
                    theObj = inputList.get(period - 1);
                    dataCloseList.add(theObj);
                    sum += theObj;
                    theMean = sum / period;
                    dataMAList.add(theMean);
                    // calculating standard deviation
                    // st =
                    // sqrt(((Sun((xi-xavg)^2)/(n-1))))
                    theVolatility = findStandardDeviation(period - 1) * times; // k, 2 times for BollingerSettings
                    dataKTimesDevList.add(theVolatility);
                    // for sliding window
                    startIndex = 0;
                    // Example: period 20 with 25 closes gives band values at indices 19 to 24.
                    sum -= inputList.get(startIndex++);
                }

                // through the calculation using sliding window
                for (int i = period; i < dataSize; i++) {
                    theObj = inputList.get(i);
                    dataCloseList.add(theObj);
                    sum += theObj;
                    theMean = sum / period;
                    dataMAList.add(theMean);

                    theVolatility = findStandardDeviation(i) * times; // k,
                    // 2 times
                    // for
                    // BollingerSettings;
                    dataKTimesDevList.add(theVolatility);

                    // Drops the oldest close so sum holds period - 1 closes before the next add.
                    sum -= inputList.get(startIndex++); // for next use to
                    // remove the sum if the
                    // startIndex++;
                }
            } else {
                return isInitOK;
            }
            isInitOK = true;
            isValid = true; // for all is done
        }
        return isInitOK;
    }

    // output the bollinger value of up, down and center ma band from the last save data
    public double[] getAllBands(int targetPosition) {
        // output result array with the data size of 3
        // for return the values of fBandMA, fBandU, fBandD
        double theValue[] = { BDR_FREEZE_VALUE, BDR_FREEZE_VALUE,
                BDR_FREEZE_VALUE };
        // Positions before the first full window, or past the data, return -99999.0 in all three
        // slots. The result order is down, middle, up.
        if ((targetPosition >= (period - 1))
                && (dataMAList.size() > targetPosition)
                && (dataKTimesDevList.size() > targetPosition)) {
            // for array must with the size of 3

            double theMA = dataMAList.get(targetPosition);
            double theKTimeVolObj = dataKTimesDevList.get(targetPosition);

            // fBandU = Middle Band + 2 (20-period Standard Deviation)
            // fBandD = Middle Band - 2 (20-period Standard Deviation)
            theValue[0] = theMA - theKTimeVolObj; // down band
            theValue[1] = theMA; // MA is middle band
            theValue[2] = theMA + theKTimeVolObj; // up band
        }
        return theValue;
    }

    // output the bollinger value of up, down and center ma band from the last
    // save data with a focusCurrentData
    public double[] setLastData(final double focusCurrentData) {
        // result array with the data size of 3 for return the values of
        // fBandMA, fBandU, fBandD
        double theFinalValue[] = { BDR_FREEZE_VALUE, BDR_FREEZE_VALUE,
                BDR_FREEZE_VALUE };
        // Replaces the last close rather than appending. Repeated live updates therefore do not
        // pile up: each call uses the close stored by the previous call as its basis. Example: n
        // 20, MA 50, stored close 52, new 56 gives (1000 - 52 + 56) / 20 = 50.2.
        int lastIndex = dataMAList.size() - 1; // calculate again the index for
        // lastIndex due to data variation
        int lastIndex_at_dataKTimesDevList = lastIndex;

        // Needs a successful initData, with the deviation list as long as the MA list. Otherwise
        // all slots are -99999.0.
        if ((lastIndex >= (period - 1))
                && (dataKTimesDevList.size() == (lastIndex_at_dataKTimesDevList + 1))) {
            double theLastMA = dataMAList.get(lastIndex);
            double theBasisCloseData = dataCloseList.get(lastIndex);

            // calculate current MA first
            // MA = ((lastMA*n) - lastCloseData + curCloseData)/n
            double theCurrentMA = ((theLastMA * period)
                    - theBasisCloseData + focusCurrentData)
                    / period;
            // to update latest data to modified
            dataCloseList.set(lastIndex, focusCurrentData);
            // Written before the deviation is recomputed, since that reads this MA and the
            // replaced close at lastIndex.
            dataMAList.set(lastIndex, theCurrentMA); // for re computation
            // for the sigma of curent
            double theVolatility = findStandardDeviation(lastIndex)
                    * times; // k,
            // 2
            // times
            // for
            // BollingerSettings;
            dataKTimesDevList.set(lastIndex_at_dataKTimesDevList,
                    theVolatility);

            // fBandU = Middle Band + 2 (20-period Standard Deviation)
            // fBandD = Middle Band - 2 (20-period Standard Deviation)

            theFinalValue[0] = theCurrentMA - theVolatility; // down band
            theFinalValue[1] = theCurrentMA; // MA is middle band
            theFinalValue[2] = theCurrentMA + theVolatility; // up band
        }
        return theFinalValue;
    }
}
