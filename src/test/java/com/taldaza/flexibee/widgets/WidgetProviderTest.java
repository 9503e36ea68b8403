/*
 * Exercises WidgetProvider, WidgetConfigurationActivity and WidgetService, with Robolectric's
 * ShadowAppWidgetManager acting as the widget host. A widget is bound to an id and configured by
 * picking a folder in the configure activity; its state is then read from the views the host
 * inflates. Taps on the previous and next buttons, update broadcasts and list deletions change
 * which of the folder's lists the widget shows, falling back to the folder name when none is left.
 * The last test also builds a row from WidgetService's factory to check that a row opens its item
 * and marks it done.
 */
package com.taldaza.flexibee.widgets;

import static com.taldaza.flexibee.Fixtures.folder;
import static com.taldaza.flexibee.Fixtures.item;
import static com.taldaza.flexibee.Fixtures.list;
import static com.taldaza.flexibee.Fixtures.signInAs;
import static com.taldaza.flexibee.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;

import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.ItemDetailsActivity;
import com.taldaza.flexibee.fragments.ItemDetailsFragment;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemLogController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.utility.ListUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The test plays the widget host through Robolectric's AppWidgetManager. */
@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow host binds widget ids and inflates each widget's RemoteViews into a view that
     * tests can read and click.
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));

    private void idle() {
        // Clicks, broadcasts and the configure activity's work are queued on the main looper, so
        // it is drained before the widget is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View tap(int viewId) {
        // Tests that tap always drive widget 7, and the view is fetched again after idling, since
        // an update may replace the widget's views.
        host.getViewFor(7).findViewById(viewId).performClick();
        idle();
        return host.getViewFor(7);
    }

    @Test
    public void aWidgetOfAFolderWithNoListsShowsItEmptyAndTheOthersKeepUpdating() {
        int userId = signInAs(context, "ann@example.com");
        // Home holds one list and Trips none.
        list(context, "Chores", folder(context, "Home", userId), 0, userId);
        folder(context, "Trips", userId);
        host.bindAppWidgetId(6, new ComponentName(context, WidgetProvider.class));
        host.bindAppWidgetId(7, new ComponentName(context, WidgetProvider.class));
        // Widget 6 picks the first folder row and widget 7 the second, so the picks follow the
        // configure list's order.
        for (int widget = 6; widget <= 7; widget++) {
            WidgetConfigurationActivity configure = Robolectric.buildActivity(WidgetConfigurationActivity.class,
                    new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)).setup().get();
            ((ListView) configure.findViewById(R.id.listView)).performItemClick(null, widget - 6, 0);
            idle();
        }

        assertEquals("Chores", text(host.getViewFor(6), R.id.tvListTitle));
        assertEquals("Trips", text(host.getViewFor(7), R.id.tvListTitle));
        // A folder with no lists shows its own name as the title and an empty list view.
        assertEquals(0, ((ListView) host.getViewFor(7).findViewById(R.id.listView)).getAdapter().getCount());
    }

    /** The host's periodic update of widget 7. */
    private String update() {
        // setClass makes the broadcast explicit to the provider, and only widget 7 is named for
        // updating.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, WidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {7}));
        idle();
        return text(host.getViewFor(7), R.id.tvListTitle);
    }

    @Test
    public void aDeletedListLeavesTheWidgetForOneStillInItsFolder() {
        int userId = signInAs(context, "ann@example.com");
        int home = folder(context, "Home", userId);
        int chores = list(context, "Chores", home, 0, userId);
        int groceries = list(context, "Groceries", home, 0, userId);
        int books = list(context, "Books", home, 0, userId);
        host.bindAppWidgetId(7, new ComponentName(context, WidgetProvider.class));
        WidgetConfigurationActivity configure = Robolectric.buildActivity(WidgetConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        ((ListView) configure.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        idle();
        // The widget opens on Chores, so one tap of next shows Groceries.
        assertEquals("Groceries", text(tap(R.id.btnNext), R.id.tvListTitle));

        // deleted in the app, then the widget updates; removed by a sync, then next is tapped
        ListUtils.deleteListLocally(context, DBListController.getItemFromCursor(DBListController.get(context, "_id = " + groceries)));
        // Groceries was deleted in the app, so the update must show a list that still exists, here
        // Chores.
        assertEquals("Chores", update());
        ListUtils.deleteListById(context, chores);
        // Chores was removed without an update, so next must skip it from the widget's last state
        // and show Books.
        assertEquals("Books", text(tap(R.id.btnNext), R.id.tvListTitle));
        ListUtils.deleteListById(context, books);
        // With all three lists gone, the title falls back to the folder name and previous keeps it
        // there.
        assertEquals("Home", update());
        assertEquals("Home", text(tap(R.id.btnPrevious), R.id.tvListTitle));
    }

    @Test
    public void showsTheFolderListsInTurnAndItsRowsMarkAnItemDoneOrOpenIt() {
        int userId = signInAs(context, "ann@example.com");
        int home = folder(context, "Home", userId);
        int chores = list(context, "Chores", home, 0, userId);
        item(context, "Sweep", chores, userId);
        item(context, "Dust", chores, userId);
        int milk = item(context, "Milk", list(context, "Groceries", home, 0, userId), userId);

        // the host binds widget 7 and starts its configure activity, where the folder is picked
        host.bindAppWidgetId(7, new ComponentName(context, WidgetProvider.class));
        // Re-creating the views on every update makes getViewFor show the latest update's
        // RemoteViews rather than a view patched from an older one.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        WidgetConfigurationActivity configure = Robolectric.buildActivity(WidgetConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        ((ListView) configure.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        idle();
        View widget = host.getViewFor(7);
        ListView items = (ListView) widget.findViewById(R.id.listView);
        assertEquals("Chores", text(widget, R.id.tvListTitle));
        // Chores has two items, Sweep first.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Sweep", text(items.getAdapter().getView(0, null, items), R.id.tvListItem));

        assertEquals("Groceries", text(tap(R.id.btnNext), R.id.tvListTitle));
        // With only two lists, next from Groceries wraps back to Chores.
        assertEquals("Chores", text(tap(R.id.btnNext), R.id.tvListTitle));
        widget = tap(R.id.btnPrevious);
        items = (ListView) widget.findViewById(R.id.listView);
        assertEquals("Groceries", text(widget, R.id.tvListTitle));
        assertEquals(1, items.getAdapter().getCount());

        // The host lays the rows out from the list's WidgetService and marks them as collection
        // items (FLAG_WIDGET_IS_COLLECTION_CHILD), which Robolectric's adapter leaves out.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measuring and laying out the ListView creates the child row views that the factory's row
        // is reapplied onto.
        items.layout(0, 0, 480, 800);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class)
                .onGetViewFactory(((RemoteViewsAdapter) items.getAdapter()).getRemoteViewsServiceIntent());
        factory.onCreate();
        RemoteViews row = factory.getViewAt(0);
        ReflectionHelpers.callInstanceMethod(row, "addFlags", ClassParameter.from(int.class, 2));
        // Reapplying onto the laid-out child gives the row's click handlers a real view to act on.
        row.reapply(context, items.getChildAt(0));
        View rowView = items.getChildAt(0);
        assertEquals("Milk", text(rowView, R.id.tvListItem));

        rowView.findViewById(R.id.tvListItem).performClick();
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The tap opens ItemDetailsActivity for the tapped row's item.
        assertEquals(milk, started.getIntExtra(ItemDetailsFragment.KEY_TASK_ID, 0));

        rowView.findViewById(R.id.chkMarkAsDone).performClick();
        idle();
        DBItemModel item = DBItemController.getItemFromCursor(DBItemController.get(context, "_id = " + milk));
        // Marking the item done changes its status, clears isSynced so the next sync sends the
        // change, and writes exactly one log row.
        assertEquals(DBItemModel.ItemStatus.DONE, item.status);
        assertFalse(item.isSynced);
        assertEquals(1, DBItemLogController.count(context, "action_id = 2 AND item_id = " + milk));
        factory.onDataSetChanged();
        // After the data change the factory no longer lists the done item, so Groceries, which
        // held only Milk, has no rows.
        assertEquals(0, factory.getCount());
    }
}
