/*
 * Shows one item's chart: an upper price view and, unless it is removed, a lower volume or RSI
 * view, with buttons that switch between line and candlestick, toggle SMA and choose volume or
 * RSI. onCreate reads the item code from the intent and asks the global future data store for its
 * chart type. Type A keeps everything, B removes the lower chart, C hides the date buttons and
 * pins the range to "TODAY", and D does both. Display flags and the date range are static, so
 * every instance shares them and they survive the activity being recreated. Click handlers set
 * flags, refresh button images, then redraw through drawAboveChart or drawDownChart, which rely on
 * getUpView and getDownView.
 */
package cc.quarovo.tdfutures.Activity.chart;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cc.mango.android.chartdata.ChartDataHelper;
import cc.mango.android.chartutil.ChartViewFactory;
import cc.mango.android.dto.StkDaily;
import cc.mango.android.dto.StkIntraday;
import cc.quarovo.tdfutures.BitmapResizer;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.ProductAttribute;
import cc.quarovo.tdfutures.R;

import java.util.List;

public class IndexChartActivity extends NvChart {
	/**
	 * Stays A when the chart type matches none of the four branches in onCreate, such as null,
	 * which behaves like type A because initATypeChart does nothing.
	 */
	private Type CURRENT_TYPE = Type.A;

	/**
	 * isSma, isRsi and isCs are user choices. isDaily, isSmaExist and isRsiExist are set by
	 * handleImageButtonStatus from the date range. A view variant is drawn only when its choice
	 * and its availability flag are both true.
	 */
	private static boolean isSma = false; // 是否顯示SMA
	private static boolean isRsi = false; // 是否顯示Rsi
	private static boolean isDaily = false; // 是否顯示日線圖
	private static boolean isCs = false; // 是否顯示K線圖
	private static boolean isSmaExist = false; // 是否有SMA
	private static boolean isRsiExist = false;// 是否有RSI

	/**
	 * Only "TODAY" and "WEEK" are treated as short ranges by the checks below; any other string
	 * counts as a long, daily range.
	 */
	private static String dateType = "TODAY";

	/**
	 * Cleared by hideDownChart after the lower container is removed, so every use of _underView or
	 * the volume/RSI label is guarded by this flag.
	 */
	private boolean hasDownChart = true;

	@Override
	public void onCreate(Bundle savedInstanceState) { // 自動建立Layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nv_chart);
		TDFutureLog.d("Print_Info", "=========IndexChartActivity onCreate========");
		// 參數global fields在NvChart
		bm = BitmapResizer.decodeImage(getResources(),
				R.drawable.item_chart_price_column, 79);
		circle = BitmapResizer.decodeImage(getResources(),
				R.drawable.nvchart_circle, 14);
		sunFlower = BitmapResizer.decodeImage(getResources(),
				R.drawable.nvchart_sunflower, 35);

		findViews();
		getRes();// get string from res

		// ~~~~~~~Chart Initialization~~~~~~~~~
		this.theItemCode = getIntent().getStringExtra("ITEM.CODE"); // 取得項目代碼

		// Falls back to item code "1" when the intent carries no "ITEM.CODE" extra.
		if (this.theItemCode == null) {
			TDFutureLog.d("Print_Info", "===== the theItemCode is null");
			this.theItemCode = "1"; // 預設項目代碼

		}

		ProductAttribute.ChartType chartType = Application_Framework.GetGlobalFutureDataStore().ProductAttrGetChartType(this.theItemCode);
		
		if (chartType == ProductAttribute.ChartType.TypeA) {
			CURRENT_TYPE = Type.A;
			initATypeChart();
		} else if (chartType == ProductAttribute.ChartType.TypeB) {
			CURRENT_TYPE = Type.B;
			initBTypeChart();
		} else if (chartType == ProductAttribute.ChartType.TypeC) {
			CURRENT_TYPE = Type.C;
			initCTypeChart();
		} else if (chartType == ProductAttribute.ChartType.TypeD) {
			CURRENT_TYPE = Type.D;
			initDTypeChart();
		}

		updateTitle();
		setListeners(); // set OnClickListener for imageviews and textviews

		// create ChartDataHelper
		this.chartDataHelper = new ChartDataHelper(this.theItemCode,
				getApplicationContext(), this.getActivationCode());
		reviseChartTextSize();

		TDFutureLog.d("Print_Info", "itemCode:" + theItemCode);
		TDFutureLog.d("Print_Info", "_stkname:" + _stkname);
		TDFutureLog.d("Print_Info", "CURRENT_TYPE:" + CURRENT_TYPE);

	}

