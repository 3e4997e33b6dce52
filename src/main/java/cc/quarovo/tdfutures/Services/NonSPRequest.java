/*
 * Builds request URLs for the account, chart, banner, price-alert, SMS, device-authorisation, TOTP
 * and auto-logout calls, and queues each one as a WebRequest through
 * TDFutureApplication.SPManager.submitJob. Each public method builds a query string from values it
 * reads from static application state when it runs, such as account name, device ID, session ID,
 * language and program versions. It then passes the string to a submitter that wraps the caller's
 * callback. When the raw reply arrives, that submitter wraps it in an SPServerReply subclass and
 * calls IServer_Response with true for a non-null reply and false for null. The two TOTP send
 * methods also store their URL, callback and timeouts in static TDFutureApplication fields, so
 * ReSendTOTPRequest can replay whichever of them ran last.
 */
package cc.quarovo.tdfutures.Services;

import android.content.Context;
import android.util.Log;

import cc.mango.common.StringUtils;
import cc.mango.data.DataHelper;
import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.DeviceInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.TDFutureApplication;

import java.net.URLEncoder;

/**
 * An instance holds only the owner context; every other input is read from SPManager,
 * AccountMangement, TDFutureAppInfo or TDFutureApplication fields at call time, so each URL
 * reflects the account and session current when the method runs.
 */
public class NonSPRequest {
	
	/**
	 * Base for every price-alert URL built here; the alert requests start from this constant,
	 * while the login, chart, SMS and TOTP requests start from the domains returned by
	 * AccountMangement.
	 */
	private final static String priceAlertServerProduction = "http://alerts.futures.example/";
	private final static String priceAlertServerDemo = "http://alerts-demo.futures.example/";

	
	/**
	 * Read only to look up the device ID sent as the did parameter.
	 */
	Context theContext = null;
	
	/**
	 * Only stores the caller's context for later GetDeviceID calls; no request is sent here.
	 */
	public NonSPRequest(Context iOwner) throws Exception
	{
		theContext = iOwner;
	}
	/**
	 * Submitter used by PreLoginRequest and PreLogoutRequest. The returned boolean is whatever
	 * submitJob reports for queuing the job, not the server's answer, which arrives later through
	 * callback.
	 */
	public synchronized boolean Request(
			SPServerReply.IServer_Report callback, 
			String argument,
			int socketTimeout, int connectTimeout, boolean lnSeparator) {
		
		return TDFutureApplication.SPManager.submitJob(new WebRequest(argument, new IWebRequestResult() {
			
			@Override
			public void WebRequestResultCallback(String rawString) {
				// With a null callback the reply is simply dropped once the request completes.
				if (callback != null)
				{
					if (rawString != null)
					{
						TDFutureLog.i("TimDebug", rawString);
						// A non-null but empty rawString still reports true, while NonSP_Result
						// marks itself invalid; for example "" gives IServer_Response(true,
						// result) with dataValid false, so handlers need both checks.
						NonSP_Result result = new NonSP_Result(rawString);
						callback.IServer_Response(true, result);
					}
					else
						callback.IServer_Response(false, new LogonRequest.Login_Result());
				}					
				
			}
		}, socketTimeout, connectTimeout, true, lnSeparator));
	}
		
	
	/**
	 * Wraps a reply for the two login-domain requests. A non-empty string becomes a
	 * NormalMessage/Success reply with the text in retMessage. Null or empty only sets dataValid
	 * to false and leaves the other fields as SPServerReply initialises them.
	 */
	public class NonSP_Result extends SPServerReply
	{
		public NonSP_Result(String rawString)
		{
			if (rawString!=null && rawString.length()>0)
			{
				msgType = SPServerCommon.ServerReplyMsgType.NormalMessage;
				retCode = SPServerCommon.ServerReplyReturnCode.Success;
				retMessage = rawString;
			}
			else
				dataValid = false;
		}
	}
	
	/**
	 * acc is appended as given, while program version, device model, OS release and pcver go
	 * through URLEncoder; both timeouts are 30000 and lnSeparator is false.
	 */
	public synchronized boolean PreLoginRequest(SPServerReply.IServer_Report callback,String acc,boolean isDemo)
	{
		StringBuilder sBuilder = new StringBuilder(AccountMangement.getLoginDomain());
		sBuilder.append("rqlogin?pgver=");
		sBuilder.append(URLEncoder.encode(TDFutureAppInfo.GetDisplayProgramVersion()));
		// The lang parameter is sent only as "en" when the app is not in Chinese; in Chinese it is
		// left out entirely.
		if(!TDFutureAppInfo.IsChinese())
			sBuilder.append("&lang=en");
		sBuilder.append("&acc=");
		sBuilder.append(acc);
		sBuilder.append("&did=");
		sBuilder.append(DeviceInfo.GetDeviceID(theContext));
		sBuilder.append("&dev_model=");
		sBuilder.append(URLEncoder.encode(android.os.Build.MANUFACTURER));
		// Manufacturer and model are encoded separately and joined by a literal '+', which
		// form-style query decoding reads as a space, so the server receives the two values as one
		// space-separated field.
		sBuilder.append("+");
		sBuilder.append(URLEncoder.encode(android.os.Build.MODEL));
		sBuilder.append("&os_ver=");
		sBuilder.append(URLEncoder.encode(android.os.Build.VERSION.RELEASE));
		sBuilder.append("&pcver=");
		sBuilder.append(URLEncoder.encode(TDFutureApplication.SPManager.getPCVer()));
		
		String argument = sBuilder.toString();
		return Request(callback, argument, 30000, 30000, false);
	}

