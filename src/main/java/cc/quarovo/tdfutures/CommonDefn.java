/*
 * Holds the app-wide constants and small shared types: mode enums, numeric bookmark category
 * codes, a three-field result holder, string keys for preferences and extras, placeholders, packed
 * ARGB colours, and chart and limit values. Because this is an interface, every field is
 * implicitly public static final and every nested type is implicitly static, so any class can
 * reach them directly or by implementing the interface. SYSTEM_CURRENT_SETTING names the
 * preferences file that SharedPrefsManager opens, so the PREFERENCE_* keys here address the same
 * store as that class's keys.
 */
package cc.quarovo.tdfutures;

/**
 * 系統通用常量接口類<br>
 * 
 */
public interface CommonDefn {

  enum ModeType {DELARY, ACTIVECODE, ACCOUNTLOGIN}
  enum DataMode {Realtime, Delay}

  /**
   * Each category carries an explicit integer code from 1 to 9 that does not depend on declaration
   * order, so getBookMarkType stays stable if constants are reordered; for example fx has ordinal
   * 5 but code 6.
   */
  enum BookMarkType{
    stock(1), index(2), futures(3), worldindex(4),worldfutures(5), fx(6), metal(7), oil(8), cop(9);

    private int value;
    private BookMarkType(int value){
      this.value = value;
    }
    /**
     * Returns the code set by the constructor rather than ordinal(), so worldindex gives 4.
     */
    public int getBookMarkType(){
      return value;
    }
  }

  /**
   * Bundles a command, a payload and an error code into one return value; the fields are public
   * and mutable, and cmd and data are untyped Objects, so callers cast them to whatever they
   * expect.
   */
  class DoThingsReturn {
    public DoThingsReturn(Object cmd, Object data, int errorCode) {
      this.cmd  = cmd;
      this.data = data;
      this.errCode  = errorCode;
    }

    public Object cmd;
    public Object data;
    public int errCode;
  }
  public static final String SYSTEM_TRIAL_ACCOUNT_USER  = "";
  public static final String SYSTEM_TRIAL_ACCOUNT_PWD   = "";
  public static final String STOCK_LIST_TOP20_REG        = "STOCKLIST_*.*";
  public static final String FROM_MONITOR_TO_ACTIVITY_FORWARDING_ITEM   = "from.monitor.to.activity.itemcode";
  public static final String FROM_MONITOR_TO_ACTIVITY_FORWARDING_ADAPTER = "from.monitor.to.activity.adapter";
  public static final String CURRENT_STOCK_INFO_CODE                     = "current.stock.code";
  public static final String CURRENT_STOCK_INFO_NAME                     = "current.stock.name";
  public static final String CUSTOMER_PREFER_RSI_TERM                    = "customer.prefer.rsi.term";
  /**
   * Holds 50; BMP_MODE_MAX_BOOKMARK_STOCK_NUMBER at the end of this interface is a separate
   * constant of 20, so changing one does not move the other.
   */
  public static final int DEFAULT_MAX_BOOKMARK_ALL_NUMBER                = 50;

  public static final String STOCK_DIARY_EDITING_ITEMCODE      = "diary.editing.itemcode";
  public static final String STOCK_DIARY_EDITING_ITEMNAME      = "diary.editing.itemname";
  public static final String STOCK_DIARY_EDITING_CURRENT_PRICE = "diary.editing.current.price";
  public static final String STOCK_DIARY_EDITING_DATE          = "diary.editing.date";
  public static final String STOCK_DIARY_EDITING_DIARY_PRICE   = "diary.editing.diary.price";
  public static final String STOCK_DIARY_EDITING_OFSHARES      = "diary.editing.ofshare";
  public static final String STOCK_DIARY_EDITING_CURRENT_RECNO = "diary.editing.current.recno";
  public static final String STOCK_DIARY_EDITING_MEMO          = "diary.editing.memo";

  public static final String ACCOUNT_USER_DELAY_ACCOUNT = "tdldemoaccounthk";
  public static final String ACCOUNT_USER_DELAY_TOKEN   = "tdldemotoken";
  public static final String ACCOUNT_USER_NAME_TRIAL_DELAY = "tdldemo";
  public static final String ACCOUNT_USER_PWD_TRIAL_DELAY  = "tdldemopasswd";
  public static final String CURRENT_SESSION_TOKEN          = "current.session.token";
  public static final String CURRENT_SESSION_ACCOUNT        = "current.session.account";

  public static final String CURRENT_NAVIGATION_BTN_RES_ID       = "current.navigation.btn.res.id";
  public static final String APPLICATION_CONTEXT_KEY_TOKEN       = "app_context_user_token";
  public static final String APPLICATION_CONTEXT_KEY_PASSWORD    = "app_context_user_pwd";
  public static final String APPLICATION_CONTEXT_KEY_ACCOUNT     = "app_context_user_account";
  public static final String APPLICATION_CONTEXT_KEY_USERID      = "app_context_user_id";
  public static final String APPLICATION_CONTEXT_ACTIVITY_TITLE  = "app_context_activity_title";
  public static final String RECEIVER_ITEM_CODE_CHANGE = "quotedev.mango.cc.current.stock.code";
  public static final String RECEIVER_SESSION_EXPIRED  = "quotedev.mango.cc.session.expired";
  public static final String RECEIVER_WILL_EXIT_APP    = "quotedev.mango.cc.exit.app";

