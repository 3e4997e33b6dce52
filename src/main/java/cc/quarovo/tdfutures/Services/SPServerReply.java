/*
 * Splits a raw server reply into header fields (output length, message-type symbol and return
 * code) and a message body. The request classes extend it to parse their own records out of
 * retMessage. The three delimiter constants are regular expressions shared with those subclasses
 * for splitting messages, records and fields.
 */
package cc.quarovo.tdfutures.Services;

public class SPServerReply {

    /**
     * As regular expressions these match literal text, a backslash then m then a backslash then p,
     * not control characters. The field and record delimiters work the same way.
     */
    public static final String messageDelimiter = "\\\\m\\\\p";
    public static final String fieldDelimiter = "\\\\t\\\\v";
    public static final String recordDelimiter = "\\\\r\\\\n";

    /*
    * Interface Callback from the Request classes
    * Parent must implement this Callback
    * */
    public interface IServer_Report {
        void IServer_Response(boolean isSuccess, SPServerReply serverReply);
    }


    public boolean dataValid = true;
    public int outputLength;    //dd***### style
    public SPServerCommon.ServerReplyMsgType msgType;
    public SPServerCommon.ServerReplyReturnCode retCode; //dddddddd style
    public String retMessage;
    public String configMsg;

    //Used for UnInitialized
    public SPServerReply(){
        outputLength = 0;
        msgType = SPServerCommon.ServerReplyMsgType.Unknown;
        retCode = SPServerCommon.ServerReplyReturnCode.Unknown;
        retMessage = "";
        configMsg = "";
    }

    //Parameter: rawReply - The Reply will split into parts using the messageDelimiter
    public SPServerReply(String rawReply) {
        // With three parts retMessage stays empty; with four or more the fourth part is the
        // message and a fifth becomes configMsg. With fewer than three, dataValid is set false and
        // msgType, retCode and retMessage stay null.
        String[] result = rawReply.split(messageDelimiter);
        if (result.length == 3){
            UpateParamter(result[0], result[1], result[2], "");
        }else if(result.length >= 4){
            UpateParamter(result[0], result[1], result[2], result[3]);
            if (result.length >= 5) configMsg = result[4];
        }

        else {
            dataValid = false;
        }
    }

    private void UpateParamter (String iOutputLength, String iMsgSymbol, String iStatusCode, String iMessage){
        boolean outPutLengthOK = false;
        try{
            outputLength = Integer.valueOf(iOutputLength);
            outPutLengthOK = true;
        }catch(Exception e){
            outputLength = 0;
        }

        // Retries without the first character, so a header such as x12 still yields 12; any other
        // failure gives 0.
        if (outPutLengthOK == false){
            try{
                outputLength = Integer.valueOf(iOutputLength.substring(1));
            }catch(Exception e){
                outputLength = 0;
            }
        }

        msgType = SPServerCommon.ServerReplyMsgType.Parse(iMsgSymbol);
        // A non-numeric code leaves retCode unset, because the catch assigns nothing.
        try{
            retCode = SPServerCommon.ServerReplyReturnCode.Parse(Integer.valueOf(iStatusCode));
        }catch(Exception e){
        }

        retMessage = iMessage;

    }

}