	/**
	 * The account name and session ID sent are whatever SPManager holds when this runs.
	 */
	public synchronized boolean PreLogoutRequest(SPServerReply.IServer_Report callback)
	{
		Log.e("abcd" , "我是Request頁面 , 我請求logout了");
		StringBuilder sBuilder = new StringBuilder(AccountMangement.getLoginDomain());
		sBuilder.append("rqlogout?acc=");
		sBuilder.append(TDFutureApplication.SPManager.getAccountName());
		sBuilder.append("&did=");
		sBuilder.append(DeviceInfo.GetDeviceID(theContext));
		sBuilder.append("&sessionid=");
		sBuilder.append(TDFutureApplication.SPManager.getSessionID());
		
		String argument = sBuilder.toString();
        
		return Request(callback, argument, 30000, 30000, false);
	}
	
	
	/**
	 * Follows the same flow as Request, but the result object is built before the null check, so a
	 * null reply yields (false, NonSPChartDownload_Result with dataValid false) instead of a login
	 * result.
	 */
	private synchronized boolean RequestChartDownload(
			SPServerReply.IServer_Report callback, 
			String argument,
			int socketTimeout, int connectTimeout, boolean lnSeparator) {
		
		TDFutureLog.i("TimDebug","RequestChartDownload ...submitJob");
		return TDFutureApplication.SPManager.submitJob(new WebRequest(argument, new IWebRequestResult() {
			
			@Override
			public void WebRequestResultCallback(String rawString) {

				TDFutureLog.i("TimDebug","RequestChartDownload ......WebRequestResultCallback");			
				if (callback != null)
				{
					NonSPChartDownload_Result result = new NonSPChartDownload_Result(rawString);					
					if (rawString != null)
					{
						TDFutureLog.i("TimDebug", rawString);						
						callback.IServer_Response(true, result);
					}
					else
						callback.IServer_Response(false, result);
				}					
				
			}
		}, socketTimeout, connectTimeout, true, lnSeparator));
	}
	
	/**
	 * Static so a chart URL can be built without an instance, which is why the caller passes the
	 * context used for the device ID. tempType picks dotype and timestamp: TODAY and AWEEK ask for
	 * intraday4fut, AWEEK also sends timecompression 15, and MONTHABOVE asks for daily4fut. Any
	 * other type leaves dotype empty and continues straight to &index=.
	 */
	public static String GetChartURL(Context theContext,String prodCode,DataHelper.DATA_TIME_TYPE tempType)
	{
		StringBuilder sBuilder = new StringBuilder(AccountMangement.getChartDomain());
		sBuilder.append("rqgraph?dotype=");
		if(tempType == DataHelper.DATA_TIME_TYPE.TODAY)
		{
			sBuilder.append("intraday4fut");
			sBuilder.append("&timestamp=");
			sBuilder.append(StringUtils.getChartStartDayByFormat("yyyy-MM-dd"));
			// Appending this suffix gives a timestamp of the form yyyy-MM-dd_060000, built from
			// the chart start day that StringUtils returns.
			sBuilder.append("_060000");
		}
		else if(tempType == DataHelper.DATA_TIME_TYPE.AWEEK)
		{
			sBuilder.append("intraday4fut");
			sBuilder.append("&timecompression=15");
			sBuilder.append("&timestamp=");
			// Same timestamp shape as TODAY, but it starts from the date StringUtils gives for
			// last week.
			sBuilder.append(StringUtils.getLastWeekDate("yyyy-MM-dd"));
			sBuilder.append("_060000");
		}
		else if(tempType == DataHelper.DATA_TIME_TYPE.MONTHABOVE)
		{
			sBuilder.append("daily4fut");
			sBuilder.append("&timestamp=");
			// The daily series uses getLast2Years as its timestamp, with no time suffix appended.
			sBuilder.append(StringUtils.getLast2Years());
		}
		sBuilder.append("&index=");
		sBuilder.append(prodCode);
		sBuilder.append("&demo=");
		// demo carries the numeric value of the current login type, turned into text by string
		// concatenation.
		sBuilder.append(AccountMangement.getLoginType().getValue() + "");
		sBuilder.append("&delay=");
		// delay is always sent as 0.
		sBuilder.append("0");
		sBuilder.append("&acc=");
		sBuilder.append(TDFutureApplication.SPManager.getAccountName());
		sBuilder.append("&did=");
		sBuilder.append(DeviceInfo.GetDeviceID(theContext));
		sBuilder.append("&sessionid=");
		sBuilder.append(TDFutureApplication.SPManager.getSessionID());
		
		return sBuilder.toString();
	}
	
