/*
 * Builds order requests (place, delete, change) as query URLs for the buysell endpoint, submits
 * them through the shared SPManager job queue, and parses each server reply into a
 * BuySellOrder_Result. Each request method formats a URL with the account name and session hash
 * read from SPManager, appends optional flags, and wraps a callback that reports true with a
 * parsed result when a reply string arrives or false with an empty result when it is null. The
 * result class splits the reply message into fixed-position fields and maps the status and side
 * codes into enums.
 */
package cc.quarovo.tdfutures.Services;

import cc.quarovo.tdfutures.Common.OrderActionType;
import cc.quarovo.tdfutures.Common.OrderBookOptions;
import cc.quarovo.tdfutures.Common.ValidType;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.Tools.StringTools;

public class BuySellOrderRequest {


    private final String urlBuySellFormat=
            "buysell.php?acc_no=%s&prod_code=%s&buy_sell=%s&qty=%s&price=%s&valid_type=%d&action=%d&ref=&sessionhash=%s";

    /**
     * Slots in order: account, product, B or S, quantity, price, valid-type code, action code,
     * session hash; RequestBuySell uses this format.
     */
    private final String urlBuySellFormatR8=
            "buysell.php?acc_no=%s&prod_code=%s&buy_sell=%s&qty=%s&price=%s&valid_type=%d&action=%d&sessionhash=%s";

    /**
     * Used by RequestDeleteOrder; the order number fills acc_order_no and no side, quantity or
     * price is sent.
     */
    private final String urlBuySellDeleteOrderFormat=
            "buysell.php?acc_no=%s&prod_code=%s&acc_order_no=%s&action=%d&sessionhash=%s";

    /**
     * Used by RequestChangeOrder; carries the order number plus the new side, quantity and price.
     */
    private final String urlBuySellChangeOrderFormat=
            "buysell.php?acc_no=%s&prod_code=%s&acc_order_no=%s&buy_sell=%s&qty=%s&price=%s&valid_type=%d&action=%d&sessionhash=%s";




    public BuySellOrderRequest(){

    }

    /**
     * Uses the R8 format, always with valid_type Today. Values other than the buy/sell letter are
     * inserted without URL encoding. Each reply reaches the callback passed with its own call.
     */
    public synchronized boolean RequestBuySell(String prodCode, boolean isBuy, String qty,
                                               String price, OrderActionType actionType,
                                               boolean isT1Order, String conType,String conPrice,
                                               final SPServerReply.IServer_Report orderBookCallback) {

        // Account name and session hash are read from SPManager at call time; a null actionType
        // throws here. For a buy of qty "2" at price "100" the query reads
        // buy_sell=B&qty=2&price=100.
        String urlTemp = String.format(urlBuySellFormatR8, TDFutureApplication.SPManager.getAccountName(),
                prodCode, (isBuy?"B":"S"), qty, price, ValidType.Today.getValue(), actionType.getValue(),
                TDFutureApplication.SPManager.getSessionHash());


        if(isT1Order){
            urlTemp += "&t1order=1";
        }

        // The stop condition is added only for a non-empty conType, always with cond_type=1; a
        // null conPrice would be appended as the text "null".
        if(conType!=null && conType.length() > 0) {
            urlTemp += "&cond_type=1&stop_type=" + conType + "&stop_price=" + conPrice;
        }

        // Returns whatever submitJob returns; the reply arrives later through the callback.
        return TDFutureApplication.SPManager.submitJob(new WebRequest( urlTemp,
                new IWebRequestResult() {
                    @Override
                    public void WebRequestResultCallback(String rawString) {
                        // A null callback drops the reply; a reply string is logged and parsed
                        // into a BuySellOrder_Result reported with true, and a null one is
                        // reported as false with an empty result.
                        if(orderBookCallback!=null) {
                            if (rawString != null) {
                                TDFutureLog.i("DevDebug", rawString);

                                BuySellOrder_Result rstBuySellOrder_Result =
                                        new BuySellOrder_Result(rawString);

                                orderBookCallback.IServer_Response(true, rstBuySellOrder_Result);
                            } else {
                                orderBookCallback.IServer_Response(false, new BuySellOrder_Result());
                            }
                        }

                    }
                })
        );

    }