	/**
	 * Strips line breaks and <br> or <BR> tags from the intent title, so "A<br>B" becomes "AB". A
	 * missing title shows as an empty string.
	 */
	private void updateTitle() {
		String symbolDescShort = getIntent().getStringExtra("title");
		if (symbolDescShort != null) {
			symbolDescShort = symbolDescShort.replaceAll("[\n\r]", "")
					.replaceAll("(<br>)|(<BR>)", "");
		}
		symbolDescShort = (symbolDescShort == null) ? "" : symbolDescShort;
		this._stkname.setText(symbolDescShort);
	}

	/**
	 * Each listener changes one flag, refreshes button images and redraws only the half it
	 * affects: line, candlestick and SMA redraw the upper chart, while volume and RSI redraw the
	 * lower one. SMA toggles, and the others set fixed values.
	 */
	@Override
	protected void setImageButtonListeners() {
		// 折線圖的ImageButton
		View.OnClickListener lineChartListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCs = false;
				changeAllImageButtonStatus(); // 改不同顏色圖片
				drawAboveChart(getDateType());
			}
		};

		// 燭型圖的ImageButton
		View.OnClickListener candlestickChartListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCs = true;
				changeAllImageButtonStatus(); // 改不同顏色圖片
				drawAboveChart(getDateType());
			}
		};

		// SMA按鈕
		View.OnClickListener smaListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSma = !isSma; // refresh 點一下不同顏色圖片變化
				changeAllImageButtonStatus(); // 改不同顏色圖片
				drawAboveChart(getDateType());
			}
		};

		// 成交量指標按鈕
		View.OnClickListener volListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRsi = false;
				changeAllImageButtonStatus(); // 改不同顏色圖片
				drawDownChart(getDateType());
			}
		};

		// RSI指標按鈕
		View.OnClickListener rsiListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRsi = true;
				changeAllImageButtonStatus(); // 改不同顏色圖片
				drawDownChart(getDateType());
			}
		};

		// set the OnClickListener
		this._btline.setOnClickListener(lineChartListener);
		this._btcandlestick.setOnClickListener(candlestickChartListener);
		this._btsma.setOnClickListener(smaListener);
		this._btvol.setOnClickListener(volListener);
		this._btrsi.setOnClickListener(rsiListener);
	}

	@Override
	protected void setDateType(String dateType) {
		IndexChartActivity.dateType = dateType;
	}

	@Override
	public String getDateType() {
		return IndexChartActivity.dateType;
	}

	/**
	 * For "TODAY" or "WEEK", isDaily is true only for type A, and SMA and RSI are marked
	 * unavailable. Any other range enables all three. For example, type B on "WEEK" gets isDaily
	 * false, so getUpView falls back to a plain line chart.
	 */
	@Override
	protected void handleImageButtonStatus() {
		// not daily
		if ("TODAY".equals(getDateType()) || "WEEK".equals(getDateType())) {
			if (CURRENT_TYPE == Type.A) {
				isDaily = true;
			} else {
				isDaily = false;
			}
			isRsiExist = false;
			isSmaExist = false;
			changeAllImageButtonStatus();
		}
		// daily
		else {
			isDaily = true;
			isRsiExist = true;
			isSmaExist = true;
			changeAllImageButtonStatus();
		}

	}

	/**
	 * Passes true for the line or candlestick button that is not the current choice, e.g. isCs
	 * false gives candlestick true and line false, but only when isDaily. Volume and RSI follow
	 * the same pattern and also need the lower chart and a long range. SMA gets true whenever
	 * isDaily and the range is long, whatever isSma is.
	 */
	@Override
	protected void changeAllImageButtonStatus() {
		boolean shortPeriod = ("TODAY".equals(getDateType()) || "WEEK".equals(getDateType())) ? true
				: false;

		if (!isRsi && isDaily && hasDownChart && !shortPeriod) {
			setImageButtonStatus(_btrsi, true);
		} else {
			setImageButtonStatus(_btrsi, false);
		}

		if (isRsi && isDaily && hasDownChart && !shortPeriod) {
			setImageButtonStatus(_btvol, true);
		} else {
			setImageButtonStatus(_btvol, false);
		}
		if (!isCs && isDaily) {
			setImageButtonStatus(_btcandlestick, true);
		} else {
			setImageButtonStatus(_btcandlestick, false);
		}
		if (isCs && isDaily) {
			setImageButtonStatus(_btline, true);
		} else {
			setImageButtonStatus(_btline, false);
		}
		if (isDaily && !shortPeriod) {
			setImageButtonStatus(_btsma, true);
		} else {
			setImageButtonStatus(_btsma, false);
		}
	}

	/**
	 * Draws RSI only when it is chosen, available and daily, and volume otherwise. A factory
	 * exception is printed and null is returned.
	 */
	@Override
	protected View getDownView(List list, String type) {
		View view = null;
		try {
			if (isRsi && isRsiExist && isDaily) {
				view = ChartViewFactory.getStkRsiChartView(this, list);
			} else {
				view = ChartViewFactory.getStkVolChartView(this, list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Candlestick needs both isCs and isDaily, and each SMA variant also needs isSma and
	 * isSmaExist. For example, isCs true with isDaily false still gives the plain line chart. A
	 * factory exception leaves the result null.
	 */
	@Override
	protected View getUpView(List list, String type) {
		View view = null;
		try {
			if (isCs && isDaily) {
				if (isSma && isSmaExist && isDaily) {
					view = ChartViewFactory.getCandlestickSmaChartView(this, list,
							type);
				} else {
					view = ChartViewFactory.getCandlestickChartView(this, list, type);
				}
			} else {
				if (isSma && isSmaExist && isDaily) {
					view = ChartViewFactory.getStkLineSmaChartView(this, list, type);
				} else {
					view = ChartViewFactory.getStkLineChartView(this, list, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	protected void getUpAndDownView(List list, String type) {
		// Without a lower chart, _underView is not rebuilt and keeps its previous value.
		_aboveView = getUpView(list, type);
		if(hasDownChart){
		_underView = getDownView(list, type);
		}
	}

	/**
	 * the index chart depends on the type of the ItemCode
	 */
	public enum Type {
		A, B, C, D;
	}

	private void initATypeChart() {
		// do nothing
	}

	private void initBTypeChart() {
		hideDownChart();
	}

	/**
	 * Pins the range to "TODAY" because the other date buttons are hidden.
	 */
	private void initCTypeChart() {
		hideOtherDateButton();
		setDateType("TODAY");
	}

	private void initDTypeChart() {
		hideOtherDateButton();
		hideDownChart();
		setDateType("TODAY");
	}

	/**
	 * Removes the lower chart and its sunflower container from their parent layouts, then clears
	 * hasDownChart so later layout, drawing, refresh and label updates skip the lower half.
	 */
	private void hideDownChart() {
		LinearLayout moudlelayout = (LinearLayout) findViewById(R.id.chartview);
		LinearLayout sunFlowermodulelayout = (LinearLayout) findViewById(R.id.sunflower_view);
		moudlelayout.removeView(_underContainer);
		sunFlowermodulelayout.removeView(downSunFlowerContainer);
		dview = null;
		hasDownChart = false;
	}

	/**
	 * INVISIBLE keeps the space these buttons take in the layout, so the remaining controls do not
	 * shift.
	 */
	private void hideOtherDateButton() {
		_bt1week.setVisibility(View.INVISIBLE);
		_bt1month.setVisibility(View.INVISIBLE);
		_bt3months.setVisibility(View.INVISIBLE);
		_bt6months.setVisibility(View.INVISIBLE);
		_bt1year.setVisibility(View.INVISIBLE);
		_bt2years.setVisibility(View.INVISIBLE);
	}

	@Override
	public void updateStkIntradayInfoView(StkIntraday intraday) {
		TDFutureLog.d("123333", "updateStkIntradayInfoView");

		// Takes month and day from characters 4–5 and 6–7 of the yyyyMMdd string, and hour and
		// minute from the first four characters of the time. Shorter strings throw
		// StringIndexOutOfBoundsException.
		String time = intraday.getDtyyyymmdd().substring(4, 6)
				+ "月"
				+ intraday.getDtyyyymmdd().substring(6, 8)
				+ "日"
				+ "  "
				+ intraday.getTime().substring(0, 2)
				+ ":"
				+ intraday.getTime().substring(2, 4);
		// Label slots are 1 date, 2 volume or RSI, 3 high, 4 low and 5 open. The prefixes in
		// _res_strings are 0 volume, 1 high, 2 low, 3 open and 4 RSI.
		updateTextView(_tv_labels[1], time); // 日期
		String vol;
		if (hasDownChart) {
			vol = getStringVol(intraday.getVol());
			updateTextView(_tv_labels[2], _res_strings[0] + vol);
		}

		String high = getStringPrice(intraday.getDayhigh());
		updateTextView(_tv_labels[3], _res_strings[1] + high);

		String low = getStringPrice(intraday.getDaylow());
		updateTextView(_tv_labels[4], _res_strings[2] + low);

		String open = getStringPrice(intraday.getOpen());
		updateTextView(_tv_labels[5], _res_strings[3] + open);

	}

	@Override
	public void updateStkDailyInfoView(StkDaily daily) {
		TDFutureLog.d("123333", "getDownView");

		// Daily bars show a two-digit year taken from characters 2–3 of yyyyMMdd.
		String time = daily.getDtyyyymmdd().substring(2, 4)
				+ "年"
				+ daily.getDtyyyymmdd().substring(4, 6)
				+ "月"
				+ daily.getDtyyyymmdd().substring(6, 8) + "日";
		TDFutureLog.d(TAG, "" + daily.toString());
		updateTextView(_tv_labels[1], time); // 日期

		// 成交量
		if (hasDownChart) {
			// The lower label follows isRsi alone, without checking isRsiExist or isDaily.
			if (isRsi) {
				String rsi = getStringRsi(daily.getRsi());
				updateTextView(_tv_labels[2], _res_strings[4] + rsi);
			} else {
				String vol = getStringVol(daily.getVol());
				updateTextView(_tv_labels[2], _res_strings[0] + vol);
			}
		}
		String high = getStringPrice(daily.getHigh());
		updateTextView(_tv_labels[3], _res_strings[1] + high);

		String low = getStringPrice(daily.getLow());
		updateTextView(_tv_labels[4], _res_strings[2] + low);

		String open = getStringPrice(daily.getOpen());
		updateTextView(_tv_labels[5], _res_strings[3] + open);

	}

	@Override
	protected void initChartLayout() {
		initUpChartLayout();
		if (hasDownChart) {
			initDownChartLayout();
		}
	}

	/**
	 * While a finger is down, changeVisibility runs and the labels follow the touched point; on
	 * release the normal visibility is restored. postInvalidate only schedules the redraws.
	 */
	@Override
	public void refreshView() {
		setAllImageViewVisibility(!getIsTouching());
		_aboveView.postInvalidate(); // 主圖重繪
		if(hasDownChart){
			_underView.postInvalidate(); // 指標重繪
		}
		TDFutureLog.d("Print_Info", "index refresh");

		// 手指觸碰螢幕時
		if (getIsTouching()) {
			changeVisibility();
			// 改變上方
			updateTextViewByPoint(index, dateList);
		}
		// 手指離開螢幕
		else {
			restoreVisibility();
		}
	}
}
