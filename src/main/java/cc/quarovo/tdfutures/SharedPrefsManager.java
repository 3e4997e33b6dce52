/*
 * Wraps one SharedPreferences file, named by CommonDefn.SYSTEM_CURRENT_SETTING, behind a lazily
 * created singleton with typed getters and setters for login, first-run, bookmark, service-plan
 * and device-ID values. Init must run with a Context before anything is stored; until then prefs
 * is null, each getter returns a fallback (an empty string, true, or the caller's default) and
 * each setter returns without writing. Every write goes through commit(), which saves
 * synchronously on the calling thread and reports success as a boolean.
 */
package cc.quarovo.tdfutures;

import android.content.Context;
import android.content.SharedPreferences;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

public class SharedPrefsManager {

  private final String      LOG_TAG                   = "SharedPrefsManager";
  /**
   * Created on the first GetInstance call; later calls return the same object.
   */
  private static SharedPrefsManager instance = null;
  private SharedPreferences prefs;
  /**
   * Set by the first Init; later Init calls return early, so the store opened with the first
   * Context is kept.
   */
  private boolean           isInitialized             = false;

  // Shared Preferences Key
  private final String      PREFS_ENVIRONMENT         = "PREFS_ENVIRONMENT_ISDEVEOPMENT";
  /**
   * Separate from PREFERENCE_LAST_ACCOUNT_NAME, so GetAccountNameByPrefs and GetUserNameByPrefs
   * read different entries even though both hold a name.
   */
  private final String      PREFS_USERACCOUNTNAME     = "TDpushPRO_UserAccountName";
  public final String       PREFERENCE_TRIAL_ACTIVE_CODE = "preference_trial_active_code";
  public final String PREFERENCE_IS_AUTO_LOGIN_APP = "preference_is_auto_login_app";
  public final String PREFERENCE_IS_FIRST_LOGON_APP = "preference_is_first_logon_app";
  public final String PREFERENCE_LAST_ACCOUNT_NAME = "preference_last_account_name";
  public final String PREFERENCE_LAST_ACCOUNT_PWD = "preference_last_account_pwd";
  public final String PREFERENCE_LAST_BOOKMARK_UPDTAE = "preference_last_bookmark_update";

  public final String DEFAULT_ACCOUNT_USER  = "";
  public final String DEFAULT_ACCOUNT_PWD   = "";

  private final String      PREFS_TDSTCOKPRO_FIRSTLOGON = "TDstockPRO_FirstLogon";
  private final String      PREFS_BMPTRIAL_UPGRADE_ERRORMESSAGE = "PREFS_BMPTRIAL_UPGRADE_ERRORMESSAGE";
  private final String      PREFES_HOME_SVCPLAN ="PREFES_HOME_SVCPLAN";
  private final String      PREFES_HOME_MODETYPE = "PREFES_HOME_MODETYPE";
  public final String PREFERENCE_IS_FIRST_WELCOME_APP = "preference_is_first_welcome_app";
  public final String PREFERENCE_IS_FIRST_TRIAL_APP = "preference_is_first_trial_app";

  /**
   * Upper-case value, distinct from the lower-case string in CommonDefn.PREFERENCE_DEVICE_ID, so
   * getDeviceId does not see an entry written under that constant.
   */
  private final String PREFERENCE_DEVICE_ID  = "PREFERENCE_DEVICE_ID";

  private SharedPrefsManager() {
  }

  public static SharedPrefsManager GetInstance() {
    if (instance == null) {
      instance = new SharedPrefsManager();
    }
    return instance;
  }

  /**
   * Logging happens before the guard, so each call logs even when it changes nothing.
   */
  public void Init(final Context iContext) {
    TDFutureLog.i("TimDebug", "TDPush SharedPrefsManager Init");
    if (isInitialized) {
      return;
    }
    // MODE_PRIVATE limits the file to this app; opening the same name from any Context yields the
    // same store.
    prefs = iContext.getSharedPreferences(CommonDefn.SYSTEM_CURRENT_SETTING, Context.MODE_PRIVATE);
    isInitialized = true;
  }

