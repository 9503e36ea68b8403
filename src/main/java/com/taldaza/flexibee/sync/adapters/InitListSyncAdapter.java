/*
 * Inserts a list from the initial data into a given folder with a given list type, owned by the
 * current user, and adds the user as its member.
 */
package com.taldaza.flexibee.sync.adapters;

import android.content.Context;
import android.net.Uri;

import com.taldaza.flexibee.beans.InitListBean;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbcontroller.DBListMembersController;
import com.taldaza.flexibee.storage.dbmodel.DBListMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.utility.LNTConstants;

public class InitListSyncAdapter extends BaseSyncAdapter implements LNTConstants {

    public InitListSyncAdapter(Context context) {
        super(context);
    }

    /**
     * Unlike folders, there is no match on name, so each call adds a new list. It starts unsynced,
     * and the method returns the new local id parsed from the URI's second path segment.
     */
    public int addList(InitListBean listBean, int folderId, int typeId) {
        // add list
        DBListModel listModel = new DBListModel();
        listModel.name = listBean.getName();
        listModel.dateCreated = System.currentTimeMillis();
        listModel.dateModified = System.currentTimeMillis();
        listModel.ownerId = mAppUser.user.localId;
        listModel.listTypeId = typeId;
        listModel.folderId = folderId;
        listModel.isSynced = false;
        Uri listUri = DBListController.insert(mContext, listModel);
        int listId = Integer.parseInt(listUri.getPathSegments().get(1));

        // add list member
        DBListMemberModel listMemberModel = new DBListMemberModel();
        listMemberModel.listId = listId;
        listMemberModel.userId = mAppUser.user.localId;
        // The member row ties the owner to the new list.
        DBListMembersController.insert(mContext, listMemberModel);
        return listId;
    }
}
