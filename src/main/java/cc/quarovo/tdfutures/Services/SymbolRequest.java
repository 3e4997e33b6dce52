/*
 * Requests the symbol list for a product from the trading server and parses the reply into symbol
 * entries. RequestSymbol builds a relative symbol.php query from the session hash and account name
 * held by the application's SpWebManager, then adds it to that manager's queue. The manager's
 * worker thread prefixes the host URL, performs the GET and invokes the anonymous callback. That
 * callback wraps a non-null reply in Symbol_Result and reports it to the handler saved by the most
 * recent RequestSymbol call, or reports failure with a null result.
 */
package cc.quarovo.tdfutures.Services;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.TDFutureApplication;

import java.util.ArrayList;
import java.util.List;

public class SymbolRequest {
    /**
     * Placeholders are filled in this order: session hash, account number, instrument code; the
     * optional filters are appended after them.
     */
    private final String urlInfoRequestFormat =
            "symbol.php?sessionhash=%s&acc_no=%s&instmnt_code=%s";

    private final int SOCKET_TIMEOUT = 30000;
    private final int CONNECT_TIMEOUT = 30000;

    private SPServerReply.IServer_Report loadSymbolCallbackHandler;

    public SymbolRequest() {
    }

    /**
     * The return value only tells whether the queue accepted the request, not whether the server
     * answered; the outcome arrives later on the worker thread through the handler.
     */
    public synchronized boolean RequestSymbol(
            SPServerReply.IServer_Report symbolCallback,
            String prodCode,
            String prodType,
            String callPut
    ) {
        loadSymbolCallbackHandler = symbolCallback;

        String urlTemp = String.format(urlInfoRequestFormat,
                TDFutureApplication.SPManager.getSessionHash(),
                TDFutureApplication.SPManager.getAccountName(),
                prodCode);

        // Null or empty filters are left out entirely, so a call with only prodCode "HSI" sends
        // just the three base parameters.
        if(( prodType !=null) && (prodType.length() > 0) )
            urlTemp += "&prod_type=" +prodType;

        if(( callPut !=null) && (callPut.length() > 0) )
            urlTemp += "&call_put=" +callPut;

        return TDFutureApplication.SPManager.submitJob(
                new WebRequest(
                        urlTemp,
                        new IWebRequestResult() {
                            @Override
                            public void WebRequestResultCallback(String rawString) {
                                if (loadSymbolCallbackHandler != null) {
                                    // A null body means the GET failed or the status was not 200,
                                    // so the handler gets false with no result.
                                    if (rawString != null) {
                                        TDFutureLog.i("TimDebug",rawString);
                                        Symbol_Result result = new Symbol_Result(rawString);
                                        loadSymbolCallbackHandler.IServer_Response(true, result);
                                    } else {
                                        loadSymbolCallbackHandler.IServer_Response(false, null);
                                    }
                                }
                            }
                        },
                        SOCKET_TIMEOUT,
                        CONNECT_TIMEOUT)
        );
    }

    public class Symbol_Result extends SPServerReply{

        public Symbol_Result(String rawString)
        {
            super(rawString);

            List<SymbolEntry> symbolList = new ArrayList<SymbolEntry>();
            if (retMessage != null) {
                // The pattern matches the literal four characters backslash, r, backslash, n in
                // the text, not a real carriage return and line feed, so records must be separated
                // by that escaped sequence.
                String [] records = retMessage.split("\\\\r\\\\n");
                for(String eachRecordString:records)
                {
                    TDFutureLog.i("TimDebug",eachRecordString);
                    // Fields are likewise split on the literal text backslash t backslash v; a
                    // record with fewer than 11 fields is skipped and clears dataValid, while
                    // later records are still parsed.
                    String[] arrs = eachRecordString.split("\\\\t\\\\v");
                    if( arrs.length >= 11 )
                        symbolList.add(new SymbolEntry(arrs));
                    else {
                        TDFutureLog.w("TimDebug","arg length not match during construct symbol entry " + arrs.length);
                        dataValid = false;
                    }
                }
                TDFutureLog.i("TimDebug","Total records:" + symbolList.size());

            }
        }

    }
    public class SymbolEntry {
        public String prodCode;
        public String prodType;
        public String prodName;
        public String prodName1;
        public String prodName2;
        public String expiryDate;
        public String callPut;
        public String strike;
        public String lotSize;
        public String tickSize;
        public String decInPrice;

        /**
         * Maps positions 0 through 10 in this fixed order; fields beyond the eleventh are ignored,
         * and a shorter array leaves every field null.
         */
        public SymbolEntry(String[] fields) {
            if (fields.length >= 11) {
                int index = 0;
                prodCode= fields[index++];
                prodType= fields[index++];
                prodName = fields[index++];
                prodName1= fields[index++];
                prodName2= fields[index++];
                expiryDate= fields[index++];
                callPut= fields[index++];
                strike= fields[index++];
                lotSize= fields[index++];
                tickSize= fields[index++];
                decInPrice= fields[index++];
            } else {

                TDFutureLog.w("TimDebug","len incorrect construct OrderBookEntry " + fields.length);
            }
        }
    }
}
