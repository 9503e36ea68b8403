package com.taldaza.flexibee.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.ItemDetailsActivity;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.fragments.ItemDetailsFragment;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemLogController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbcontroller.DBListMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBUserController;
import com.taldaza.flexibee.storage.dbmodel.DBFolderMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBFolderModel;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.storage.dbmodel.DBListMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;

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
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));
    private int userId;

    private static int id(Uri uri) {
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    private int addList(int folderId, String name) {
        DBListModel list = new DBListModel();
        list.name = name;
        list.folderId = folderId;
        int listId = id(DBListController.insert(context, list));
        DBListMembersController.insert(context, new DBListMemberModel(listId, userId));
        return listId;
    }

    private int addItem(int listId, String summary) {
        DBItemModel item = new DBItemModel();
        item.listId = listId;
        item.summary = summary;
        return id(DBItemController.insert(context, item));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View tap(int viewId) {
        host.getViewFor(7).findViewById(viewId).performClick();
        idle();
        return host.getViewFor(7);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFolderListsInTurnAndItsRowsMarkAnItemDoneOrOpenIt() {
        AppUser appUser = new AppUser();
        appUser.user = new AppUser.User();
        appUser.user.localId = userId = id(DBUserController.insert(context, new DBUserModel()));
        new PreferenceFactory(context).putCurrentUser(appUser);
        DBFolderModel folder = new DBFolderModel();
        folder.name = "Home";
        int home = id(DBFolderController.insert(context, folder));
        DBFolderMembersController.insert(context, new DBFolderMemberModel(home, userId));
        int chores = addList(home, "Chores");
        addItem(chores, "Sweep");
        addItem(chores, "Dust");
        int milk = addItem(addList(home, "Groceries"), "Milk");

        // the host binds widget 7 and starts its configure activity, where the folder is picked
        host.bindAppWidgetId(7, new ComponentName(context, WidgetProvider.class));
        host.setAlwaysRecreateViewsDuringUpdate(true);
        WidgetConfigurationActivity configure = Robolectric.buildActivity(WidgetConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        ((ListView) configure.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        idle();
        View widget = host.getViewFor(7);
        ListView items = (ListView) widget.findViewById(R.id.listView);
        assertEquals("Chores", text(widget, R.id.tvListTitle));
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Sweep", text(items.getAdapter().getView(0, null, items), R.id.tvListItem));

        assertEquals("Groceries", text(tap(R.id.btnNext), R.id.tvListTitle));
        assertEquals("Chores", text(tap(R.id.btnNext), R.id.tvListTitle));
        widget = tap(R.id.btnPrevious);
        items = (ListView) widget.findViewById(R.id.listView);
        assertEquals("Groceries", text(widget, R.id.tvListTitle));
        assertEquals(1, items.getAdapter().getCount());

        // The host lays the rows out from the list's WidgetService and marks them as collection
        // items (FLAG_WIDGET_IS_COLLECTION_CHILD), which Robolectric's adapter leaves out.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 480, 800);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class)
                .onGetViewFactory(((RemoteViewsAdapter) items.getAdapter()).getRemoteViewsServiceIntent());
        factory.onCreate();
        RemoteViews row = factory.getViewAt(0);
        ReflectionHelpers.callInstanceMethod(row, "addFlags", ClassParameter.from(int.class, 2));
        row.reapply(context, items.getChildAt(0));
        View rowView = items.getChildAt(0);
        assertEquals("Milk", text(rowView, R.id.tvListItem));

        rowView.findViewById(R.id.tvListItem).performClick();
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(milk, started.getIntExtra(ItemDetailsFragment.KEY_TASK_ID, 0));

        rowView.findViewById(R.id.chkMarkAsDone).performClick();
        idle();
        DBItemModel item = DBItemController.getItemFromCursor(DBItemController.get(context, "_id = " + milk));
        assertEquals(DBItemModel.ItemStatus.DONE, item.status);
        assertFalse(item.isSynced);
        assertEquals(1, DBItemLogController.count(context, "action_id = 2 AND item_id = " + milk));
        factory.onDataSetChanged();
        assertEquals(0, factory.getCount());
    }
}
