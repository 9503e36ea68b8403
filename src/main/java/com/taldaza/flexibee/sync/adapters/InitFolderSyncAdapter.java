/*
 * Creates or reuses local folders from the server's initial data for the current user, matching on
 * folder name, and adds the user as a member of each new folder.
 */
package com.taldaza.flexibee.sync.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.taldaza.flexibee.beans.InitFolderBean;
import com.taldaza.flexibee.beans.api.InitFoldersBean;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderMembersController;
import com.taldaza.flexibee.storage.dbmodel.DBFolderMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBFolderModel;
import com.taldaza.flexibee.utility.LNTConstants;

public class InitFolderSyncAdapter extends BaseSyncAdapter implements LNTConstants {

    public InitFolderSyncAdapter(Context context) {
        super(context);
    }

    public void store(InitFoldersBean data) {
        if (data != null) {
            for (InitFolderBean folderBean : data.results) {
                addFolder(folderBean);


            }
        }
    }

    /**
     * Matches an existing folder of the current user on name and returns the local id of the
     * found or new folder. String.valueOf turns a null name into the text "null".
     */
    public int addFolder(InitFolderBean folderBean) {
        // sqlEscapeString quotes the name so it can sit in the where clause, and the owner_id
        // condition keeps other users' folders with the same name out.
        String nameWhere = "name" + "="
                + DatabaseUtils.sqlEscapeString(String.valueOf(folderBean.getName()))
                + " AND owner_id=" + mAppUser.user.localId;

        Cursor nameCursor = DBFolderController.get(mContext, nameWhere);
        int folderId;
        // No cursor or no matching row leads to an insert; any match takes the update branch.
        if (nameCursor == null || nameCursor.getCount() == 0) {
            //add folder
            DBFolderModel folderModel = new DBFolderModel();
            folderModel.name = folderBean.getName();
            folderModel.dateCreated = System.currentTimeMillis();
            folderModel.dateModified = System.currentTimeMillis();
            folderModel.ownerId = mAppUser.user.localId;
            folderModel.isSynced = false;
            // New folders start unsynced, so the next folder dispatch sends them to the server.
            Uri folderUri = DBFolderController.insert(mContext, folderModel);
            // The new row id is parsed from the second path segment of the returned URI; a
            // non-numeric segment throws NumberFormatException.
            folderId = Integer.parseInt(folderUri.getPathSegments().get(1));
            // insert folder member
            DBFolderMemberModel folderMemberModel = new DBFolderMemberModel();
            folderMemberModel.folderId = folderId;
            folderMemberModel.userId = mAppUser.user.localId;
            DBFolderMembersController.insert(mContext, folderMemberModel);
        } else {
            DBFolderModel folderModel = DBFolderController.getItemFromCursor(nameCursor);
            folderModel.name = folderBean.getName();
            // A folder found by name keeps its existing id, and its synced state.
            DBFolderController.update(mContext, folderModel);
            folderId = folderModel._id;
        }
        // The cursor is closed only after the update branch has read its row.
        if (nameCursor != null) nameCursor.close();
        return folderId;
    }


}
