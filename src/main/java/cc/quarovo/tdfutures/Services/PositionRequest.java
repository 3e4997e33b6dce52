/*
 * Fetches open positions for the current session and account, parses each record into a
 * PositionEntry, and stores the list in the global FutureDataStore under the Position type.
 * RequestPosition builds the path from the session hash and account name stored in SPManager and
 * submits a WebRequest. The callback parses the reply through Position_Result, whose constructor
 * updates the store, and then hands the result to the caller's handler, or null on failure.
 */
package cc.quarovo.tdfutures.Services;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.TDFutureApplication;

import java.util.ArrayList;
import java.util.List;

public class PositionRequest {
    //Web Service URL
    private final String urlInfoRequestFormat = "load_position.php?sessionhash=%s&acc_no=%s";
    private final int SOCKET_TIMEOUT = 30*1000;
    private final int CONNECT_TIMEOUT = 30*1000;

    //Callback Handler
    private SPServerReply.IServer_Report loadPositionCallbackHandler;

    //--------------------------Constructor & Initialize----------------
    public PositionRequest() {
    }

    //
    //--------------- Functions for Parent to call ------------------------
    //
    public synchronized boolean RequestPosition(SPServerReply.IServer_Report positionCallback){
        // Stored in a field that the callback reads later, so a newer call takes over any reply
        // still pending.
        loadPositionCallbackHandler = positionCallback;
        String urlTemp = String.format(urlInfoRequestFormat, TDFutureApplication.SPManager.getSessionHash(), TDFutureApplication.SPManager.getAccountName());
        return TDFutureApplication.SPManager.submitJob(
            new WebRequest(urlTemp,
                new IWebRequestResult() {
                    @Override
                    public void WebRequestResultCallback(String rawString) {
                        // With no handler there is no parsing and no store update.
                        if (loadPositionCallbackHandler != null){
                            if (rawString != null){
                                TDFutureLog.i("TimDebug",rawString);
                                Position_Result result = new Position_Result(rawString);
                                loadPositionCallbackHandler.IServer_Response(true, result);
                            }else{
                                // Failure passes a null reply, so handlers must check isSuccess
                                // first.
                                loadPositionCallbackHandler.IServer_Response(false, null);
                            }
                        }
                    }
                },
                SOCKET_TIMEOUT,
                CONNECT_TIMEOUT
            )
        );
    }

    public class PositionEntry{
        /**
         * Set true only after all 18 columns have been copied.
         */
        public boolean isEntryValid = false;

        public PositionEntry(String[] argString){
            int idx = 0;

            // Columns are read in fixed order from index 0 to 17, and any extra fields are
            // ignored.
            if (argString.length >= 18){
                //Fill in Data
                prodCode = argString[idx++];
                contractSize = argString[idx++];
                prev = argString[idx++];
                inout = argString[idx++];
                dayLong = argString[idx++];
                dayShort = argString[idx++];
                closeSide = argString[idx++];
                net = argString[idx++];
                mktPrice = argString[idx++];
                netQty = argString[idx++];
                pnl = argString[idx++];
                dataGrossTurn = argString[idx++];
                dataNetTurn = argString[idx++];
                mktValue = argString[idx++];
                rate = argString[idx++];
                bcpnl = argString[idx++];
                bcMktValue = argString[idx++];
                // updateTime takes the last column read, index 17.
                updateTime = argString[idx++];
                isEntryValid = true;
            }else{
                //Length not Enough
                TDFutureLog.w("TimDebug", "len incorrect construct PositionEntry " + argString.length );
            }
        }

        public String prodCode;
        public String contractSize;
        public String prev;
        public String inout;
        public String dayLong;
        public String dayShort;
        public String closeSide;
        public String net;
        public String mktPrice;
        public String netQty;
        public String pnl;
        public String dataGrossTurn;
        public String dataNetTurn;
        public String mktValue;
        public String rate;
        public String bcpnl;
        public String bcMktValue;
        public String updateTime;

    }

    public class Position_Result extends SPServerReply {
        public Position_Result(String rawString) {
            super(rawString);
            // The list is created before the type check but stored only inside it, so error
            // replies leave the stored positions unchanged.
            List<PositionEntry> positionList = new ArrayList<>();

            if (retMessage != null && msgType == SPServerCommon.ServerReplyMsgType.NormalMessage){
                String[] records = retMessage.split(recordDelimiter);
                for (String eachRecordString: records) {
                    TDFutureLog.i("TimDebug", eachRecordString);
                    String[] arrs = eachRecordString.split(fieldDelimiter);
                    // This matches PositionEntry's own threshold, so every record that reaches the
                    // constructor is accepted. Short records mark the whole reply invalid, but the
                    // valid records are still kept.
                    if (arrs.length >= 18){
                        PositionEntry tmpEntry = new PositionEntry(arrs);
                        if (tmpEntry.isEntryValid == true){
                            positionList.add(tmpEntry);
                        }
                    }else{
                        //Length Not Enough
                        TDFutureLog.w("TimDebug", "arg length not match during construct position entry " + arrs.length);
                        dataValid = false;
                    }
                }

                //Update into FutureDataStore
                TDFutureApplication.GetGlobalFutureDataStore().SetEntryList(FutureDataStore.OrderListType.Position, positionList);
                TDFutureLog.i("TimDebug", "Total Position records:"+ positionList.size());
            }
        }
    }
}
