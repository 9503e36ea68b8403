/*
 * Builds and posts system notifications in two forms. The first is for a message carried in an
 * intent's title and message extras; it is posted under id 0, so each new one replaces the last.
 * The second is for a due task; it is posted under the task id and opens through a back stack with
 * MainActivity as parent. Both forms read the notification mode and ringtone from the default
 * shared preferences to choose sound and vibration.
 */
package com.taldaza.flexibee.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.MainActivity;
import com.taldaza.flexibee.utility.LNTConstants;

public class NotificationFactory implements LNTConstants {


    /**
     * If the intent or its extras are null, nothing is posted and the method returns normally.
     */
    public static void showNotification(Context mContext, Intent mIntent) {

        if (mIntent != null && mIntent.getExtras() != null) {
            // An existing matching PendingIntent takes this intent's extras, so the one notification
            // shown opens the latest message.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(mContext);
            // A missing title or message extra becomes an empty string, so the builder never gets
            // null text.
            String title = "";
            if (mIntent.getStringExtra("title") != null) {
                title = mIntent.getStringExtra("title");
            }
            String message = "";
            if (mIntent.getStringExtra("message") != null) {
                message = mIntent.getStringExtra("message");
            }
            notificationCompat.setContentTitle(title).
                    setContentText(message).setTicker(mContext.getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLights(-19685, 1000, 1000)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            // Mode 1 is silent, 2 vibrates, 3 plays the ringtone and 4 does both; any other number
            // plays the ringtone. The build() calls inside the switch only apply settings, and the
            // build after the switch makes the notification that is posted.
            switch (getNotificationMode(mContext)) {
                case 1:
                    notificationCompat.build();
                    break;
                case 2:
                    // The pattern alternates off and on durations in milliseconds, starting with a
                    // delay of 0.
                    notificationCompat.setVibrate(new long[]{0, 100, 1000, 300, 200, 100, 500, 200, 100}).build();
                    break;
                case 3:
                    notificationCompat.setSound(getRingtone(mContext)).build();
                    break;
                case 4:
                    notificationCompat.setSound(getRingtone(mContext)).setVibrate(new long[]{0, 100, 1000, 300, 200, 100, 500, 200, 100}).build();
                    break;
                default:
                    notificationCompat.setSound(getRingtone(mContext)).build();
                    break;
            }
            Notification notification = notificationCompat.build();

            NotificationManager manager = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 means only one message notification is ever shown.
            manager.notify(0, notification);
        } else {
            new IllegalArgumentException("cant show notification, intent/bundle is null");
        }
    }

    /**
     * A stored ringtone URI string is parsed. When the key is unset, the default notification
     * sound is used.
     */
    private static Uri getRingtone(Context mContext) {
        Uri mRingtoneUri = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = sharedPreferences.getString(mContext.getString(R.string.settings_key_notification_ringtone), null);
        if (key != null)
            mRingtoneUri = Uri.parse(key);
        if (mRingtoneUri == null) {
            mRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return mRingtoneUri;
    }

    /**
     * An unset preference counts as "3", which is sound only. A non-numeric stored value makes
     * parseInt throw NumberFormatException.
     */
    private static int getNotificationMode(Context mContext) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = sharedPreferences.getString(mContext.getString(R.string.settings_key_notification_mode), "3");
        return Integer.parseInt(key);
    }

    /**
     * The task id serves as both the PendingIntent request code and the notification id. Different
     * tasks therefore show side by side, and a repeat of the same task replaces its own entry.
     */
    public static void showNotification(Context context, Intent intent,
                                        int mTaskId, String mTaskText) {
        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.
        TaskStackBuilder mTaskStackBuilder = TaskStackBuilder
                .create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        mTaskStackBuilder.addParentStack(MainActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        mTaskStackBuilder.addNextIntent(intent);
        // The task id is the request code too, so each task's PendingIntent keeps its own extras.
        PendingIntent mPendingIntent = mTaskStackBuilder.getPendingIntent(
                mTaskId, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mNotificationBuilder =
                new NotificationCompat.Builder(
                        context);

        mNotificationBuilder.setContentTitle("An item is due").setContentText(mTaskText)
                .setTicker(context.getString(R.string.app_name)).setContentIntent(mPendingIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLights(-19685, 1000, 1000)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mTaskText));
        switch (getNotificationMode(context)) {
            case 1:
                mNotificationBuilder.build();
                break;
            case 2:
                mNotificationBuilder.setVibrate(new long[]{0, 100, 1000, 300, 200, 100, 500, 200, 100}).build();
                break;
            case 3:
                mNotificationBuilder.setSound(getRingtone(context)).build();
                break;
            case 4:
                mNotificationBuilder.setSound(getRingtone(context)).setVibrate(new long[]{0, 100, 1000, 300, 200, 100, 500, 200, 100}).build();
                break;
            default:
                mNotificationBuilder.setSound(getRingtone(context)).build();
                break;
        }
        Notification mNotification = mNotificationBuilder.build();
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the task id keeps each task's notification separate from the id 0 message
        // notification, unless a task id is 0.
        mNotificationManager.notify(mTaskId, mNotification);
    }
}
