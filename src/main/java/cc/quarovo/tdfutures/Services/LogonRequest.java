/*
 * Builds logon and logout request paths for the web service, submits each as a WebRequest job
 * through the application's SPManager, and turns each reply string into a Login_Result or
 * Logout_Result for the caller's callback. RequestLogin creates a 20-character session hash and
 * stores it in SPManager, together with the URL-encoded user name. RequestLogout reads both values
 * back when isGOSServer is set, so login has to run first for them to be present. Each request
 * overwrites its stored callback field, so only the newest handler receives a reply.
 */
package cc.quarovo.tdfutures.Services;

import android.content.Context;

import cc.quarovo.tdfutures.Common.Base64;
import cc.quarovo.tdfutures.Common.CommFunc;
import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.TDFutureApplication;

import java.net.URLEncoder;

/*
 *  Responsible for
 *  Web Service Request Logon & Logout
 */
public class LogonRequest {


    //------------private------------
    //Web Service URL
    private String urlLogin;
    /**
     * Both timeouts are 30 000 milliseconds and are passed to each WebRequest this class creates.
     */
    private final int SOCKET_TIMEOUT = 30 * 1000;
    private final int CONNECT_TIMEOUT = 30 * 1000;
    private final String urlLoginFormat = "logging.php?uid=%s&password=%s=&sessionhash=%s";
    /**
     * Placeholders in order: language id, encoded user name, the Base64 password URL-encoded
     * again, and the session hash.
     */
    private final String urlR8LoginFormat = "logging.php?action=login&langid=%s&uid=%s&password=%s&sessionhash=%s";
    /**
     * When isGOSServer is true, RequestLogout appends uid and sessionhash parameters to this path.
     */
    private final String urlLogout = "logging.php?action=logout";




    //Callback Handler
    private SPServerReply.IServer_Report loginCallbackHandler;
    private SPServerReply.IServer_Report logoutCallbackHandler;

    //------------Return Parameter-------------------------

    public static class Login_Result extends SPServerReply {
        /**
         * Used when no reply string arrived, so its fields keep SPServerReply's Unknown defaults.
         */
        public Login_Result() {
            super();
        }

        /**
         * All parsing of the raw reply is done by the SPServerReply constructor.
         */
        public Login_Result(String rawString) {
            super(rawString);
        }
    }

    public class Logout_Result extends SPServerReply {
        public Logout_Result() {
            super();
        }

        public Logout_Result(String rawString) {
            super(rawString);
        }
    }



    //--------------------------Constructor & Initialize----------------

    public LogonRequest(Context iOwner) throws Exception{
        TDFutureLog.i("TimDebug", "LogonRequest created");
    }




    //
    //--------------- Functions for Parent to call ------------------------
    //

    /*
     *  Function to Call Web Service
     *  Only one Login Function is Processing at a time
     *  iLoginResponse will be called upon completion
     */
    public synchronized boolean RequestLogin(SPServerReply.IServer_Report iLoginResponse, String iUserName, String iPassword) {

        // The handler is stored in a field and not captured, so a second RequestLogin before this
        // reply arrives sends this reply to the newer handler.
        loginCallbackHandler = iLoginResponse;

        TDFutureLog.i("TimDebug", "RequestLogin iUserName=" + iUserName);
        String encodedUserName = URLEncoder.encode(iUserName);
        TDFutureLog.i("TimDebug", "RequestLogin after encoded iUserName=" + encodedUserName);

        // The password bytes use the platform default charset. Base64 output can contain '+', '/'
        // and '=', which is why the value is URL-encoded again when the path is built.
        String modPassword = Base64.encodeBytes(iPassword.getBytes());
        String sessionHash = CommFunc.GetRandomKeyValue(20);
        // These values are stored before submitting so that RequestLogout, OrderBookRequest and
        // PositionRequest can send the same session hash and account name.
        TDFutureApplication.SPManager.setSessionHash(sessionHash);
        TDFutureApplication.SPManager.setAccountName(encodedUserName);

        urlLogin = String.format(urlLoginFormat, encodedUserName, modPassword, sessionHash);
        // The language id is 2 when the app reports Chinese and 1 otherwise.
        int CurrentLang = TDFutureAppInfo.IsChinese() ? 2 : 1;
        urlLogin = String.format(urlR8LoginFormat, CurrentLang, encodedUserName, URLEncoder.encode(modPassword), sessionHash);

        // Returns whatever submitJob returns; the callback runs later, when the request completes.
        return TDFutureApplication.SPManager.submitJob(
            new WebRequest(urlLogin,
                           new IWebRequestResult() {
                               @Override
                               public void WebRequestResultCallback(String rawString) {
                                   if (loginCallbackHandler != null){
                                       // A null reply string is reported as failure with an empty
                                       // Login_Result rather than null, so handlers can still read
                                       // its fields.
                                       if (rawString != null ){
                                           Login_Result rstLogin_Result = new Login_Result(rawString);
                                           loginCallbackHandler.IServer_Response(true, rstLogin_Result);
                                       }else{
                                           loginCallbackHandler.IServer_Response(false, new Login_Result());
                                       }
                                   }
                               }
                           },
                           SOCKET_TIMEOUT,
                           CONNECT_TIMEOUT
            )
        );
    }

    public synchronized boolean RequestLogout(SPServerReply.IServer_Report iLogoutResponse){
        logoutCallbackHandler = iLogoutResponse;
        String logoutStr = urlLogout;
        // The account name and session hash saved by RequestLogin are appended as stored. The
        // account name was already URL-encoded when it was saved.
        if (TDFutureApplication.isGOSServer){
            logoutStr = logoutStr + "&uid="+ TDFutureApplication.SPManager.getAccountName() +
                        "&sessionhash="+ TDFutureApplication.SPManager.getSessionHash();
        }
        return TDFutureApplication.SPManager.submitJob(
            new WebRequest(logoutStr,
                new IWebRequestResult() {
                    @Override
                    public void WebRequestResultCallback(String rawString) {
                        if (logoutCallbackHandler != null) {
                            if (rawString != null) {
                                Logout_Result rstLogout_Result = new Logout_Result(rawString);
                                logoutCallbackHandler.IServer_Response(true, rstLogout_Result);
                            } else {
                                // Failure passes an empty Logout_Result, the same as the login
                                // path.
                                logoutCallbackHandler.IServer_Response(false, new Logout_Result());
                            }
                        }
                    }
                },
                SOCKET_TIMEOUT,
                CONNECT_TIMEOUT
            )
        );
    }

}