	/**
	 * The socket timeout is four times the given value and the connect timeout is the value
	 * itself; for example, timeout 15000 gives 60000 and 15000. lnSeparator is true here, while
	 * the login requests pass false.
	 */
	public synchronized boolean ChartDownloadRequest(SPServerReply.IServer_Report callback,String prodCode,DataHelper.DATA_TIME_TYPE tempType ,int timeout) {
							
		String argument = GetChartURL(theContext,prodCode,tempType);
		
		return RequestChartDownload(callback, argument, timeout*4, timeout, true);
	}


	/**
	 * Follows the same valid/invalid rule as NonSP_Result; a chart handler receives this type for
	 * both a successful and a null reply.
	 */
	public class NonSPChartDownload_Result extends SPServerReply
	{
		public NonSPChartDownload_Result(String rawString)
		{
			if (rawString!=null && rawString.length()>0)
			{
				msgType = SPServerCommon.ServerReplyMsgType.NormalMessage;
				retCode = SPServerCommon.ServerReplyReturnCode.Success;
				retMessage = rawString;
			}
			else
				dataValid = false;
		}
	}
	
	/**
	 * Submitter for the banner link request; it uses the same null handling as
	 * RequestChartDownload and fixes lnSeparator to false.
	 */
	private synchronized boolean RequestAdvLink(
			SPServerReply.IServer_Report callback, 
			String argument,
			int socketTimeout, int connectTimeout) {
		
		TDFutureLog.i("TimDebug","RequestAdvLink ...submitJob");
		return TDFutureApplication.SPManager.submitJob(new WebRequest(argument, new IWebRequestResult() {
			
			@Override
			public void WebRequestResultCallback(String rawString) {

				TDFutureLog.i("TimDebug","RequestAdvLink ......WebRequestResultCallback");			
				if (callback != null)
				{
					NonSPAdvLink_Result result = new NonSPAdvLink_Result(rawString);					
					if (rawString != null)
					{
						TDFutureLog.i("TimDebug", rawString);						
						callback.IServer_Response(true, result);
					}
					else
						callback.IServer_Response(false, result);
				}					
				
			}
		}, socketTimeout, connectTimeout, true, false));
	}
	
	
	public synchronized boolean AdvLinkRequest(SPServerReply.IServer_Report callback) {
							
		// The banner address from AccountMangement is used unchanged as the whole request URL,
		// with no account, device or session parameters added.
		return RequestAdvLink(callback, AccountMangement.getBannerXml(), 30000, 30000);
	}
	public class NonSPAdvLink_Result extends SPServerReply
	{
		public NonSPAdvLink_Result(String rawString)
		{
			if (rawString!=null && rawString.length()>0)
			{
				msgType = SPServerCommon.ServerReplyMsgType.NormalMessage;
				retCode = SPServerCommon.ServerReplyReturnCode.Success;
				retMessage = rawString;
			}
			else
				dataValid = false;
		}
	}
	
	
	/**
	 * Submitter for fetching price alerts; a null reply reaches the callback as false with an
	 * invalid NonSPGetAlerts_Result.
	 */
	private synchronized boolean RequestGetAlerts(
			SPServerReply.IServer_Report callback, 
			String argument,
			int socketTimeout, int connectTimeout) {
		
		TDFutureLog.i("TimDebug","RequestGetAlerts ...submitJob");
		return TDFutureApplication.SPManager.submitJob(new WebRequest(argument, new IWebRequestResult() {
			
			@Override
			public void WebRequestResultCallback(String rawString) {

				TDFutureLog.i("TimDebug","RequestGetAlerts ......WebRequestResultCallback");			
				if (callback != null)
				{
					NonSPGetAlerts_Result result = new NonSPGetAlerts_Result(rawString);					
					if (rawString != null)
					{
						TDFutureLog.i("TimDebug", rawString);						
						callback.IServer_Response(true, result);
					}
					else
						callback.IServer_Response(false, result);
				}					
				
			}
		}, socketTimeout, connectTimeout, true, false));
	}
	
	
	/**
	 * Identifies the user only by the alert secret from SPManager; no account name or device ID is
	 * sent.
	 */
	public synchronized boolean GetAlertsRequest(SPServerReply.IServer_Report callback) {
		StringBuilder sBuilder = new StringBuilder(priceAlertServerProduction);
		sBuilder.append("notification/futurespro/getPriceAlert.do?secret=");
		sBuilder.append(TDFutureApplication.SPManager.getAlertSecret());
		String reqString = sBuilder.toString();
		return RequestGetAlerts(callback, reqString, 30000, 30000);
	}
	public class NonSPGetAlerts_Result extends SPServerReply
	{
		public NonSPGetAlerts_Result(String rawString)
		{
			if (rawString!=null && rawString.length()>0)
			{
				msgType = SPServerCommon.ServerReplyMsgType.NormalMessage;
				retCode = SPServerCommon.ServerReplyReturnCode.Success;
				retMessage = rawString;
			}
			else
				dataValid = false;
		}
	}	
	
	
	
