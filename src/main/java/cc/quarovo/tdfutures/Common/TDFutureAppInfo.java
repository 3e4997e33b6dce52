/*
 * Static store of app-wide settings: the language flag, kept in a private SharedPreferences file,
 * plus a development flag, a session key and the program version lookup. Init must run first. It
 * stores the Context, opens the preference file, loads the language flag (default true) and sets
 * the initial session key. GetProgramVersion needs the stored context, and SetAsChinese writes to
 * disk only after Init has opened the file.
 */
package cc.quarovo.tdfutures.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

public class TDFutureAppInfo {

	private static String LOG_TAG = "TDFutureAppInfo";
	static  final boolean debugMode = true;
	private static Context appContext = null;
	private static boolean isDevelopment = false;
	private static boolean isChinese = true;
	private static final String prefFileName = "TDFutureAppInfo_Pref";
	private static SharedPreferences appPrefFile = null;
	private static String selfSessionKey;

	public static void Init(Context iContext) {
		appContext = iContext;
		appPrefFile = appContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		isChinese = appPrefFile.getBoolean(PrefNameReference.isChinesePref, true);
		selfSessionKey = "SELF_SESSION_KEY_PLACEHOLDER";
	}

	public static boolean IsChinese() {
		return isChinese;
	}

	/**
	 * Returns false and writes nothing when the value is unchanged. Otherwise it updates memory,
	 * persists the value with a synchronous commit if the file is open, and returns true.
	 */
	public static boolean SetAsChinese(boolean iIsChinese) {
		if(isChinese == iIsChinese)
			return false;

		isChinese = iIsChinese;

		if (appPrefFile == null) 	{
			return true;
		}

		SharedPreferences.Editor prefEdit = appPrefFile.edit();
		prefEdit.putBoolean(PrefNameReference.isChinesePref, isChinese);
		prefEdit.commit();

		return true;
	}

	public static boolean IsDevelopment() {
		return isDevelopment;
	}

	public static void SetAsDevelopment(boolean iDevelopment) {
		isDevelopment = iDevelopment;
	}

	public static String GetProgramVersion() {
		try {
			PackageInfo pinfo =  appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),0);
			return pinfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			TDFutureLog.e(LOG_TAG, "GetProgramVersion=>ex: " + e.toString());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Appends "Dev" with no separator in development mode, so "1.2" becomes "1.2Dev".
	 */
	public static String GetDisplayProgramVersion() {
		String versionText = GetProgramVersion();
		if (isDevelopment) {
			versionText += "Dev";
		}
		return versionText;
	}

	public static String GetSelfSessionKey() {
		return selfSessionKey;
	}

	public static void SetSelfSessionKey(String  iNewKey) {
		selfSessionKey = iNewKey;
	}
	
	/**
	 * Key names under which values are stored in the preference file.
	 */
	private class PrefNameReference{
		private static final String isChinesePref = "isUsingChinese";		
	}
}
