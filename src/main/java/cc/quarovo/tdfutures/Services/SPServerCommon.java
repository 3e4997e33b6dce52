/*
 * Defines the two enums that classify a server reply: the numeric return code and the message-type
 * symbol. Each has a Parse method that maps a raw value to a constant by linear search over
 * values() and returns Unknown when nothing matches. SPServerReply uses both when it splits a
 * reply.
 */
package cc.quarovo.tdfutures.Services;

public class SPServerCommon {

    /* The Return Code which return from Server Reply
    * */
    public enum ServerReplyReturnCode {
        Success (0),

        AccessDenied_UserSessionTimeout( -91050001),
            UnexpectedError_ActionCodeMissing (-91050002),
        UnexpectedError_ActionCodeInvalid (-91050003),
            AccessDenied_ParameterMissing( -91050004),

            AccessDenied_UserIdNotAccessible( -11050001),
        AccessDenied_UserIdNotExist( -11050002),
        AccessDenied_LoginNotAdmin( -11050003),
        AccessDenied_AcMastNoAlreadyExisted( -11050004),
        AccessDenied_AeIdNotExist( -11050005),
        AccessDenied_RoleIdNotExist( -11050006),
        AccessDenied_MarginClassNotExist( -11050007),
        AccessDenied_TradeClassNotExist( -11050008),
        AccessDenied_AccNoAccessNotAlow( -11050009),
        AccessDenied_AccNoNotMatchUserID(-11050010),
        AccessDenied_AccNoAcessCtrlSuspended( -11050011),
        AccessDenied_SPWebApiNotAllowed( -11050012),

        Error_FailedInsertIntoDatabase( -80000001),

        LoginFailed_UserAlreadyLoginCookie( -92060001),
        LoginFailed_TooManyPassword( -92060002),
        LoginFailed_UserAlreadyLoginSession( -92060003),
        LoginFailed_WrongPassword( -92060004),
        LoginFailed_NoSuchUser( -92060005),
        LoginFailed_APIReqInsertError( -92060006),
        LoginFailed_APIReqNoRespond( -92060007),
        LoginFailed_APIReqRejected( -92060008),
        LoginFailed_UserInactiveOrProhibited( -92060009),
        LoginFailed_UserMustChangePassToPlaceOrder( -92060010),

        Session_NotExist( -77010001),
        Session_Expiry( -77010002),
        Session_HashNotMatch( -77010003),
        AccountLoginByOther( -77010004),

        //Place Order
        AccessDenied_prodCodeNotExist ( -12050001),
        UnexpectedError_InsertFailed(      -12050002),

         //Add Order Code here
        AddOrderFailed(                    -12050003),
        AccessDenied_ProdTypeNotSupport ( -12050004),

        Unknown (-1);

        /**
         * Package-private, so code outside this package reaches a constant from a number only
         * through Parse.
         */
        int errorCode;
        ServerReplyReturnCode(int iCode){
            this.errorCode = iCode;
        }

        //C# Style Enum Value
        public static ServerReplyReturnCode Parse( int iCode){
            for (ServerReplyReturnCode msg: ServerReplyReturnCode.values()){
                if (msg.errorCode == iCode) return msg;
            }
            return Unknown;
        }
    }

    public enum ServerReplyMsgType{
        /**
         * Symbols are matched exactly with String.equals, so case and length must agree.
         */
        NormalMessage ("***"),
        ErrorMessage ("###"),
        Unknown ("");

        String myString;
        ServerReplyMsgType(String symbol){
            myString = symbol;
        }

        //C# Style Enum Value
        public static ServerReplyMsgType Parse (String iStr) {
            for (ServerReplyMsgType msg: ServerReplyMsgType.values()){
                if (msg.myString.equals(iStr)) return msg;
            }
            return Unknown;
        }
    }
}
