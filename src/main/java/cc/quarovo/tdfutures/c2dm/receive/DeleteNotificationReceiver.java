/*
 * Handles the delete broadcast that DeleteNotificationUtil.getPendingIntent attaches to each
 * notification, dropping that notification's id from the stored list.
 */
package cc.quarovo.tdfutures.c2dm.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeleteNotificationReceiver extends BroadcastReceiver {
    static String TAG =  DeleteNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DeleteNotificationUtil.DELETE_ACTION.equals(intent.getAction())) {
            return;
        }

        int id = intent.getIntExtra(DeleteNotificationUtil.NOTIFICATION_ID, 0);

        // getIntExtra returns the default 0 when the extra is absent, so 0 is treated as no id.
        if (id == 0) {
            return;
        }
        DeleteNotificationUtil.RemoveNotification(context, id);
    }
}
