/*
 * Holds intent extra keys and process-wide flags and ids for push notification handling.
 * NotificationUtils puts the came-from-notification flag, message id and message type id on the
 * intent that opens SplashActivity under the keys below.
 */
package cc.quarovo.tdfutures.c2dm;

public class Constants {

    /**
     * These flags and the two message id fields below are plain public static fields with no
     * synchronization, shared by any code that reads or writes them.
     */
    public static boolean IS_GO_PUSH_NOTIFICATOIN_MESSAGE = false;
    public static boolean IS_CURRENT_APP_RUNNING = false;
    public static boolean IS_GO_PUSH_MORE_ACTIVITY = false;

    public static final String INTENT_KEY_COME_FROM = "Come.From";

    public static final String INTENT_KEY_PUSH_NOTIFICATION_MESSAGE = "INTENT_KEY_PUSH_NOTIFICATION_MESSAGE"; //是否是由通知进入。

    public static final String INTENT_KEY_MESSAGE_ID = "message.id"; //消息id
    public static final String INTENT_KEY_MESSAGE_TYPE_ID = "message.type.id"; //消息类型id
    public static final String INTENT_KEY_DETAIL_MESSAGE_URL = "_detail_url"; //详情url


    public static final String INTENT_KEY_DETAIL_MESSAGE_TYPEID = "_detail_url_type_id"; //详情type id
    public static final String INTENT_KEY_DETAIL_MESSAGE_ID = "_detail_url_id";   //详情 id

    public static String iMessage_TypeID = null;
    public static String iMessage_ID = null;
}
