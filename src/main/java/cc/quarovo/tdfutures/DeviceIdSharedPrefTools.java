/*
 * Keeps one 40-character device id in this app's private preferences and falls back to the id held
 * under the same file and key by a fixed other package. Init must run first; until it opens the
 * preferences, getDeviceId returns an empty string and saveDeviceId writes nothing.
 */
package cc.quarovo.tdfutures;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public class DeviceIdSharedPrefTools {
	
	private static final String LOG_TAG="SharedPrefTools";
	private static final String DEVICEID_PREFNAME="cc_share_pref_device_id";
	private static final String PREFS_DEVICE_ID = "prefs_device_id";
	private static SharedPreferences _prefs_deviceid = null;
	static private SharedPreferences _otherApp_prefs_deviceid = null;
	
	private final static String CONTEXTPACKAGENAME="cc.quarovo.tdstock";
	private final static int DEVICE_ID_LENGTH = 40;
			
	public static void Init(Context context)
    {
		try
		{
			_prefs_deviceid = context.getSharedPreferences(DEVICEID_PREFNAME,Context.MODE_PRIVATE);
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG,"Exception=>"+e.toString());
		}
		
		//Also read the device id saved by the other application
		try
		{
			// CONTEXT_IGNORE_SECURITY allows opening the other package's context so its preference
			// file can be read.
			Context ctx = context.createPackageContext(CONTEXTPACKAGENAME, Context.CONTEXT_IGNORE_SECURITY);
			_otherApp_prefs_deviceid =ctx.getSharedPreferences(DEVICEID_PREFNAME,Context.MODE_PRIVATE);
		}
		catch(PackageManager.NameNotFoundException ne)
		{
			Log.e(LOG_TAG,"NameNotFoundException=>"+ne.toString());
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG,"Exception=>"+e.toString());
		}
		
    }
	
	
	/**
	 * Writes only when the stored id is not 40 characters after trimming, and a valid id from the
	 * other package replaces the argument: a stored "" plus a 40-character id in the other package
	 * saves that id.
	 */
	public static void saveDeviceId(String devideId)
	{
		String tempDeviceId = "";
		if(_prefs_deviceid!= null) {tempDeviceId = _prefs_deviceid.getString(PREFS_DEVICE_ID,"");}
		if (tempDeviceId.trim().length() !=  DEVICE_ID_LENGTH)
		{
			if(_otherApp_prefs_deviceid!= null){tempDeviceId = _otherApp_prefs_deviceid.getString(PREFS_DEVICE_ID,"");}
			Log.d(LOG_TAG,"otherApp_prefs_deviceid=>"+_otherApp_prefs_deviceid+","+tempDeviceId);
			devideId = (tempDeviceId.trim().length() ==  DEVICE_ID_LENGTH)? tempDeviceId: devideId;
			
			if(_prefs_deviceid!= null) {_prefs_deviceid.edit().putString(PREFS_DEVICE_ID, devideId).commit();}
			Log.d(LOG_TAG,"saveDeviceId=>"+devideId);
		}
	}
	/**
	 * Returns the stored value untrimmed if its trimmed length is 40. Otherwise it copies a valid
	 * id from the other package into local storage through saveDeviceId, or else returns "".
	 */
	public static String getDeviceId()
	{
		String deviceId = "";
		
		if(_prefs_deviceid!= null)
		{
			
			deviceId = _prefs_deviceid.getString(PREFS_DEVICE_ID, "");
			
			if (deviceId.trim().length() !=  DEVICE_ID_LENGTH)
			{
				if(_otherApp_prefs_deviceid!= null){deviceId = _otherApp_prefs_deviceid.getString(PREFS_DEVICE_ID,"");}
				deviceId = (deviceId.trim().length() ==  DEVICE_ID_LENGTH)? deviceId: "";
				if ((deviceId.trim().length() ==  DEVICE_ID_LENGTH))
				{
					saveDeviceId(deviceId);
				}
				else
					deviceId = "";
					
			}
		}
		
		return deviceId;
			
	}

}