  public SharedPreferences GetSharedPreferences() {
    return prefs;
  }

  /**
   * Returns a fresh editor, or null before Init; nothing is saved until the caller calls commit or
   * apply on it.
   */
  public SharedPreferences.Editor GetSharedPrefsEditor() {
    if (prefs == null) {
      return null;
    }
    return prefs.edit();
  }

  public boolean IsDevelopmentByPrefs() {
    return false;
  }

  public String GetAccountNameByPrefs() {
    if (prefs == null) {
      return "";
    }
    final String iAccountName = prefs.getString(PREFS_USERACCOUNTNAME, "");
    TDFutureLog.i(LOG_TAG, "GetAccountName=" + iAccountName);
    return iAccountName;
  }

  public void SetAccountNameToPrefs(final String iAccountName) {
    if (prefs == null) {
      return;
    }
    TDFutureLog.i(LOG_TAG, "SetAccountName=" + iAccountName);
    prefs.edit().putString(PREFS_USERACCOUNTNAME, iAccountName).commit();
  }

  public String GetUserNameByPrefs() {
    if (prefs == null) {
      return "";
    }
    final String iUserName = prefs.getString(PREFERENCE_LAST_ACCOUNT_NAME, DEFAULT_ACCOUNT_USER);
    return iUserName;
  }

  public void SetUserNameToPrefs(final String iUserName) {
    if (prefs == null) {
      return;
    }
    prefs.edit().putString(PREFERENCE_LAST_ACCOUNT_NAME, iUserName).commit();
  }

  public String GetPasswordByPrefs() {
    if (prefs == null) {
      return "";
    }
    final String iPassword = prefs.getString(PREFERENCE_LAST_ACCOUNT_PWD, DEFAULT_ACCOUNT_PWD);
    return iPassword;
  }

  public void SetPasswordToPrefs(final String iPassword) {
    if (prefs == null) {
      return;
    }
    prefs.edit().putString(PREFERENCE_LAST_ACCOUNT_PWD, iPassword).commit();
  }

  /**
   * Reads with getBoolean; if the entry was written as a string, getBoolean throws
   * ClassCastException and the catch re-reads it as text, where "true" or an empty string gives
   * true and anything else, such as "false" or "yes", gives false. A stored value of some other
   * type makes getString throw as well, and that exception is not caught.
   */
  public boolean IsFirstLogonAppByPrefs(boolean defaultValue) {
    if (prefs == null) {
      return defaultValue;
    }

    boolean iIsFirstLogonApp;
    try{
      iIsFirstLogonApp = prefs.getBoolean(PREFERENCE_IS_FIRST_LOGON_APP, defaultValue);
    }catch(Exception e){
      // the value may have been stored as a string
      String firstLogon = prefs.getString(PREFERENCE_IS_FIRST_LOGON_APP, String.valueOf(defaultValue));
      iIsFirstLogonApp = "true".equals(firstLogon) || "".equals(firstLogon)?true:false;
    }

    return iIsFirstLogonApp;
  }

  public void SetFirstLogonAppToPrefs(boolean iIsFirstLogonApp) {
    if (prefs == null) {
      return;
    }
    prefs.edit().putBoolean(PREFERENCE_IS_FIRST_LOGON_APP, iIsFirstLogonApp).commit();
  }


  /**
   * Uses its own key, TDstockPRO_FirstLogon, not the one IsFirstLogonAppByPrefs reads, so the two
   * flags are set independently; it reports true until SetAsFirstLogon(false) is committed.
   */
  public boolean IsFirstLogon() {
    if (prefs == null) {
      return true;
    }
    return prefs.getBoolean(PREFS_TDSTCOKPRO_FIRSTLOGON, true);
  }

  public void SetAsFirstLogon(boolean isFirstTime) {
    if (prefs == null) {
      return;
    }
    prefs.edit().putBoolean(PREFS_TDSTCOKPRO_FIRSTLOGON, isFirstTime).commit();
  }

