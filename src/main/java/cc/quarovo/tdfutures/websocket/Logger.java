/*
 * Sends each log line to TDFutureLog under the tag "WebSocket", with one static method per level,
 * so callers in this package pass no tag of their own.
 */
package cc.quarovo.tdfutures.websocket;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

/**
 * Log lines of the websocket layer, written through TDFutureLog under one tag.
 */
public class Logger {
    private static final String LOG_TAG = "WebSocket";

    public static void d(String msg) {
        TDFutureLog.d(LOG_TAG, msg);
    }

    public static void i(String msg) {
        TDFutureLog.i(LOG_TAG, msg);
    }

    public static void w(String msg) {
        TDFutureLog.w(LOG_TAG, msg);
    }

    public static void e(String msg) {
        TDFutureLog.e(LOG_TAG, msg);
    }

    /**
     * Passes the throwable on with the line, as EasyWSSSocketFactory does when its TLS factory
     * cannot be built.
     */
    public static void e(String msg, Throwable tr) {
        TDFutureLog.e(LOG_TAG, msg, tr);
    }
}