    /**
     * Same pattern as RequestBuySell: each reply reaches the callback passed with its own call.
     */
    public synchronized boolean RequestDeleteOrder(String prodCode, String orderNumber, OrderActionType actionType,
                                               final SPServerReply.IServer_Report callBack) {

        // Account name and session hash are read from SPManager at call time, as in
        // RequestBuySell.
        String urlTemp = String.format(urlBuySellDeleteOrderFormat, TDFutureApplication.SPManager.getAccountName(),
                prodCode, orderNumber, actionType.getValue(), TDFutureApplication.SPManager.getSessionHash());


        return TDFutureApplication.SPManager.submitJob(new WebRequest( urlTemp,
                new IWebRequestResult() {
                    @Override
                    public void WebRequestResultCallback(String rawString) {
                        // Same reply handling as in RequestBuySell.
                        if(callBack !=null) {
                            if (rawString != null) {
                                TDFutureLog.i("DevDebug", rawString);

                                BuySellOrder_Result rstBuySellOrder_Result =
                                        new BuySellOrder_Result(rawString);

                                callBack.IServer_Response(true, rstBuySellOrder_Result);
                            } else {
                                callBack.IServer_Response(false, new BuySellOrder_Result());
                            }
                        }

                    }
                })
        );

    }


    /**
     * Valid type is fixed to Today as in RequestBuySell; options is passed to
     * OrderBookOptions.isTPlus1 to decide the T+1 flag.
     */
    public synchronized boolean RequestChangeOrder(String prodCode, String orderNumber, boolean isBuy,
                                                   String qty, String price, OrderActionType actionType,
                                                   String stopType,String stopPrice,String options,final SPServerReply.IServer_Report callBack) {

        // If it is change order, add t1order=1 if it is a T+1 order
        String urlTemp = String.format(urlBuySellChangeOrderFormat, TDFutureApplication.SPManager.getAccountName(),
                prodCode, orderNumber, (isBuy?"B":"S"), qty, price, ValidType.Today.getValue(), actionType.getValue(),
                TDFutureApplication.SPManager.getSessionHash());


        if(OrderBookOptions.isTPlus1(options) && actionType==OrderActionType.ChangeOrder){
            urlTemp += "&t1order=1";
        }

        // Unlike RequestBuySell, the stop fields are sent without cond_type.
        if(stopType!=null && stopType.length() > 0) {
            urlTemp += "&stop_type=" + stopType + "&stop_price=" + stopPrice;
        }

        return TDFutureApplication.SPManager.submitJob(new WebRequest( urlTemp,
                new IWebRequestResult() {
                    @Override
                    public void WebRequestResultCallback(String rawString) {
                        if(callBack !=null) {
                            if (rawString != null) {
                                TDFutureLog.i("DevDebug", rawString);

                                BuySellOrder_Result rstBuySellOrder_Result =
                                        new BuySellOrder_Result(rawString);

                                callBack.IServer_Response(true, rstBuySellOrder_Result);
                            } else {
                                callBack.IServer_Response(false, new BuySellOrder_Result());
                            }
                        }

                    }
                })
        );

    }


    /**
     * Set from the side field of a reply, where only "B" gives Buy.
     */
    public enum BuySellType{
        Buy,
        Sell }

    public enum RequestStatus{
        //The request is sent to server
        Succeed,

        //The request is rejected by server
        Rejected}

    /**
     * A non-static inner class, so each instance is tied to the BuySellOrderRequest whose callback
     * created it. Fields stay null until the reply constructor parses them.
     */
    public class BuySellOrder_Result extends SPServerReply {

        String reqNumber;
        String reqTime;
        RequestStatus reqStatus;
        String reqSender;
        OrderActionType action;
        String accNumber;
        String accOrderNumber;
        String orderNumber;
        String prodCode;
        BuySellType buySell;
        String qty;
        String price;
        String orderType;
        String validType;
        String specTime;
        String stopPrice;
        String stopType;
        String upLevel;
        String upPrice;
        String downLevel;
        String downPrice;
        String schedTime;
        String condType;
        String refString;
        String ref2String;
        String openClose;
        String timeStamp;
        String active;
        String amount;
        String refCode;
        String retMsg;
        String retMsg2;
        String retMsg3;

        /**
         * Builds a display string from stopType and stopPrice: with stop price 100, "L" gives "SL
         * >= 100" for a buy and "SL <= 100" for a sell, "U" gives "UP >= 100" and "D" gives "DN <=
         * 100". Returns null when stopType is null, empty, "0" or any other code.
         */
        public String getConditionString(){
            String condString = null;

            if(stopType!=null && stopType.length()> 0 && stopType.equals("0")==false) {
                if (stopType.equals("L")) {
                    if (buySell == BuySellType.Buy) {
                        condString = "SL >= " + stopPrice;
                    } else {
                        condString = "SL <= " + stopPrice;
                    }
                } else if (stopType.equals("U")) {
                    condString = "UP >= " + stopPrice;
                } else if (stopType.equals("D")) {
                    condString = "DN <= " + stopPrice;
                }
            }

            return condString;
        }

        public RequestStatus getReqStatus() {
            return reqStatus;
        }

        public String getAccNumber() {
            return accNumber;
        }

