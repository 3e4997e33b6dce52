/*
 * Builds achartengine datasets, renderers and chart objects for price, volume and RSI panes, plus
 * the date or time labels along their x axes. Each public builder takes a list of StkIntraday or
 * StkDaily items and fills one or more XYSeries indexed by list position. It pairs them with a
 * renderer built on a shared base style and hands both to a chart class, which is often wrapped in
 * a ChartView. The price builders depend on call order: the dataset step writes the low and high
 * into the static yBoundary array, and the caller reads it right after to set the y-axis range.
 * Week labels likewise leave item positions in the static xLabelIndexs list for the chart, while
 * the range-bar builders get their data from ExtraChartFactory.
 */
package cc.mango.android.chartutil;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import cc.mango.android.chart.CandlestickChart;
import cc.mango.android.chart.CandlestickSmaChart;
import cc.mango.android.chart.DownBarChart;
import cc.mango.android.chart.LineSmaChart;
import cc.mango.android.chart.RTCandlestickChart;
import cc.mango.android.chart.RTHiLoOpenCloseLastChart;
import cc.mango.android.chart.RsiChart;
import cc.mango.android.chart.UpLineChart;
import cc.mango.android.chartview.ChartView;
import cc.mango.android.dto.StkDaily;
import cc.mango.android.dto.StkIntraday;
import cc.quarovo.tdfutures.Activity.chart.NvChart;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartViewFactory {
	/**
	 * Low at index 0 and high at index 1 of the items, written by getCloseDataset and
	 * getLineSmaDataset and read right after by their callers to set the y-axis. All callers share
	 * it, so a dataset step and its reads must not interleave with another build.
	 */
	static double[] yBoundary = new double[2];
	/**
	 * Most recently built price view; each price builder replaces it and returns it.
	 */
	private static ChartView aboveView;
	/**
	 * Most recently built volume or RSI view, replaced by each lower-pane builder.
	 */
	private static ChartView underView;
	/**
	 * Item positions where a new date starts, refilled by getWeekXLabels and passed as this same
	 * list object to the chart for WEEK ranges.
	 */
	private static List<Integer> xLabelIndexs = new ArrayList<Integer>();

	/**
	 * Returns a ChartView with a filled close-price line, or null for a null or empty list. The
	 * context is cast to NvChart, so it must be one. dateType picks the label scheme: TODAY and
	 * WEEK read StkIntraday fields, the month and year ranges read StkDaily fields, and any other
	 * value sets no custom x labels.
	 */
	public static View getStkLineChartView(Context context, List stkItems,
			String dateType) {
		if (stkItems == null || stkItems.size() == 0) {
			return null;
		}
		aboveView = new ChartView(context);

		XYMultipleSeriesDataset mDataset = getCloseDataset(stkItems);
		XYMultipleSeriesRenderer mRenderer = getUpRenderer();
		// Must follow getCloseDataset, which has just set yBoundary from this list's highs and
		// lows.
		mRenderer.setYAxisMin(yBoundary[0]);
		mRenderer.setYAxisMax(yBoundary[1]);

		UpLineChart chart = new UpLineChart(mDataset, mRenderer);
		aboveView.setChart(chart);
		chart.setNvChart((NvChart) context);
		if ("TODAY".equals(dateType)) {
			chart.setXLabels(getOneDayXLabels(stkItems, 6));
		} else if ("WEEK".equals(dateType)) {
			// getWeekXLabels also refills xLabelIndexs, so it has to run before the indexes are
			// handed over two lines below.
			List<String> theWeekLabels = getWeekXLabels(stkItems, 5);
			chart.setXLabels(theWeekLabels);
			chart.setXLabelIndexs(xLabelIndexs);
		} else if ("1MONTH".equals(dateType)
				|| "3MONTHS".equals(dateType)
				|| "6MONTHS".equals(dateType)) {
			chart.setXLabels(getMonthXLabels(stkItems, 6));
		} else if ("1YEAR".equals(dateType)
				|| "2YEARS".equals(dateType)) {
			chart.setXLabels(getYearXLabels(stkItems, 6));
		}
		return aboveView;
	}

	/**
	 * Returns a ChartView with a DownBarChart of Type.LINE over volumes, or null for a null or
	 * empty list; no y bounds are set here, unlike the price builders.
	 */
	public static View getStkVolChartView(Context context, List stkItems) {
		if (stkItems == null || stkItems.size() == 0) {
			return null;
		}
		underView = new ChartView(context);

		XYMultipleSeriesDataset mDataset = getVolDataset(stkItems);
		XYMultipleSeriesRenderer mRenderer = getDownRenderer();

		DownBarChart chart = new DownBarChart(mDataset, mRenderer,
				DownBarChart.Type.LINE);
		chart.setNvChart((NvChart) context);
		underView.setChart(chart);
		return underView;
	}

	/**
	 * Returns a ChartView with an RSI line on a fixed 0 to 100 axis, or null for a null or empty
	 * list; only StkDaily lists yield points.
	 */
	public static View getStkRsiChartView(Context context, List stkItems) {
		if (stkItems == null || stkItems.size() == 0) {
			return null;
		}
		underView = new ChartView(context);

		XYMultipleSeriesDataset mDataset = getRsiDataset(stkItems);
		XYMultipleSeriesRenderer mRenderer = getRsiRenderer();

		RsiChart chart = new RsiChart(mDataset, mRenderer);
		chart.setNvChart((NvChart) context);
		underView.setChart(chart);
		return underView;
	}

	/**
	 * Non-real-time variant: six x labels and no zoom or pan.
	 */
	private static XYMultipleSeriesRenderer getUpRenderer() {
		return getUpRenderer(false);
	}

	/**
	 * Adds one series renderer, which matches the single close series from getCloseDataset and
	 * draws it as a white line filled below.
	 */
	private static XYMultipleSeriesRenderer getUpRenderer(boolean isRTChart) {
		XYMultipleSeriesRenderer mRenderer = getCommonUpRenderer(isRTChart);
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setPointStyle(PointStyle.POINT);
		seriesRenderer.setColor(Color.WHITE);
		seriesRenderer.setFillPoints(true);
		seriesRenderer.setFillBelowLineColor(0x8013338F);
		seriesRenderer.setFillBelowLine(true);

		mRenderer.addSeriesRenderer(seriesRenderer);

		return mRenderer;
	}

	/**
	 * Puts each item's close at x equal to its list position and tracks the lowest low and highest
	 * high into yBoundary. The element type is chosen from the first item only, so every item must
	 * share that type or the cast fails. A list of neither type gives an empty series and leaves
	 * the start values in yBoundary. Example: highs 10.5, 11.2, 10.9 with lows 10.1, 10.4, 10.3
	 * give yBoundary {10.1, 11.2}.
	 */
	private static XYMultipleSeriesDataset getCloseDataset(List stkItems) {
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

		XYSeries closeSeries = new XYSeries("close" + "  " + "series"
				+ "  " + "dataset");
		Object item = stkItems.get(0);

		// Start values that the first item replaces whenever its low is below one billion and its
		// high above -1.
		yBoundary[0] = 1000000000;
		yBoundary[1] = -1;
		if (item instanceof StkIntraday) {
			for (int i = 0; i < stkItems.size(); i++) {
				StkIntraday temp = (StkIntraday) stkItems.get(i);
				closeSeries.add(i, temp.getClose());
				double dayhigh = temp.getDayhigh();
				double daylow = temp.getDaylow();
				if (dayhigh > yBoundary[1]) {
					yBoundary[1] = dayhigh;
				}
				if (daylow < yBoundary[0]) {
					yBoundary[0] = daylow;
				}
			}
		} else if (item instanceof StkDaily) {
			for (int i = 0; i < stkItems.size(); i++) {
				StkDaily temp = (StkDaily) stkItems.get(i);
				closeSeries.add(i, temp.getClose());
				double dayhigh = temp.getHigh();
				double daylow = temp.getLow();
				if (dayhigh > yBoundary[1]) {
					yBoundary[1] = dayhigh;
				}
				if (daylow < yBoundary[0]) {
					yBoundary[0] = daylow;
				}
			}
		}

		mDataset.addSeries(closeSeries);
		return mDataset;
	}

	/**
	 * Builds three series in the order close, getSma10, getSma50, each point at x equal to list
	 * position; getLineSmaRenderer adds its series renderers in the same order, so the two must
	 * change together. The axis bounds come from getHigh and getLow only. The items are treated as
	 * StkDaily, so an intraday list fails at the assignment in the loop.
	 */
	private static XYMultipleSeriesDataset getLineSmaDataset(
			List<StkDaily> items) {
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

		XYSeries closeSeries = new XYSeries("close" + "  " + "series"
				+ "  " + "dataset");
		XYSeries sma10Series = new XYSeries("close" + "  " + "series"
				+ "  " + "dataset");
		XYSeries sma50Series = new XYSeries("close" + "  " + "series"
				+ "  " + "dataset");

		yBoundary[0] = 1000000000;
		yBoundary[1] = -1;

		for (int i = 0; i < items.size(); i++) {
			StkDaily temp = items.get(i);
			closeSeries.add(i, temp.getClose());
			sma10Series.add(i, temp.getSma10());
			sma50Series.add(i, temp.getSma50());
			double dayhigh = temp.getHigh();
			double daylow = temp.getLow();
			if (dayhigh > yBoundary[1]) {
				yBoundary[1] = dayhigh;
			}
			if (daylow < yBoundary[0]) {
				yBoundary[0] = daylow;
			}
		}
		mDataset.addSeries(closeSeries);
		mDataset.addSeries(sma10Series);
		mDataset.addSeries(sma50Series);
		return mDataset;
	}

	/**
	 * Puts each item's volume at x equal to its list position, choosing the element type from the
	 * first item as getCloseDataset does.
	 */
	private static XYMultipleSeriesDataset getVolDataset(List stkItems) {
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

		XYSeries closeSeries = new XYSeries("vol series dataset");
		Object item = stkItems.get(0);
		if (item instanceof StkIntraday) {
			for (int i = 0; i < stkItems.size(); i++) {
				StkIntraday temp = (StkIntraday) stkItems.get(i);
				closeSeries.add(i, temp.getVol());
			}
		} else if (item instanceof StkDaily) {
			for (int i = 0; i < stkItems.size(); i++) {
				StkDaily temp = (StkDaily) stkItems.get(i);
				closeSeries.add(i, temp.getVol());
			}
		}

		mDataset.addSeries(closeSeries);
		return mDataset;
	}

	/**
	 * Lower-pane style with a single white series renderer for the one volume series.
	 */
	private static XYMultipleSeriesRenderer getDownRenderer() {
		XYMultipleSeriesRenderer mRenderer = getCommonDownRenderer();

		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setPointStyle(PointStyle.POINT);
		seriesRenderer.setColor(Color.WHITE);
		seriesRenderer.setFillPoints(true);

		mRenderer.addSeriesRenderer(seriesRenderer);

		return mRenderer;
	}

	/**
	 * Non-real-time labels from intraday times.
	 */
	public static List<String> getOneDayXLabels(List<StkIntraday> stkItems,
			int labelCount) {
		return getOneDayXLabels(stkItems, labelCount, false);
	}

	/**
	 * Turns StkIntraday times into "HH:MM" labels, reading the first four characters as HHMM.
	 * Real-time mode samples up to labelCount positions evenly and ends at the last item.
	 * Otherwise the count depends on list size: fewer than 20 items give one label, 20 to 64 give
	 * two, and 65 or more give labelCount. The list must be non-empty, because the last-item
	 * lookup uses itemsSize - 1.
	 */
	public static List<String> getOneDayXLabels(List<StkIntraday> stkItems,
			int labelCount, boolean isRT) {

		int itemsSize = stkItems.size();

		List<String> xLables = new ArrayList<String>();

		if (isRT) {
			// Never asks for more labels than there are items; with one item the loop below is
			// skipped and only the last time is added.
			labelCount = ((labelCount >= itemsSize) ? itemsSize : labelCount);
			for (int i = 0; i < labelCount - 1; i++) {
				// Truncates i * size / (count - 1). Example: 100 items and 4 labels give positions
				// 0, 33 and 66, and the final step adds 99.
				int index = getIndexFromDecimal(1.0f * i * itemsSize
						/ (labelCount - 1));
				// With one label per item the loop counter is used directly, so each item except
				// the last is labelled in order before the final step adds the last.
				if (labelCount == itemsSize) {
					index = i;
				}
				String itemTime = ((StkIntraday) stkItems.get(index)).getTime();
				// The time string needs at least four characters; a shorter one throws
				// StringIndexOutOfBoundsException.
				String theLabel = itemTime.substring(0, 2) + ":"
						+ itemTime.substring(2, 4);
				xLables.add(theLabel);
			}
			String itemTime = ((StkIntraday) stkItems.get(itemsSize - 1))
					.getTime();
			String theLabel = itemTime.substring(0, 2) + ":"
					+ itemTime.substring(2, 4);
			xLables.add(theLabel);
		} else {
			// Below 20 items only the first time is shown.
			if (itemsSize < 20) {
				String itemTime = ((StkIntraday) stkItems.get(0)).getTime();
				String theLabel = itemTime.substring(0, 2) + ":"
						+ itemTime.substring(2, 4);
				xLables.add(theLabel);
			} else {
				if (itemsSize < 65) {
					String itemTime = ((StkIntraday) stkItems.get(0))
							.getTime();
					String theLabel = itemTime.substring(0, 2) + ":"
							+ itemTime.substring(2, 4);
					xLables.add(theLabel);
					// Rounds up 60% of the last index; for example, 50 items give ceil(29.4) = 30.
					int index = getOneDayIndexFromDecimal(0.6f * (itemsSize - 1));
					itemTime = ((StkIntraday) stkItems.get(index))
							.getTime();
					theLabel = itemTime.substring(0, 2) + ":"
							+ itemTime.substring(2, 4);
					xLables.add(theLabel);
				} else {
					// Each position is ceil(i * size / (count - 1)); 100 items with count 6 give
					// 0, 20, 40, 60 and 80, and the final step adds 99. With 65 or more items and
					// a count of 6, the positions stay below size.
					for (int i = 0; i < labelCount - 1; i++) {
						int index = getOneDayIndexFromDecimal(1.0f * i
								* itemsSize / (labelCount - 1));
						String itemTime = ((StkIntraday) stkItems.get(index))
								.getTime();
						String theLabel = itemTime.substring(0, 2) + ":"
								+ itemTime.substring(2, 4);
						xLables.add(theLabel);
					}
					String itemTime = ((StkIntraday) stkItems
							.get(itemsSize - 1)).getTime();
					String theLabel = itemTime.substring(0, 2) + ":"
							+ itemTime.substring(2, 4);
					xLables.add(theLabel);
				}
			}
		}

		return xLables;
	}

	/**
	 * Builds labelCount labels from StkDaily dates read as yyyymmdd: the first item, labelCount -
	 * 2 evenly sampled items, and the last. A label shows month, 月 and day only when the month
	 * differs from the last month shown; otherwise it shows just the day. Example: 22 items and
	 * count 6 sample positions 0, 4, 8, 13, 17 and 21.
	 */
	public static List<String> getMonthXLabels(List<StkDaily> stkItems,
			int labelCount) {
		int itemsSize = stkItems.size();

		List<String> xLables = new ArrayList<String>();

		String itemDtyyyymmdd = ((StkDaily) stkItems.get(0)).getDtyyyymmdd();
		String preMonthOfYear = itemDtyyyymmdd.substring(4, 6);
		String preDayOfMonth = itemDtyyyymmdd.substring(6, 8);
		String theLabel = preMonthOfYear + "月" + preDayOfMonth;
		xLables.add(theLabel);

		for (int i = 1; i < labelCount - 1; i++) {
			int index = getIndexFromDecimal(1.0f * i * itemsSize
					/ (labelCount - 1));
			itemDtyyyymmdd = ((StkDaily) stkItems.get(index)).getDtyyyymmdd();
			String monthOfYear = itemDtyyyymmdd.substring(4, 6);
			String dayOfMonth = itemDtyyyymmdd.substring(6, 8);
			// preMonthOfYear moves forward only when a month prefix is printed, so each new month
			// gets its prefix once.
			if (monthOfYear.equals(preMonthOfYear)) {
				theLabel = dayOfMonth;
			} else {
				theLabel = monthOfYear + "月" + dayOfMonth;
				preMonthOfYear = monthOfYear;
			}
			xLables.add(theLabel);
		}
		itemDtyyyymmdd = ((StkDaily) stkItems.get(itemsSize - 1))
				.getDtyyyymmdd();
		String monthOfYear = itemDtyyyymmdd.substring(4, 6);
		String dayOfMonth = itemDtyyyymmdd.substring(6, 8);
		// The last label leaves preMonthOfYear alone since nothing follows it.
		if (monthOfYear.equals(preMonthOfYear)) {
			theLabel = dayOfMonth;
		} else {
			theLabel = monthOfYear + "月" + dayOfMonth;
		}
		xLables.add(theLabel);

		return xLables;
	}

	/**
	 * Emits one label per distinct date string in the intraday list and records, in xLabelIndexs,
	 * the position where each date first appears. Example: dates A, A, B, B, B, C give positions
	 * [0, 2, 5] and three labels. The month prefix rule is the same as in getMonthXLabels.
	 */
	public static List<String> getWeekXLabels(List<StkIntraday> stkItems,
			int labelCount) {
		StkIntraday startStkItem = (StkIntraday) stkItems.get(0);
		int itemsSize = stkItems.size();

		List<String> xLables = new ArrayList<String>();

		String itemDtyyyymmdd = ((StkIntraday) stkItems.get(0))
				.getDtyyyymmdd();
		String preMonthOfYear = itemDtyyyymmdd.substring(4, 6);
		String preDayOfMonth = itemDtyyyymmdd.substring(6, 8);
		String theLabel = preMonthOfYear + "月" + preDayOfMonth;
		xLables.add(theLabel);

		String preDayOfYear = itemDtyyyymmdd;
		// Clearing first drops positions from an earlier call; the 0 added next pairs with the
		// label already made for the first item.
		xLabelIndexs.clear();
		xLabelIndexs.add(0);
		// Starting at 0 rechecks the first item, which equals preDayOfYear and so adds nothing.
		for (int i = 0; i < itemsSize; i++) {
			itemDtyyyymmdd = ((StkIntraday) stkItems.get(i)).getDtyyyymmdd();
			if (!preDayOfYear.equals(itemDtyyyymmdd)) {
				xLabelIndexs.add(i);
				String monthOfYear = itemDtyyyymmdd.substring(4, 6);
				String dayOfMonth = itemDtyyyymmdd.substring(6, 8);
				if (monthOfYear.equals(preMonthOfYear)) {
					theLabel = dayOfMonth;
				} else {
					theLabel = monthOfYear + "月" + dayOfMonth;
					preMonthOfYear = monthOfYear;
				}
				xLables.add(theLabel);
				preDayOfYear = itemDtyyyymmdd;
			}
		}

		return xLables;
	}

	/**
	 * Samples positions the same way as getMonthXLabels, but reads the two year digits at 2 to 4
	 * and the month. The first label and each change of year show year, 年 and month; the rest show
	 * the month only.
	 */
	public static List<String> getYearXLabels(List<StkDaily> stkItems,
			int labelCount) {
		int itemsSize = stkItems.size();

		List<String> xLables = new ArrayList<String>();

		String itemDtyyyymmdd = ((StkDaily) stkItems.get(0)).getDtyyyymmdd();
		String preMonthOfYear = itemDtyyyymmdd.substring(4, 6);
		String preYearOfDecade = itemDtyyyymmdd.substring(2, 4);
		String theLabel = preYearOfDecade + "年" + preMonthOfYear;
		String lastYear = preYearOfDecade;
		xLables.add(theLabel);

		for (int i = 1; i < labelCount - 1; i++) {
			int index = getIndexFromDecimal(1.0f * i * itemsSize
					/ (labelCount - 1));
			itemDtyyyymmdd = ((StkDaily) stkItems.get(index)).getDtyyyymmdd();
			String monthOfYear = itemDtyyyymmdd.substring(4, 6);
			String yearOfDecade = itemDtyyyymmdd.substring(2, 4);
			if (yearOfDecade.equals(lastYear)) {
				theLabel = monthOfYear;
			} else {
				theLabel = yearOfDecade + "年" + monthOfYear;
				lastYear = yearOfDecade;
			}
			xLables.add(theLabel);
		}
		itemDtyyyymmdd = ((StkDaily) stkItems.get(itemsSize - 1))
				.getDtyyyymmdd();
		String monthOfYear = itemDtyyyymmdd.substring(4, 6);
		String yearOfDecade = itemDtyyyymmdd.substring(2, 4);
		if (yearOfDecade.equals(lastYear)) {
			theLabel = monthOfYear;
		} else {
			theLabel = yearOfDecade + "年" + monthOfYear;
		}
		xLables.add(theLabel);

		return xLables;
	}

	/**
	 * Lower-pane style with one white unfilled line and a y-axis fixed to 0 through 100.
	 */
	private static XYMultipleSeriesRenderer getRsiRenderer() {
		XYMultipleSeriesRenderer mRenderer = getCommonDownRenderer();

		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setPointStyle(PointStyle.POINT);
		seriesRenderer.setColor(Color.WHITE);
		seriesRenderer.setFillPoints(true);
		seriesRenderer.setFillBelowLine(false);

		mRenderer.addSeriesRenderer(seriesRenderer);

		mRenderer.setYAxisMin(0);
		mRenderer.setYAxisMax(100);

		return mRenderer;
	}

	/**
	 * Only StkDaily items contribute RSI values; any other first element leaves the series empty,
	 * though it is still added.
	 */
	private static XYMultipleSeriesDataset getRsiDataset(List stkItems) {
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
		XYSeries rsiSeries = new XYSeries("Rsi  series  dataset");
		Object item = stkItems.get(0);
		if (item instanceof StkDaily) {
			for (int i = 0; i < stkItems.size(); i++) {
				StkDaily temp = (StkDaily) stkItems.get(i);
				rsiSeries.add(i, temp.getRsi());
			}
		}

		mDataset.addSeries(rsiSeries);
		return mDataset;
	}

	/**
	 * Like getStkLineChartView but with the three series from getLineSmaDataset and their matching
	 * renderers; the dataset step requires StkDaily items.
	 */
	public static View getStkLineSmaChartView(Context context,
			List stkItems, String dateType) {
		if (stkItems == null || stkItems.size() == 0) {
			return null;
		}
		aboveView = new ChartView(context);

		XYMultipleSeriesDataset mDataset = getLineSmaDataset(stkItems);
		XYMultipleSeriesRenderer mRenderer = getLineSmaRenderer();

		// Reads the bounds that getLineSmaDataset has just stored.
		mRenderer.setYAxisMin(yBoundary[0]);
		mRenderer.setYAxisMax(yBoundary[1]);

		LineSmaChart chart = new LineSmaChart(mDataset, mRenderer);
		aboveView.setChart(chart);
		chart.setNvChart((NvChart) context);
		if ("TODAY".equals(dateType)) {
			chart.setXLabels(getOneDayXLabels(stkItems, 6));
		} else if ("WEEK".equals(dateType)) {
			List<String> theWeekLabels = getWeekXLabels(stkItems, 5);
			chart.setXLabels(theWeekLabels);
			chart.setXLabelIndexs(xLabelIndexs);
		} else if ("1MONTH".equals(dateType)
				|| "3MONTHS".equals(dateType)
				|| "6MONTHS".equals(dateType)) {
			chart.setXLabels(getMonthXLabels(stkItems, 6));
		} else if ("1YEAR".equals(dateType)
				|| "2YEARS".equals(dateType)) {
			chart.setXLabels(getYearXLabels(stkItems, 6));
		}
		return aboveView;
	}

	/**
	 * Adds three series renderers in the dataset's order: the white filled close line, then the
	 * getSma10 and getSma50 lines, each in its own colour and without fill.
	 */
	private static XYMultipleSeriesRenderer getLineSmaRenderer() {
		XYMultipleSeriesRenderer mRenderer = getCommonUpRenderer();
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setPointStyle(PointStyle.POINT);
		seriesRenderer.setColor(Color.WHITE);
		seriesRenderer.setFillPoints(true);
		seriesRenderer.setFillBelowLineColor(0x8013338F);
		seriesRenderer.setFillBelowLine(true);

		mRenderer.addSeriesRenderer(seriesRenderer);

		XYSeriesRenderer rma10SeriesRenderer = new XYSeriesRenderer();
		rma10SeriesRenderer.setPointStyle(PointStyle.POINT);
		rma10SeriesRenderer.setColor(0xff01ec07);
		rma10SeriesRenderer.setFillPoints(true);
		rma10SeriesRenderer.setFillBelowLine(false);

		mRenderer.addSeriesRenderer(rma10SeriesRenderer);

		XYSeriesRenderer rma50SeriesRenderer = new XYSeriesRenderer();
		rma50SeriesRenderer.setPointStyle(PointStyle.POINT);
		rma50SeriesRenderer.setColor(0xfff1f20a);
		rma50SeriesRenderer.setFillPoints(true);
		rma50SeriesRenderer.setFillBelowLine(false);

		mRenderer.addSeriesRenderer(rma50SeriesRenderer);
		return mRenderer;
	}

	/**
	 * Builds the close dataset and bounds as the line chart does, but draws with CandlestickChart,
	 * which also receives the raw items and the context cast to NvChart.
	 */
	public static View getCandlestickChartView(Context context,
			List stkItems, String dateType) {
		if (stkItems == null || stkItems.size() == 0) {
			return null;
		}
		aboveView = new ChartView(context);

		XYMultipleSeriesDataset mDataset = getCloseDataset(stkItems);
		XYMultipleSeriesRenderer mRenderer = getUpRenderer();
		mRenderer.setYAxisMin(yBoundary[0]);
		mRenderer.setYAxisMax(yBoundary[1]);

		CandlestickChart chart = new CandlestickChart(mDataset, mRenderer,
				(NvChart) context, stkItems);
		aboveView.setChart(chart);

		if ("TODAY".equals(dateType)) {
			chart.setXLabels(getOneDayXLabels(stkItems, 6));
		} else if ("WEEK".equals(dateType)) {
			List<String> theWeekLabels = getWeekXLabels(stkItems, 5);
			chart.setXLabels(theWeekLabels);
			chart.setXLabelIndexs(xLabelIndexs);
		} else if ("1MONTH".equals(dateType)
				|| "3MONTHS".equals(dateType)
				|| "6MONTHS".equals(dateType)) {
			chart.setXLabels(getMonthXLabels(stkItems, 6));
		} else if ("1YEAR".equals(dateType)
				|| "2YEARS".equals(dateType)) {
			chart.setXLabels(getYearXLabels(stkItems, 6));
		}
		return aboveView;
	}

	/**
	 * Returns the RTCandlestickChart itself rather than a ChartView, or null for a null or empty
	 * list. It uses the real-time style of two axis labels, zoom and pan, with four sampled time
	 * labels that end at the last item.
	 */
	public static RTCandlestickChart getRealTimeCandlestickChartView(
			Context context, List stkItems, String lastPrice) {
		if (stkItems == null || stkItems.size() == 0) {
			return null;
		}

		XYMultipleSeriesDataset mDataset = getCloseDataset(stkItems);
		XYMultipleSeriesRenderer mRenderer = getUpRenderer(true);
		mRenderer.setYAxisMin(yBoundary[0]);
		mRenderer.setYAxisMax(yBoundary[1]);

		RTCandlestickChart chart = new RTCandlestickChart(mDataset, mRenderer,
				(NvChart) context, stkItems, lastPrice);

		chart.setXLabels(getOneDayXLabels(stkItems, 4, true));

		return chart;
	}

	/**
	 * Adds a series holding the parsed lastPrice at every x position, which gives a flat line
	 * across the chart. If parsing fails, for example on a null or non-numeric string, the
	 * exception is swallowed and the dataset comes back with only its earlier series.
	 */
	private static XYMultipleSeriesDataset setLastPriceSeries(
			XYMultipleSeriesDataset mDataset, List stkItems,
			String lastPrice) {
		try {
			double pc = Double.parseDouble(lastPrice);

			XYSeries lastSeries = new XYSeries("lastPrice" + "  " + "series"
					+ "  " + "dataset");
			for (int i = 0; i < stkItems.size(); i++) {
				lastSeries.add(i, pc);
			}
			mDataset.addSeries(lastSeries);
		} catch (Exception e) {
		}
		return mDataset;
	}

	/**
	 * Same as getRealTimeCandlestickChartView plus the flat last-price series, added after
	 * getCloseDataset has set yBoundary.
	 */
	public static RTCandlestickChart getRealTimeCandlestickChartView2(
			Context context, List stkItems, String lastPrice) {
		if (stkItems == null || stkItems.size() == 0) {
			return null;
		}

		XYMultipleSeriesDataset mDataset = getCloseDataset(stkItems);
		mDataset = setLastPriceSeries(mDataset, stkItems, lastPrice);
		XYMultipleSeriesRenderer mRenderer = getUpRenderer(true);
		mRenderer.setYAxisMin(yBoundary[0]);
		mRenderer.setYAxisMax(yBoundary[1]);

		RTCandlestickChart chart = new RTCandlestickChart(mDataset, mRenderer,
				(NvChart) context, stkItems, lastPrice);

		chart.setXLabels(getOneDayXLabels(stkItems, 4, true));
		return chart;
	}

	/**
	 * Refills an existing dataset and renderer through ExtraChartFactory.buildDataset. As a static
	 * synchronized method it shares the class lock with getRealTimeCandlestickChartViewBol, so the
	 * two never run at once.
	 */
	public static synchronized void ResetRealTimeCandlestickChartView3(
			XYMultipleSeriesDataset dataSet,
			XYMultipleSeriesRenderer renderer, List stkItems,
			double[] extraHLOC, String lpTimeStr) {
		ExtraChartFactory.buildDataset(dataSet, stkItems, renderer, extraHLOC,
				lpTimeStr);
	}

	/**
	 * Builds a real-time range-bar chart from ExtraChartFactory's renderer and dataset; no null or
	 * empty check is made here, so stkItems is passed on as given.
	 */
	public static RTHiLoOpenCloseLastChart getRealTimeCandlestickChartView3(
			Context context, List stkItems, String lastPrice) {
		XYMultipleSeriesRenderer renderer = ExtraChartFactory.buildBarRenderer(new int[] {
				Color.WHITE, Color.RED, Color.GREEN });

		XYSeriesRenderer rSeries = new XYSeriesRenderer();
		rSeries.setColor(Color.YELLOW);
		renderer.addSeriesRenderer(rSeries);

		XYMultipleSeriesDataset dataset = ExtraChartFactory.buildDataset(
				stkItems, renderer);

		// Three RangeBar entries and then one Time entry, in the same order as the three colours
		// above and the yellow renderer added after them.
		String[] types = new String[] { "RangeBar", "RangeBar",
				"RangeBar", "Time" };

		RTHiLoOpenCloseLastChart chart = new RTHiLoOpenCloseLastChart(dataset,
				renderer, types, stkItems);
		chart.setBarSpacing(0, 6.0);

		return chart;
	}

	/**
	 * Builds the range-bar chart with seven extra line renderers. ClearTempChartHLOC runs before
	 * buildDataset. The method is synchronized on the class, as ResetRealTimeCandlestickChartView3
	 * is, so a reset and a rebuild cannot interleave.
	 */
	public static synchronized RTHiLoOpenCloseLastChart getRealTimeCandlestickChartViewBol(
			Context context, List stkItems, String lastPrice) {

		ExtraChartFactory.ClearTempChartHLOC();

		final int[] colors = new int[] { Color.WHITE, Color.RED, Color.GREEN };
		XYMultipleSeriesRenderer renderer = ExtraChartFactory.buildBarRenderer(colors);

		XYSeriesRenderer rSeries = new XYSeriesRenderer();
		rSeries.setColor(Color.YELLOW);
		renderer.addSeriesRenderer(rSeries);

		// The renderers added after the three colours go in this order: yellow, then rLB, rMB and
		// rUB, then rMV1 to rMV3; the types array below lists one Time entry for each of these
		// seven.
		XYSeriesRenderer rLB = new XYSeriesRenderer();
		rLB.setColor(Color.MAGENTA);
		renderer.addSeriesRenderer(rLB);

		XYSeriesRenderer rMB = new XYSeriesRenderer();
		rMB.setColor(Color.CYAN);
		rMB.setLineWidth(2.0f);
		renderer.addSeriesRenderer(rMB);

		XYSeriesRenderer rUB = new XYSeriesRenderer();
		rUB.setColor(Color.MAGENTA);
		renderer.addSeriesRenderer(rUB);

		XYSeriesRenderer rMV1 = new XYSeriesRenderer();
		rMV1.setColor(0xff0080ff);
		rMV1.setLineWidth(2.0f);
		renderer.addSeriesRenderer(rMV1);

		XYSeriesRenderer rMV2 = new XYSeriesRenderer();
		rMV2.setColor(Color.MAGENTA);
		rMV2.setLineWidth(2.0f);
		renderer.addSeriesRenderer(rMV2);

		XYSeriesRenderer rMV3 = new XYSeriesRenderer();
		rMV3.setColor(0xffff8000);
		rMV3.setLineWidth(2.0f);
		renderer.addSeriesRenderer(rMV3);

		XYMultipleSeriesDataset dataset = ExtraChartFactory.buildDataset(
				stkItems, renderer);

		// Ten entries: three RangeBar for the colours passed to buildBarRenderer and seven Time
		// for the renderers added here, in the same order.
		String[] types = new String[] { "RangeBar", "RangeBar",
				"RangeBar", "Time",
				"Time",
				"Time",
				"Time",
				"Time",
				"Time",
				"Time" };

		RTHiLoOpenCloseLastChart chart = new RTHiLoOpenCloseLastChart(dataset,
				renderer, types, stkItems);
		chart.setBarSpacing(0, 6.0);

		return chart;
	}

	/**
	 * Uses the SMA dataset and renderers with CandlestickSmaChart, which also gets the raw items;
	 * labels follow the same dateType rules as the other price views.
	 */
	public static View getCandlestickSmaChartView(Context context,
			List stkItems, String dateType) {
		if (stkItems == null || stkItems.size() == 0) {
			return null;
		}
		aboveView = new ChartView(context);

		XYMultipleSeriesDataset mDataset = getLineSmaDataset(stkItems);
		XYMultipleSeriesRenderer mRenderer = getLineSmaRenderer();
		mRenderer.setYAxisMin(yBoundary[0]);
		mRenderer.setYAxisMax(yBoundary[1]);

		CandlestickSmaChart chart = new CandlestickSmaChart(mDataset, mRenderer, (NvChart) context,
				stkItems);
		aboveView.setChart(chart);

		if ("TODAY".equals(dateType)) {
			chart.setXLabels(getOneDayXLabels(stkItems, 6));
		} else if ("WEEK".equals(dateType)) {
			List<String> theWeekLabels = getWeekXLabels(stkItems, 5);
			chart.setXLabels(theWeekLabels);
			chart.setXLabelIndexs(xLabelIndexs);
		} else if ("1MONTH".equals(dateType)
				|| "3MONTHS".equals(dateType)
				|| "6MONTHS".equals(dateType)) {
			chart.setXLabels(getMonthXLabels(stkItems, 6));
		} else if ("1YEAR".equals(dateType)
				|| "2YEARS".equals(dateType)) {
			chart.setXLabels(getYearXLabels(stkItems, 6));
		}
		return aboveView;
	}

	private static XYMultipleSeriesRenderer getCommonUpRenderer() {
		return getCommonUpRenderer(false);
	}

	/**
	 * Shared base for the price panes. isRTChart gives two x labels, text size 12, and zoom, pan
	 * and external zoom; otherwise the pane gets six x labels and the ChartCommons up-chart text
	 * size. Both cases get four y labels.
	 */
	private static XYMultipleSeriesRenderer getCommonUpRenderer(
			boolean isRTChart) {
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		/* for X labels */
		mRenderer.setShowXlabels(true);
		mRenderer.setXLabels((isRTChart) ? 2 : 6);

		/* for Y labels */
		mRenderer.setShowYlabels(true);
		mRenderer.setYLabels(4);

		mRenderer.setLabelsTextSize((isRTChart) ? 12.0f
				: ChartCommons.UP_CHART_X_LABEL_TEXTSIZE);
		mRenderer.setShowAxes(false);
		mRenderer.setLabelsColor(Color.LTGRAY);
		mRenderer.setBackgroundColor(0xFF0F2255);
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setShowLegend(false);
		
		if(isRTChart) {
			mRenderer.setZoomEnabled(true);
			mRenderer.setPanEnabled(true);
			mRenderer.setExternalZoomEnabled(true);
		}
		
		return mRenderer;
	}

	/**
	 * Shared base for the volume and RSI panes, with three y labels and the ChartCommons
	 * down-chart text size.
	 */
	private static XYMultipleSeriesRenderer getCommonDownRenderer() {
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		/* for X labels */
		mRenderer.setShowXlabels(true);
		// This later call sets the value, so x labels stay hidden in the lower panes.
		mRenderer.setShowXlabels(false);
		mRenderer.setXLabels(6);

		/* for Y labels */
		mRenderer.setShowYlabels(true);
		mRenderer.setYLabels(3);
		mRenderer.setLabelsTextSize(ChartCommons.DOWN_CHART_Y_LABEL_TEXTSIZE);

		mRenderer.setShowAxes(false);
		mRenderer.setLabelsColor(Color.LTGRAY);
		mRenderer.setBackgroundColor(0xFF0F2255);
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setShowLegend(false);
		return mRenderer;
	}

	/**
	 * Close-only dataset that takes the element type from the first item; unlike getCloseDataset
	 * it leaves yBoundary untouched.
	 */
	private static XYMultipleSeriesDataset getForexDataset(List stkItems) {
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

		XYSeries closeSeries = new XYSeries("forex" + "  " + "series"
				+ "  " + "dataset");
		Object item = stkItems.get(0);
		if (item instanceof StkIntraday) {
			for (int i = 0; i < stkItems.size(); i++) {
				StkIntraday temp = (StkIntraday) stkItems.get(i);
				closeSeries.add(i, temp.getClose());
			}
		} else if (item instanceof StkDaily) {
			for (int i = 0; i < stkItems.size(); i++) {
				StkDaily temp = (StkDaily) stkItems.get(i);
				closeSeries.add(i, temp.getClose());
			}
		}

		mDataset.addSeries(closeSeries);
		return mDataset;
	}

	/**
	 * Same as getStkLineChartView except for WEEK, which uses six sampled labels from
	 * getForexWeekXLabels instead of one label per date, so no label indexes are passed.
	 */
	public static View getForexLineChartView(Context context, List stkItems,
			String dateType) {
		if (stkItems == null || stkItems.size() == 0) {
			return null;
		}
		aboveView = new ChartView(context);
		XYMultipleSeriesDataset mDataset = getCloseDataset(stkItems);

		XYMultipleSeriesRenderer mRenderer = getUpRenderer();
		mRenderer.setYAxisMin(yBoundary[0]);
		mRenderer.setYAxisMax(yBoundary[1]);

		UpLineChart chart = new UpLineChart(mDataset, mRenderer);
		aboveView.setChart(chart);
		chart.setNvChart((NvChart) context);

		if ("TODAY".equals(dateType)) {
			chart.setXLabels(getOneDayXLabels(stkItems, 6));
		} else if ("WEEK".equals(dateType)) {
			chart.setXLabels(getForexWeekXLabels(stkItems, 6));
		} else if ("1MONTH".equals(dateType)
				|| "3MONTHS".equals(dateType)
				|| "6MONTHS".equals(dateType)) {
			chart.setXLabels(getMonthXLabels(stkItems, 6));
		} else if ("1YEAR".equals(dateType)
				|| "2YEARS".equals(dateType)) {
			chart.setXLabels(getYearXLabels(stkItems, 6));
		}
		return aboveView;
	}

	/**
	 * Truncates toward zero, which is the floor for the non-negative values passed here; for
	 * example, 4.4 gives 4.
	 */
	private static int getIndexFromDecimal(float index) {
		return (int) (index);
	}

	/**
	 * Rounds up, so 29.4 gives 30; the non-real-time one-day labels use this in place of
	 * truncation.
	 */
	private static int getOneDayIndexFromDecimal(float index) {
		return (int) Math.ceil(index);
	}

	/**
	 * Sampled week labels over intraday items, with the same first, evenly spaced and last
	 * positions and the same month-prefix rule as getMonthXLabels. With 6 labels and 40 items the
	 * positions are 0, 8, 16, 24, 32 and 39.
	 */
	private static List<String> getForexWeekXLabels(
			List<StkIntraday> stkItems, int labelCount) {
		int itemsSize = stkItems.size();

		List<String> xLables = new ArrayList<String>();

		String itemDtyyyymmdd = ((StkIntraday) stkItems.get(0))
				.getDtyyyymmdd();
		String preMonthOfYear = itemDtyyyymmdd.substring(4, 6);
		String preDayOfMonth = itemDtyyyymmdd.substring(6, 8);
		String theLabel = preMonthOfYear + "月" + preDayOfMonth;
		xLables.add(theLabel);

		for (int i = 1; i < labelCount - 1; i++) {
			int index = getIndexFromDecimal(1.0f * i * itemsSize
					/ (labelCount - 1));
			itemDtyyyymmdd = ((StkIntraday) stkItems.get(index))
					.getDtyyyymmdd();
			String monthOfYear = itemDtyyyymmdd.substring(4, 6);
			String dayOfMonth = itemDtyyyymmdd.substring(6, 8);
			if (monthOfYear.equals(preMonthOfYear)) {
				theLabel = dayOfMonth;
			} else {
				theLabel = monthOfYear + "月" + dayOfMonth;
				preMonthOfYear = monthOfYear;
			}
			xLables.add(theLabel);
		}
		itemDtyyyymmdd = ((StkIntraday) stkItems.get(itemsSize - 1))
				.getDtyyyymmdd();
		String monthOfYear = itemDtyyyymmdd.substring(4, 6);
		String dayOfMonth = itemDtyyyymmdd.substring(6, 8);
		if (monthOfYear.equals(preMonthOfYear)) {
			theLabel = dayOfMonth;
		} else {
			theLabel = monthOfYear + "月" + dayOfMonth;
		}
		xLables.add(theLabel);

		return xLables;
	}
}
