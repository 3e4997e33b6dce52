/*
 * Computes a simple n-period moving average of closes: initData builds the whole average series
 * with a running window sum, getValue reads one point, and setLastData revises only the newest
 * point when the latest close changes. Until initData succeeds both readers return -99999.
 */
package cc.mango.android.chartutil;

import java.util.ArrayList;
import java.util.List;

/**
 * 均线 算法

 均线  统计法
 n日  Σ（第i日）/n
 */

public class MovingAverage {
    private static final int Period_N = 5;

    /**
     * Parallel to dataMAList, so setLastData can take the old newest close out of the window.
     */
    private List<Double> dataCloseList;
    private List<Double> dataMAList;

    private int period = Period_N;
    /**
     * A failing initData leaves earlier data and this flag unchanged.
     */
    private boolean isValid = false;

    public boolean getIsValid() {
        return isValid;
    }

    public int getPeriod() {
        return period;
    }

    public MovingAverage() {
        this(Period_N);
    }

    public MovingAverage(int N_period) {
        period = N_period;
        dataCloseList = new ArrayList<Double>();
        dataMAList = new ArrayList<Double>();
    }

    /**
     *
     * @param closeList
     * @return false = Invalid
     */
    public boolean initData(List<Double> closeList) {
        int ListSize = 0;

        if (closeList != null) {
            ListSize = closeList.size();
        }

        if (ListSize < period || ListSize <= 0) {
            return false;
        }

        dataCloseList.clear();
        dataMAList.clear();

        double sum = 0;

        // ---- 前 n - 1 个设置为 定义不用的值
        for (int index = 0; index < period - 1; index++) {
            double theClose = closeList.get(index);
            dataCloseList.add(theClose);
            dataMAList.add(Double.NaN);


            sum += theClose;
        }

        // Example with period 3 and closes 1, 2, 3, 4: the prefix sum is 3, index 2 gives 6/3 = 2
        // then drops 1, and index 3 gives 9/3 = 3.
        for (int index = period - 1; index < ListSize; index++) {
            double theClose = closeList.get(index);
            dataCloseList.add(theClose);

            // 计算均线
            sum += theClose;
            double theMean = sum / period;
            dataMAList.add(theMean);

            // 移除窗口中最早的数据
            sum -= closeList.get(index - period + 1);
        }

        isValid = true;
        return isValid;
    }

    // 下标从 0 算
    // 前 period - 1 个位置或超出范围时返回 -99999
    public double getValue(int position) {
        double theValue = -99999.0;

        int ListSize = period - 1;

        if (position < ListSize) {
            return theValue;
        }

        if (dataMAList.size() <= position) {
            return theValue;
        }

        theValue = dataMAList.get(position);
        return theValue;
    }

    public double setLastData(double newValue) {
        double theValue = -99999.0;

        int ListSize = period - 1;

        // 最后一个位置
        int lastPosition = dataMAList.size() - 1;

        // Fewer than period points, including never initialised, gives -99999.
        if (lastPosition < ListSize) {
            return theValue;
        }

        if (dataMAList.size() != lastPosition + 1) {
            return theValue;
        }

        double lastMa = dataMAList.get(lastPosition);
        double lastClose = dataCloseList.get(lastPosition);
        // period * lastMa recovers the window sum. Example: period 3, average 3 with last close 4
        // gives sum 9, and a new close 7 gives (9 - 4 + 7) / 3 = 4.
        double newMa = (period * lastMa - lastClose + newValue) / period;
        // Storing the new close makes a repeated call replace it rather than stack on it.
        dataCloseList.set(lastPosition, newValue);
        dataMAList.set(lastPosition, newMa);

        theValue = newMa;
        return theValue;
    }

}
