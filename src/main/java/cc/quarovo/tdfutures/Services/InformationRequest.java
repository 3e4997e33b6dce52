/*
 * Fetches account summary and cash figures from the server. Each request method stores the
 * caller's handler, formats a load_account.php or load_cash.php URL from the SPManager session
 * hash and account name, and submits a WebRequest. Its callback parses the reply into
 * Information_Result or InformationCash_Result and passes that to the handler. Unlike the trade
 * parsers, these results check no message type and write to no shared store.
 */
package cc.quarovo.tdfutures.Services;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.TDFutureApplication;

public class InformationRequest{
	/**
	 * Read when the reply arrives, so a second call of the same method before the first reply
	 * lands redirects that reply to the newer handler.
	 */
	private SPServerReply.IServer_Report infoCallbackHandler;
	private SPServerReply.IServer_Report infoCashCallbackHandler;
	private final String urlInfoRequestFormat = "load_account.php?sessionhash=%s&acc_no=%s";
	private final String  urlInfoCashRequestFormat = "load_cash.php?sessionhash=%s&acc_no=%s";
	private final int SOCKET_TIMEOUT = 30000; // M-sec
	private final int CONNECT_TIMEOUT = 30000; // M-sec

	public InformationRequest() {

	}

	public synchronized boolean RequestInformation(SPServerReply.IServer_Report informationCallback)
	{
		infoCallbackHandler = informationCallback;
		 
		String urlTemp = String.format(urlInfoRequestFormat,TDFutureApplication.SPManager.getSessionHash(),
				TDFutureApplication.SPManager.getAccountName());
		
		return TDFutureApplication.SPManager.submitJob(new WebRequest(urlTemp,new IWebRequestResult(){

			@Override
			public void WebRequestResultCallback(String rawString) {
				if (infoCallbackHandler != null)
				{
					// Success here means only that a reply string came back; a reply with the
					// wrong field count still arrives as true, with dataValid cleared and every
					// field left as an empty string.
					if (rawString != null)
					{
						TDFutureLog.i("TimDebug",rawString );
						Information_Result result = new Information_Result(rawString);
						
						infoCallbackHandler.IServer_Response(true,result);
					}
					else
						infoCallbackHandler.IServer_Response(false,null);
				}
				
			}
			
		},SOCKET_TIMEOUT,CONNECT_TIMEOUT));

	}
	
	public synchronized boolean RequestCashInformation(SPServerReply.IServer_Report informationCallback)
	{
		infoCashCallbackHandler = informationCallback;
		 
		String urlTemp = String.format(urlInfoCashRequestFormat,TDFutureApplication.SPManager.getSessionHash(),
				TDFutureApplication.SPManager.getAccountName());
		
		return TDFutureApplication.SPManager.submitJob(new WebRequest(urlTemp,new IWebRequestResult(){

			@Override
			public void WebRequestResultCallback(String rawString) {
				if (infoCashCallbackHandler != null)
				{
					if (rawString != null)
					{
						TDFutureLog.i("TimDebug",rawString );
						InformationCash_Result result = new InformationCash_Result(rawString);
						
						infoCashCallbackHandler.IServer_Response(true,result);
					}
					else
						infoCashCallbackHandler.IServer_Response(false,null);
				}
				
			}
			
		},SOCKET_TIMEOUT,CONNECT_TIMEOUT));

	}

	/**
	 * The fields default to empty strings, so readers see "" rather than null when the reply is
	 * short or retMessage is null.
	 */
	public class Information_Result extends SPServerReply {
		public String accNumber = "";
	    public  String baseCCY = "";
	    public  String avFund = "";
	    public String nav = "";
	    public String marginCall = "";
	    public String totalPl = "";
	    public String iMargin = "";
	    public String mMargin = "";
	    public String rawMarginLevel = "";
	    public String cashBal = "";
	    public String todayTrans = "";		
	    public String totalFee = "";
	    public String creditLimit = "";
	    public String tradeLimit = "";
	    public String maxLoanLimit = "";
	    public String marketValue = "";
	    public String updateTime = "";
	    
		
		public Information_Result(String rawString) {
			super(rawString);
			String[] args;
			if (retMessage != null)
			{
				// Splits on the literal text backslash-t-backslash-v; split drops trailing empty
				// fields, which lowers the count checked next.
				args = retMessage.split("\\\\t\\\\v");
				// At least 20 pieces are required, but only the first 17 are read and the rest are
				// ignored. When retMessage is null, dataValid is not changed here.
				if (args.length >= 20)
				{
					int index = 0;
					accNumber = args[index++];
					baseCCY = args[index++];
					avFund = args[index++];
					nav = args[index++];
					marginCall = args[index++];
					totalPl = args[index++];
					iMargin= args[index++];
					mMargin = args[index++];
					rawMarginLevel = args[index++];
					cashBal = args[index++];				
					todayTrans = args[index++];
					totalFee = args[index++];
					creditLimit = args[index++];
					tradeLimit = args[index++];
					maxLoanLimit = args[index++];
					marketValue = args[index++];
					updateTime = args[index++];
				}
				else
				{
					TDFutureLog.w("TimDebug","Raw reply for Information_Result unknown!"+ rawString);
					dataValid = false;
				}
		    
			}
		}
			
	}


	public class InformationCash_Result extends SPServerReply {
		public  String balances = "";
		public  String cashBf = "";
		public  String unsettle = "";
		public String todayInOut = "";
		public String withDrawal = "";
		public String cash = "";
		public String unpresented = "";	
		public String rate = "";
	    public String cashBc = "";
	    
		
		public InformationCash_Result(String rawString) {
			super(rawString);
			String[] args;
			if (retMessage != null)
			{
				args = retMessage.split("\\\\t\\\\v");
				// The cash reply must have exactly 9 pieces; one extra field, or a trailing empty
				// field dropped by split, makes the whole reply invalid.
				if (args.length == 9)
				{
					int index = 0;
					balances = args[index++];
					cashBf = args[index++];
					unsettle = args[index++];
					todayInOut = args[index++];
					withDrawal = args[index++];
					cash= args[index++];
					unpresented = args[index++];
					rate = args[index++];
					cashBc = args[index++];				
				}
				else
				{
					TDFutureLog.w("TimDebug","Raw reply for InformationCash_Result unknown!"+rawString);
					dataValid = false;
				}
		    
			}
		}		
	}

	

}
