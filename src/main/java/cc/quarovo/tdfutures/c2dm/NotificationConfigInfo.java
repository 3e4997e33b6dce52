/*
 * Stores notification preferences in one private SharedPreferences file: the on/off switches,
 * vibrate, human voice, the price-alert and other sound values with their display names, and a
 * notification counter. Init must run first; until then prefs is null, setters silently do nothing
 * and getters return their hard-coded defaults. Every setter writes with commit, so the value is
 * on disk when the call returns. NotificationUtils reads these values to build channel ids and to
 * pick sounds and vibration for each notification.
 */
package cc.quarovo.tdfutures.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationConfigInfo {
    public static final String PREFS_NOTIFICATOIN_SOUND_NAME_SYSTEM ="PREFS_NOTIFICATOIN_SOUND_NAME_SYSTEM";
    public static final String PREFS_NOTIFICATOIN_SOUND_NAME_OTHER = "PREFS_NOTIFICATOIN_SOUND_NAME_OTHER";
    /**
     * These are sentinel sound values: DEFAULT_SOUND means the system default notification sound
     * and DISABLE_SOUND means silence. NotificationUtils compares stored values against them and
     * parses any other string as a sound Uri.
     */
    public static final String DEFAULT_SOUND ="_DEFAULT";
    public static final String DISABLE_SOUND ="_EMPTY";

    public static final String PREFS_NOTIFICATION_NAME = "shares_prefs_notificaiton";

    private static final String PREFS_ONOFF_NOTIFICATION = "PREFS_ONOFF_NOTIFICATION";
    private static final String PREFS_NOTIFICATOIN_SOUND_INDEX_PRICEALERT = "PREFS_NOTIFICATOIN_SOUND_INDEX_PRICEALERT";
    private static final String PREFS_NOTIFICATOIN_SOUND_INDEX_OTHER = "PREFS_NOTIFICATOIN_SOUND_INDEX_OTHER";
    private static final String PREFS_ONOFF_VIBRATE = "PREFS_ONOFF_VIBRATE";
    public static final String PREFS_ONOFF_HUMANVOICES = "PREFS_ONOFF_HUMANVOICES";
    private static final String PREFS_NOTIFIER_COUNT = "prefs_notification_count";

    private static SharedPreferences prefs;
    private static boolean isInitialized = false;

    public static void Init(final Context iContext){
        // A second call keeps the first SharedPreferences, even when a different Context is
        // passed.
        if (isInitialized) { return;}

        prefs = iContext.getSharedPreferences(
                PREFS_NOTIFICATION_NAME, Context.MODE_PRIVATE);

        isInitialized = true;
    }

    public static void SetOnOffHumanVoices(boolean isOnOff){
        if(null == prefs) {return;}

        prefs.edit().
                putBoolean(PREFS_ONOFF_HUMANVOICES, isOnOff).
                commit();
    }

    /**
     * Human voice defaults to on when never set or before Init, so price alerts then use the
     * bundled voice clip.
     */
    public static boolean IsOnHumanVoices(){
        if(null == prefs) {return true;}
        return prefs.getBoolean(PREFS_ONOFF_HUMANVOICES, true);
    }

    public static void SetOnOffNotification(boolean isOnOff){
        if(null == prefs) {return;}
        prefs.edit().
                putBoolean(PREFS_ONOFF_NOTIFICATION, isOnOff).
                commit();
    }

    public static void SetOnOffPriceAlertSound(String iSoundValue){
        if(null == prefs) {return;}

        // A null value is stored as DISABLE_SOUND, so clearing the choice silences price alerts
        // rather than restoring DEFAULT_SOUND.
        if(null == iSoundValue){
            iSoundValue = DISABLE_SOUND;
        }

        prefs.edit().
                putString(PREFS_NOTIFICATOIN_SOUND_INDEX_PRICEALERT, iSoundValue).
                commit();
    }

    public static void SetOnOffOtherSound(String iSoundValue){
        if(null == prefs) {return;}

        if(null == iSoundValue){
            iSoundValue = DISABLE_SOUND;
        }

        prefs.edit().
                putString(PREFS_NOTIFICATOIN_SOUND_INDEX_OTHER, iSoundValue).
                commit();
    }

    public static void SetOnOffVibrate(boolean isOnOff){
        if(null == prefs) {return;}
        prefs.edit().
                putBoolean(PREFS_ONOFF_VIBRATE, isOnOff).
                commit();
    }

    public static boolean IsOnNotification(){
        if(null == prefs) {return true;}
        return prefs.getBoolean(PREFS_ONOFF_NOTIFICATION, true);
    }

    public static void setPriceAlertOnSound(String ringtoneName){
        if(null == prefs) {return;}
        prefs.edit().
                putString(PREFS_NOTIFICATOIN_SOUND_NAME_SYSTEM, ringtoneName).
                commit();
    }

    public static String getPriceAlertOnSound(){
        // These name getters and setters keep only a display name under their own key, separate
        // from the sound value read by GetPriceAlertSoundValue; the fallback is a fixed display
        // string.
        if(null == prefs) {return "預設";}
        return prefs.getString(PREFS_NOTIFICATOIN_SOUND_NAME_SYSTEM, "預設");
    }

    public static String GetPriceAlertSoundValue(){
        if(null == prefs) {return DEFAULT_SOUND;}
        return prefs.getString(PREFS_NOTIFICATOIN_SOUND_INDEX_PRICEALERT, DEFAULT_SOUND);
    }

    public static void setOtherOnSound(String ringtoneName){
        if(null == prefs) {return;}

        prefs.edit().
                putString(PREFS_NOTIFICATOIN_SOUND_NAME_OTHER, ringtoneName).
                commit();
    }

    public static String getOtherOnSound(){
        if(null == prefs) {return "預設";}

        return prefs.getString(PREFS_NOTIFICATOIN_SOUND_NAME_OTHER, "預設");
    }

    public static String GetOtherSoundValue(){
        if(null == prefs) {return DEFAULT_SOUND;}

        return prefs.getString(PREFS_NOTIFICATOIN_SOUND_INDEX_OTHER, DEFAULT_SOUND);
    }

    public static boolean IsOnVibrate(){
        // Vibrate defaults to off, unlike notifications and human voice, which default to on.
        if(null == prefs){ return false;}
        return prefs.getBoolean(PREFS_ONOFF_VIBRATE, false);
    }

    public synchronized  static int getCounter(){
        if(null == prefs) { return 0;}

        return prefs.getInt(PREFS_NOTIFIER_COUNT, 0);
    }

    /**
     * This is a read-increment-commit sequence; synchronized on the class so concurrent calls each
     * add exactly one, e.g. 4 becomes 5. An absent count reads as 0.
     */
    public synchronized static void addCounter(){
        if(null == prefs) {return;}
        int iCount = prefs.getInt(PREFS_NOTIFIER_COUNT, 0);

        prefs.edit().
                putInt(PREFS_NOTIFIER_COUNT, ++iCount ).
                commit();
    }

    /**
     * Resets the count to 0; does nothing before Init.
     */
    public synchronized static void clearCounter(){
        if(null == prefs) { return;}
        prefs.edit().putInt(PREFS_NOTIFIER_COUNT, 0).commit();
    }
}
