/*
 * Collects the push channel's constants: how long a message stays valid, heartbeat timing, a log
 * line format, and the WebSocket endpoint. The endpoint's host and port switch between development
 * and production values according to a preferences flag read from SharedPrefsManager.
 */
package cc.quarovo.tdfutures.tdpush.utils;

import cc.quarovo.tdfutures.SharedPrefsManager;

public class WSContsants {

    /**
     * 3 × 24 × 60 × 60 × 1000 = 259200000 ms, which is three days.
     */
    public static final int LASTMESSAGETIMESTAMP = 259200000;//3天有效

    public static final  String appType = "0";

    public static final String BOOT_COMPLETED_ACTION = "android.intent.action.BOOT_COMPLETED";

    public static final int HEART_BEAT_INTERVAL_TIME = 60*1000;

    /**
     * 60000 + 2000 = 62000 ms, two seconds longer than one heartbeat interval.
     */
    public static final int HEART_BEAT_TIMEOUT =HEART_BEAT_INTERVAL_TIME+2000;
    //log

    public static final String LOG_CONTENT = "[Account:%s,AppType:%s,DeviceID:%s] at [%s] in [%s Network]%s";
    public static final String SHARE_KEY = "LOG_CONTENT";
    public static final String SHARE_FILE_NAME = "LOG.TXT";

    private static final String PRO_WS_HOST = "push-prod.example";
    private static final String PRO_WS_PORT = "8080";
    private static final String DEV_WS_HOST = "push-dev.example";
    private static final String DEV_WS_PORT = "7070";

    public static final String WS_URI = "ws://%s:%s/TDPush/tdWsMessage";

    /**
     * SharedPrefsManager must already be initialized, as the push service does in onCreate.
     */
    public static String Get_WS_HOST() {
        if (SharedPrefsManager.GetInstance().IsDevelopmentByPrefs()) {
            return DEV_WS_HOST;
        } else {
            return PRO_WS_HOST;
        }
    }

    public static String Get_WS_PORT() {
        if (SharedPrefsManager.GetInstance().IsDevelopmentByPrefs()) {
            return DEV_WS_PORT;
        } else {
            return PRO_WS_PORT;
        }
    }

}
