/*
 * Describes one GET job queued by SpWebManager: the URL, its timeouts, whether it is an absolute
 * URL (isNonSP) or a path the worker prefixes with the host URL, whether line separators are kept,
 * and the callback receiving the body or null.
 */
package cc.quarovo.tdfutures.Services;

class WebRequest implements Comparable<WebRequest> {
    String requestURL;
    int sockTimeout = Template_Service.SOCKET_TIMEOUT;
    int connectTimeout = Template_Service.CONNECT_TIMEOUT;
    RequestPriority priority = RequestPriority.Normal;
    boolean isNonSP = false ;
    boolean withLineSeparator = false ;
    IWebRequestResult resultCallback;

    public WebRequest(String request, IWebRequestResult rstCallback) {
        requestURL = request;
        resultCallback = rstCallback;
    }

    public WebRequest(String request, IWebRequestResult rstCallback, int sockTO, int connectTO) {
        requestURL = request;
        resultCallback = rstCallback;
        sockTimeout = sockTO;
        connectTimeout = connectTO;
    }

    public WebRequest(String request, IWebRequestResult rstCallback, int sockTO, int connectTO,boolean nonSP,boolean lnSeparator) {
        requestURL = request;
        resultCallback = rstCallback;
        sockTimeout = sockTO;
        connectTimeout = connectTO;
        isNonSP = nonSP ;
        withLineSeparator = lnSeparator ;
    }

    /**
     * Orders by priority ordinal so the queue polls lower ordinals first; no constructor sets
     * priority, so every request stays Normal unless the field is assigned, and PriorityQueue
     * keeps no submission order among equal priorities.
     */
    @Override
    public int compareTo(WebRequest another) {
        return priority.ordinal() - another.priority.ordinal();
    }
}
