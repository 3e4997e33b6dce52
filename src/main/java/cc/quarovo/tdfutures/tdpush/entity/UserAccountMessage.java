/*
 * Carries a login or logout message with the account name and app type. BaseMessage.createMessage
 * builds it from received JSON through the three-argument constructor, and Account fills an empty
 * one through the setters.
 */
package cc.quarovo.tdfutures.tdpush.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountMessage extends BaseMessage
{
    public static String final_message_type_login_values = "li";
    public static String final_message_type_logout_values = "lo";
    public static String final_account_Name_key = "account";
    public static String final_app_Type_key = "apptype";

    private String accountName;
    private String appType;

    /**
     * Leaves the type, account and app type null until they are set.
     */
    public UserAccountMessage()
    {

    }

    public UserAccountMessage(String type, String account, String app_type)
    {
        this.setMessage_type(type);
        this.accountName = account;
        this.appType = app_type;
    }

    public String getAccountName()
    {
        return this.accountName;
    }

    public String getAppType()
    {
        return this.appType;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    @Override
    public String toString() {

        // Produces an object with the mt, account and apptype keys. A null field is left out,
        // because JSONObject.put removes a name whose value is null.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(BaseMessage.final_message_type_key, getMessage_type());
            jsonObject.put(final_account_Name_key, accountName);
            jsonObject.put(final_app_Type_key, appType);
            return jsonObject.toString();
        } catch (JSONException e) {

        }


        return super.toString();
    }
}