	/**
	 * Submitter for the alert profile update; the null handling matches the other alert
	 * submitters.
	 */
	private synchronized boolean RequestAlertUpdateAccount(
			SPServerReply.IServer_Report callback, 
			String argument,
			int socketTimeout, int connectTimeout) {
		
		TDFutureLog.i("TimDebug","RequestAlertUpdateAccount ...submitJob");
		return TDFutureApplication.SPManager.submitJob(new WebRequest(argument, new IWebRequestResult() {
			
			@Override
			public void WebRequestResultCallback(String rawString) {

				TDFutureLog.i("TimDebug","RequestAlertUpdateAccount ......WebRequestResultCallback");			
				if (callback != null)
				{
					NonSPAlertUpdateAcount_Result result = new NonSPAlertUpdateAcount_Result(rawString);					
					if (rawString != null)
					{
						TDFutureLog.i("TimDebug", rawString);
						callback.IServer_Response(true, result);
					}
					else
						callback.IServer_Response(false, result);
				}					
				
			}
		}, socketTimeout, connectTimeout, true, false));
	}
	public class NonSPAlertUpdateAcount_Result extends SPServerReply
	{
		public NonSPAlertUpdateAcount_Result(String rawString)
		{
			if (rawString!=null && rawString.length()>0)
			{
				msgType = SPServerCommon.ServerReplyMsgType.NormalMessage;
				retCode = SPServerCommon.ServerReplyReturnCode.Success;
				retMessage = rawString;
			}
			else
				dataValid = false;
		}
	}		
	
	/**
	 * Takes the device ID for device_token from the context argument, not from theContext.
	 * device_type, app_type and google_sender_id are fixed values written into the format string.
	 */
	public synchronized boolean AlertUpdateAccountRequest(Context context,SPServerReply.IServer_Report callback) 
	{
		String reqString = String.format("%snotification/futurespro/updateAccountProfile.do?device_type=2&device_token=%s&app_type=0&google_sender_id=21&secret=%s",
									priceAlertServerProduction, 
									DeviceInfo.GetDeviceID(context),
									TDFutureApplication.SPManager.getAlertSecret());
		TDFutureLog.i("TimDebug", "AlertUpdateAccountRequest");
		return RequestAlertUpdateAccount(callback, reqString, 30000, 30000);
	}

	/**
	 * Selects the deal_type text and whether the enabled flags are sent in SetAlertsRequest, and
	 * is echoed back in NonSPSetAlerts_Result.
	 */
	public static enum SetAlertType
	{
		Add,
		Update,
		Delete
	}
	
