/*
 * Handles a task's alarm. It loads the task by the id in the intent and shows a due notification
 * that opens MainActivity with that id, when notifications are enabled. It then lets ItemUtils
 * reschedule the task, and for repeating tasks it arms the next alarm at the task's deadline.
 */
package com.taldaza.flexibee.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.taldaza.flexibee.activities.MainActivity;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.utility.ItemUtils;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.SettingsUtility;

public class NotificationsBroadcastReciever extends BroadcastReceiver implements LNTConstants {
    private static final String TAG = "NotificationsBroadcastReciever";

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the extra is missing, -1 is used, and the lookup then queries "_id=-1".
        int taskId = intent.getIntExtra(KEY_NOTIFICATION_TASK_ID, -1);
        Log.i(TAG, "Received TaskId: " + taskId);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra(KEY_NOTIFICATION_TASK_ID, taskId);
        DBItemModel mCurrentItem = getTask(context, taskId);
        if (SettingsUtility.isNotificationEnabled(context)) {
            NotificationFactory.showNotification(context, notificationIntent, mCurrentItem._id, mCurrentItem.summary);
        }
        // Runs whether or not a notification was shown.
        ItemUtils.rescheduleTask(context, mCurrentItem);
        if (mCurrentItem.repeatMode != DBItemModel.ItemRepeatMode.NONE) {
            // Reads the deadline after rescheduleTask has run, and reuses the same request code,
            // so it replaces the alarm that just fired.
            NotificationsManager.changeTaskNotification(context, true, mCurrentItem._id, mCurrentItem.deadline);
        }

    }

    private DBItemModel getTask(Context context, int taskId) {
        // The id is an int concatenated into the selection, so no quoting or escaping is involved.
        Cursor cursor = DBItemController.get(context, "_id=" + taskId);
        return DBItemController.getItemFromCursor(cursor);
    }

}
