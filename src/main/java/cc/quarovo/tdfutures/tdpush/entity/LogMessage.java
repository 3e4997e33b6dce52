/*
 * Collects diagnostic log lines for sending over the push connection. AddLogContent formats a line
 * with the account, app type, device id, timestamp and network type, appends it to the shared
 * static logContents list, and saves it to preferences. GetLogContentFromSharedPreferences puts
 * the saved line back into the list, and toString(index) wraps one list entry as an "lg" JSON
 * message.
 */
package cc.quarovo.tdfutures.tdpush.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cc.quarovo.tdfutures.Framework.UniqueItem.DeviceInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LogMessage extends BaseMessage {

    public static final boolean debugMode = true;
    /**
     * Process-wide list shared by all callers. The methods here only append to it, and the indexes
     * passed to toString refer to positions in it.
     */
    public static ArrayList<String> logContents = new ArrayList<String>();

    public static String final_message_type_push_values = "lg";
    public static String final_log_key = "log";


    /**
     * An index outside the list makes ArrayList.get throw IndexOutOfBoundsException, while a JSON
     * failure returns null instead.
     */
    public static String toString(int index) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(BaseMessage.final_message_type_key,
                    final_message_type_push_values);
            jsonObject.put(final_log_key, logContents.get(index));
            return jsonObject.toString();
        } catch (final JSONException e) {

        }
        return null;
    }

    public static void AddLogContent(String account, String appType,
                                     Context context, String logcontent) {
        // If any of account, appType or context is null, the call records nothing.
        if (account != null && appType != null && context != null) {
            final String timeString = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss:SS").format(new Date());
            final ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            String networkTypeName = null;
            final NetworkInfo prevNetworkInfo = connMgr.getActiveNetworkInfo();
            // When there is no active network or no type name, the line reports UNKNOW as the
            // network type.
            if (prevNetworkInfo != null
                    && prevNetworkInfo.getTypeName() != null) {
                networkTypeName = prevNetworkInfo.getTypeName();
            } else {
                networkTypeName = "UNKNOW";
            }

            String templogContent = String
                    .format("[Account:%s,AppType:%s,DeviceID:%s] at [%s] in [%s Network]%s",
                            account, appType,
                            DeviceInfo.GetDeviceID(context), timeString,
                            networkTypeName, logcontent);
            logContents.add(templogContent);
            TDFutureLog.d("LogMessage", "Save Connection ExceptionMessage=>" + templogContent + "[size:" + logContents.size() + "]");

            //儲存資料
            SharedPreferences share = context.getSharedPreferences("LOG.TXT",
                    0);
            // Only the latest line is kept in preferences: each call overwrites the single
            // LOG_CONTENT value, and commit writes it synchronously.
            SharedPreferences.Editor ed = share.edit();
            ed.putString("LOG_CONTENT", templogContent);
            ed.commit();

        }

    }

    public static void GetLogContentFromSharedPreferences(Context context) {
        SharedPreferences share = context.getSharedPreferences("LOG.TXT", 0);
        String logcontent = share.getString("LOG_CONTENT", "");
        // An empty stored value means nothing was saved. Each call re-adds the same saved line,
        // because reading it does not clear the preference.
        if (!logcontent.equals("")) {
            logContents.add(logcontent);
            TDFutureLog.d("LogMessage", "GetToSend Connection ExceptionMessage=>" +
                    logcontent + "[size:" + logContents.size() + "]");
        }
    }

}