	/**
	 * setType is final so the anonymous callback can capture it and attach it to the result, which
	 * lets a single handler tell Add, Update and Delete replies apart.
	 */
	private synchronized boolean RequestSetAlerts(
			SPServerReply.IServer_Report callback, 
			final SetAlertType setType,
			String argument,
			int socketTimeout, int connectTimeout) {
		
		TDFutureLog.i("TimDebug","RequestSetAlerts ...submitJob");
		return TDFutureApplication.SPManager.submitJob(new WebRequest(argument, new IWebRequestResult() {
			
			@Override
			public void WebRequestResultCallback(String rawString) {

				TDFutureLog.i("TimDebug","RequestSetAlerts ......WebRequestResultCallback");			
				if (callback != null)
				{
					NonSPSetAlerts_Result result = new NonSPSetAlerts_Result(rawString, setType);					
					if (rawString != null)
					{
						TDFutureLog.i("TimDebug", rawString);						
						callback.IServer_Response(true, result);
					}
					else
						callback.IServer_Response(false, result);
				}					
				
			}
		}, socketTimeout, connectTimeout, true, false));
	}
	
	
	public synchronized boolean SetAlertsRequest(SPServerReply.IServer_Report callback,
												SetAlertType setType, 
												String item, String upPrice, boolean upEnabled,
												String dnPrice, boolean dnEnabled) {
		
		String type = "";
		boolean isNeedEnabled = false;
		// Add and Update send their names and the enabled flags; Delete sends "delete" in lower
		// case and no flags. Every enum value has a case, so a null setType makes the switch throw
		// NullPointerException before any URL is built.
		switch(setType)
		{
		case Add:
			type = "Add"; isNeedEnabled = true;
			break;
		case Update:
			type = "Update"; isNeedEnabled = true;
			break;
		case Delete:
			type = "delete";
			break;
		default:
			break;
		}
		
		StringBuilder sBuilder = new StringBuilder(priceAlertServerProduction);
		sBuilder.append("notification/futurespro/");
		sBuilder.append("setPriceAlert.do?deal_type=");
		sBuilder.append(type);
		sBuilder.append("&item=");
		sBuilder.append(item);
		
		// Each price side is optional, and a null price leaves out both the price and its flag.
		// For example, Add with item X, upPrice "100", upEnabled true and dnPrice null gives
		// deal_type=Add&item=X&above=100&aboveEnabled=1&secret=…
		if(upPrice != null)
		{
			sBuilder.append("&above=");
			sBuilder.append(upPrice);
			if(isNeedEnabled)
			{
				sBuilder.append("&aboveEnabled=");
				// Booleans go out as 1 or 0; the flags are sent only when isNeedEnabled was set by
				// the switch.
				sBuilder.append(upEnabled?1:0);
			}
		}
		
		if(dnPrice != null)
		{
			sBuilder.append("&below=");
			sBuilder.append(dnPrice);
			if(isNeedEnabled)
			{
				sBuilder.append("&belowEnabled=");
				sBuilder.append(dnEnabled?1:0);
			}
		}
		sBuilder.append("&secret=");
		sBuilder.append(TDFutureApplication.SPManager.getAlertSecret());
		
		String reqString = sBuilder.toString();
		
		return RequestSetAlerts(callback, setType, reqString, 30000, 30000);
	}

	public synchronized boolean UpdateAlertsRequest(SPServerReply.IServer_Report callback,
			String item, String upPrice, boolean upEnabled,
			String dnPrice, boolean dnEnabled)
	{
		return SetAlertsRequest(callback, 
								SetAlertType.Update, 
								item, upPrice, upEnabled, 
								dnPrice, dnEnabled);
	}
	
	public synchronized boolean AddAlertsRequest(SPServerReply.IServer_Report callback,
			String item, String upPrice, boolean upEnabled,
			String dnPrice, boolean dnEnabled)
	{
		return SetAlertsRequest(callback, 
								SetAlertType.Add, 
								item, upPrice, upEnabled, 
								dnPrice, dnEnabled);
	}
	
	public synchronized boolean DeleteAlertsRequest(SPServerReply.IServer_Report callback,
			String item)
	{
		// Passing null prices means the delete URL carries only deal_type, item and secret.
		return SetAlertsRequest(callback, 
								SetAlertType.Delete, 
								item, null, false, 
								null, false);
	}
	/**
	 * setAlertType is filled only for a non-empty reply; for a null or empty reply it stays null
	 * next to dataValid false.
	 */
	public class NonSPSetAlerts_Result extends SPServerReply
	{
		public SetAlertType setAlertType;
		public NonSPSetAlerts_Result(String rawString, SetAlertType setType)
		{
			if (rawString!=null && rawString.length()>0)
			{
				msgType = SPServerCommon.ServerReplyMsgType.NormalMessage;
				retCode = SPServerCommon.ServerReplyReturnCode.Success;
				retMessage = rawString;
				setAlertType = setType;
			}
			else
				dataValid = false;
		}
	}	
	
	
	private synchronized boolean RequestAlertHistory(
			SPServerReply.IServer_Report callback, 
			String argument,
			int socketTimeout, int connectTimeout) {
		
		TDFutureLog.i("TimDebug","RequestAlertHistory ...submitJob");
		return TDFutureApplication.SPManager.submitJob(new WebRequest(argument, new IWebRequestResult() {
			
			@Override
			public void WebRequestResultCallback(String rawString) {

				TDFutureLog.i("TimDebug","RequestAlertHistory ......WebRequestResultCallback");			
				if (callback != null)
				{
					NonSPAlertHistory_Result result = new NonSPAlertHistory_Result(rawString);					
					if (rawString != null)
					{
						TDFutureLog.i("TimDebug", rawString);						
						callback.IServer_Response(true, result);
					}
					else
						callback.IServer_Response(false, result);
				}					
				
			}
		}, socketTimeout, connectTimeout, true, false));
	}
	
	
	/**
	 * Alert history is requested by the alert secret alone, through its own submitter that has the
	 * same null handling.
	 */
	public synchronized boolean AlertHistoryRequest(SPServerReply.IServer_Report callback) {
		String reqString = String.format("%snotification/futurespro/getNotifyMessageHistory.do?secret=%s",
				priceAlertServerProduction, 
				TDFutureApplication.SPManager.getAlertSecret());
		return RequestAlertHistory(callback, reqString, 30000, 30000);
	}
	public class NonSPAlertHistory_Result extends SPServerReply
	{
		public NonSPAlertHistory_Result(String rawString)
		{
			if (rawString!=null && rawString.length()>0)
			{
				msgType = SPServerCommon.ServerReplyMsgType.NormalMessage;
				retCode = SPServerCommon.ServerReplyReturnCode.Success;
				retMessage = rawString;
			}
			else
				dataValid = false;
		}
	}
	
	
	
	
	
	
	/**
	 * Submitter for the SMS request; it logs the raw reply before wrapping it, including when the
	 * reply is null.
	 */
	private synchronized boolean RequestSendSMS(
			SPServerReply.IServer_Report callback, 
			String argument,
			int socketTimeout, int connectTimeout) {
		
		TDFutureLog.i("TimDebug","RequestSendSMS ...submitJob");
		return TDFutureApplication.SPManager.submitJob(new WebRequest(argument, new IWebRequestResult() {
			
			@Override
			public void WebRequestResultCallback(String rawString) {

				TDFutureLog.i("TimDebug","RequestSendSMS ......WebRequestResultCallback: " + rawString);			
				if (callback != null)
				{
					NonSPSendSMS_Result result = new NonSPSendSMS_Result(rawString);					
					if (rawString != null)
					{
						TDFutureLog.i("TimDebug", rawString);						
						callback.IServer_Response(true, result);
					}
					else
						callback.IServer_Response(false, result);
				}					
				
			}
		}, socketTimeout, connectTimeout, true, false));
	}
	

