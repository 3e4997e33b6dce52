/*
 * Holds the fields of one push frame once BaseMessage.createMessage has parsed it. The constructor
 * first sets the message type to the push value through BaseMessage, then stores the seven strings
 * as given, with no checks, so any of them may be null. The getters return them unchanged. The
 * static strings name the frame's keys, one for each field, beside the push type value.
 */
package cc.quarovo.tdfutures.tdpush.entity;

/**
 * Push notification frame ("mt":"ps"), built by BaseMessage.createMessage and shown by
 * NotificationManager. Its "id" is the key id that is acknowledged and de-duplicated.
 */
public class Message extends BaseMessage
{
    /**
     * The message type every Message reports, set in the constructor.
     */
    public static String final_message_type_push_values = "ps";
    public static String final_key_Id_key = "id";
    public static String final_message_Id_key = "msgid";
    public static String final_title_key = "title";
    public static String final_message_Type_Id_key = "msgtypeid";
    public static String final_sound_key = "sound";
    public static String final_message_content_key = "content";
    public static String final_type_key = "type";

    private String keyId;
    private String messageId;
    private String title;
    private String messageTypeId;
    private String sound;
    private String messageContent;
    private String type;

    public Message(String keyId, String messageId, String title, String messageTypeId,
                   String sound, String messageContent, String type)
    {
        // Set before any field, so the type is the push value whatever the arguments are.
        this.setMessage_type(final_message_type_push_values);
        this.keyId = keyId;
        this.messageId = messageId;
        this.title = title;
        this.messageTypeId = messageTypeId;
        this.sound = sound;
        this.messageContent = messageContent;
        this.type = type;
    }

    public String getKeyId()
    {
        return this.keyId;
    }

    public String getMessageId()
    {
        return this.messageId;
    }

    public String getTitle()
    {
        return this.title;
    }

    public String getMessageTypeId()
    {
        return this.messageTypeId;
    }

    public String getSound()
    {
        return this.sound;
    }

    public String getMessageContent()
    {
        return this.messageContent;
    }
}
