/*
 * Static helpers for reading a stream into text, formatting the current or a shifted date,
 * converting between Date and String, and shortening price strings. Date methods that take a
 * format fall back to yyyyMMddHHmmss on null. getDateBefore and getDateAfter both reuse the one
 * static calendar, so each call overwrites the time the previous call left there, and every
 * getLast... method goes through getDateBefore.
 */
package cc.mango.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtils {

	public static Calendar calendar = Calendar.getInstance();

	/**
	 * A newline is appended after every line, so the result ends with one even if the input did
	 * not; closing the reader in finally also closes the stream when reading fails.
	 */
	public static String inputStreamToString(InputStream in) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(
				in));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = br.readLine()) != null) { // 每循环一次读取文本文件的一行
				sb.append(line + "\n");
			}
		} finally {
			br.close();
		}
		return sb.toString();
	}

	public static String getTodayByFormat(String format) {
		try {
			Date dt = new Date();
			if (format == null) {
				format = FinalKey.YEAR_MONTH_DAT_TIME_FORMAT;
			}
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			String dateString = formatter.format(dt);
			return dateString;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Date treats the day field leniently, so stepping back from the first of a month lands on the
	 * last day of the previous month. An invalid pattern is caught and yields an empty string.
	 */
	public static String getYesterdayByFormat(String format) {
		try {
			Date dt = new Date();
			dt.setDate(dt.getDate()-1);
			if (format == null) {
				format = FinalKey.YEAR_MONTH_DAT_TIME_FORMAT;
			}
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			String dateString = formatter.format(dt);
			return dateString;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Before 06:00 local time it steps back one day, so at 02:00 it returns yesterday and from
	 * 06:00 on it returns today.
	 */
	public static String getChartStartDayByFormat(String format) {
		try {
			Date dt = new Date();
			if (dt.getHours() < 6)
				dt.setDate(dt.getDate() - 1);//今天凌晨不足6点钟的时候，取昨天的
			if (format == null) {
				format = FinalKey.YEAR_MONTH_DAT_TIME_FORMAT;
			}
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			String dateString = formatter.format(dt);
			return dateString;
		} catch (Exception e) {
			return "";
		}

	}

	public static String date2String(Date date, String format) {
		if (format == null) {
			format = FinalKey.YEAR_MONTH_DAT_TIME_FORMAT;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}

	/**
	 * Prints the stack trace and returns null when the text does not match the format.
	 */
	public static Date string2Date(String date, String format) {
		if (format == null) {
			format = FinalKey.YEAR_MONTH_DAT_TIME_FORMAT;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		try {
			return formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Goes six days back, so together with today the range spans seven calendar days.
	 */
	public static String getLastWeekDate(String format) {
		int day = 6;
		Date today = new Date();
		return date2String(getDateBefore(today, day), format);
	}

	/**
	 * Changes the DATE field by day and lets Calendar roll over months and years, so 30 days
	 * before the 10th of a month lands in the previous month.
	 */
	public static Date getDateBefore(Date d, int day) {
		calendar.setTime(d);
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - day);
		return calendar.getTime();
	}

	public static Date getDateAfter(Date d, int day) {
		calendar.setTime(d);
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + day);
		return calendar.getTime();
	}

	public static String getLastMonthDate() {
		int day = 30;
		Date today = new Date();
		return date2String(getDateBefore(today, day), "yyyy-MM-dd");
	}

	public static String getLast3MonthsDate() {
		int day = 90;
		Date today = new Date();
		return date2String(getDateBefore(today, day), "yyyy-MM-dd");
	}

	public static String getLast6MonthsDate() {
		int day = 180;
		Date today = new Date();
		return date2String(getDateBefore(today, day), "yyyy-MM-dd");
	}
	/**
	 * Years are counted as 365 days here and below, so a leap day in between shifts the result by
	 * one day.
	 */
	public static String getLast2Years() {
		int day = 365 * 2;
		Date today = new Date();
		return date2String(getDateBefore(today, day), "yyyy-MM-dd");
	}

	public static String getLastYearDate() {
		int day = 365;
		Date today = new Date();
		return date2String(getDateBefore(today, day), "yyyy-MM-dd");
	}

	public static String getLast2YearsDate() {
		int day = 365 * 2;
		Date today = new Date();
		return date2String(getDateBefore(today, day), "yyyy-MM-dd");
	}

	/**
	 * Picks the number of decimals by size: 1000 and up gets 0, 100 to 999.9999 gets 1, 10 to
	 * 99.9999 gets 2 and 0 to 9.9999 gets 3. Trailing zeros are then stripped while keeping one
	 * digit after a point, so 12.50 becomes 12.5, 100 becomes 100.0 and 0 becomes 0.
	 */
	public static String formatToFiveCharsRuleWithoutSign(String source) {
		String result = null;
		NumberFormat formaterOnSacle0 = DecimalFormat.getInstance();
		NumberFormat formaterOnSacle1 = DecimalFormat.getInstance();
		NumberFormat formaterOnSacle2 = DecimalFormat.getInstance();
		NumberFormat formaterOnSacle3 = DecimalFormat.getInstance();

		formaterOnSacle0.setGroupingUsed(false);
		formaterOnSacle1.setGroupingUsed(false);
		formaterOnSacle2.setGroupingUsed(false);
		formaterOnSacle3.setGroupingUsed(false);

		formaterOnSacle0.setMaximumFractionDigits(0);
		formaterOnSacle0.setMinimumFractionDigits(0);

		formaterOnSacle1.setMaximumFractionDigits(1);
		formaterOnSacle1.setMinimumFractionDigits(1);

		formaterOnSacle2.setMaximumFractionDigits(2);
		formaterOnSacle2.setMinimumFractionDigits(2);

		formaterOnSacle3.setMaximumFractionDigits(3);
		formaterOnSacle3.setMinimumFractionDigits(3);

		// Negative numbers, values between the ranges such as 99.99995, and unparsable text leave
		// result null or throw, and the catch turns every one of these into an empty string.
		try {
			double dvalue = Double.parseDouble(source);
			if (dvalue >= 1000) {
				result = formaterOnSacle0.format(dvalue);
			} else if (dvalue >= 100 && dvalue <= 999.9999) {
				result = formaterOnSacle1.format(dvalue);
			} else if (dvalue >= 10 && dvalue <= 99.9999) {
				result = formaterOnSacle2.format(dvalue);
			} else if (dvalue >= 0 && dvalue <= 9.9999) {
				result = formaterOnSacle3.format(dvalue);
			}

			// Rounding can carry into a fourth integer digit: 999.99 formats with one place as
			// 1000.0, which is cut back to 1000.
			if (result.endsWith(".0") && result.length() == 6) {
				result = result.substring(0, result.length() - 2);
			}

			if (result.indexOf(".")!=-1){//如果有小数点才处理
				while (result.lastIndexOf("0") == result.length() - 1) {
					result = result.substring(0, result.length() - 1);
				}
				// Stripping can leave a bare point, as when 10.00 becomes "10."; one zero is put
				// back, except that "0." becomes 0.
				if (result.lastIndexOf(".")==result.length()-1) {
					if (result.equals("0.")) {
						result = "0";
					} else {
						result = result + "0";
					}
				}
			}
		} catch (Exception e) {
			result = "";
		}

		return result;
	}

}