    /**
     * The smsnum and email keys are always present. Each value is appended only when it is
     * non-null and non-empty, so missing data is sent as an empty value. The email is URL-encoded,
     * while the SMS number is appended as stored.
     */
    public synchronized boolean SendSMSRequest(SPServerReply.IServer_Report callback)
    {        
    	StringBuilder sBuilder = new StringBuilder(AccountMangement.getLoginDomain());
    	sBuilder.append("rqsendsms?acc=");
    	sBuilder.append(TDFutureApplication.SPManager.getAccountName());
    	sBuilder.append("&did=");
    	sBuilder.append(DeviceInfo.GetDeviceID(theContext));
    	if(!TDFutureAppInfo.IsChinese())
    		sBuilder.append("&lang=en");
    	sBuilder.append("&smsnum=");
    	if(TDFutureApplication.user_sms_number != null && TDFutureApplication.user_sms_number.length() > 0)
    		sBuilder.append(TDFutureApplication.user_sms_number);
    	sBuilder.append("&email=");
    	if(TDFutureApplication.user_email_addr != null && TDFutureApplication.user_email_addr.length() > 0)
        	sBuilder.append(URLEncoder.encode(TDFutureApplication.user_email_addr));
    	
    	String argument = sBuilder.toString();
        
        return RequestSendSMS(callback, argument, 30000, 30000);
    }
	public class NonSPSendSMS_Result extends SPServerReply
	{
		public NonSPSendSMS_Result(String rawString)
		{
			if (rawString!=null && rawString.length()>0)
			{
				msgType = SPServerCommon.ServerReplyMsgType.NormalMessage;
				retCode = SPServerCommon.ServerReplyReturnCode.Success;
				retMessage = rawString;
			}
			else
				dataValid = false;
		}
	}
	
	
	
	
	
	private synchronized boolean RequestSendDeviceAuth(
			SPServerReply.IServer_Report callback, 
			String argument,
			int socketTimeout, int connectTimeout) {
		
		TDFutureLog.i("TimDebug","RequestSendDeviceAuth ...submitJob");
		return TDFutureApplication.SPManager.submitJob(new WebRequest(argument, new IWebRequestResult() {
			
			@Override
			public void WebRequestResultCallback(String rawString) {

				TDFutureLog.i("TimDebug","RequestSendDeviceAuth ......WebRequestResultCallback: " + rawString);			
				if (callback != null)
				{
					NonSPSendDeviceAuth_Result result = new NonSPSendDeviceAuth_Result(rawString);					
					if (rawString != null)
					{
						TDFutureLog.i("TimDebug", rawString);						
						callback.IServer_Response(true, result);
					}
					else
						callback.IServer_Response(false, result);
				}					
				
			}
		}, socketTimeout, connectTimeout, true, false));
	}
	

/**
 * Sends the same parameters as SendSMSRequest to rqsendsms_new, then adds device_auth=1 and the
 * encoded pcver.
 */
public synchronized boolean SendDeviceAuthRequest(SPServerReply.IServer_Report callback)
{        
	StringBuilder sBuilder = new StringBuilder(AccountMangement.getLoginDomain());
	sBuilder.append("rqsendsms_new?acc=");
	sBuilder.append(TDFutureApplication.SPManager.getAccountName());
	sBuilder.append("&did=");
	sBuilder.append(DeviceInfo.GetDeviceID(theContext));
	if(!TDFutureAppInfo.IsChinese())
		sBuilder.append("&lang=en");
	sBuilder.append("&smsnum=");
	if(TDFutureApplication.user_sms_number != null && TDFutureApplication.user_sms_number.length() > 0)
		sBuilder.append(TDFutureApplication.user_sms_number);
	sBuilder.append("&email=");
	if(TDFutureApplication.user_email_addr != null && TDFutureApplication.user_email_addr.length() > 0)
    	sBuilder.append(URLEncoder.encode(TDFutureApplication.user_email_addr));
	sBuilder.append("&device_auth=1");
	sBuilder.append("&pcver=");
	sBuilder.append(URLEncoder.encode(TDFutureApplication.SPManager.getPCVer()));
	
	String argument = sBuilder.toString();
    
    return RequestSendDeviceAuth(callback, argument, 30000, 30000);
}
	
