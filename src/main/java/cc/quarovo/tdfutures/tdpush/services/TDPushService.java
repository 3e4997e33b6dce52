/*
 * Runs a long-lived Android service that keeps the push network connection alive. On creation it
 * initializes the notification and preferences singletons, applies the app language, and goes
 * foreground on Android O and later. It then takes the shared NetworkManager and enables it. Every
 * start call first checks the static ClearLastInstance flag to swap in a fresh network manager,
 * then enables it again, and returns START_STICKY. On destroy it disposes the manager and asks
 * TDPushManager to schedule a delayed restart, while binding clients get a binder that hands back
 * this service.
 */
package cc.quarovo.tdfutures.tdpush.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import cc.quarovo.tdfutures.Activity.SplashActivity;
import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.SharedPrefsManager;
import cc.quarovo.tdfutures.tdpush.TDPushManager;
import cc.quarovo.tdfutures.tdpush.network.NetworkManager;

import java.util.Locale;

public class TDPushService extends Service {
    private final String LOG_TAG = "TDPushService";

    /**
     * Static, so any code can request a reset; the next ReInstanceNetwork call dismisses the
     * current manager, fetches one again and clears the flag.
     */
    public static boolean		   ClearLastInstance = false;
    public NetworkManager networkManager;



    // Binder given to clients
    public class TDPushBinder extends Binder {
        /**
         * Package-private, so only code in this package can reach the service instance through the
         * binder.
         */
        TDPushService getService() {
            // Return this instance of TDPushService so clients can call public methods
            return TDPushService.this;
        }
    }

    // 前台服务
    private void foregroundService() {
        NotificationCompat.Builder notificationBuilder;

        // Notification channels exist only from API 26, where the builder needs a channel id; the
        // package name serves as that id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = getPackageName();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            // IMPORTANCE_LOW keeps the ongoing notification from making a sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            notificationChannel.setDescription(description);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder = new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID );
        } else {
            notificationBuilder =new NotificationCompat.Builder(this);
        }
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notify_futurespro);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        notificationBuilder.setContentTitle(getString(R.string.foreground_service_message));
        notificationBuilder.setContentText(getString(R.string.foreground_service_desc));

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls update the same
        // PendingIntent rather than creating new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        // Foreground id 1; on O and later a service started with startForegroundService must call
        // startForeground promptly or the system stops it.
        startForeground(1, notificationBuilder.build());
    }

    protected void setLanguage() {

        Resources res = getResources();
        // Copies the current configuration so only the locale changes; null metrics leaves the
        // display metrics as they are.
        Configuration conf = new Configuration(res.getConfiguration());
        if (TDFutureAppInfo.IsChinese()) {
            conf.locale = Locale.CHINESE;
        } else {
            conf.locale = Locale.ENGLISH;
        }
        res.updateConfiguration(conf, null);
    }

    @Override
    public void onCreate() {
        TDFutureLog.i("DevDebug", "TDPushService onCreate");

        // These singletons are set up first because later code reads them, for example the host
        // selection that checks the development flag in SharedPrefsManager.
        cc.quarovo.tdfutures.tdpush.NotificationManager.Init(getApplicationContext());
        SharedPrefsManager.GetInstance().Init(getApplicationContext());


        TDFutureLog.d(LOG_TAG, "TDPushService onCreate...");
        super.onCreate();
        setLanguage();

        // Foreground mode is needed only on O and later, where background services are limited.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            foregroundService();
        }

        // On first creation networkManager is still null; if a reset was requested,
        // ReInstanceNetwork fetches an instance before dismissing it.
        ReInstanceNetwork();
        networkManager = NetworkManager.getInstance (getApplicationContext());
        networkManager.Enabled();
    }


    /**
     * TDPushService public member
     */
    public void ReInstanceNetwork () {
        // Fills a null field first so dismiss has a target, then re-reads getInstance so the field
        // holds whatever NetworkManager returns after the dismissal.
        if(ClearLastInstance) {
            if (networkManager == null) {
                networkManager = NetworkManager.getInstance (getApplicationContext());
            }
            networkManager.dismiss ();
            networkManager = NetworkManager.getInstance (getApplicationContext());
            ClearLastInstance = false;

        }

    }

    @Override
    public void onStart(Intent intent, int startid) {
        TDFutureLog.d(LOG_TAG, "TDPushService Start...");

        ReInstanceNetwork ();

        if(networkManager != null)
           networkManager.Enabled();

        super.onStart(intent, startid);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TDFutureLog.d(LOG_TAG, "TDPushService onStartCommand...");

        ReInstanceNetwork ();

        if(networkManager != null)
            networkManager.Enabled();

        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, but this method never reads it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        TDFutureLog.d(LOG_TAG, "TDPushService Destory...");



        // The connection is disposed before super.onDestroy, and the restart is scheduled
        // afterwards so the push service comes back after being destroyed.
        if(networkManager != null)
            networkManager.Dispose();

        super.onDestroy();

        //Restart TDPush Service
        TDPushManager.GetInstance().DelayReStartTDPushService (getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        TDFutureLog.d(LOG_TAG, "TDPushService onBind...");

        return mBinder;
    }

    /**
     * Every bind call receives this one binder instance.
     */
    private final IBinder mBinder = new TDPushBinder();
}
