/*
 * Builds and posts a push notification that opens SplashActivity with message ids attached and
 * reports its dismissal to DeleteNotificationUtil. notify first bumps the counter in
 * NotificationConfigInfo, returns if notifications are off, trims the oldest tracked notification
 * at the cap, and then applies sound and vibration from the stored settings. On Android O and
 * later these settings go on a NotificationChannel whose id encodes them; earlier versions set
 * them on the builder. A random request code and notification id link the content and delete
 * intents, and the data store is told of a PriceAlert change at the end.
 */
package cc.quarovo.tdfutures.c2dm.receive;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cc.quarovo.tdfutures.Activity.SplashActivity;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.c2dm.Constants;
import cc.quarovo.tdfutures.c2dm.NotificationConfigInfo;

import java.util.Calendar;
import java.util.Random;

public class NotificationUtils {
    private static final String TAG = NotificationUtils.class.getSimpleName();

    private static NotificationManager notificationManager;

    /**
     * Seeded from the clock at class load. Both the request code and the notification id come from
     * it, so they may be negative and can, rarely, repeat.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    /**
     * This is captured once when the object is built, so GetTime reports construction time, not
     * the moment notify runs.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Month-day on one line and hour:minute on the next, each zero-padded to two digits.
     */
    private String Notification_Date_Format = "%02d-%02d" + "\n" +"%02d:%02d";

   private Context context;

    public NotificationUtils(Context context) {
        this.context = context;
        // The manager is stored in a static field, so each construction replaces the one every
        // instance uses.
        notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
    }

    /**
     * A channel's sound and vibration cannot be changed once the channel exists, so the id encodes
     * every setting that feeds setSounds. Changing a setting then produces a new id and notify
     * creates a fresh channel.
     */
    private String getChannelId(String soundType) {
        String soundId = "";

        // "0" marks a price alert; any other value, including null, uses the other-sound setting.
        if ("0".equals(soundType)) {
            if (NotificationConfigInfo.IsOnHumanVoices()) {
                soundId = "priceAlert_humanVoices";
            } else {
                final String soundValue = NotificationConfigInfo.GetPriceAlertSoundValue();

                TDFutureLog.d(TAG,"GetPriceAlertSoundValue=" + soundValue);

                soundId = "priceAlert_setting_" + soundValue;
            }
        } else {
            final String soundValue = NotificationConfigInfo.GetOtherSoundValue();

            TDFutureLog.d(TAG,"GetOtherSoundValue=" + soundValue);
            soundId = "otherSound_setting_" + soundValue;
        }

        // With soundType "0", human voice off, value _DEFAULT and vibrate on, this gives package +
        // "_priceAlert_setting__DEFAULT_true".
        soundId = context.getPackageName() + "_" + soundId + "_"+ NotificationConfigInfo.IsOnVibrate();

        TDFutureLog.d(TAG,"channelId="+soundId);

        return soundId;
    }

    /**
     * The NewApi lint warning is suppressed because the channel calls are guarded by the SDK_INT
     * check below.
     */
    @SuppressLint("NewApi")
    public void notify(
            final String notificationTitle,
            String notificationContext,
            final String notificationSound,
            String messageId,
            String messageTypeId) {
        // The counter is raised before the on/off check, so it also counts notifications that are
        // not shown.
        NotificationConfigInfo.addCounter();
        if(!NotificationConfigInfo.IsOnNotification()){ return;}

        //删除存在的上限的通知
        DeleteNotificationUtil.isRemoveAndRemoveNotification(context, notificationManager);

        TDFutureLog.i(TAG,"notificationTitle="+ notificationTitle);
        TDFutureLog.i(TAG, "notificationSound=" + notificationSound);
        TDFutureLog.i(TAG, "message_id=" + messageId);
        TDFutureLog.i(TAG, "message_type_id=" + messageTypeId);

        // Old way
        Notification notification = new Notification();

        notification.icon = R.drawable.ic_stat_notify_futurespro;

        notification.tickerText = notificationTitle;
        notification.when = System.currentTimeMillis();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.defaults |= Notification.DEFAULT_LIGHTS;

        NotificationCompat.Builder mBuilder;

        // Channels exist only from Android O. The channel's sound is applied just once, when that
        // id is first seen, while below O the builder gets sound defaults on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getChannelId(notificationSound);

            NotificationChannel channel =
                    notificationManager.getNotificationChannel(channelId);
            // An existing channel is reused as is, keeping whatever sound and vibration it was
            // created with.
            if (channel == null) {
                CharSequence name = context.getString(R.string.app_name);
                String description = context.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;

                channel = new NotificationChannel(channelId, name, importance);
                channel.setDescription(description);
                setSounds(channel, notificationSound);
                notificationManager.createNotificationChannel(channel);
            }

            mBuilder = new NotificationCompat.Builder(context, channelId);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
            setSounds(mBuilder, notificationSound);
        }