	public class NonSPSendDeviceAuth_Result extends SPServerReply
	{
		public NonSPSendDeviceAuth_Result(String rawString)
		{
			if (rawString!=null && rawString.length()>0)
			{
				msgType = SPServerCommon.ServerReplyMsgType.NormalMessage;
				retCode = SPServerCommon.ServerReplyReturnCode.Success;
				retMessage = rawString;
			}
			else
				dataValid = false;
		}
	}
	
	
	
	
	/**
	 * Submitter shared by both TOTP send methods and by ReSendTOTPRequest, so a replayed request
	 * reports through the same wrapper.
	 */
	private synchronized boolean RequestSendTOTP(
			SPServerReply.IServer_Report callback, 
			String argument,
			int socketTimeout, int connectTimeout) {
		
		TDFutureLog.i("TimDebug","RequestSendTOTP ...submitJob");
		return TDFutureApplication.SPManager.submitJob(new WebRequest(argument, new IWebRequestResult() {
			
			@Override
			public void WebRequestResultCallback(String rawString) {

				TDFutureLog.i("TimDebug","RequestSendTOTP ......WebRequestResultCallback");			
				if (callback != null)
				{
					NonSPSendTOTP_Result result = new NonSPSendTOTP_Result(rawString);					
					if (rawString != null)
					{
						TDFutureLog.i("TimDebug", rawString);						
						callback.IServer_Response(true, result);
					}
					else
						callback.IServer_Response(false, result);
				}					
				
			}
		}, socketTimeout, connectTimeout, true, false));
	}


    /**
     * Sends the code together with hkid and device_auth=1 to the newer TOTP endpoint; totp and
     * hkid are appended as given.
     */
    public synchronized boolean SendTOTPNewRequest(SPServerReply.IServer_Report callback,String totp,String hkid)
    {        
    	StringBuilder sBuilder = new StringBuilder(AccountMangement.getLoginDomain());
    	sBuilder.append("rqtotp_new?acc=");
    	sBuilder.append(TDFutureApplication.SPManager.getAccountName());
    	sBuilder.append("&did=");
    	sBuilder.append(DeviceInfo.GetDeviceID(theContext));
    	if(!TDFutureAppInfo.IsChinese())
    		sBuilder.append("&lang=en");
    	sBuilder.append("&totp=");
    	sBuilder.append(totp);
    	sBuilder.append("&device_auth=1");
    	sBuilder.append("&hkid=");
    	sBuilder.append(hkid);
    	sBuilder.append("&pcver=");
    	sBuilder.append(URLEncoder.encode(TDFutureApplication.SPManager.getPCVer()));
    	
    	String argument = sBuilder.toString();
    	
        // Keep the request so ReSendTOTPRequest can repeat it
        TDFutureApplication.TOTPCount = 0;
        // Together with the TOTPCount reset just above, overwriting the stored callback and URL
        // discards whatever an earlier TOTP request left in the shared fields.
        TDFutureApplication.TOTPCallback = callback;
        TDFutureApplication.storedTOTP = argument;
        // The stored timeouts equal the ones passed below (8000 socket, 30000 connect), so a
        // resend repeats this request exactly.
        TDFutureApplication.TOTPSocketTimeout = 8000;
        TDFutureApplication.TOTPConnectTimeout = 30000;
           
        return RequestSendTOTP(callback, argument, 8000, 30000);
    }
	/**
	 * Older TOTP endpoint that sends only acc, did, the optional lang and totp. It stores the same
	 * replay state as SendTOTPNewRequest, so whichever of the two ran last is what
	 * ReSendTOTPRequest repeats.
	 */
	public synchronized boolean SendTOTPRequest(SPServerReply.IServer_Report callback,String totp)
	{		
		StringBuilder sBuilder = new StringBuilder(AccountMangement.getLoginDomain());
		sBuilder.append("rqtotp?acc=");
		sBuilder.append(TDFutureApplication.SPManager.getAccountName());
		sBuilder.append("&did=");
		sBuilder.append(DeviceInfo.GetDeviceID(theContext));
		if(!TDFutureAppInfo.IsChinese())
    		sBuilder.append("&lang=en");
		sBuilder.append("&totp=");
		sBuilder.append(totp);
		
		String argument = sBuilder.toString();
		
		TDFutureApplication.TOTPCount = 0;
		TDFutureApplication.TOTPCallback = callback;
        TDFutureApplication.storedTOTP = argument;
        TDFutureApplication.TOTPSocketTimeout = 8000;
        TDFutureApplication.TOTPConnectTimeout = 30000;
		    	
		return RequestSendTOTP(callback, argument, 8000, 30000);
	}
	
