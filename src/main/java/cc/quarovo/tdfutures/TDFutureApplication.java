/*
 * Holds process-wide settings and mutable state as static fields for every screen. This covers
 * feature flags, input limits, time tables for the real-time chart, scratch values for two-factor
 * login and password change, and which page the trade screens last showed. The constructor sets
 * the log level and creates the account and web managers before any activity starts,
 * attachBaseContext installs MultiDex, and onCreate initialises TDFutureAppInfo. The static state
 * lasts as long as the process, and screens read and write it directly.
 */
package cc.quarovo.tdfutures;

import android.content.Context;
import android.support.multidex.MultiDex;

import cc.quarovo.tdfutures.Activity.BuySellIndexDetailActivity;
import cc.quarovo.tdfutures.Common.ChartPeriod;
import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Services.AccountMangement;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.Services.SpWebManager;

import java.util.HashMap;

import org.apache.http.client.CookieStore;

public class TDFutureApplication extends Application_Framework {
    /**
     * Fixed flags; isDevelopment is also handed to TDFutureAppInfo in onCreate.
     */
    public static final boolean isDevelopment = false;
    public static final boolean isPriceAlertDemoServer = false;
    public static final boolean isOtherProductShowChart = false;
    public static final boolean isSkipEarlierChartPoints = true;
    public static final boolean isBookMarkSwipe = false;

    public static final boolean isTestOption = false;
    public static final boolean isSPProtocolR8 = true;
    public static final boolean isVCMenabled = true;
    public static final boolean isAlertTabExist = true;
    public static final boolean isOvernight = true;
    /**
     * Allowed ranges for chart indicator settings; the defaults BolingerPeriod_N 20 and
     * BolingerTimes_K 2 fall inside them.
     */
    public static final int ChartCurveMVPeriodMax = 60;
    public static final int ChartCurveMVPeriodMin = 0;
    public static final int ChartCurveBolingerPeriodMax = 60;
    public static final int ChartCurveBolingerPeriodMin = 2;
    public static final int ChartCurveBolingerTimesMax = 4;
    public static final int ChartCurveBolingerTimesMin = 1;

    /**
     * Ranges for fast-trade settings; FastTradeHitTicks and FastTradeLotSizePerOrder both start at
     * 1, inside these bounds.
     */
    public static final int FastTradeHitTicksMax = 99999;
    public static final int FastTradeHitTicksMin = 0;
    public static final int FastTradeLotSizePerOrderMax = 99;
    public static final int FastTradeLotSizePerOrderMin = 1;

    public static ChartPeriod.Period rtChartPeriod = ChartPeriod.Period.Period60Minutes;
    public static boolean testForceInvalid = false;
    public static boolean testSelfAdjustChartData = true;
    public static boolean testSelfAdjustChartDataNonLinear = true;

    public static boolean isTimeFollowLocale = false;
    public static boolean isTDStockProOptionEnabled = true;
    public static boolean isAdvOptionEnabled = true;
    public static String TDLoginURL = null;
    public static boolean isGOSServer = false;

    // Real Time Chart Setting (Start)

    public static final int tempRTChartYPad = 5;
    public static final int tempRTChartOCInvisibleY = -99999;
    /**
     * 60000 ms, i.e. one chart point per minute.
     */
    public static final int tempRTChartDataInterval = 60000;
    /**
     * High starts at -99999 and low at Double.MAX_VALUE, the usual starting points for a running
     * maximum and minimum.
     */
    public static final double tempRTChartInitHigh = -99999;
    public static final double tempRTChartInitLow = Double.MAX_VALUE;
    public static boolean tempRTChartPanned = false;
    public static boolean tempRTChartZoomed = false;
    public static boolean tempRTChartPanAndZoomEnabled = true;
    public static int tempRTChartZoomedBarCount = 0;

    public static boolean tempLastIsTPlus1 = false;
    public static boolean tempLastIsAO = false;
    public static boolean tempLastChangePassAlreadyLogin = false;

    public static int NormalTradeStyle = 0;

    public static String disClaimerString;

    public static boolean isChangeProductRemind = false;

    public static SpWebManager SPManager;

    private static boolean isTimeChartInBackground = false;
    public static boolean isShowTimeLast = false;

    public static boolean isForceLogoutFromNotify = false;
    public static boolean isPopForceLogoutFromNotify = false;
    public static boolean isDisplayDayNightFuture = true;

    public static int lastPageUsingInBuySelIndexDetailActivity = 0;
    /**
     * Starts on the high/low/open/close page; BuySellEditActivity resets it from the day/night
     * page back to this value when leaving.
     */
    public static int currentPageUsingInBuySelIndexDetailActivity = BuySellIndexDetailActivity.SHOW_HILOWOPENCLOSE_INFO;
    public static int lastPageUsingInFastTradeActivity = 0;
    public static int lastPageUsingInNormalAndConditionActivity = 0;
    public static boolean isChartModeShowDetails = false;
    public static double ChartModeShowDetailsXValue = 0.0;
    public static double ChartModeShowDetailsYValue = 0.0;
    public static String ChartModeShowDetailsString = "";

