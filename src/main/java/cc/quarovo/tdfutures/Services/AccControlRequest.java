/*
 * Sends a change-password request for the current session through the shared SPManager job queue
 * and hands the outcome to the caller's handler. RequestChangePass builds the query from the
 * URL-encoded passwords and the session hash, adds the account number on a GOS server, and submits
 * a WebRequest whose callback wraps any reply in a ChangePassword_Result.
 */
package cc.quarovo.tdfutures.Services;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.TDFutureApplication;

public class AccControlRequest {
    private final int SOCKET_TIMEOUT=  30000;
    private final int CONNECT_TIMEOUT =  30000;

    private final String urlChgPassFormat=
            "acc_control.php?action=change_password&new_password=%s&old_password=%s&sessionhash=%s";

    private String urlLogin;



    /**
     * Adds nothing to SPServerReply; the no-argument form stands for a request that got no reply
     * string.
     */
    public class ChangePassword_Result extends SPServerReply{

        public ChangePassword_Result(){
            super();
        }

        public ChangePassword_Result(String rawString){
            super(rawString);
        }
    }

    public AccControlRequest(Context iOwner) throws  Exception{
        TDFutureLog.i("DevDebug", "AccControlRequest created");
    }

    /**
     * The reply goes to the handler passed with this same call.
     */
    public synchronized boolean RequestChangePass(final SPServerReply.IServer_Report iChgPassResponse,String iOldPassword, String iNewPassword ) {

        // Both passwords are encoded, so "a b&c" becomes "a+b%26c"; the session hash goes in as it
        // is. The new password fills the first slot.
        String urlTemp = String.format(urlChgPassFormat,encodeQueryValue(iNewPassword),
                encodeQueryValue(iOldPassword),
                TDFutureApplication.SPManager.getSessionHash());

        if (TDFutureApplication.isGOSServer) {
            urlTemp += "&acc_no=" + TDFutureApplication.SPManager.getAccountName();
        }
        return TDFutureApplication.SPManager.submitJob(new WebRequest(urlTemp, new IWebRequestResult() {
            @Override
            public void WebRequestResultCallback(String rawString) {

                // A null handler drops the reply; a null raw string is reported as failure with an
                // empty result.
                if (iChgPassResponse != null) {
                    if (rawString != null) {
                        ChangePassword_Result rstChgPass_Result = new ChangePassword_Result(rawString);
                        iChgPassResponse.IServer_Response(true, rstChgPass_Result);
                    } else {
                        iChgPassResponse.IServer_Response(false, new ChangePassword_Result());
                    }
                }
            }
        }, CONNECT_TIMEOUT,SOCKET_TIMEOUT) );
    }

    /**
     * Returns null for null, which String.format then prints as "null"; falls back to the raw
     * value if UTF-8 is reported unsupported.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
