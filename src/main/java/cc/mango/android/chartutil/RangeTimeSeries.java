/*
 * Stores each x as two consecutive points, the minimum at x and the maximum at x + 1, one
 * millisecond later for a Date; remove deletes two entries at the same index to drop such a pair.
 */
package cc.mango.android.chartutil;

import java.util.Date;

import org.achartengine.model.XYSeries;

/**
 * 区间序列：每个 x 依次加入最小值和最大值两个点。
 *
 * 这个类继承 XYSeries 类。
 */
public class RangeTimeSeries extends XYSeries {
	public RangeTimeSeries(String title) {
		super(title);
	}

	public synchronized void add(Date x, double minValue, double maxValue) {
		super.add(x.getTime(), minValue);
		super.add(x.getTime() + 1, maxValue);
	}

	public synchronized void add(double x, double minValue, double maxValue) {
		super.add(x, minValue);
		super.add(x + 1, maxValue);
	}

	public synchronized void remove(int index) {
		super.remove(index);
		super.remove(index);
	}

}
