/*
 * Converts chart period choices among enum constants, their positions in the active list, string
 * resource IDs and lengths in minutes. periodArray is fixed to periodArrayClose1AM, so every
 * lookup and step below works on its eight ascending entries, from 15 to 900 minutes. Positions in
 * that list serve as picker indexes: getStringArray builds labels in the same order that
 * IndexToPeriod reads. The inc and dec methods step to a neighbouring entry.
 */
package cc.quarovo.tdfutures.Common;

import android.content.Context;

import cc.quarovo.tdfutures.R;

public class ChartPeriod {
	public enum Period {
		/**
		 * The value is the length in minutes. PeriodFullDay shares 1080 with Period1080Minutes but
		 * has no label (-1), and Unknown (-1, -1) is the not-found result.
		 */
		Period15Minutes(15, R.string.settingsPeriod15MinutesText), Period30Minutes(
				30, R.string.settingsPeriod30MinutesText), Period45Minutes(45,
				R.string.settingsPeriod45MinutesText), Period60Minutes(60,
				R.string.settingsPeriod60MinutesText), Period90Minutes(90,
				R.string.settingsPeriod90MinutesText), Period120Minutes(120,
				R.string.settingsPeriod120MinutesText), Period240Minutes(240,
				R.string.settingsPeriod240MinutesText), Period360Minutes(360,
				R.string.settingsPeriod360MinutesText), Period720Minutes(720,
				R.string.settingsPeriod720MinutesText), Period780Minutes(780,
				R.string.settingsPeriod780MinutesText), Period900Minutes(900,
				R.string.settingsPeriod900MinutesText), Period960Minutes(960,
				R.string.settingsPeriod960MinutesText), Period1080Minutes(1080,
				R.string.settingsPeriod1080MinutesText), PeriodFullDay(1080,
				-1), Unknown(-1, -1);

		private int value;
		private int resID;

		Period(int value, int resid) {
			this.value = value;
			this.resID = resid;
		}

		public int getValue() {
			return value;
		}

		public int getResID() {
			return resID;
		}
	}

	private static final Period[] periodArrayShort = { Period.Period30Minutes,
			Period.Period45Minutes, Period.Period60Minutes,
			Period.Period120Minutes };

	private static final Period[] periodArrayLong = { Period.Period15Minutes,
			Period.Period30Minutes, Period.Period45Minutes,
			Period.Period60Minutes, Period.Period120Minutes,
			Period.Period240Minutes, Period.Period360Minutes,
			Period.Period780Minutes };

	private static final Period[] periodArrayClose1AM = { Period.Period15Minutes,
			Period.Period30Minutes, Period.Period45Minutes,
			Period.Period60Minutes, Period.Period120Minutes,
			Period.Period240Minutes, Period.Period360Minutes,
			Period.Period900Minutes };

	private static final Period[] periodArrayClose3AM = { Period.Period15Minutes,
			Period.Period30Minutes, Period.Period45Minutes,
			Period.Period60Minutes, Period.Period120Minutes,
			Period.Period240Minutes, Period.Period360Minutes,
			Period.Period1080Minutes };
	
	private static final Period[] periodArray = periodArrayClose1AM;

	/**
	 * Out-of-range indexes such as -1 or 8 give Unknown.
	 */
	public static Period IndexToPeriod(int index) {
		Period retPeriod = Period.Unknown;
		if (index >= 0 && index < periodArray.length) {
			retPeriod = periodArray[index];
		}

		return retPeriod;
	}

	/**
	 * Linear search that returns the first list entry with a matching resource ID, or Unknown.
	 */
	public static Period ResIDToPeriod(int resID) {
		Period retPeriod = Period.Unknown;
		for (int shift = 0; shift < periodArray.length; shift++) {
			if (resID == periodArray[shift].resID) {
				retPeriod = periodArray[shift];
				break;
			}
		}
		return retPeriod;
	}

	private static Period ValueToPeriod(int value) {
		Period retPeriod = Period.Unknown;
		for (int shift = 0; shift < periodArray.length; shift++) {
			if (value == periodArray[shift].value) {
				retPeriod = periodArray[shift];
				break;
			}
		}
		return retPeriod;
	}