	/**
	 * Replays the stored URL with its stored callback and timeouts and does not change TOTPCount.
	 * It depends on one of the two TOTP send methods having run first to fill these static fields.
	 */
	public synchronized boolean ReSendTOTPRequest()
	{
		return RequestSendTOTP(TDFutureApplication.TOTPCallback, TDFutureApplication.storedTOTP, TDFutureApplication.TOTPSocketTimeout, TDFutureApplication.TOTPConnectTimeout);
	}
	
	public class NonSPSendTOTP_Result extends SPServerReply
	{
		public NonSPSendTOTP_Result(String rawString)
		{
			if (rawString!=null && rawString.length()>0)
			{
				msgType = SPServerCommon.ServerReplyMsgType.NormalMessage;
				retCode = SPServerCommon.ServerReplyReturnCode.Success;
				retMessage = rawString;
			}
			else
				dataValid = false;
		}
	}   

	
	/**
	 * Always sends lang, as en or zh, while the other requests leave it out for Chinese. index is
	 * appended as given in sto_setting, and both timeouts are 3000 with lnSeparator true.
	 */
	public synchronized boolean RequestChangeAutoLogoutTime(SPServerReply.IServer_Report iServerReport, String index)
    {
			StringBuilder sBuilder = new StringBuilder(AccountMangement.getLoginDomain());
			sBuilder.append("rqreset_sto?acc=");
			sBuilder.append(TDFutureApplication.SPManager.getAccountName());
			sBuilder.append("&did=");
			sBuilder.append(DeviceInfo.GetDeviceID(theContext));
			if(!TDFutureAppInfo.IsChinese())
	    		sBuilder.append("&lang=en");
			else
				sBuilder.append("&lang=zh");
			sBuilder.append("&sto_setting="+index);
			sBuilder.append("&pcver=");
			sBuilder.append(URLEncoder.encode(TDFutureApplication.SPManager.getPCVer()));
			sBuilder.append("&dev_model=");
	    	sBuilder.append(URLEncoder.encode(android.os.Build.MANUFACTURER));
	    	sBuilder.append("+");
	    	sBuilder.append(URLEncoder.encode(android.os.Build.MODEL));
	    	
	    	String argument = sBuilder.toString();
	    	
        return RequestSendChangeAutoLogout(iServerReport, argument, 3000, 3000, true);
    }

    /**
     * Not synchronized itself, but it is private and its only caller, RequestChangeAutoLogoutTime,
     * is synchronized.
     */
    private boolean RequestSendChangeAutoLogout(SPServerReply.IServer_Report callback, String argument, int socketTimeout, int connectTimeout, boolean lnSeparator)
    {
        return TDFutureApplication.SPManager.submitJob(new WebRequest(argument, new IWebRequestResult() {
            @Override
            public void WebRequestResultCallback(String rawString) {
                if (callback != null)
                {
                    NonSPSendAutoLogout_Result result = new NonSPSendAutoLogout_Result(rawString);
                    if (rawString != null)
                    {
                        TDFutureLog.i("TimDebug", rawString);
                        callback.IServer_Response(true, result);
                    }
                    else
                        callback.IServer_Response(false, result);
                }

            }
        }, socketTimeout, connectTimeout, true, lnSeparator));
    }

    /**
     * Uses the same rule as the other wrappers: a non-empty reply becomes NormalMessage/Success
     * with the text in retMessage, and anything else only clears dataValid.
     */
    public class NonSPSendAutoLogout_Result extends SPServerReply
    {
        public NonSPSendAutoLogout_Result(String rawString)
        {
            if (rawString!=null && rawString.length()>0)
            {
                msgType = SPServerCommon.ServerReplyMsgType.NormalMessage;
                retCode = SPServerCommon.ServerReplyReturnCode.Success;
                retMessage = rawString;
            }
            else
                dataValid = false;
        }
    }
}
