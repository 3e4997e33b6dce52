/*
 * Tracks the ids of posted notifications as one comma-separated string in a private
 * SharedPreferences file, so the number shown can be capped. getPendingIntent appends an id and
 * returns the delete broadcast that DeleteNotificationReceiver turns into a RemoveNotification
 * call. Before each new notification, isRemoveAndRemoveNotification cancels the oldest id once 50
 * or more are stored. Ids stay in insertion order, and each method rewrites the whole string with
 * commit without any locking.
 */
package cc.quarovo.tdfutures.c2dm.receive;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

import java.util.Arrays;
import java.util.Vector;

public class DeleteNotificationUtil {

    private static String TAG = DeleteNotificationUtil.class.getSimpleName();

    public static final String DELETE_ACTION = "cc.quarovo.tdstock.notification.DELETE_ACTION";
    public static final String NOTIFICATION_ID = "notification.Id";
    public static final int MAX_NOTIFICATION_COUNT = 50;
    private static final String NOTIFICATION_ID_key = "notification.id.key";
    private static final String SHARE_FILE_NOTIFICATION_ID = "share.file.notification.id";

    /**
     * When true, every list change is logged through TDFutureLog.
     */
    private static boolean debug = true;

    public static PendingIntent getPendingIntent(Context context, int id, int requestCode){
        Intent deleteAction = new Intent();
        deleteAction.setAction(DELETE_ACTION);
        deleteAction.putExtra(NOTIFICATION_ID, id);

        //保存到本件等选择的时候
        addNotification(context, id);

        // The id is recorded before the PendingIntent is returned. The delete intent is a
        // broadcast, so sharing requestCode with the activity PendingIntent in NotificationUtils
        // does not make FLAG_UPDATE_CURRENT merge them.
        return PendingIntent.getBroadcast(context, requestCode, deleteAction, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 删除后触发的事情
     * @param context
     * @param id
     */
    public static void RemoveNotification(Context context, int id){
        if(debug) TDFutureLog.d(TAG, "移除通知id==>" + id);
        SharedPreferences mSharedPreferences = context.getSharedPreferences(SHARE_FILE_NOTIFICATION_ID, 0);

        String notificationIdStrings = mSharedPreferences.getString(NOTIFICATION_ID_key, "");

        // An empty string means no ids are tracked.
        if("".equals(notificationIdStrings)){
            return ;
        }

        if(debug) TDFutureLog.d(TAG, notificationIdStrings);
        // The stored string looks like "12,-7,30"; ids can be negative because they come from
        // Random.nextInt.
        String[] arrStrings = notificationIdStrings.split(",");

        Vector<String> notificationVectors = new Vector<String>(Arrays.asList(arrStrings));

        // removeElement drops only the first equal string, so a duplicated id would leave another
        // copy in the list.
        notificationVectors.removeElement( "" + id );

        if(debug) TDFutureLog.d(TAG, "當前通知數量:" + notificationVectors.size());

        // Vector.toString gives "[12, 30]"; stripping brackets and spaces restores "12,30", the
        // format addNotification writes. Removing the last id yields "", which later reads as an
        // empty list.
        mSharedPreferences.edit().
                putString(NOTIFICATION_ID_key, notificationVectors.toString().replace("[", "").replace("]","").replace(" ","")).
                commit();
    }

    /**
     * 达到上限时移除最早的通知
     * @param context
     * @param notificationManager
     */
    public static void isRemoveAndRemoveNotification(Context context, NotificationManager notificationManager){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(SHARE_FILE_NOTIFICATION_ID, 0);

        String notificationIdStrings = mSharedPreferences.getString(NOTIFICATION_ID_key, "");

        if("".equals(notificationIdStrings)){
            if(debug) TDFutureLog.d(TAG, "當前通知數量:0是否滿50條通知====>false");
            return;
        }

        if(debug) TDFutureLog.d(TAG, notificationIdStrings);
        String[] arrStrings = notificationIdStrings.split(",");

        Vector<String> notificationVectors = new Vector<String>(Arrays.asList(arrStrings));

        boolean isFull = false;

        int countSize = notificationVectors.size();

        // With 50 ids stored, one is removed here before the new id is appended, so the list holds
        // 50 again afterwards.
        if( countSize >= MAX_NOTIFICATION_COUNT){
            isFull = true;
        }

        if(debug) TDFutureLog.d(TAG, "當前通知數量:" + countSize + "是否滿50條通知====>" + isFull);

        int needRemoveId = 0;
        if(isFull){
            try{
                // The first element is the oldest because addNotification appends at the end. If
                // parsing fails, needRemoveId stays 0 and nothing is cancelled or removed.
                needRemoveId = Integer.parseInt(notificationVectors.firstElement());
            }catch (Exception e){

            }

            if(0 != needRemoveId){
                if(debug) TDFutureLog.d(TAG, "移除最先进通知id===>" + needRemoveId);
                notificationManager.cancel( needRemoveId);

                notificationVectors.removeElement( ""+ needRemoveId);

                if(debug) TDFutureLog.d(TAG, "當前通知數量:" + notificationVectors.size());
                mSharedPreferences.edit().
                        putString(NOTIFICATION_ID_key, notificationVectors.toString().replace("[", "").replace("]","").replace(" ","")).
                        commit();
            }
        }
    }

    /**
     * 保存 到本地文件夾上去等待点了。
     * @param context
     * @param notificationId
     */
    private static void addNotification(Context context,int notificationId){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(SHARE_FILE_NOTIFICATION_ID, 0);
        String notificationIdStrings = mSharedPreferences.getString(NOTIFICATION_ID_key, "");

        String temp;
        // The first id is stored without a comma and later ones are appended, e.g. "12" then
        // "12,-7".
        if("".equals(notificationIdStrings)){
            temp = "" + notificationId;
        }else{
            temp = notificationIdStrings + "," + notificationId ;
        }

        mSharedPreferences.edit().
                putString(NOTIFICATION_ID_key, temp).
                commit();
    }
}