        public String getProdCode() {
            return prodCode;
        }

        public BuySellType getBuySell() {
            return buySell;
        }

        public String getPrice() {
            return price;
        }

        public String getQuantity() {
            return qty;
        }

        public String getReqNumber(){
            return reqNumber;
        }

        public String getAccOrderNumber(){
            return accOrderNumber;
        }

        public OrderActionType getAction(){
            return action;
        }

        public String getRetMsg(){
            return retMsg;
        }

        public String getRetMsg2(){
            return retMsg2;
        }

        /**
         * Formats the raw reqTime through StringTools.ServerTimeToTime; the no-argument form
         * includes the date.
         */
        public String getTime(boolean withDate){
            return StringTools.ServerTimeToTime(reqTime,withDate);
        }

        public String getTime(){
            return getTime(true);
        }

        public BuySellOrder_Result(){
            super();
        }

        public BuySellOrder_Result(String rawString){
            super(rawString);



            // Parses only when retMessage is non-null; otherwise every field stays null and
            // dataValid is not touched here.
            if (retMessage != null) {
                // As a regex this matches the literal four characters backslash, t, backslash, v,
                // so fields are split on that marker and not on tab or vertical-tab characters.
                final String separatorTV = "\\\\t\\\\v";
                // String.split drops trailing empty strings; the appended space keeps empty fields
                // at the end from being lost from the count.
                String tempString = retMessage + " ";
                String[] fieldStrings = tempString.split(separatorTV);

                int index=0;
                TDFutureLog.i("DevDebug", "Total buysell fields:" + fieldStrings.length);
                boolean fieldLengthOK = false;
                // Positions 0 to 35 are read below; any reply with fewer than 40 pieces is treated
                // as not valid.
                if(fieldStrings.length >= 40) fieldLengthOK = true;

                String tempStatus = null;

                if(fieldLengthOK){

                    // Fields are read strictly by position, one index step each, so adding or
                    // removing a read shifts every later field.
                    reqNumber = fieldStrings[index++];
                    reqTime = fieldStrings[index++];
                    tempStatus = fieldStrings[index++];

                    // Status codes "0", "1" and "2" count as Succeed; any other value, including
                    // empty, counts as Rejected.
                    if(tempStatus.equals("2") ||
                        tempStatus.equals("0") ||
                        tempStatus.equals("1")){
                        reqStatus = RequestStatus.Succeed;
                    }
                    else{
                        reqStatus = RequestStatus.Rejected;
                    }

                    reqSender = fieldStrings[index++];
                    action = OrderActionType.Parse(fieldStrings[index++]);


                    accNumber = fieldStrings[index++];
                    accOrderNumber = fieldStrings[index++];
                    orderNumber = fieldStrings[index++];
                    prodCode = fieldStrings[index++];

                    tempStatus = fieldStrings[index++];
                    // Only "B" maps to Buy; anything else, including an empty field, is taken as
                    // Sell.
                    if(tempStatus.equals("B")){
                        buySell = BuySellType.Buy;
                    }
                    else{
                        buySell = BuySellType.Sell;
                    }

                    qty = fieldStrings[index++];
                    price = fieldStrings[index++];
                    orderType = fieldStrings[index++];
                    validType = fieldStrings[index++];
                    specTime = fieldStrings[index++];
                    stopPrice = fieldStrings[index++];
                    stopType = fieldStrings[index++];
                    upLevel = fieldStrings[index++];
                    upPrice = fieldStrings[index++];
                    downLevel = fieldStrings[index++];
                    downPrice = fieldStrings[index++];
                    schedTime = fieldStrings[index++];
                    condType = fieldStrings[index++];
                    refString = fieldStrings[index++];
                    ref2String = fieldStrings[index++];
                    openClose = fieldStrings[index++];
                    timeStamp = fieldStrings[index++];
                    active = fieldStrings[index++];
                    amount = fieldStrings[index++];

                    // Positions 29 to 31 are passed over, so refCode is read from position 32 and
                    // retMsg3 from 35.
                    index += 3; // skip three unused fields

                    refCode = fieldStrings[index++];
                    retMsg = fieldStrings[index++];
                    retMsg2 = fieldStrings[index++];
                    retMsg3 = fieldStrings[index++];

                    // Drops the last character of retMsg3; an empty value is left as it is.
                    if(retMsg3!=null && retMsg3.length()>0){
                        retMsg3 = retMsg3.substring(0, retMsg3.length() - 1 );
                    }

                }
                else
                {
                    // With too few fields the reply object is still returned, with every parsed
                    // field left null.
                    TDFutureLog.w("DevDebug", "arg length not match during construct BuySellOrder_Result " +
                    fieldStrings.length);

                    dataValid = false;
                }
            }
        }


    }
}