  public String GetBookmarkLastUpdateTimeByPrefs() {
    if (prefs == null) {
      return "";
    }
    final String iBookmarkLastUpdateTime = prefs.getString(PREFERENCE_LAST_BOOKMARK_UPDTAE, "");
    return iBookmarkLastUpdateTime;
  }

  public void SetBookmarkLastUpdateTimeToPrefs(final String iBookmarkLastUpdateTime) {
    if (prefs == null) {
      return;
    }
    prefs.edit().putString(PREFERENCE_LAST_BOOKMARK_UPDTAE, iBookmarkLastUpdateTime).commit();
  }

  public String GetUpgradeErrorMessage() {
    if (prefs == null) {
      return "";
    }
    return prefs.getString(PREFS_BMPTRIAL_UPGRADE_ERRORMESSAGE, "");
  }

  /**
   * Returns false both before Init and when commit fails to write.
   */
  public boolean SaveUpgradeErrorMessage(final String iErrorMessage) {
    if (prefs == null) {
      return false;
    }
    return prefs.edit().putString(PREFS_BMPTRIAL_UPGRADE_ERRORMESSAGE, iErrorMessage).commit();
  }

  public void ClearAuthAllItemByPrefs() {
    SaveAuthAllItemToPrefs("");
  }

  public void SaveAuthAllItemToPrefs(String iAuthAllItem) {
  }

  public void ClearSvcPlanByPrefs() {
  }

  /**
   * Returns a two-element array with the service plan at index 0 and the mode type at index 1;
   * after SetHomeSvcPlanToPrefs("A","B") it gives {"A","B"}, and before Init or when unset it
   * gives {"",""}.
   */
  public String[] GetHomeSvcPlanByPrefs() {
    if (prefs == null) {
      return new String[] {"",""};
    }
    final String iSvcPlan = prefs.getString(PREFES_HOME_SVCPLAN, "");
    final String iModeType = prefs.getString(PREFES_HOME_MODETYPE, "");
    TDFutureLog.d(LOG_TAG, "GetHomeSvcPlanByPrefs=" + iSvcPlan + "," + iModeType);
    return new String[] {iSvcPlan,iModeType};
  }

  public void SetHomeSvcPlanToPrefs(final String iSvcPlan, final String iModeType) {
    if (prefs == null) {
      return;
    }
    TDFutureLog.d(LOG_TAG, "SetHomeSvcPlanToPrefs=" + iSvcPlan + "," + iModeType);
    // Both entries go into one editor and one commit, so they are saved together rather than one
    // at a time.
    prefs.edit().putString(PREFES_HOME_SVCPLAN, iSvcPlan).putString(PREFES_HOME_MODETYPE, iModeType).commit();
  }

  public boolean IsFirstWelcome() {
    if (prefs == null) {
      return true;
    }
    final boolean iIsFirstWelcome = prefs.getBoolean(PREFERENCE_IS_FIRST_WELCOME_APP, true);
    return iIsFirstWelcome;
  }

  public void SetAsFirstWelcome(boolean iIsFirstWelcome) {
    if (prefs == null) {
      return;
    }
    prefs.edit().putBoolean(PREFERENCE_IS_FIRST_WELCOME_APP, iIsFirstWelcome).commit();
  }

  public boolean IsFirstFreeTrial() {
    if (prefs == null) {
      return true;
    }
    final boolean iIsFirstTrial = prefs.getBoolean(PREFERENCE_IS_FIRST_TRIAL_APP, true);
    return iIsFirstTrial;
  }

  public void SetAsFirstFreeTrial(boolean iIsFirstTrial) {
    if (prefs == null) {
      return;
    }
    prefs.edit().putBoolean(PREFERENCE_IS_FIRST_TRIAL_APP, iIsFirstTrial).commit();
  }

  public String getDeviceId() {
    if (prefs == null) {
      return "";
    }
    return prefs.getString(PREFERENCE_DEVICE_ID, "");
  }

  public void saveDeviceId(final String deviceId) {
    if (prefs == null) {
      return;
    }
    prefs.edit().putString(PREFERENCE_DEVICE_ID, deviceId).commit();
  }

}
