/*
 * Turns downloaded chart text into price lists: every entry after the first is split on commas
 * into an StkIntraday or StkDaily. sortOut caches the long daily history per code in the given map
 * and returns only the rows dated on or after a start date. That start date comes from a range
 * name, optionally pushed back by an RSI look-back, and is measured from the clock at class load,
 * not at the call.
 */
package cc.mango.data;

import android.content.Context;

import cc.mango.android.dto.StkDaily;
import cc.mango.android.dto.StkIntraday;
import cc.mango.common.FinalKey;
import cc.mango.common.StringUtils;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Services.TDChartDownload;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataHelper {
	static String TAG = "DataHelper.class";
    /**
     * Each is a yyyy-MM-dd string fixed when the class loads; getDateByType parses these back into
     * dates.
     */
    public static final String iMonthDay = StringUtils.getLastMonthDate();
    public static final String i3MonthsDay = StringUtils.getLast3MonthsDate();
    public static final String i6MonthsDay = StringUtils.getLast6MonthsDate();
    public static final String iYearDay = StringUtils.getLastYearDate();
    public static final String i2YearsDay = StringUtils.getLast2YearsDate();
    /**
     * Intraday downloads pass twice this value and daily downloads pass it unchanged.
     */
    public static int timeout = 5 * 1000 ; //5秒

    /**
     * Only the exact string WEEK selects AWEEK; anything else, null included, selects TODAY. Each
     * line is read as date, time, close, volume, day high, day low, open, and absent trailing
     * columns become 0.
     */
    public static List<StkIntraday> getStkIntraListByCode(String stockCode, String timetype, Context context, String activationCode, int... retry) throws SocketTimeoutException {
    	List<StkIntraday> dtos = new ArrayList<StkIntraday>();        
    	DATA_TIME_TYPE timeType;
    	if ("WEEK".equals(timetype)){
    		timeType = DATA_TIME_TYPE.AWEEK;
    	} else {
    		timeType = DATA_TIME_TYPE.TODAY;
    	}
    	TDChartDownload tdChartDownloader = new TDChartDownload(context);
        ArrayList<String> dataList = tdChartDownloader.getAsList(stockCode, timeType, timeout * 2);

        // A list with one entry or fewer gives an empty result, and index 0 is never parsed.
        if (dataList != null && dataList.size() > 1) {
        	TDFutureLog.d(TAG, "dataList.size() -> " + dataList.size());
            for (int i = 1; i < dataList.size(); i++) {
                String lineStr = dataList.get(i);
                if (lineStr == null || lineStr.trim().length() == 0) continue;
                try{
                	String[] temps = lineStr.trim().split(SEPARATOR_COMMA);
                    StkIntraday dto = new StkIntraday();
                    dto.setDtyyyymmdd(temps[0]);
                    dto.setTime(temps[1]);
                    dto.setClose(Double.parseDouble(temps[2]));
                    // A bad volume only prints its stack trace; vol stays 0 and the row is still
                    // kept.
                    try {
                        dto.setVol(temps.length >= 4 ? Double.parseDouble(temps[3]) : 0);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // A bad high, low or open, or a line with fewer than three fields, throws into
                    // the outer catch and drops the whole line.
                    dto.setDayhigh(temps.length >= 5 ? Double.parseDouble(temps[4]) : 0);
                    dto.setDaylow(temps.length >= 6 ? Double.parseDouble(temps[5]) : 0);
                    dto.setOpen(temps.length >= 7 ? Double.parseDouble(temps[6]) : 0);
                    
                    dtos.add(dto);
                }catch (Exception e){
                	// malformed lines are skipped
                }
            }
        }
        return dtos;
    }

    /**
     * Requests the MONTHABOVE range with the base timeout and reads each line as date, open, high,
     * low, close, then optional volume. The first five fields are parsed outside any catch, so a
     * short or non-numeric line ends the method with an exception.
     */
    public static List<StkDaily> getStkDailyListByCode(String stockCode, String datetype, Context context, String activationCode, int... retry) throws SocketTimeoutException {
        List<StkDaily> dtos = new ArrayList<StkDaily>();        
        TDChartDownload tdChartDownloader = new TDChartDownload(context);
        ArrayList<String> dataList = tdChartDownloader.getAsList(stockCode, DATA_TIME_TYPE.MONTHABOVE,  timeout);
        if (dataList != null && dataList.size() > 1) {
        	TDFutureLog.d(TAG, "dataList.total.size() -> " + dataList.size());
            for (int i = 1; i < dataList.size(); i++) {
                String lineStr = dataList.get(i);
                if (lineStr == null || lineStr.trim().length() == 0) continue;
                String[] temps = lineStr.trim().split(SEPARATOR_COMMA);
                StkDaily dto = new StkDaily();
                dto.setDtyyyymmdd(temps[0]);
                dto.setOpen(Double.parseDouble(temps[1]));
                dto.setHigh(Double.parseDouble(temps[2]));
                dto.setLow(Double.parseDouble(temps[3]));
                dto.setClose(Double.parseDouble(temps[4]));
                // A zero high, low or open is filled from close, so open, high and low of 0 with
                // close 25.3 give 25.3 for all four; afterwards only a zero close leaves a zero,
                // and the check below drops such rows.
                try {
                	if (dto.getHigh()==0) {
    					dto.setHigh(dto.getClose());
    				}
                	if (dto.getLow()==0) {
    					dto.setLow(dto.getClose());
    				}
                	if (dto.getOpen()==0) {
    					dto.setOpen(dto.getClose());
    				}				
				} catch (Exception e) {
					TDFutureLog.d(TAG, "Will set close value to high, low, open if they are ZERO");
				}                
                
                try {
                	dto.setVol(temps.length >= 6 ? Double.parseDouble(temps[5]) : 0);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                //过滤掉开高收低为0的数据
                if (0 != dto.getOpen() && 0 != dto.getClose() && 0 != dto.getLow() && 0 != dto.getHigh()) {
                    dtos.add(dto);
                }
            }
        }
        return dtos;
    }

    /**
     * Fetches the two-year daily history when the code has no non-empty entry; a null map is
     * replaced by a new local one, so that fetch is not kept for the caller. A non-null rsiTerm
     * must parse as an int and moves the start back by that many days.
     */
    public static List<StkDaily> sortOut(String stkcode, Map<String, List<StkDaily>> dailyMap, String datetype, Context context, String rsiTerm, String activationCode) throws SocketTimeoutException {
		if(dailyMap == null) {
			dailyMap = new HashMap<String, List<StkDaily>>();
		}
		if (dailyMap.size() == 0 || dailyMap.get(stkcode)==null || dailyMap.get(stkcode).size() == 0){
			dailyMap.put(stkcode, getStkDailyListByCode(stkcode, FinalKey.DAILY_DATETYPE_2YEARS, context,activationCode));
		}
		long lastTime = System.currentTimeMillis();
		String date = getDateByTypeWithFormatWithyyyyMMdd(datetype, rsiTerm != null, rsiTerm == null ? 14 : Integer.parseInt(rsiTerm));
		List<StkDaily> list = dailyMap.get(stkcode);
		List<StkDaily> sortlist = new ArrayList<StkDaily>();
		for (int i = 0; i < list.size(); i++) {
			String tempdate = list.get(i).getDtyyyymmdd();
			// Clears the touch flag on every cached row, including rows that are not returned.
			list.get(i).setTouch(false);
			// Plain string comparison orders these correctly only because both sides are
			// fixed-width yyyyMMdd; for 3MONTHS with rsiTerm 14 the cut-off is 104 days before
			// class load.
			if (tempdate.compareTo(date) >= 0) {
				sortlist.add(list.get(i));
			}
		}
		long currentTime = System.currentTimeMillis();
		TDFutureLog.e(TAG, "get part data require :  " + (currentTime - lastTime) + "ms");
    	TDFutureLog.e(TAG, "dataList.actuall.size() -> " + sortlist.size());
		return sortlist;
	}


    /**
     * Unknown or null types, and 1MONTH, use the 30-day date.
     */
    public static Date getDateByType(String datetype) {
        Date date = StringUtils.string2Date(iMonthDay, "yyyy-MM-dd");
        if ("3MONTHS".equals(datetype)) {
            date = StringUtils.string2Date(i3MonthsDay, "yyyy-MM-dd");
        } else if ("6MONTHS".equals(datetype)) {
            date = StringUtils.string2Date(i6MonthsDay, "yyyy-MM-dd");
        } else if ("1YEAR".equals(datetype)) {
            date = StringUtils.string2Date(iYearDay, "yyyy-MM-dd");
        } else if ("2YEARS".equals(datetype)) {
            date = StringUtils.string2Date(i2YearsDay, "yyyy-MM-dd");
        }
        return date;
    }

    /**
     * The shift goes through getDateBefore and its shared calendar, and the yyyyMMdd form is what
     * sortOut compares row dates against.
     */
    public static String getDateByTypeWithFormatWithyyyyMMdd(String datetype, boolean isRSI, int rsiTerm) {
        Date date = getDateByType(datetype);
        if (isRSI) date = StringUtils.getDateBefore(date, rsiTerm);
        return StringUtils.date2String(date, "yyyyMMdd");
    }

    public static final String SEPARATOR_COMMA = ",";
    /**
     * Range asked of the downloader: TODAY and AWEEK for intraday lists, MONTHABOVE for daily
     * history.
     */
    public enum DATA_TIME_TYPE {
        TODAY, AWEEK, MONTHABOVE
    }
}
