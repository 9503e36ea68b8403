package com.taldaza.flexibee.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;


import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbcontroller.DBListTypeController;
import com.taldaza.flexibee.storage.dbcontroller.DBUserController;
import com.taldaza.flexibee.storage.dbmodel.DBFolderMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBFolderModel;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeModel;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static int id(android.net.Uri uri) {
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    @Test
    public void folderWithOwnerAndListIsReadBackThroughTheProvider() {
        DBUserModel owner = new DBUserModel();
        owner.email = "owner@example.com";
        int ownerId = id(DBUserController.insert(context, owner));

        DBFolderModel folder = new DBFolderModel();
        folder.name = "Home";
        folder.ownerId = ownerId;
        int folderId = id(DBFolderController.insert(context, folder));
        DBFolderMembersController.insert(context, new DBFolderMemberModel(folderId, ownerId));
        // a user is a member of a folder once
        assertNull(DBFolderMembersController.insert(context, new DBFolderMemberModel(folderId, ownerId)));

        int typeId = id(DBListTypeController.insert(context, new DBListTypeModel(3, "to-buy")));
        DBListModel list = new DBListModel();
        list.name = "Groceries";
        list.folderId = folderId;
        list.listTypeId = typeId;
        list.ownerId = ownerId;
        assertNotNull(DBListController.insert(context, list));

        Cursor members = context.getContentResolver().query(DBFolderMembersController.folderMembersUri, null,
                "folder_id=" + folderId, null, null);
        assertEquals(1, members.getCount());
        members.moveToFirst();
        assertEquals(ownerId, DBFolderMembersController.getItemFromCursor(members).userId);

        Cursor lists = DBListController.get(context, "folder_id=" + folderId);
        DBListModel stored = DBListController.getItemFromCursor(lists);
        assertEquals("Groceries", stored.name);
        Cursor type = DBListTypeController.get(context, "_id=" + stored.listTypeId);
        assertEquals("to-buy", DBListTypeController.getItemFromCursor(type).name);
        assertEquals("Home", DBFolderController.getItemFromCursor(DBFolderController.get(context, "_id=" + folderId)).name);
    }
}
