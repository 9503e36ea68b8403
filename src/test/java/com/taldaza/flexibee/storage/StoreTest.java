/*
 * Checks that rows written by the DB*Controller classes can be read back through the app's content
 * provider, both with the controllers' own helpers and with a raw ContentResolver query. One user
 * owns one folder, which holds a list of a newly inserted list type. The test then follows the ids
 * between these rows: folder members and lists by folder_id, the list's type by listTypeId, and
 * the folder by _id.
 */
package com.taldaza.flexibee.storage;

import static com.taldaza.flexibee.Fixtures.folder;
import static com.taldaza.flexibee.Fixtures.id;
import static com.taldaza.flexibee.Fixtures.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbcontroller.DBListTypeController;
import com.taldaza.flexibee.storage.dbmodel.DBFolderMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void folderWithOwnerAndListIsReadBackThroughTheProvider() {
        int ownerId = user(context, "owner@example.com");

        // Fixtures.folder must already add the owner as a member, because inserting that same
        // membership again is refused with null.
        int folderId = folder(context, "Home", ownerId);
        // a user is a member of a folder once
        assertNull(DBFolderMembersController.insert(context, new DBFolderMemberModel(folderId, ownerId)));

        // Fixtures.id reads the new row's integer id from what insert returns, and the list below
        // stores that id as its listTypeId.
        int typeId = id(DBListTypeController.insert(context, new DBListTypeModel(3, "to-buy")));
        DBListModel list = new DBListModel();
        list.name = "Groceries";
        list.folderId = folderId;
        list.listTypeId = typeId;
        list.ownerId = ownerId;
        // A refused insert returns null, as the duplicate membership above shows, so a non-null
        // result means the list row was stored.
        assertNotNull(DBListController.insert(context, list));

        // Querying the URI directly shows that the provider itself applies the folder_id
        // selection, not only the controller helpers.
        Cursor members = context.getContentResolver().query(DBFolderMembersController.folderMembersUri, null,
                "folder_id=" + folderId, null, null);
        // Exactly one member: the owner added by folder(), not doubled by the refused insert.
        assertEquals(1, members.getCount());
        // A raw cursor starts before its first row, so it is moved before getItemFromCursor reads
        // it.
        members.moveToFirst();
        assertEquals(ownerId, DBFolderMembersController.getItemFromCursor(members).userId);

        Cursor lists = DBListController.get(context, "folder_id=" + folderId);
        DBListModel stored = DBListController.getItemFromCursor(lists);
        assertEquals("Groceries", stored.name);
        // The type is found through the listTypeId read back from the store, so this also checks
        // that the list kept its link to the type.
        Cursor type = DBListTypeController.get(context, "_id=" + stored.listTypeId);
        assertEquals("to-buy", DBListTypeController.getItemFromCursor(type).name);
        assertEquals("Home", DBFolderController.getItemFromCursor(DBFolderController.get(context, "_id=" + folderId)).name);
        // the provider names no MIME type for its paths
        assertNull(context.getContentResolver().getType(DBListController.uri));
    }
}
