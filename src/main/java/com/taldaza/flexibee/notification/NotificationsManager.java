/*
 * Sets or cancels the wake-up alarm that fires NotificationsBroadcastReciever for a task. Both
 * paths build an intent for the same receiver and use the request code from generateUid.
 * Cancelling therefore matches the PendingIntent that scheduling created, and scheduling a task
 * again replaces its earlier alarm.
 */
package com.taldaza.flexibee.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taldaza.flexibee.utility.LNTConstants;

public class NotificationsManager {

    public static void changeTaskNotification(Context context, boolean active, int taskId, long deadline) {
        if (active) {
            scheduleAlaram(context, deadline, taskId, generateUid(taskId));
            Log.d("NotificationsManager", "changeTaskNotification schedule alarm");
        } else {
            cancelAlarm(context, taskId, generateUid(taskId));
        }

    }

    private static void cancelAlarm(Context context, int taskId, int uid) {
        Intent intent = new Intent(context, NotificationsBroadcastReciever.class);
        intent.putExtra(LNTConstants.KEY_NOTIFICATION_TASK_ID, taskId);
        // AlarmManager matches on the request code and the intent's component; extras are not
        // compared, so the task id extra here does not affect the match.
        PendingIntent sender = PendingIntent.getBroadcast(context, uid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    private static void scheduleAlaram(Context context, long mReminderMillis,
                                       int taskId, int uid) {
        Intent mIntent = new Intent(context, NotificationsBroadcastReciever.class);
        mIntent.putExtra(LNTConstants.KEY_NOTIFICATION_TASK_ID, taskId);
        PendingIntent sender = PendingIntent.getBroadcast(context, uid, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. A deadline already in the
        // past fires right away.
        am.set(AlarmManager.RTC_WAKEUP, mReminderMillis, sender);
        Log.e("AlaramManager", "scheduleAlaram " + uid);
    }

    // Derives a distinct PendingIntent request code from the task id
    public static final int generateUid(int id) {
        // For example, id 5 gives 15*99+10 = 1495. Because 99 is odd, the map is one-to-one even
        // when int arithmetic wraps, so two task ids never share a code.
        return (id + 10) * 99 + 10;
    }
}
