package com.taldaza.flexibee.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbcontroller.DBListMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBListTypeController;
import com.taldaza.flexibee.storage.dbcontroller.DBUserController;
import com.taldaza.flexibee.storage.dbmodel.DBFolderMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBFolderModel;
import com.taldaza.flexibee.storage.dbmodel.DBListMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeModel;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static int id(Uri uri) {
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    private void addList(String name, int folderId, int typeId, int userId) {
        DBListModel list = new DBListModel();
        list.name = name;
        list.folderId = folderId;
        list.listTypeId = typeId;
        list.ownerId = userId;
        DBListMembersController.insert(context, new DBListMemberModel(id(DBListController.insert(context, list)), userId));
    }

    @Test
    public void showsTheFirstFolderWithItsListsAsTabsAndTheFolderInTheMenu() throws Exception {
        DBUserModel user = new DBUserModel();
        user.email = "ann@example.com";
        int userId = id(DBUserController.insert(context, user));
        AppUser appUser = new AppUser();
        appUser.user = new AppUser.User();
        appUser.user.localId = userId;
        appUser.user.email = user.email;
        new PreferenceFactory(context).putCurrentUser(appUser);

        DBFolderModel folder = new DBFolderModel();
        folder.name = "Home";
        folder.ownerId = userId;
        int folderId = id(DBFolderController.insert(context, folder));
        DBFolderMembersController.insert(context, new DBFolderMemberModel(folderId, userId));
        int typeId = id(DBListTypeController.insert(context, new DBListTypeModel(1, "to-do")));
        addList("Chores", folderId, typeId, userId);
        addList("Groceries", folderId, typeId, userId);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView folders = (ListView) activity.findViewById(R.id.listViewFolders);
        for (int i = 0; i < 50 && folders.getCount() == 0; i++) {
            // the menu's folders come from a loader's background query
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(2, actionBar.getTabCount());
        assertEquals("Chores", actionBar.getTabAt(0).getText());
        assertEquals("Groceries", actionBar.getTabAt(1).getText());
        assertEquals(1, folders.getCount());
        assertEquals("Home", ((TextView) folders.getAdapter().getView(0, null, folders)).getText().toString());
    }
}
