/*
 * Turns raw JSON text received over the push websocket into one of the message entities, chosen by
 * its "mt" field. A login or logout becomes a UserAccountMessage, a heartbeat becomes a
 * HeartBeatMessage, and a push becomes a Message whose receipt is acknowledged at once through the
 * connection. The base type itself only carries the message type string that subclasses set.
 */
package cc.quarovo.tdfutures.tdpush.entity;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.tdpush.connection.websocket.AbstractWSConnection;

import org.json.JSONObject;

public class BaseMessage
{
    /**
     * JSON key under which every message type stores its type code.
     */
    public static String final_message_type_key = "mt";
    private String message_type;

    public String getMessage_type()
    {
        return this.message_type;
    }

    public void setMessage_type(String message_type)
    {
        this.message_type = message_type;
    }

    public static BaseMessage createMessage(String jsonMessage, AbstractWSConnection wsConn) throws Exception
    {
        BaseMessage bms = null;
        TDFutureLog.i("DevDebug", "TDPush createMessage jsonMessage=" + jsonMessage);
        // Malformed text makes the JSONObject constructor throw, and a missing "mt" makes get
        // throw; both exceptions pass out of createMessage to the caller.
        final JSONObject jsonObject = new JSONObject(jsonMessage);

        final String messageType = jsonObject.get(BaseMessage.final_message_type_key)
                .toString();
        if (UserAccountMessage.final_message_type_login_values.equals(messageType) || UserAccountMessage.final_message_type_logout_values.equals(messageType))
        {
            // Each field is read in its own try, so a missing key leaves that field as an empty
            // string instead of aborting the whole parse.
            String account = "", apptype = "";
            try
            {
                account = jsonObject.getString(UserAccountMessage.final_account_Name_key);
            } catch (Exception ex)
            {

            }
            try
            {
                apptype = jsonObject.getString(UserAccountMessage.final_app_Type_key);
            } catch (Exception ex)
            {

            }
            bms = new UserAccountMessage(messageType, account, apptype);

        }
        else if (HeartBeatMessage.final_message_type_heartbeat_values.equals(messageType))
        {
            bms = new HeartBeatMessage();
        }
        else if (Message.final_message_type_push_values.equals(messageType))
        {
            String key_Id = "", messageId = "", title = "", sound = "", messageTypeId = "", messageContent = "", type = "";
            try
            {
                key_Id = jsonObject.getString(Message.final_key_Id_key);
                // The ack goes out as soon as the key id is read, before the other fields are
                // parsed. When wsConn is null, parsing still proceeds but nothing is acknowledged.
                if (wsConn != null && key_Id != null)
                {
                    final AckMessage ack = new AckMessage(key_Id);
                    wsConn.SendAckMessage(ack);
                }
            } catch (Exception ex)
            {

            }
            try
            {
                messageId = jsonObject.getString(Message.final_message_Id_key);
            } catch (Exception ex)
            {

            }
            try
            {
                title = jsonObject.getString(Message.final_title_key);
            } catch (Exception ex)
            {

            }
            try
            {
                sound = jsonObject.getString(Message.final_sound_key);
            } catch (Exception ex)
            {

            }
            try
            {
                messageTypeId = jsonObject.getString(Message.final_message_Type_Id_key);
            } catch (Exception ex)
            {

            }

            try
            {
                messageContent = jsonObject.getString(Message.final_message_content_key);
            } catch (Exception ex)
            {

            }
            try
            {
                type = jsonObject.getString(Message.final_type_key);
            } catch (Exception ex)
            {

            }
            // Arguments follow Message's constructor order, which puts messageTypeId before sound,
            // unlike the order in which they are read above.
            bms = new Message(key_Id, messageId, title, messageTypeId, sound, messageContent, type);
        }
        else
        {
            // Any type code not matched above is rejected with a checked Exception that the caller
            // must handle.
            throw (new Exception("unKnow Message Type"));
        }

        return bms;
    }
}