	/**
	 * Matches by minute value, not identity, so any period whose minutes are absent from the list
	 * returns -1. For example, Period1080Minutes, PeriodFullDay and Unknown all give -1.
	 */
	public static int PeriodToIndex(Period period) {
		int retIndex = -1;
		int value = period.getValue();
		for (int shift = 0; shift < periodArray.length; shift++) {
			if (value == periodArray[shift].getValue()) {
				retIndex = shift;
				break;
			}
		}
		return retIndex;
	}

	public int getValue(Period period) {
		return period.getValue();
	}

	public int getValue(int index) {
		return IndexToPeriod(index).getValue();
	}

	public int getResID(Period period) {
		return period.getResID();
	}

	public int getResID(int index) {
		return IndexToPeriod(index).getResID();
	}

	public static int[] getResIDArray() {
		int[] retArr = new int[periodArray.length];
		for (int index = 0; index < retArr.length; index++) {
			retArr[index] = periodArray[index].getResID();
		}
		return retArr;
	}

	/**
	 * Labels come out in list order, so position i matches IndexToPeriod(i).
	 */
	public static String[] getStringArray(Context context) {
		int[] arr = getResIDArray();
		String[] retArr = new String[arr.length];
		for (int index = 0; index < retArr.length; index++) {
			retArr[index] = context.getString(arr[index]);
		}
		return retArr;
	}

	/**
	 * Scans from the end of the ascending list for the largest period strictly below value: 50
	 * gives 45 minutes, while 15 or less gives the first entry.
	 */
	public static Period decPeriod(int value) {
		Period retPeriod = ChartPeriod.periodArray[0];
		int shift = ChartPeriod.periodArray.length - 1;
		for (; shift >= 0 ; shift--) {
			if (ChartPeriod.periodArray[shift].value < value) {
				retPeriod = ChartPeriod.periodArray[shift];
				break;
			}
		}
		return retPeriod;
	}

	/**
	 * Returns the smallest period strictly above value: 50 gives 60 minutes, while 900 or more
	 * gives the last entry.
	 */
	public static Period incPeriod(int value) {
		Period retPeriod = ChartPeriod.periodArray[ChartPeriod.periodArray.length - 1];
		for (int shift = 0; shift < ChartPeriod.periodArray.length; shift++) {
			if (ChartPeriod.periodArray[shift].value > value) {
				retPeriod = ChartPeriod.periodArray[shift];
				break;
			}
		}
		return retPeriod;
	}

	/**
	 * Returns the previous entry; the first entry, or any period not in the list, comes back
	 * unchanged.
	 */
	public static Period decPeriod(Period oldPeriod) {
		Period retPeriod = oldPeriod;
		int oldIndex = PeriodToIndex(oldPeriod);
		if (oldIndex > 0) {
			retPeriod = ChartPeriod.periodArray[oldIndex - 1];
		}
		return retPeriod;
	}

	/**
	 * Returns the next entry; the last entry, or any period not in the list, comes back unchanged.
	 */
	public static Period incPeriod(Period oldPeriod) {
		Period retPeriod = oldPeriod;
		int oldIndex = PeriodToIndex(oldPeriod);
		if (oldIndex >= 0 && oldIndex < ChartPeriod.periodArray.length - 1) {
			retPeriod = ChartPeriod.periodArray[oldIndex + 1];
		}
		return retPeriod;
	}

	public static Period getPeriodByValue(int value) {
		return ChartPeriod
				.getPeriodByValue(value, ChartPeriod.periodArray[0]);
	}

	/**
	 * An unmatched value, such as 1080, gives defaultPeriod, or Unknown when defaultPeriod is
	 * null.
	 */
	public static Period getPeriodByValue(int value, Period defaultPeriod) {
		Period retPeriod = ValueToPeriod(value);
		if (retPeriod.value == Period.Unknown.value) {
			if (defaultPeriod != null) {
				retPeriod = defaultPeriod;
			}
		}
		return retPeriod;
	}

}