    public static int ChartCurveSetting = 0;
    public static int BolingerPeriod_N = 20;
    public static int BolingerTimes_K = 2;
    public static int[] movingAveragePeriod = {2, 5, 10};

    /**
     * -99999 in each slot marks the values as not yet known.
     */
    public static double[] tempChartHLOC = new double[]{-99999, -99999, -99999, -99999}; // ChartHigh, ChartLow, ChartOpen, ChartClose

    /**
     * Times as HHMMSS numbers; 120100-125900 falls inside the 12:00-13:00 break and 163100-171400
     * inside the 16:30-17:15 break of tempSessionTimes.
     */
    public static double[][] tempChartTimeDiscard = new double[][]{
            {120100, 125900},
            {163100, 171400}};

    /**
     * Rows are {hour, minute, offset in ms}: 3540000 ms is 59 minutes and 6180000 ms is 103
     * minutes, so chart 15:31 plus 103 minutes gives real 17:14, matching the reverse row below.
     */
    public static int[][] tempChartRemapChartToReal = new int[][]{ //+ : Real = ChartTime + int ; - : Real = ChartTime - int
            {12, 0, 3540000}, {15, 31, 6180000}};
    public static int[][] tempChartRemapRealToChart = new int[][]{ //+ : Chart = RealTime + int ; - : Chart = RealTime - int
            {12, 59, -3540000}, {17, 14, -6180000}}; // Real Time to Chart Time
    /**
     * Break lines sit one minute after each remap point: 12:01 and 15:32 in chart time.
     */
    public static int[][] tempChartBreakLine = new int[][]{{12, 1},{15, 32}};

    /**
     * 171500-234500 as HHMMSS matches the 17:15-23:45 session in tempSessionTimes.
     */
    public static double tempNightMarket[] = new double[]{171500, 234500};
    /**
     * Pairs of {hour, minute}, read two at a time as the start and end of each session.
     */
    public static int[][] tempSessionTimes = new int[][]{{9,15},{12,0}, {13,0}, {16,30}, {17,15},{23,45}};  //09:15-12:00,13:00-16:30,17:15-23:45

    public static CookieStore storedCookieStore = null;

    public static boolean twoFAEnabled = false;
    public static String user_sms_number = null;
    public static String user_email_addr = null;
    public static String otp_valid_time = null;
    public static String enable_2fa = null;
    public static String tempHKID = "";
    public static String tempTOTP = "";
    public static int tempTOTPErr = -1;
    public static String storedTOTP = null;
    public static int TOTPCount = 0;
    public static SPServerReply.IServer_Report TOTPCallback = null;
    public static int TOTPSocketTimeout = 0;
    public static int TOTPConnectTimeout = 0;

    public static int tempChgPassErr = -1;
    public static String tempChgPassNew = "";
    public static String tempChgPassOld = "";

    /**
     * Distinct codes above 10000 for the upper and lower bound fields of a sell alert.
     */
    public static int BUY_SELL_ALERT_SELL_FOCUS_ON_UPPER_BOUND = 10001;
    public static int BUY_SELL_ALERT_SELL_FOCUS_ON_LOWER_BOUND = 10002;

    public static String USER_SETTING_INDEX = null;
    public static String USER_SETTING_OPT = null;
    public static String USER_SETTING_DISCLAIMER = null;
    public static String AO_DISCLAIMER = null;
    public static String AO_TRADE = null;
    public static String HISTORY_TRADE_ENABLE = null;
    public static String disClaimerStringInSetting;

    /**
     * Backs the current stock code accessors under the key "current.stock.code"; the getter
     * returns null until the setter has run.
     */
    private static HashMap<String, String> _stringHashMap = new HashMap<String, String>();

    public static void setCurrentStockCode(String strCode) {
        _stringHashMap.put("current.stock.code", strCode);
    }

    public static String getCurrentStockCode() {
        return _stringHashMap.get("current.stock.code");
    }

    public static boolean isTimeChartInBackground() {
        return isTimeChartInBackground;
    }

    public static void setTimeChartInBackground(boolean isTimeChartInBackground) {
        TDFutureApplication.isTimeChartInBackground = isTimeChartInBackground;
    }

    public static int FastTradeHitTicks = 1;
    public static int FastTradeLotSizePerOrder = 1;

    /**
     * Runs before attachBaseContext and onCreate, so SPManager exists before any activity starts.
     */
    public TDFutureApplication() {
        TDFutureLog.SetDebugLevel(TDFutureLog.DEBUG_LVL.ERROR);
        TDFutureLog.w("TimDebug", "TDFutureApplication");
        new AccountMangement();
        SPManager = new SpWebManager(null, false);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes from secondary dex files can load before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Init must come first so the development flag is applied to initialised app info.
        TDFutureAppInfo.Init(this);
        TDFutureAppInfo.SetAsDevelopment(isDevelopment);
    }


}
