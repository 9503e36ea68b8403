/*
 * Exercises item work end to end through the app's screens: adding, validating, editing, deleting,
 * completing, repeating, viewing details and history, the urgent, today and calendar views, and
 * items whose stored data is incomplete. Each test starts from the @Before fixture, puts rows
 * straight into the database with addItem and attribute, opens MainActivity through main, and
 * follows each activity the app starts with next or open. Loaders run their queries off the main
 * thread, so after any action that reloads a list the test calls idle before it reads views, then
 * reads the database back with item and logs to check what was saved.
 */
package com.taldaza.flexibee.fragments;

import static com.taldaza.flexibee.Fixtures.folder;
import static com.taldaza.flexibee.Fixtures.id;
import static com.taldaza.flexibee.Fixtures.selectMenuItem;
import static com.taldaza.flexibee.Fixtures.signInAs;
import static com.taldaza.flexibee.Fixtures.text;
import static com.taldaza.flexibee.Fixtures.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;
import com.roomorama.caldroid.DateGridFragment;
import com.taldaza.flexibee.Fixtures;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.AddItemActivity;
import com.taldaza.flexibee.activities.ItemDetailsActivity;
import com.taldaza.flexibee.activities.MainActivity;
import com.taldaza.flexibee.activities.SettingsActivity;
import com.taldaza.flexibee.notification.NotificationsManager;
import com.taldaza.flexibee.storage.dbcontroller.DBItemAttributesController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemLogController;
import com.taldaza.flexibee.storage.dbcontroller.DBListTypeAttributeController;
import com.taldaza.flexibee.storage.dbcontroller.DBListTypeController;
import com.taldaza.flexibee.storage.dbmodel.DBItemAttributeModel;
import com.taldaza.flexibee.storage.dbmodel.DBItemLogModel;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeAttributeModel;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 9 to 14 as a user runs them: a signed-in user with folder Home and its one list Groceries,
 * of a list type with a required field Shop.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
    /**
     * One application shared by the database controllers, preferences and system services that the
     * assertions read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Id of the signed-in user, used as both owner and assignee of every item addItem creates.
     */
    private int userId;
    /**
     * Id of the one list, Groceries, that addItem puts items into.
     */
    private int listId;

    /**
     * Runs the paused main looper until the loaders' queries, which run on the support library's
     * thread pool, and the results they post are all done.
     */
    private static void idle() throws Exception {
        // The pool is a static field on a support library class, reached through reflection so its
        // activity can be watched.
        Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        pool.setAccessible(true);
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) pool.get(null);
        // Gives up silently after 500 rounds of about 10 ms each, roughly 5 s, so a loader that
        // never settles makes the later assertions fail rather than leaving the test hung.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // All three checks are needed: a query can finish and post its result to the main
            // looper after that looper was last idled, so idle returns only once no task is
            // running, none is queued and the main looper has nothing left.
            if (loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    @Before
    public void signedInWithAListWithARequiredField() {
        userId = signInAs(context, "ann@example.com");
        int folderId = folder(context, "Home", userId);
        // The list type's id comes back from the insert; the attribute and the list are both tied
        // to it.
        int typeId = id(DBListTypeController.insert(context, new DBListTypeModel(3, "to-buy")));
        // The trailing 1 marks Shop as required, which the empty-field test depends on.
        DBListTypeAttributeController.insert(context, new DBListTypeAttributeModel(typeId, "Shop", "shop", "String", (short) 1));
        listId = Fixtures.list(context, "Groceries", folderId, typeId, userId);
    }

    private int addItem(String summary, DBItemModel.ItemPriority priority, long deadline, DBItemModel.ItemStatus status) {
        DBItemModel item = new DBItemModel();
        item.listId = listId;
        item.summary = summary;
        item.priority = priority;
        item.deadline = deadline;
        item.status = status;
        item.ownerId = userId;
        item.assigneeId = userId;
        item.notes = "";
        // Created and modified times are both set to now; a modified time of -1 is how the tests
        // below mark an item as deleted.
        item.dateCreated = item.dateModified = System.currentTimeMillis();
        return id(DBItemController.insert(context, item));
    }

    private void attribute(int itemId, String key, String value) {
        DBItemAttributeModel attribute = new DBItemAttributeModel();
        attribute.itemId = itemId;
        attribute.attributeKey = key;
        attribute.value = value;
        DBItemAttributesController.insert(context, attribute);
    }

    private DBItemModel item(int id) {
        // Reads a single row by id; callers use it to check what a screen saved.
        return DBItemController.getItemFromCursor(DBItemController.get(context, "_id=" + id));
    }

    private ArrayList<DBItemLogModel> logs(int itemId) {
        // Returns the item's log rows, which the tests read starting from index 0.
        return DBItemLogController.getListFromCursor(DBItemLogController.get(context, "item_id=" + itemId));
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private ActivityController<MainActivity> main() throws Exception {
        // setup runs create, start and resume, and idle then lets the first loader fill the list
        // before any row is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Starts the activity from the intent that the from activity last sent out, consuming that
        // intent.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** A long press on the row, then Edit (0) or Delete (1). */
    private static void longPress(ListView list, int position, int option) {
        // Calls the long-click listener directly with the row's view and position, then picks an
        // option from the dialog that the long click opens.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    @Test
    public void aNewItemWithARepeatingDeadlineAndACustomFieldShowsInItsListLoggedAndWithAnAlarm() throws Exception {
        MainActivity main = main().get();
        main.findViewById(R.id.btnAddTask).performClick();
        AddItemActivity add = next(main, AddItemActivity.class);
        ((EditText) add.findViewById(R.id.etTaskSummary)).setText("Milk");
        // Urgent priority is expected in the saved row below.
        add.findViewById(R.id.radPriorityUrgent).performClick();
        ((EditText) add.findViewById(R.id.edEditItemText)).setText("Corner shop");
        add.findViewById(R.id.ivTaskEditDeadline).performClick();
        // Lets the deadline picker's fragment attach before it is looked up by tag.
        idle();
        View picker = add.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().findFragmentByTag("AddTaskToDoFragment").getView();
        picker.findViewById(R.id.radDateTomorrow).performClick();
        ((Spinner) picker.findViewById(R.id.lstRepeatMode)).setSelection(DBItemModel.ItemRepeatMode.WEEKLY.ordinal());
        // Changing the repeat mode shows the day buttons, which have to be on screen before
        // repeats_days_2 is clicked.
        idle();
        // The click on this day button is stored as the repeat description "2", checked below.
        picker.findViewById(R.id.repeats_days_2).performClick();
        picker.findViewById(R.id.btnSave).performClick();
        // Saving from the menu closes the add screen, which is asserted next.
        selectMenuItem(add, R.id.action_save);
        assertTrue(add.isFinishing());

        DBItemModel item = DBItemController.getItemFromCursor(DBItemController.get(context, "summary='Milk'"));
        assertEquals(DBItemModel.ItemPriority.URGENT, item.priority);
        assertEquals(DBItemModel.ItemRepeatMode.WEEKLY, item.repeatMode);
        assertEquals("2", item.repeatDescription);
        assertEquals(userId, item.assigneeId);
        // Tomorrow's date puts the deadline after now, whatever the time of day.
        assertTrue(item.deadline > System.currentTimeMillis());
        assertEquals("Corner shop", DBItemAttributesController.getItemFromCursor(
                DBItemAttributesController.get(context, "item_id=" + item._id)).value);
        assertEquals(DBItemLogModel.ItemLogAction.CREATED, logs(item._id).get(0).action);
        // The alarm is set for the item's deadline and carries the item's id in its pending
        // intent.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(item.deadline, alarm.triggerAtTime);
        assertEquals(item._id, shadowOf(alarm.operation).getSavedIntent().getIntExtra("KEY_NOTIFICATION_TASK_ID", 0));

        // The main screen reloads after the add screen closes; idling lets that reload finish
        // before the list is counted.
        idle();
        ListView list = list(main);
        assertEquals(1, list.getCount());
        assertEquals("Milk", text(list.getChildAt(0), R.id.tvListItem));
        assertEquals(context.getString(R.string.tomorrow), text(list.getChildAt(0), R.id.tvItemDeadline));
    }

    @Test
    public void anEmptySummaryOrAnEmptyRequiredFieldShowsItsToastAndSavesNothing() throws Exception {
        MainActivity main = main().get();
        main.findViewById(R.id.btnAddTask).performClick();
        AddItemActivity add = next(main, AddItemActivity.class);
        // Summary is checked first, so an empty form shows only the summary toast.
        selectMenuItem(add, R.id.action_save);
        assertEquals("Please enter summary!", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.etTaskSummary)).setText("Milk");
        selectMenuItem(add, R.id.action_save);
        // With a summary given, the required Shop field is the next check, and its toast names the
        // field.
        assertEquals("Please enter Shop!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Neither failed save writes a row; a null filter counts every item.
        assertEquals(0, DBItemController.count(context, null));
    }

    @Test
    public void editingAnItemChangesItAndLogsTheEarlierValues() throws Exception {
        int milk = addItem("Milk", DBItemModel.ItemPriority.NORMAL, 0, DBItemModel.ItemStatus.PENDING);
        attribute(milk, "shop", "Corner shop");
        // A second user to assign the item to.
        int bob = user(context, "bob@example.com");
        MainActivity main = main().get();
        // Option 0 of the long-press dialog opens the edit screen for the first row.
        longPress(list(main), 0, 0);
        AddItemActivity edit = next(main, AddItemActivity.class);
        assertEquals("Milk", text(edit, R.id.etTaskSummary));
        ((EditText) edit.findViewById(R.id.etTaskSummary)).setText("Oat milk");
        ((EditText) edit.findViewById(R.id.edEditItemText)).setText("Market");
        edit.findViewById(R.id.ivTaskEditAssignee).performClick();
        ListView members = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstMembers);
        // The members list sits in a dialog that is not laid out, so populateItems creates its
        // rows before getChildAt is called.
        shadowOf(members).populateItems();
        // The second row is expected to be the newly added user, as the assignee check below
        // confirms.
        members.getChildAt(1).findViewById(R.id.chkContact).performClick();
        assertEquals("bob@example.com", text(edit, R.id.tvTaskAssigneeValue));
        selectMenuItem(edit, R.id.action_save);

        DBItemModel item = item(milk);
        assertEquals("Oat milk", item.summary);
        assertEquals(bob, item.assigneeId);
        DBItemLogModel log = logs(milk).get(0);
        assertEquals(DBItemLogModel.ItemLogAction.UPDATED, log.action);
        // The UPDATED log stores the earlier values of the changed summary and Shop field as JSON,
        // keyed by field name.
        assertEquals("{\"shop\":\"Corner shop\",\"summary\":\"Milk\"}", log.changes);
        assertEquals("Market", DBItemAttributesController.getItemFromCursor(DBItemAttributesController.get(context, "item_id=" + milk)).value);
        idle();
        // After the save, idling lets the list reload, which shows the new summary.
        assertEquals("Oat milk", text(list(main).getChildAt(0), R.id.tvListItem));
    }

    @Test
    public void deletingAnItemHidesItLogsItAndStopsItsReminder() throws Exception {
        // 86400000 ms is 24 hours, so the deadline is one day from now.
        long tomorrow = System.currentTimeMillis() + 86400000L;
        int milk = addItem("Milk", DBItemModel.ItemPriority.NORMAL, tomorrow, DBItemModel.ItemStatus.PENDING);
        // Schedules the reminder by hand, because addItem writes to the database without going
        // through the screen that would set one.
        NotificationsManager.changeTaskNotification(context, true, milk, tomorrow);
        MainActivity main = main().get();
        // Option 1 of the long-press dialog deletes the item.
        longPress(list(main), 0, 1);
        idle();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(main).getCount());
        // A modified time of -1 shows the row is kept but marked deleted, not removed from the
        // table.
        assertEquals(-1, item(milk).dateModified);
        assertEquals(DBItemLogModel.ItemLogAction.DELETED, logs(milk).get(0).action);
        // Deleting clears the reminder scheduled above, so no alarms remain.
        assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aYearlyRepeatIsStoredReadBackAndSentAsYearly() throws Exception {
        int party = addItem("Birthday", DBItemModel.ItemPriority.NORMAL, System.currentTimeMillis(), DBItemModel.ItemStatus.PENDING);
        DBItemModel item = item(party);
        item.repeatMode = DBItemModel.ItemRepeatMode.YEARLY;
        // Only the repeat mode is changed, then the row is read back fresh to check the value was
        // stored.
        DBItemController.update(context, item);
        assertEquals(DBItemModel.ItemRepeatMode.YEARLY, item(party).repeatMode);
        // toJson gives the yearly mode as the text "Yearly" under the repeat_mode key.
        assertEquals("Yearly", item(party).toJson(context).getString("repeat_mode"));
    }

    @Test
    public void theDoneBoxMakesAnItemDoneAndTheSettingsCanHideDoneItems() throws Exception {
        int milk = addItem("Milk", DBItemModel.ItemPriority.NORMAL, 0, DBItemModel.ItemStatus.PENDING);
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        // The done box saves at once; idling lets the write and the list reload finish.
        list(main).getChildAt(0).findViewById(R.id.chkMarkAsDone).performClick();
        idle();
        assertEquals(DBItemModel.ItemStatus.DONE, item(milk).status);
        assertEquals(DBItemLogModel.ItemLogAction.COMPLETED, logs(milk).get(0).action);
        // completed items show until the settings hide them
        assertEquals(1, list(main).getCount());

        selectMenuItem(main, R.id.action_settings);
        SettingsActivity settings = next(main, SettingsActivity.class);
        ListView preferences = settings.getListView();
        ListAdapter adapter = preferences.getAdapter();
        // Looks through the preference list's adapter for the completed-items preference and
        // clicks its row, which flips the setting.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (settings.findPreference(context.getString(R.string.settings_key_completed_items)) == adapter.getItem(i)) {
                preferences.performItemClick(null, i, i);
            }
        }
        // Reading with a default of true shows the click left the setting false, not merely unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_completed_items), true));
        // Pausing and resuming makes the main screen reload with the new setting.
        controller.pause().resume();
        idle();
        assertEquals(0, list(main).getCount());
    }

    @Test
    public void detailsShowTheItemsValuesAndItsHistory() throws Exception {
        int milk = addItem("Milk", DBItemModel.ItemPriority.URGENT, 0, DBItemModel.ItemStatus.PENDING);
        attribute(milk, "shop", "Corner shop");
        DBItemLogModel created = new DBItemLogModel();
        created.itemId = milk;
        created.actorId = userId;
        created.action = DBItemLogModel.ItemLogAction.CREATED;
        created.dateCreated = System.currentTimeMillis();
        // A CREATED log inserted by hand gives the history tab exactly one row.
        DBItemLogController.insert(context, created);
        MainActivity main = main().get();
        ListView list = list(main);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityController<ItemDetailsActivity> controller = Robolectric.buildActivity(ItemDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ItemDetailsActivity details = controller.get();
        controller.pause().resume();

        assertEquals("Milk", text(details, R.id.etTaskSummary));
        assertTrue(((RadioButton) details.findViewById(R.id.radPriorityUrgent)).isChecked());
        assertEquals(context.getString(R.string.item_no_deadline), text(details, R.id.tvTaskDeadlineValue));
        assertEquals("ann@example.com", text(details, R.id.tvTaskAssigneeValue));
        assertEquals("Corner shop", text(details, R.id.edEditItemText));
        assertEquals(1, ((LinearLayout) details.findViewById(R.id.layoutCustomFields)).getChildCount());

        // Tab 1 is the item's history; idling lets its loader fill the list.
        details.getSupportActionBar().getTabAt(1).select();
        idle();
        ListView history = list(details);
        assertEquals(1, history.getCount());
        // The history row reads the action and the email of the user who did it.
        assertEquals("Item was created by ann@example.com", text(history.getChildAt(0), android.R.id.text1));
    }

    @Test
    public void urgentAndTodaysItemsListTheirOwnItems() throws Exception {
        long now = System.currentTimeMillis();
        // Milk is urgent and Eggs is urgent but done; Bread has no urgency but is due now, so the
        // urgent view should hold two items and the today view one.
        addItem("Milk", DBItemModel.ItemPriority.URGENT, 0, DBItemModel.ItemStatus.PENDING);
        addItem("Bread", DBItemModel.ItemPriority.NORMAL, now, DBItemModel.ItemStatus.PENDING);
        addItem("Eggs", DBItemModel.ItemPriority.URGENT, 0, DBItemModel.ItemStatus.DONE);
        MainActivity main = main().get();

        main.findViewById(R.id.tvUrgent).performClick();
        idle();
        // completed items show, as on the folder's lists, until the settings hide them
        assertEquals(2, list(main).getCount());
        assertEquals("Milk", text(list(main).getChildAt(0), R.id.tvListItem));
        assertEquals("Eggs", text(list(main).getChildAt(1), R.id.tvListItem));
        // these lists save no done box, so they offer none
        assertFalse(list(main).getChildAt(0).findViewById(R.id.chkMarkAsDone).isEnabled());

        // Bread, due today, is the only item in the today view.
        main.findViewById(R.id.tvToday).performClick();
        idle();
        assertEquals(1, list(main).getCount());
        assertEquals("Bread", text(list(main).getChildAt(0), R.id.tvListItem));
    }

    @Test
    public void theCalendarMarksADayWithADeadlineAndOpensItsItemsLeavingDeletedOnesOut() throws Exception {
        Calendar otherDay = Calendar.getInstance();
        // Picks a day of the current month that is not today: day 2 if today is the 1st, otherwise
        // day 1.
        otherDay.set(Calendar.DAY_OF_MONTH, otherDay.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        addItem("Milk", DBItemModel.ItemPriority.NORMAL, System.currentTimeMillis(), DBItemModel.ItemStatus.PENDING);
        // due at midnight as next month begins
        Calendar nextMonth = new GregorianCalendar(otherDay.get(Calendar.YEAR), otherDay.get(Calendar.MONTH) + 1, 1);
        addItem("Eggs", DBItemModel.ItemPriority.NORMAL, nextMonth.getTimeInMillis(), DBItemModel.ItemStatus.PENDING);
        // One deleted Bread is due today and one on the other day; the checks below show that
        // neither marks its day and that the one due today stays out of the day's list.
        for (long deadline : new long[] {System.currentTimeMillis(), otherDay.getTimeInMillis()}) {
            DBItemModel deleted = item(addItem("Bread", DBItemModel.ItemPriority.NORMAL, deadline, DBItemModel.ItemStatus.PENDING));
            // A modified time of -1 is how an item is marked deleted.
            deleted.dateModified = -1;
            DBItemController.update(context, deleted);
        }
        MainActivity main = main().get();
        main.findViewById(R.id.tvCalendar).performClick();
        idle();
        ItemCalendarFragment calendar = (ItemCalendarFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        CaldroidFragment caldroid = (CaldroidFragment) calendar.getChildFragmentManager().findFragmentById(R.id.calendar_container);
        hirondelle.date4j.DateTime today = CalendarHelper.convertDateToDateTime(new Date());
        assertTrue(caldroid.getBackgroundForDateTimeMap().containsKey(today));
        // Only deleted items are due on the other day, so that day carries no mark.
        assertFalse(caldroid.getBackgroundForDateTimeMap().containsKey(CalendarHelper.convertDateToDateTime(otherDay.getTime())));

        // The month pager cycles through four fragments, so the current page index modulo 4 gives
        // the one on screen.
        DateGridFragment month = caldroid.getFragments().get(caldroid.getDateViewPager().getCurrentItem() % 4);
        // Clicks the grid cell whose date is today, found by its position in the grid's list of
        // dates.
        month.getGridView().performItemClick(null, month.getGridAdapter().getDatetimeList().indexOf(today), 0);
        idle();
        CalendarItemsFragment items = (CalendarItemsFragment) calendar.getChildFragmentManager()
                .findFragmentByTag(CalendarItemsFragment.class.getSimpleName());
        ListView list = (ListView) items.getView().findViewById(R.id.listView);
        // Milk is the only live item due today; the deleted Bread due today is left out.
        assertEquals(1, list.getCount());
        assertEquals("Milk", text(list.getChildAt(0), R.id.tvListItem));

        // Moving to the next month has to mark the first of that month, where Eggs is due.
        caldroid.nextMonth();
        idle();
        assertTrue(caldroid.getBackgroundForDateTimeMap().containsKey(CalendarHelper.convertDateToDateTime(nextMonth.getTime())));
    }

    private <T extends Activity> T open(Class<T> screen, int itemId) {
        // Builds the screen directly from an intent that holds the item id, skipping the list, so
        // rows with unusual data can be opened.
        return Robolectric.buildActivity(screen, new Intent(context, screen).putExtra(ItemDetailsFragment.KEY_TASK_ID, itemId)).setup().get();
    }

    @Test
    public void anItemWithNoListNoNotesOrAFieldItsListLacksOpensAndSaves() throws Exception {
        int milk = addItem("Milk", DBItemModel.ItemPriority.NORMAL, 0, DBItemModel.ItemStatus.PENDING);
        attribute(milk, "shop", "Corner shop");
        // A field that the list type does not define; both screens still open and show the Shop
        // value.
        attribute(milk, "colour", "white");
        assertEquals("Corner shop", text(open(ItemDetailsActivity.class, milk), R.id.edEditItemText));
        assertEquals("Corner shop", text(open(AddItemActivity.class, milk), R.id.edEditItemText));

        DBItemModel bread = item(addItem("Bread", DBItemModel.ItemPriority.NORMAL, 0, DBItemModel.ItemStatus.PENDING));
        // A list id of 0 and null notes give an item with no list and no notes, which both screens
        // have to handle.
        bread.listId = 0;
        bread.notes = null;
        DBItemController.update(context, bread);
        ItemDetailsActivity details = open(ItemDetailsActivity.class, bread._id);
        assertEquals("Bread", text(details, R.id.etTaskSummary));
        assertEquals("", text(details, R.id.etTaskNotes));
        AddItemActivity edit = open(AddItemActivity.class, bread._id);
        assertEquals("", text(edit, R.id.etTaskNotes));
        ((EditText) edit.findViewById(R.id.etTaskSummary)).setText("Rye bread");
        selectMenuItem(edit, R.id.action_save);
        assertTrue(edit.isFinishing());
        assertEquals("Rye bread", item(bread._id).summary);
        // Saving turns the null notes into an empty string.
        assertEquals("", item(bread._id).notes);

        // an id with no row
        open(ItemDetailsActivity.class, 999);
        // Opening an id with no row shows this toast instead of crashing.
        assertEquals("Ops! Unkown error!", ShadowToast.getTextOfLatestToast());
    }
}
