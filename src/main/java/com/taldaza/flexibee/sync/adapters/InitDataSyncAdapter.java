/*
 * Stores the server's initial data. For each result its folder is matched or created, its list
 * type is added, and a new list linked to both ids is inserted; null data stores nothing.
 */
package com.taldaza.flexibee.sync.adapters;

import android.content.Context;

import com.taldaza.flexibee.beans.InitListBean;
import com.taldaza.flexibee.beans.api.InitDataBean;
import com.taldaza.flexibee.utility.LNTConstants;

public class InitDataSyncAdapter extends BaseSyncAdapter implements LNTConstants {

    public InitDataSyncAdapter(Context context) {
        super(context);
    }

    public void store(InitDataBean data) {
        if (data != null) {
            for (InitListBean list : data.results) {
                InitFolderSyncAdapter initFolderSyncAdapter = new InitFolderSyncAdapter(mContext);
                // The folder and type ids are local row ids, used as the new list's foreign keys.
                int folderId = initFolderSyncAdapter.addFolder(list.getFolder());
                ListTypeSyncAdapter listTypeSyncAdapter = new ListTypeSyncAdapter(mContext);
                int typeId = listTypeSyncAdapter.addListType(list.getType());
                InitListSyncAdapter initListSyncAdapter = new InitListSyncAdapter(mContext);
                initListSyncAdapter.addList(list, folderId, typeId);


            }
        }
    }


}
