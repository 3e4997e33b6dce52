/*
 * Represents the acknowledgement sent back for a received push message. Its JSON form carries the
 * "ak" type and the id of the message being acknowledged.
 */
package cc.quarovo.tdfutures.tdpush.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class AckMessage extends BaseMessage {

    public static String final_message_type_push_values = "ak";
    public static String final_Id_key = "id";
    private String messageId;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public AckMessage(String messageId) {
        this.messageId = messageId;


    }

    @Override
    public String toString() {


        // Writes the type constant directly instead of the inherited message_type field. A null
        // messageId leaves the id key out, because JSONObject.put removes a name whose value is
        // null.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(final_message_type_key, final_message_type_push_values);
            jsonObject.put(final_Id_key, messageId);

            return jsonObject.toString();
        } catch (JSONException e) {

        }


        return super.toString();
    }
}
