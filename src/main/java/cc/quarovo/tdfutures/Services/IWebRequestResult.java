/*
 * Callback through which a WebRequest hands back its raw reply string.
 */
package cc.quarovo.tdfutures.Services;

public interface IWebRequestResult {
	void WebRequestResultCallback(String rawString);
}
