/*
 * Test helpers that store rows through the app's controllers and read each new local id back from
 * the returned URI, so tests can chain them: a folder id feeds list, and a list id feeds item.
 * folder and list also store the owner as a member of what they create. signInAs first stores a
 * user and then records that user in preferences as the current one. waitFor polls within a fixed
 * budget and never fails by itself, so the caller must assert afterwards. The menu helpers build
 * the options menu through the activity's own panel callbacks and send selections down the same
 * path.
 */
package com.taldaza.flexibee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbcontroller.DBListMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBUserController;
import com.taldaza.flexibee.storage.dbmodel.DBFolderMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBFolderModel;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.storage.dbmodel.DBListMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;

import java.util.function.BooleanSupplier;

import org.robolectric.fakes.RoboMenu;

/** Rows stored through the app's provider, and screen steps, that several tests share. */
public final class Fixtures {
    /** The local id of a row the provider just inserted. */
    public static int id(Uri uri) {
        // Takes the second path segment, so a path such as /table/12 gives 12; a segment that is
        // not numeric throws NumberFormatException.
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    /** Idles the main looper until the condition holds: loaders query on a background thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds. When time runs out the method returns
        // quietly, and the caller's assertion reports the failure.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            // The sleep gives the background query time to finish, and the idle that follows runs
            // whatever it posted to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static int user(Context context, String email) {
        DBUserModel user = new DBUserModel();
        user.email = email;
        // Only the email is set; every other user field keeps its default.
        return id(DBUserController.insert(context, user));
    }

    /** A new user with this email, stored as the signed-in user; returns its local id. */
    public static int signInAs(Context context, String email) {
        int userId = user(context, email);
        AppUser appUser = new AppUser();
        appUser.user = new AppUser.User();
        appUser.user.localId = userId;
        appUser.user.email = email;
        // This runs after the insert, so the stored current user carries the real local id.
        new PreferenceFactory(context).putCurrentUser(appUser);
        return userId;
    }

    /** A folder of this owner, who is its member. */
    public static int folder(Context context, String name, int ownerId) {
        DBFolderModel folder = new DBFolderModel();
        folder.name = name;
        folder.ownerId = ownerId;
        int folderId = id(DBFolderController.insert(context, folder));
        // The membership row needs the id returned just above, so it must follow the folder
        // insert.
        DBFolderMembersController.insert(context, new DBFolderMemberModel(folderId, ownerId));
        return folderId;
    }

    /** A list of this type and owner, who is its member. */
    public static int list(Context context, String name, int folderId, int typeId, int ownerId) {
        DBListModel list = new DBListModel();
        list.name = name;
        list.folderId = folderId;
        list.listTypeId = typeId;
        list.ownerId = ownerId;
        int listId = id(DBListController.insert(context, list));
        DBListMembersController.insert(context, new DBListMemberModel(listId, ownerId));
        return listId;
    }

    public static int item(Context context, String summary, int listId, int ownerId) {
        DBItemModel item = new DBItemModel();
        item.summary = summary;
        item.listId = listId;
        item.ownerId = ownerId;
        return id(DBItemController.insert(context, item));
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The options menu as the activity and its fragments make it: ABS hides it from shadowOf(activity).getOptionsMenu(). */
    public static RoboMenu optionsMenu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        // The activity fills the empty menu as it would for the options panel, so items that its
        // fragments add are included.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    public static void selectMenuItem(Activity activity, int id) {
        // The menu is rebuilt on every call, so the lookup reflects the fragments on screen now.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(activity).findItem(id));
    }
}