  public static final String TOP_BAR_TITLE = "top.bar.title";
  public static final String ACTIVITY_CAME_FROM_KEY = "activity.camefrom";
  public static final String ACCOUNT_USER_KEY = "account.user";
  public static final String ACCOUNT_PWD_KEY  = "account.pwd";
  public static final String ACCOUNT_USER_ID_KEY = "account.userid";

  public static final String DEFAULT_FIELD_VALUE  = "--";
  public static final String DEFAULT_FIELD_VALUE2 = "---";

  public static final String DATASOURCE_URL = "datasource.url";

  /**
   * Name of the preferences file that SharedPrefsManager.Init opens in private mode; renaming it
   * points the app at a new, empty store.
   */
  public static final String SYSTEM_CURRENT_SETTING = "system_current_setting";
  public static final String PREFERENCE_STOCK_CODE  = "preference_stock_code";

  /**
   * These hold the same string values as the matching public fields in SharedPrefsManager, so both
   * spellings read and write the same entries and must be changed together.
   */
  public static final String PREFERENCE_IS_FIRST_LOGON_APP      = "preference_is_first_logon_app";
  public static final String PREFERENCE_IS_AUTO_LOGIN_APP       = "preference_is_auto_login_app";
  public static final String PREFERENCE_AUTO_LOGIN_FAIL_COUNTER = "preference_auto_login_failure_counter";
  public static final String PREFERENCE_LAST_ACCOUNT_NAME       = "preference_last_account_name";
  public static final String PREFERENCE_LAST_ACCOUNT_PWD        = "preference_last_account_pwd";
  public static final String PREFERENCE_TRIAL_ACTIVE_CODE       = "preference_trial_active_code";
  /**
   * This differs from SharedPrefsManager's private device-ID key, the upper-case
   * "PREFERENCE_DEVICE_ID", so the two name separate entries in the same file.
   */
  public static final String PREFERENCE_DEVICE_ID               = "preference_device_id";

  public static final String UNIT_B = "B";
  public static final String UNIT_K = "K";
  public static final String UNIT_M = "M";

  /**
   * Holds 1e-6, a size suited to tolerance checks where an exact == 0.0 test would miss values
   * left over from floating-point rounding.
   */
  public static final double APPROACH_ZERO = 0.000001;
  /**
   * Colour ints are packed as 0xAARRGGBB, the form Android colour APIs take; the top byte is
   * alpha, so the 0xA8 in MONITOR_HIGHLIGHT_BACKGROUND_GREEN makes it partly transparent while the
   * 0xFF colours are opaque.
   */
  public static final int HIGHLIGHT_BACKGROUND_COLOR = 0xFFFFB554;
  public static final int HIGHLIGHT_BACKGROUND_COLOR_INDEX = 0xFF0033FF;

  public static final int FOREST_GREEN   = 0xFF00FA00;
  public static final int MONITOR_HIGHLIGHT_BACKGROUND_GREEN  = 0xA81AFF53;
  public static final int MONITOR_HIGHLIGHT_BACKGROUND_ORANGE = 0xFFFF8000;
  public final static String PREFERENCE_NOTIFICATION_SHOW_TYPE_ID = "preference_notification_show_type";
  public final static String PREFERENCE_PRESENT_AD_ID = "preference_present_ad_id";
  public final static String PREFERENCE_NOTIFICATION_RINGTONG = "preference_notification_ringtong";
  public final static String PREFERENCE_SOCCER_PHONE_BETTING_INDEX = "preference_soccer_phone_betting_index";
  public final static String PREFERENCE_SOCCER_PHONE_BETTING_NUMBER = "preference_soccer_phone_betting_number";
  public final static String PREFERENCE_HORSERACE_PHONE_BETTING_INDEX = "preference_horserace_phone_betting_index";
  public final static String PREFERENCE_HORSERACE_PHONE_BETTING_NUMBER = "preference_horserace_phone_betting_number";
  public final static String PREFERENCE_IS_SEND_ACTIVE_CODE = "preference_is_send_active_code";

  public static final String DEVICE_ID  = "device.id";

  public static final int CHART_LINE_ABOVE_COLOR = 0xFF0F2255;
  public static final int CHART_LINE_BELOW_COLOR = 0xFF13338F;
  public static final int CHART_CIRCLE_TEXT_SIZE = 12;
  public static final float CHART_CIRCLE_R = 60;

  /**
   * The leading space is part of both values, so trimming it changes any key or text built from
   * them.
   */
  public static final String BOOKMARK_NUMBER = " bookmark_number";
  public static final String ANOTHER_INSTANCE = " :instance 2";

  public static final String DB_CHART_PREFER_RSITERM_CATALOGUE = "chart.prefer.rsiterm";

  public static final int CONNECTION_TIMEOUT = 4500;
  public static final int BMP_MODE_MAX_BOOKMARK_STOCK_NUMBER = 20;
}
