/*
 * Fetches the account's trade records and turns each reply into a list of FulfilledEntry. Each
 * request method stores the caller's handler, builds a load_trade.php URL from the SPManager
 * session hash and account name, and submits a WebRequest. That request's callback parses the
 * reply with Fulfilled_Result or Fulfilled_History_Result. Those constructors keep the entries
 * that parse and hand the list to the global data store before the handler is called with true, so
 * parse problems show only in the result's dataValid.
 */
package cc.quarovo.tdfutures.Services;

import cc.quarovo.tdfutures.Common.OrderStatus;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.TDFutureApplication;

import java.util.ArrayList;
import java.util.List;

public class FulfilledRequest {
	/**
	 * Each handler is read when the reply arrives, not when the request is sent. Calling the same
	 * method again before an earlier reply comes in therefore sends that earlier reply to the
	 * newer handler.
	 */
	private SPServerReply.IServer_Report loadFulfilledCallbackHandler;	
	private SPServerReply.IServer_Report loadFulfilledHistoryCallbackHandler;	
	
	private final String urlInfoRequestFormat = "load_trade.php?sessionhash=%s&acc_no=%s";
	private final int SOCKET_TIMEOUT = 30000; // M-sec
	private final int CONNECT_TIMEOUT = 30000; // M-sec

	public FulfilledRequest() {

	}

	
	public synchronized boolean RequestFulfilled(SPServerReply.IServer_Report fulfilledCallback)
	{
		loadFulfilledCallbackHandler = fulfilledCallback;
		 
		String urlTemp = String.format(urlInfoRequestFormat,TDFutureApplication.SPManager.getSessionHash(),
				TDFutureApplication.SPManager.getAccountName());
		
		return TDFutureApplication.SPManager.submitJob(new WebRequest(urlTemp,new IWebRequestResult(){

			@Override
			public void WebRequestResultCallback(String rawString) {
				if (loadFulfilledCallbackHandler != null)
				{
					// A null raw string is reported as failure with no result; any non-null
					// string, even an empty one, is parsed and reported as success.
					if (rawString != null)
					{
						TDFutureLog.i("TimDebug",rawString);
						
						Fulfilled_Result result = new Fulfilled_Result(rawString);
						
						loadFulfilledCallbackHandler.IServer_Response(true,result);
					}
					else
						loadFulfilledCallbackHandler.IServer_Response(false,null);
				}
				
			}
			
		},SOCKET_TIMEOUT,CONNECT_TIMEOUT));    	
		
	}
	
	public synchronized boolean RequestFulfilledHistory(SPServerReply.IServer_Report fulfilledCallback)
	{
		loadFulfilledHistoryCallbackHandler = fulfilledCallback;
		
		String urlTemp = String.format(urlInfoRequestFormat,TDFutureApplication.SPManager.getSessionHash(),
				TDFutureApplication.SPManager.getAccountName());
		// This extra td=7 parameter is the only difference from RequestFulfilled's URL; the reply
		// is parsed the same way but stored under FulFilledHistory.
		urlTemp += "&td=7";
		return TDFutureApplication.SPManager.submitJob(new WebRequest(urlTemp,new IWebRequestResult(){

			@Override
			public void WebRequestResultCallback(String rawString) {
				if (loadFulfilledHistoryCallbackHandler != null)
				{
					if (rawString != null)
					{
						TDFutureLog.i("TimDebug",rawString);
						
						Fulfilled_History_Result result = new Fulfilled_History_Result(rawString);
						
						loadFulfilledHistoryCallbackHandler.IServer_Response(true,result);
					}
					else
						loadFulfilledHistoryCallbackHandler.IServer_Response(false,null);
				}
				
			}
			
		},SOCKET_TIMEOUT,CONNECT_TIMEOUT));    				
		
				
		
	}
	
	
	
	public class Fulfilled_History_Result extends SPServerReply
	{

