package cc.quarovo.tdfutures.Services;

import android.content.Context;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

import java.util.PriorityQueue;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class SpWebManager extends Template_Service{

    private static boolean isDemoLogin;
    private static int loginIndex =0;
    private static String hostURL ;

    public static void setHostUrl(boolean isDemo)
    {
        isDemoLogin =isDemo;
        hostURL =AccountMangement.getTradeURL();
    }

    public static boolean getIsDemoLogin()
    {
        return isDemoLogin;
    }

    public static int getLoginIndex()
    {
        return loginIndex;
    }

    Worker workerThread ;
    PriorityQueue<WebRequest> jobQueue;
    Object eventObject ;
    HttpClient client;
    public SpWebManager(Context owner,boolean iDevelopment) {
        super(owner);
        TDFutureLog.w("TimDebug","SpWebManager");
        setHostUrl(iDevelopment);
        jobQueue = new PriorityQueue<WebRequest>();
        eventObject = new Object();
        workerThread = new Worker() ;
        client = GetDefaultHttpClient();
        workerThread.start();
    }

    public synchronized boolean submitJob(WebRequest req)
    {
        boolean rtn = false ;
        synchronized (jobQueue){
            if(req != null){
                rtn = jobQueue.offer(req);
            }
        }
        synchronized (eventObject){
            eventObject.notify();
        }
        return rtn ;
    }
    /**
     * Common attributes after login
     * */
    private String SessionHashString;

    /**
     * set session hash
     *
     * @param hash
     *            login session hash
     * */
    public void setSessionHash(String hash) {
        this.SessionHashString = hash;
    }

    /**
     * get session hash
     *
     * @return session hash
     * */
    public String getSessionHash() {
        return SessionHashString;
    }

    /**
     * The account name for current login
     *
     * */
    private String accountName;

    /**
     * set the account name
     *
     * @param accName
     *            account name
     * */
    public void setAccountName(String accName) {
        accountName = accName;
        setAlertSecret(accName);
    }

    /**
     * get the account name
     *
     * @return current login attempt account name
     * */
    public String getAccountName() {
        return accountName;
    }


    /**
     * the security for actServer operation
     *
     */
    private String alertSecret;

    /**
     * set the security for actServer operation, derived from the account name.
     */
    private void setAlertSecret(String accName) {
        String suffix = "ftpro";
        String password = "ALERT_PASSWORD_PLACEHOLDER";
        alertSecret = AESHelper.encrypt(accName + suffix, password);

        // call below is meant to set alert account updated flag false so that
        // it will update it in next time.
        setAlertAcUpdated(false);
    }

    /**
     * get the security for actServer operation
     *
     * @return the security for actServer operation
     */
    public String getAlertSecret() {
        return alertSecret;
    }


    /**
     * Whether alert server has new account added
     */
    private boolean alertAcUpdated;

    /**
     * set Whether alert server has new account added
     *
     * @param isUpdated
     *            Whether alert server has new account added
     */
    public void setAlertAcUpdated(boolean isUpdated) {
        alertAcUpdated = isUpdated;
    }

    /**
     * get Whether alert server has new account added
     *
     * @return Whether alert server has new account added
     */
    public boolean getAlertAcUpdated() {
        return alertAcUpdated;
    }

    /**
     * SessionID for image validate security
     */
    private String SessionID;

    /**
     * set SessionID for image validate security
     *
     * @param sID
     *            SessionID for image validate security
     */
    public void setSessionID(String sID) {
        SessionID = sID;
    }

    /**
     * get SessionID for image validate security
     *
     * @return sessionID
     */
    public String getSessionID() {
        return SessionID;
    }

    private static final String pcVer = "1.1.7";

    public String getPCVer() {
        return pcVer;
    }


    class Worker extends Thread{
        boolean start = true;
        public void run()
        {
            while(start){
                boolean hasJob= false;
                synchronized (eventObject) {
                    synchronized (jobQueue)
                    {
                        hasJob = jobQueue.size() > 0 ;
                    }
                    if(!hasJob) {
                        TDFutureLog.i("TimDebug","Worker no job wait..");
                        try {
                            eventObject.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                TDFutureLog.i("TimDebug","Worker got job");
                WebRequest request = null;
                synchronized (jobQueue){
                    if(!jobQueue.isEmpty())
                        request = jobQueue.poll();
                }

                if(request != null){
                    // the query string carries the session hash, keep it out of the log
                    String logUrl = request.requestURL;
                    if(logUrl != null && logUrl.indexOf('?') >= 0)
                        logUrl = logUrl.substring(0, logUrl.indexOf('?'));
                    TDFutureLog.i("TimDebug","request:" + logUrl);
                    String theUrl ="";
                    if(request.isNonSP) {
                        theUrl = request.requestURL;
                    } else{
                        theUrl = hostURL + request.requestURL ;
                    }
                    final String rst = executeHttpGet(theUrl,request.sockTimeout,request.connectTimeout,request.withLineSeparator);
                    TDFutureLog.i("TimDebug","result:"  + rst);
                    request.resultCallback.WebRequestResultCallback(rst);
                }
            }
            TDFutureLog.i("TimDebug","Worker quit");
         }
    }

    public CookieStore getCookie()
    {
        try {
            HttpClient httpClient = GetDefaultHttpClient();
            DefaultHttpClient def = (DefaultHttpClient) httpClient;
            return def.getCookieStore();
        }catch(Exception e){
            return null ;
        }
    }

    public void setCookie(CookieStore cookie)
    {
        if(cookie != null ){
            try {
                HttpClient httpClient = GetDefaultHttpClient();
                DefaultHttpClient def = (DefaultHttpClient) httpClient;
                def.setCookieStore(cookie);
            }catch(Exception e){}
        }
    }

    public void StopService()
    {
        workerThread.start = false ;
        synchronized (eventObject){
            eventObject.notify();
        }
    }

    public void ResetRequestClient(){
        ResetClient();
    }
}
