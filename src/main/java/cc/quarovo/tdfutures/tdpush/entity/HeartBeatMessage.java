/*
 * Represents the keep-alive message. The constructor sets its type to "hb", and toString
 * serializes it as a JSON object holding only that type key.
 */
package cc.quarovo.tdfutures.tdpush.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatMessage extends BaseMessage
{

    public static String final_message_type_heartbeat_values = "hb";

    public HeartBeatMessage()
    {
        setMessage_type(final_message_type_heartbeat_values);
    }

    @Override
    public String toString()
    {

        final JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put(BaseMessage.final_message_type_key, final_message_type_heartbeat_values);

            return jsonObject.toString();
        } catch (JSONException e)
        {

        }

        // Reached only if building the JSON fails, and falls back to Object's default string.
        return super.toString();
    }

}
