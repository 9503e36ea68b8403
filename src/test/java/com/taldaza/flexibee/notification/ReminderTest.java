/*
 * Checks that a reminder armed through NotificationsManager.changeTaskNotification becomes an
 * alarm in Robolectric's shadow AlarmManager. It also checks that firing that alarm and draining
 * the main looper posts a notification under the item's own id. Each test stores items with
 * DBItemController, arms their alarms, fires them through the shadow, and then reads the shadow
 * NotificationManager or the stored item. A weekly item must also move its stored deadline and
 * re-arm a single alarm for the next repeat day. The reminders preference decides whether a fired
 * alarm shows anything.
 */
package com.taldaza.flexibee.notification;

import static com.taldaza.flexibee.Fixtures.id;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * One Robolectric application context serves the database, alarm and notification services, so
     * everything a test writes is visible to the lookups that follow.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static long at(int day) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current seconds and milliseconds, so each call with the same day
        // returns the identical value and trigger times can be compared with assertEquals.
        c.clear();
        c.set(2030, Calendar.JANUARY, day, 9, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void weeklyItemsAlarmShowsItAndArmsTheNextRepeatDay() {
        DBItemModel item = new DBItemModel();
        item.summary = "Water the plants";
        item.deadline = at(4); // a Friday
        item.repeatMode = DBItemModel.ItemRepeatMode.WEEKLY;
        item.repeatDescription = "2, 6"; // Monday, Friday
        int id = id(DBItemController.insert(context, item));
        // Passing true arms an alarm at the item's own deadline, which the next assertions read
        // back.
        NotificationsManager.changeTaskNotification(context, true, id, item.deadline);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at(4), alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        // Firing only queues the alarm's broadcast; idling the main looper runs the receiver that
        // posts the notification and reschedules the item.
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertEquals("An item is due", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Water the plants", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The repeat days are Monday and Friday and the deadline at(4) is a Friday, so the next
        // repeat day is the Monday three days later, at(7), and the stored deadline must have
        // moved there.
        assertEquals(at(7), DBItemController.getItemFromCursor(DBItemController.get(context, "_id=" + id)).deadline);
        // Exactly one alarm remains, so the fired alarm was replaced by the new one rather than
        // kept beside it.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(at(7), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    /** An item assigned to no one in particular, with its alarm set as the add-item screen sets it. */
    private int remind(String summary, int day) {
        DBItemModel item = new DBItemModel();
        item.summary = summary;
        item.deadline = at(day);
        int id = id(DBItemController.insert(context, item));
        NotificationsManager.changeTaskNotification(context, true, id, item.deadline);
        return id;
    }

    /** The alarm manager fires every alarm set. */
    private NotificationManager fireAll() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        // The looper is drained once, after every alarm has fired, so all receivers have posted
        // before the caller reads notifications.
        shadowOf(Looper.getMainLooper()).idle();
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void eachFiredRemindersNotificationOpensItsOwnItem() {
        int rent = remind("Pay rent", 4);
        int gym = remind("Gym", 5);
        NotificationManager notifications = fireAll();

        for (int id : new int[] {rent, gym}) {
            // The content intent is a PendingIntent; its shadow keeps the intents it would start,
            // and the last of them is the one checked for the item id.
            Intent[] opened = shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntents();
            // Both ids are checked, so two reminders that fire together must each carry their own
            // item id and not share one intent's extras.
            assertEquals(id, opened[opened.length - 1].getIntExtra("KEY_NOTIFICATION_TASK_ID", 0));
        }
    }

    @Test
    public void withRemindersOffAFiredAlarmShowsNothing() {
        // commit() writes synchronously, so the setting is stored before the alarm's receiver
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("settings_key_notification_enable", false).commit();
        remind("Pay rent", 4);
        // The alarm is still armed and fired, so the count of zero shows that the preference
        // suppresses only the notification.
        assertEquals(0, shadowOf(fireAll()).getAllNotifications().size());
    }
}
