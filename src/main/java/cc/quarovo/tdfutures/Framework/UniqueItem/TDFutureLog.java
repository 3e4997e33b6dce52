package cc.quarovo.tdfutures.Framework.UniqueItem;

import android.util.Log;

/**
 * Static wrappers around android.util.Log that drop messages below one level shared by the whole
 * process.
 */
public class TDFutureLog {
	public static enum DEBUG_LVL {
		VERBOSE(0), DEBUG(1), INFO(2), WARNING(3), ERROR(4), SILENT(5);

		public final int id;

		DEBUG_LVL(int id) {
			this.id = id;
		}

		public int getValue() {
			return id;
		}

		/**
		 * Returns the sign of the difference between the two ids: 1, -1 or 0.
		 */
		public int Compare(DEBUG_LVL iLvl) {
			if (this.id > iLvl.getValue()) {
				return 1;
			} else if (this.id < iLvl.getValue()) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * The default is VERBOSE, so every message is logged. SILENT (5) is above ERROR (4), so it
	 * suppresses even e().
	 */
	private static DEBUG_LVL debugLevel = DEBUG_LVL.VERBOSE;

	/**
	 * This is a plain static write, and it changes filtering for every caller at once.
	 */
	public static void SetDebugLevel(DEBUG_LVL iNewLevel) {
		TDFutureLog.debugLevel = iNewLevel;
	}

	/**
	 * Send a verbose log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void v(String tag, String msg) {
		// A message passes when the current level is at or below the call's level. With INFO set,
		// d() is dropped while i(), w() and e() are written.
		if (debugLevel.Compare(DEBUG_LVL.VERBOSE) <= 0) {
			Log.v(tag, msg);
		}

	}

	/**
	 * Send a verbose log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void v(String tag, String msg, Throwable tr) {
		if (debugLevel.Compare(DEBUG_LVL.VERBOSE) <= 0) {
			Log.v(tag, msg, tr);
		}

	}

	/**
	 * Send a debug log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void d(String tag, String msg) {
		if (debugLevel.Compare(DEBUG_LVL.DEBUG) <= 0) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Send a debug log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if (debugLevel.Compare(DEBUG_LVL.DEBUG) <= 0) {
			Log.d(tag, msg, tr);
		}

	}

	/**
	 * Send an info log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void i(String tag, String msg) {
		if (debugLevel.Compare(DEBUG_LVL.INFO) <= 0) {
			Log.i(tag, msg);
		}

	}

	/**
	 * Send an info log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void i(String tag, String msg, Throwable tr) {
		if (debugLevel.Compare(DEBUG_LVL.INFO) <= 0) {
			Log.i(tag, msg, tr);
		}

	}

	/**
	 * Send a message at debug priority when the warning level is enabled.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void w(String tag, String msg) {
		// The WARNING level decides whether this is written, but logcat shows it with debug
		// priority.
		if (debugLevel.Compare(DEBUG_LVL.WARNING) <= 0) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Send a message at debug priority when the warning level is enabled,
	 * and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void w(String tag, String msg, Throwable tr) {
		if (debugLevel.Compare(DEBUG_LVL.WARNING) <= 0) {
			Log.d(tag, msg, tr);
		}

	}

	/**
	 * Send an error log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void e(String tag, String msg) {
		if (debugLevel.Compare(DEBUG_LVL.ERROR) <= 0) {
			Log.e(tag, msg);
		}
	}

	/**
	 * Send an error log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if (debugLevel.Compare(DEBUG_LVL.ERROR) <= 0) {
			Log.e(tag, msg, tr);
		}
	}
}
