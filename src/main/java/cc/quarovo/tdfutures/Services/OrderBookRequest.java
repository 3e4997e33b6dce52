/*
 * Fetches the order book for the current session and account, parses each record into an
 * OrderBookEntry, and stores the resulting list in the global FutureDataStore before reporting to
 * the caller. RequestOrderBook fills in the path from the session hash and account name that login
 * placed in SPManager, then submits a WebRequest. Its callback builds an OrderBook_Result, whose
 * constructor splits the reply into records and fields and updates the store as a side effect.
 * Entries compare by their raw timestamp, so sorting a list of them puts the larger timestamp
 * first.
 */
package cc.quarovo.tdfutures.Services;

import cc.quarovo.tdfutures.Common.OrderStatus;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.TDFutureApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderBookRequest {

    //Web Service URL
    private final String urlInfoRequestFormat = "load_order.php?sessionhash=%s&acc_no=%s";
    private final int SOCKET_TIMEOUT = 30*1000;
    private final int CONNECT_TIMEOUT = 30*1000;

    //Callback Handler
    private SPServerReply.IServer_Report loadOrderCallbackHandler;

    //--------------------------Constructor & Initialize----------------
    public OrderBookRequest() {
    }



    //
    //--------------- Functions for Parent to call ------------------------
    //
    public synchronized boolean RequestOrderBook(SPServerReply.IServer_Report orderBookCallback){
        // The handler is kept in a field that the callback reads when the reply arrives, so a
        // later call replaces the handler for any reply still pending.
        loadOrderCallbackHandler = orderBookCallback;
        // Both values come from SPManager as the last RequestLogin left them and are inserted
        // without further encoding.
        String urlTemp = String.format(urlInfoRequestFormat, TDFutureApplication.SPManager.getSessionHash(), TDFutureApplication.SPManager.getAccountName());
        return TDFutureApplication.SPManager.submitJob(
            new WebRequest(urlTemp,
                           new IWebRequestResult() {
                               @Override
                               public void WebRequestResultCallback(String rawString) {
                                   // Without a handler the reply is neither parsed nor stored, so
                                   // the data store is not updated.
                                   if (loadOrderCallbackHandler != null){
                                       if (rawString != null){
                                           TDFutureLog.i("TimDebug",rawString);
                                           OrderBook_Result result = new OrderBook_Result(rawString);
                                           loadOrderCallbackHandler.IServer_Response(true, result);
                                       }else{
                                           // Unlike the logon path, failure here passes a null
                                           // reply, so handlers must check isSuccess before using
                                           // it.
                                           loadOrderCallbackHandler.IServer_Response(false, null);
                                       }
                                   }
                               }
                           },
                           SOCKET_TIMEOUT,
                           CONNECT_TIMEOUT
            )
        );
    }

    public class OrderBookEntry implements Comparable<OrderBookEntry>{
        /**
         * Stays false when fewer than 37 fields are given; OrderBook_Result then marks the whole
         * reply invalid.
         */
        public boolean isEntryValid = false;

        public OrderBookEntry(String[] argString){
            int idx = 0;

            // Only the first 37 columns are read, in fixed order, and extra columns are ignored.
            // For example, a 40-field record fills every field from index 0 through 36.
            if (argString.length >= 37){
                //Fill in Data
                accOrderNumber = argString[idx++];
                prodCode = argString[idx++];
                bQty = argString[idx++];
                sQty = argString[idx++];
                validType = argString[idx++];
                condType = argString[idx++];
                //statusString and status are both taken from the same column
                statusString = argString[idx];
                // The post-increment here moves idx past column 6 once, so normalOrder reads
                // column 7.
                status = OrderStatus.Parse(argString[idx++]);
                normalOrder = argString[idx++];
                price = argString[idx++];
                tradedQty = argString[idx++];
                orderQty = argString[idx++];
                initiator = argString[idx++];
                reference = argString[idx++];
                timeStamp = argString[idx++];
                extOrderNumber = argString[idx++];
                netOrder = argString[idx++];
                buySell = argString[idx++];
                decInPrice = argString[idx++];
                lotSize = argString[idx++];
                tickSize = argString[idx++];
                prodType = argString[idx++];
                gatewayCode = argString[idx++];
                changeable = argString[idx++];
                rawOrderType = argString[idx++];
                rawValidType = argString[idx++];
                rawSpecTime = argString[idx++];
                rawStopPrice = argString[idx++];
                rawStopType = argString[idx++];
                rawUpLevel = argString[idx++];
                rawUpPrice = argString[idx++];
                rawDownLevel = argString[idx++];
                rawDownPrice = argString[idx++];
                rawSchedTime = argString[idx++];
                rawCondType = argString[idx++];
                // rawTimeStamp, at index 34, is what GetTime returns and what compareTo sorts by;
                // timeStamp comes from index 13.
                rawTimeStamp = argString[idx++];
                rawStatus = OrderStatus.Parse(argString[idx++]);
                options = argString[idx++];
                isEntryValid = true;
            }else{
                //Length not Enough
                TDFutureLog.w("TimDebug", "len incorrect construct OrderBookEntry " + argString.length);
            }
        }

        /*
        * Fixed position
        * */
        public String accOrderNumber;
        public String prodCode;
        public String bQty;
        public String sQty;
        public String validType;
        public String condType;
        public String statusString;
        public OrderStatus status;
        public String normalOrder;
        public String price;
        public String tradedQty;
        public String orderQty;
        public String initiator;
        public String reference;
        /**
         * Private, unlike its neighbours; only rawTimeStamp is exposed, through GetTime.
         */
        private String timeStamp;
        public String extOrderNumber;
        public String netOrder;
        public String buySell;
        public String decInPrice;
        public String lotSize;
        public String tickSize;
        public String prodType;
        public String gatewayCode;
        public String changeable;
        public String rawOrderType;
        public String rawValidType;
        public String rawSpecTime;
        public String rawStopPrice;
        public String rawStopType;
        public String rawUpLevel;
        public String rawUpPrice;
        public String rawDownLevel;
        public String rawDownPrice;
        public String rawSchedTime;
        public String rawCondType;
        private String rawTimeStamp;
        public OrderStatus rawStatus;
        public String options;

        public String GetTime(){
            return rawTimeStamp;
        }

        // Used for sort
        @Override
        public int compareTo(OrderBookEntry another) {
            int timeDiff = 0;
            boolean isOK = false;

            try{
                Double anotherVal = Double.parseDouble(another.GetTime());
                Double thisVal = Double.parseDouble(GetTime());
                timeDiff = (int)(anotherVal - thisVal);
                isOK = true;
            }catch (Exception e){
            }

            if (!isOK){
                try{
                    Date anotherDate = new Date(another.GetTime());
                    Date thisDate = new Date(GetTime());
                    // Only the sign of Long.compare matters here, and it keeps the same
                    // larger-first order as the numeric branch.
                    timeDiff = Long.compare(anotherDate.getTime(), thisDate.getTime());
                }catch (Exception e){
                }
            }
            return timeDiff;
        }

    }

    public class OrderBook_Result extends SPServerReply {
        public OrderBook_Result(String rawString) {
            super(rawString);

            // Records are parsed only when the reply carries the normal message symbol and has a
            // message part. Replies that split into fewer than three parts leave retMessage null,
            // and error replies leave the store untouched.
            if (retMessage != null && msgType == SPServerCommon.ServerReplyMsgType.NormalMessage){
                List<OrderBookEntry> orderList = new ArrayList<>();

                String[] records = retMessage.split(recordDelimiter);
                for (String eachRecordString: records) {
                    TDFutureLog.i("TimDebug", eachRecordString);
                    String[] arrs = eachRecordString.split(fieldDelimiter);
                    //Too long will still allow parse
                    if (arrs.length >= 32){
                        OrderBookEntry tmpEntry = new OrderBookEntry(arrs);
                        if ( tmpEntry.isEntryValid == true){
                            orderList.add(tmpEntry);
                        }else{
                            dataValid = false;
                        }
                    }else{
                        //Length Not Enough
                        TDFutureLog.w("TimDebug", "arg length not match during construct order book entry " + arrs.length);
                        dataValid = false;
                    }

                }

                //Update into FutureDataStore
                TDFutureApplication.GetGlobalFutureDataStore().SetEntryList(FutureDataStore.OrderListType.OrderBook, orderList);
                TDFutureLog.i("TimDebug", "Total OrderBook records:"+ orderList.size());
            }
        }
    }
}