		public Fulfilled_History_Result(String rawString)
		{
			super(rawString);
			
			String[] arrs;
			List<FulfilledEntry> fulfilledList = new ArrayList<FulfilledEntry>();
			
			
			if (retMessage != null && msgType == SPServerCommon.ServerReplyMsgType.NormalMessage)
			{
				// The doubled escapes make the regex match the literal text
				// backslash-r-backslash-n, not real line breaks; split drops trailing empty
				// pieces, so a final separator adds no empty record.
				String[] records = retMessage.split("\\\\r\\\\n");
				
				
				for (String eachRecordString : records )
				{
					TDFutureLog.i("TimDebug",eachRecordString);					
					// Fields are separated by the literal text backslash-t-backslash-v. Because
					// split drops trailing empty fields, a 17-field record whose last field is
					// empty yields 16 pieces and is rejected.
					arrs = eachRecordString.split("\\\\t\\\\v");
					// A record with fewer than 17 fields clears dataValid, but parsing continues.
					// An empty reply splits into one empty record and also clears it.
					if(arrs.length>=17) {
						FulfilledEntry tmpEntry = new FulfilledEntry(arrs);
						if(tmpEntry.isEntryValid) {
							fulfilledList.add(tmpEntry);
						}
					} else{
						TDFutureLog.w("TimDebug","arg length not match during construct fulfilled history entry "+arrs.length);
						dataValid = false;
					}
				}
				
				// Entries parsed before and after a bad record are still stored even when
				// dataValid was cleared; the store is not touched when retMessage is null or the
				// message type is not normal.
				TDFutureApplication.GetGlobalFutureDataStore().SetEntryList(
						FutureDataStore.OrderListType.FulFilledHistory, fulfilledList);
				
				TDFutureLog.i("TimDebug", "Total FulFilled History records:" + fulfilledList.size());					
				
			}		
			
			
		}
		
	}
		
		public class Fulfilled_Result extends SPServerReply
		{

			public Fulfilled_Result(String rawString)
			{
				super(rawString);
				
				String[] arrs;
				List<FulfilledEntry> fulfilledList = new ArrayList<FulfilledEntry>();
				
				
				if (retMessage != null && msgType == SPServerCommon.ServerReplyMsgType.NormalMessage)
				{
					String[] records = retMessage.split("\\\\r\\\\n");
					
					
					for (String eachRecordString : records )
					{
						TDFutureLog.i("TimDebug",eachRecordString);					
						arrs = eachRecordString.split("\\\\t\\\\v");
						if(arrs.length>=17) {
							FulfilledEntry tmpEntry = new FulfilledEntry(arrs);
							if(tmpEntry.isEntryValid) {
								fulfilledList.add(tmpEntry);
							}
						} else{
							TDFutureLog.w("TimDebug","arg length not match during construct fulfilled entry "+arrs.length);
							dataValid = false;
						}
					}
					
					TDFutureApplication.GetGlobalFutureDataStore().SetEntryList(
							FutureDataStore.OrderListType.FulFilled, fulfilledList);
					
					TDFutureLog.i("TimDebug", "Total FulFilled records:" + fulfilledList.size());					
					
				}		
				
			}
			
		}
		
		/**
		 * One trade record built from 17 positional fields; the order of assignments below is the
		 * wire order, and any pieces after the seventeenth are ignored.
		 */
		public class FulfilledEntry
		{
			
			public String prodCode,bQty,sQty,tradedPrice,tradedNo,statusString,initiator,reference,
			tradeTimeFormated,tradeDateFormated,orderPrice,orderNo,extOrderNumber,
			netOrder,rawTradeTime,rawTradeDate,rawStatus;
			public OrderStatus status;
			
			public boolean isEntryValid = false;
			public FulfilledEntry(String[] args)
			{
				int index = 0;
				
				// This repeats the caller's length check; when it fails, every field stays null
				// and isEntryValid stays false, so the parsers skip the entry.
				if(args.length>=17) {
					prodCode = args[index++];
					bQty = args[index++];
					sQty = args[index++];
					tradedPrice = args[index++];
					tradedNo = args[index++];
					// statusString and status share the same field
					statusString = args[index];
					status = OrderStatus.Parse(args[index++]);
					initiator = args[index++];
					reference = args[index++];
					tradeTimeFormated = args[index++];
					tradeDateFormated = args[index++];
					orderPrice = args[index++];
					orderNo = args[index++];
					extOrderNumber = args[index++];
					netOrder = args[index++];
					rawTradeTime = args[index++];
					rawTradeDate = args[index++];
					rawStatus = args[index++];
					
					isEntryValid = true;
					
				} else{
					TDFutureLog.w("TimDebug","len incorrect construct FulfilledEntry "+args.length);
				}
			}
			
			
		}
		
	
}
