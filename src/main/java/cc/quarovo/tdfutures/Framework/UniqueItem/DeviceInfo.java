package cc.quarovo.tdfutures.Framework.UniqueItem;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import cc.quarovo.tdfutures.Framework.UniqueItem.NetworkChangeListener.CONNECT_TYPE;
import cc.quarovo.tdfutures.SharedPrefsManager;
import cc.quarovo.tdfutures.Tools.EncryptionAlg;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers for device facts and the current network type. The device id, version name and
 * Wi-Fi MAC are cached in static fields, so each is worked out at most once per process once it
 * has a value.
 */
public class DeviceInfo {
	private static final String LOG_TAG="DeviceInfo";
	private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00"; 
	private static final int DEVICE_ID_LENGTH = 40;
	private static final boolean debugMode=false;
	private static String keySet="YOUR_ENCRYPTION_KEY";
	public static final int orientation_SensorType=1;
	public static final String gprsReason="gprsDetached"; 
	private static String versionName=null;
	private static String deviceID=null;
	private static String wifiStoreMac=null;

	
	public static boolean IsOrientationSensorAvailable(Context iCallerContext)
	{
		SensorManager sensorManager = (SensorManager)iCallerContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null)
            return false;

		return (null != sensorManager.getDefaultSensor(orientation_SensorType));
	}
	
	public static String GetDeviceModel()
	{
		return android.os.Build.MODEL;
	}
	
	public static String GetDeviceTypeID()
	{
		return "2";
	}
	
	public static boolean IsOnEmualtor()
	{
		return false;
	}

	public static String GetDeviceType(Context iContext)
	{
		return "iphone";
	}

	public static String GetDeviceExtraInfo(Context iContext)
	{
		// XMF_ (Manufacturer)
		// XBR_ (Brand)
		// XML_ (Model)
		// XPD_ (Product)
		// XID_ (Build ID)
		// XDV_ (Device)
		// XRL_ (RELEASE)
		// XSK_ (SDK)
		// XUT_ (UPTIME)
		// XMC_ (MAC)
		String returnString = "XMF_" + android.os.Build.MANUFACTURER + "XBR_" + android.os.Build.BRAND + "XML_" + android.os.Build.MODEL + "XPD_" + 
				android.os.Build.PRODUCT + "XID_" + android.os.Build.ID + "XDV_" + android.os.Build.DEVICE + "XRL_" + android.os.Build.VERSION.RELEASE + 
				"XSK_" + android.os.Build.VERSION.SDK + "XUT_" + String.valueOf(SystemClock.elapsedRealtime()) + "XMC_" + GetWifiMacAddress(iContext);
		// The tags above are joined with no separators, so the tags alone mark where fields start.
		// Uptime is in milliseconds since boot.
		try
		{
			// If encryption throws, the plain, unencrypted string is returned.
			returnString = EncryptionAlg.encrypt(keySet, returnString);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			TDFutureLog.e(LOG_TAG, "getDeviceExtraInfo=>Exception: "+ ex.toString());
		}
		
		return returnString;

	}
	
	public static String GetVersionName(Context iContext)
	{
		// Only a successful lookup is cached. On NameNotFoundException "NA" is returned and the
		// cache stays null, so the next call tries again.
		if( null != versionName )
			return versionName;
			
		try
		{
	        PackageManager manager = iContext.getPackageManager();
	        PackageInfo info = manager.getPackageInfo(iContext.getPackageName(), 0);
	        versionName = info.versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			versionName=null;
			return "NA";
		}

		return versionName;
	}
	
	public static String GetOSVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}
	
	public static String GetDeviceVersion()
	{
		return android.os.Build.DEVICE;
	}
	
	
	public static String GetDeviceID(Context iContext)
	{
		if(deviceID == null) {
			String prefDeviceId=SharedPrefsManager.GetInstance().getDeviceId();
			TDFutureLog.i(LOG_TAG , "prefDeviceId = "+prefDeviceId);
			// A stored id is reused only when it has exactly 40 characters after trimming. Any
			// other value, empty included, makes a new id that overwrites the stored one.
			if(prefDeviceId.trim().length() == DEVICE_ID_LENGTH) {
			  deviceID=prefDeviceId;
			}else {
			  String newDeviceId=generateDeviceId(iContext);
			  TDFutureLog.i(LOG_TAG , "make deviceId(save prefs)="+newDeviceId);
			  SharedPrefsManager.GetInstance().saveDeviceId(newDeviceId);	
			  deviceID=newDeviceId;
			}
		}
		return deviceID;
	}
	
	//Generate deviceId from the WiFi MAC address and the IMEI
	private static String generateDeviceId(Context context) {
		String deviceWifiMac=GetWifiMacAddress(context);
		String deviceIMEI=GetIMEI(context);
		// A name-based UUID is deterministic, so the same MAC and IMEI always give the same id.
		String mixedString=deviceWifiMac+deviceIMEI;
		// Example: a UUID string has 36 characters, 4 of them hyphens. Replacing each hyphen with
		// "00" gives 32 + 8 = 40, which matches DEVICE_ID_LENGTH, so the saved id passes the check
		// above on later runs.
		String deviceId=UUID.nameUUIDFromBytes(mixedString.getBytes()).toString().replace("-", "00");
		TDFutureLog.i(LOG_TAG, "generate deviceId="+deviceId);
		return deviceId;
	}
	
	private static void storeWiFiSharePreference(Context iContext)
	{
		SharedPreferences.Editor PrefEditor = iContext.getSharedPreferences("wifimac", 0).edit();
		PrefEditor.putString("wifimac", wifiStoreMac);
		PrefEditor.commit();
		
	}
	
	private static void restoreWiFiSharePreference(Context iContext)
	{
		SharedPreferences PrefEditor = iContext.getSharedPreferences("wifimac", 0);
		wifiStoreMac = PrefEditor.getString("wifimac", wifiStoreMac);
	}

	public static String GetWifiMacAddress(Context iContext)
	{
		// Lookup order is the in-memory value, then the value saved under "wifimac", then the
		// system. Only a non-default MAC is ever saved.
		if(wifiStoreMac == null && iContext != null)
			restoreWiFiSharePreference(iContext);
		
		if(wifiStoreMac != null)
			return wifiStoreMac;
		
		if(iContext == null)
			return DEFAULT_MAC_ADDRESS;
		
	    WifiManager wifiMgr = (WifiManager) iContext.getSystemService( Context.WIFI_SERVICE);
	    if(wifiMgr == null)
	    {
		    // The default is cached in memory but not saved, so it holds for the rest of this
		    // process only.
		    wifiStoreMac = DEFAULT_MAC_ADDRESS;
	    	return DEFAULT_MAC_ADDRESS;	    	
	    }
	    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
	    if(wifiInfo == null)
	    {
		    wifiStoreMac = DEFAULT_MAC_ADDRESS;
	    	return DEFAULT_MAC_ADDRESS;	    	
	    }
	    
	    String MAC_ADDRESS = wifiInfo.getMacAddress();
	    
	    //Some models seems to get stuck with the MAC address 02:00:00:00:00:00 when using this.

	    if(MAC_ADDRESS != null && !DEFAULT_MAC_ADDRESS.equals(MAC_ADDRESS))
	    	return MAC_ADDRESS;	//May not connet to WiFi 	    
	    	
	    //further try to read MAC_ADDRESS.......
		try {
				// Fallback: read the hardware address of interface "wlan0" directly.
				NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
				
				if (networkInterface == null) {     
					TDFutureLog.i("DeviceInfo", "networkInterface=null, DEFAULT_MAC_ADDRESS="+MAC_ADDRESS);
					return DEFAULT_MAC_ADDRESS;
				}
				
				StringBuffer buf = new StringBuffer();
				byte[] addr = networkInterface.getHardwareAddress();
				if (addr == null)
					addr = new byte[0];
				for (byte b : addr) {
					// Each byte becomes two uppercase hex digits and a colon, e.g. 0x0A, 0x1B
					// gives "0A:1B:". The trailing colon is removed below.
					buf.append(String.format("%02X:", b));
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				MAC_ADDRESS = buf.toString();
				TDFutureLog.i("DeviceInfo", "MAC_ADDRESS="+MAC_ADDRESS+", name="+networkInterface.getName());
				
 			}catch (SocketException e) {
				e.printStackTrace();
				TDFutureLog.e("DeviceInfo", "SocketException, DEFAULT_MAC_ADDRESS="+MAC_ADDRESS);
				return DEFAULT_MAC_ADDRESS;
			}    	

		// A zero-length hardware address ends up as the default.
		if(MAC_ADDRESS == null || MAC_ADDRESS.length() == 0)
			MAC_ADDRESS = DEFAULT_MAC_ADDRESS;
		
	    if(!DEFAULT_MAC_ADDRESS.equals(MAC_ADDRESS))
	    {
		    wifiStoreMac = MAC_ADDRESS;
	    	storeWiFiSharePreference(iContext);	    	
	    }
	    
	    TDFutureLog.i("DeviceInfo", "Result-MAC_ADDRESS="+MAC_ADDRESS);
	    return MAC_ADDRESS;
	}

	//Get IMEI as DEFAULT DeviceNO
	private static String GetIMEI(Context context)
	{
		// Used when there is no telephony service or it reports no id. The IMEI part is then the
		// same on every such device.
		String nullReplaceMent="000000000000000";		
		TelephonyManager teleManager=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(teleManager==null) {
			return nullReplaceMent;
		}
		String infoString=teleManager.getDeviceId();
		if(infoString==null || infoString.length()==0) {
			infoString=nullReplaceMent;
		}
		
		return infoString;
	}
	
	public static String GetCurrentTimeStamp()
	{
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat		DateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone TZ = TimeZone.getDefault();
		
		String tmpString = DateTimeFormat.format(Calendar.getInstance().getTime());
		tmpString += " " + TZ.getID() + " offset ";
		// The raw offset is in milliseconds and ignores daylight saving. For example, UTC+8 gives
		// "28800".
		return tmpString += String.valueOf(TZ.getRawOffset()/1000);
	}
	
	public static String GetCurrentDateStamp()
	{		
		SimpleDateFormat DateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
		return DateTimeFormat.format(Calendar.getInstance().getTime());
	}
	
	public static String GetCurrentLocation()
	{
		return "hk";
	}
	
	public static String GetLanguageString()
	{
        return "lang_cht";
	}
	
	public static boolean IsNetworkAvailable(Context iContext)
	{
		return (GetCurrentConnectionType(iContext) != NetworkChangeListener.CONNECT_TYPE.NONE);
	}
	
	public static NetworkChangeListener.CONNECT_TYPE GetCurrentConnectionType(Context iContext)
	{
		if(null == iContext)
			return CONNECT_TYPE.NONE;
			
		ConnectivityManager conn = (ConnectivityManager) iContext.getSystemService(iContext.CONNECTIVITY_SERVICE);
		if(null == conn)
			return CONNECT_TYPE.NONE;
		
		// Connected Wi-Fi wins and stops the scan. Connected mobile gives MOBILE_DATA. A
		// disconnected mobile network with reason gprsDetached gives GRPS_DATA only if nothing has
		// been found yet.
		CONNECT_TYPE curType=CONNECT_TYPE.NONE;
		NetworkInfo[] netInfos=conn.getAllNetworkInfo();
		if(null ==netInfos)
			return curType;
		
		for(NetworkInfo netInfo : netInfos)
		{
			if(netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnected())
			{
				curType=CONNECT_TYPE.WIFI;
				break;
			}
			else if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				if(netInfo.isConnected())
				{
					curType=CONNECT_TYPE.MOBILE_DATA;
				}
				else
				{
					if(curType==CONNECT_TYPE.NONE 	&&	 (netInfo.getReason() != null) && (netInfo.getReason().equals(DeviceInfo.gprsReason)))
					{
						curType=CONNECT_TYPE.GRPS_DATA;
					}
				}
				
			}
		}

		return curType;
	}
}