        mBuilder.setTicker(notificationTitle);
        mBuilder.setContentTitle(notificationTitle).setContentText(notificationContext);
        mBuilder.setAutoCancel(true);

        mBuilder.setSmallIcon(R.drawable.ic_stat_notify_futurespro)
                .setLargeIcon(BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.ic_launcher)).
                setWhen(System.currentTimeMillis());

        //customize layout
        CustomLayout(mBuilder, notificationTitle);

        // Without a message id the type id always falls back to "2"
        if(null == messageId || messageId.trim().length() < 1) {
            // A blank id becomes "", so SplashActivity always receives a non-null string extra.
            messageId = "";
            messageTypeId = "2";
        } else if(null == messageTypeId || "".equals(messageTypeId.trim())){
            // An id with a null or blank type also gets "2"; a non-blank type is passed through
            // unchanged.
            messageTypeId = "2";
        }

        Intent contentIntent = new Intent(context, SplashActivity.class);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        contentIntent.setAction(Intent.ACTION_MAIN);

        contentIntent.putExtra(Constants.INTENT_KEY_PUSH_NOTIFICATION_MESSAGE, true);
        contentIntent.putExtra(Constants.INTENT_KEY_MESSAGE_ID, messageId);
        contentIntent.putExtra(Constants.INTENT_KEY_MESSAGE_TYPE_ID, messageTypeId);

        // A fresh request code keeps each content PendingIntent distinct. A reused code with an
        // equal intent would make FLAG_UPDATE_CURRENT overwrite an earlier notification's extras.
        final int requestCode = random.nextInt();
        TDFutureLog.d(TAG ,"requestCode: "+ requestCode);

        // The same id is used for notify, the content intent extra and the tracked list, so
        // dismissal and the cap both refer to this notification.
        final int notificationId = (int) random.nextInt();
        contentIntent.putExtra(DeleteNotificationUtil.NOTIFICATION_ID, notificationId);

        PendingIntent intent = PendingIntent.getActivity(
                context, requestCode,
                contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // This call also appends notificationId to DeleteNotificationUtil's stored list before the
        // notification is posted.
        PendingIntent deleteIntent =  DeleteNotificationUtil.getPendingIntent(context, notificationId, requestCode);

        mBuilder.setContentIntent(intent);
        mBuilder.setDeleteIntent(deleteIntent);

        notificationManager.notify(notificationId, mBuilder.build());

        // Adding Notification in Notification Store
        TDFutureApplication.GetGlobalFutureDataStore().notifyDataSetChange(FutureDataStore.StoreDataChangeType.PriceAlert);
    }

    /**
     * Sets a custom collapsed view from tdl_custom_notification, binding the launcher icon, the
     * title text and the time from GetTime.
     */
    private void CustomLayout(NotificationCompat.Builder iBuilder,String iCustomText) {
        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.tdl_custom_notification);
        remoteViews.setImageViewResource(R.id.icon_img, R.drawable.ic_launcher);
        remoteViews.setTextViewText(R.id.txt_content, iCustomText);

        remoteViews.setTextViewText(R.id.txt_timestamp, GetTime());

        iBuilder.setCustomContentView(remoteViews);

    }

    /**
     * Applies the configured sound and vibrate defaults to the builder
     *
     * @param iBuilder
     * @param NotificationSound
     */
    private void setSounds(final NotificationCompat.Builder iBuilder, String NotificationSound) {

        // This is the path below Android O. It starts from DEFAULT_LIGHTS, adds DEFAULT_SOUND for
        // _DEFAULT, sets an explicit Uri for any other value and sets nothing for _EMPTY; price
        // alerts with human voice on use the bundled raw clip. For example, other sound _DEFAULT
        // with vibrate on gives DEFAULT_LIGHTS | DEFAULT_SOUND | DEFAULT_VIBRATE.
        int intFlag = Notification.DEFAULT_LIGHTS;

        if ("0".equals(NotificationSound)) {
            if (NotificationConfigInfo.IsOnHumanVoices()) {
                try {
                    String sound = "android.resource://" + context.getPackageName() + "/" + R.raw.human_voice;
                    iBuilder.setSound(Uri.parse(sound));
                } catch (Exception ex) {
                    TDFutureLog.e(TAG, "Sound: " + ex.toString());
                }
            } else {
                final String soundValue = NotificationConfigInfo.GetPriceAlertSoundValue();

                if(soundValue.equals(NotificationConfigInfo.DEFAULT_SOUND)){
                    intFlag |= Notification.DEFAULT_SOUND;
                }else{
                    if (!soundValue.equals(NotificationConfigInfo.DISABLE_SOUND)) {
                        iBuilder.setSound(Uri.parse(soundValue));
                    }
                }
            }
        } else {
            final String iSoundValue = NotificationConfigInfo.GetOtherSoundValue();

            if(iSoundValue.equals(NotificationConfigInfo.DEFAULT_SOUND)){
                intFlag|= Notification.DEFAULT_SOUND;
            }else{
                if(!iSoundValue.equals(NotificationConfigInfo.DISABLE_SOUND)){
                    iBuilder.setSound(Uri.parse(iSoundValue));
                }
            }
        }

        // setDefaults replaces the whole defaults mask, so the sound flag and vibrate must be
        // combined into this single call.
        iBuilder.setDefaults(NotificationConfigInfo.IsOnVibrate() ?
                (  intFlag | Notification.DEFAULT_VIBRATE) :
                intFlag);
    }

    /**
     * This is the channel variant for O and later, called only when a channel is created. It
     * follows the same rules as the builder variant, but names the default notification Uri
     * explicitly and passes null for _EMPTY, which also turns the lights off.
     */
    @SuppressLint("NewApi")
    private void setSounds(final NotificationChannel iBuilder, String NotificationSound) {

        iBuilder.enableLights(true);

        if ("0".equals(NotificationSound)) {
            if (NotificationConfigInfo.IsOnHumanVoices()) {
                try {
                    String sound = "android.resource://" + context.getPackageName() + "/" + R.raw.human_voice;
                    // The channel's current audio attributes are passed back unchanged, so only
                    // the sound Uri changes.
                    iBuilder.setSound(Uri.parse(sound), iBuilder.getAudioAttributes());
                } catch (Exception ex) {
                    TDFutureLog.e(TAG, "Sound: " + ex.toString());
                }
            } else {
                final String soundValue = NotificationConfigInfo.GetPriceAlertSoundValue();

                if(soundValue.equals(NotificationConfigInfo.DEFAULT_SOUND)){
                    iBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                            iBuilder.getAudioAttributes());

                }else{
                    if (!soundValue.equals(NotificationConfigInfo.DISABLE_SOUND)) {

                        iBuilder.setSound(Uri.parse(soundValue),
                                iBuilder.getAudioAttributes());
                    }else{
                        iBuilder.setSound(null,
                                iBuilder.getAudioAttributes());

                        iBuilder.enableLights(false);
                    }
                }
            }
        } else {
            final String iSoundValue = NotificationConfigInfo.GetOtherSoundValue();

            if(iSoundValue.equals(NotificationConfigInfo.DEFAULT_SOUND)){
                iBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        iBuilder.getAudioAttributes());
            }else{
                if(!iSoundValue.equals(NotificationConfigInfo.DISABLE_SOUND)){

                    iBuilder.setSound(Uri.parse(iSoundValue),
                            iBuilder.getAudioAttributes());

                }else{
                    iBuilder.setSound(null,
                            iBuilder.getAudioAttributes());

                    iBuilder.enableLights(false);
                }
            }
        }

        // Vibration follows the same stored flag that getChannelId appended to the id, so each
        // channel id matches one vibrate setting.
        iBuilder.enableVibration(NotificationConfigInfo.IsOnVibrate());

        // The notification's content may be shown in full on the lock screen.
        iBuilder.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    private String GetTime() {
        // Calendar months are 0-based, hence + 1; 5 March 09:05 formats as "03-05\n09:05".
        final int mon = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int min = calendar.get(Calendar.MINUTE);

        return String.format(Notification_Date_Format, mon, day, hour, min);
    }
}
