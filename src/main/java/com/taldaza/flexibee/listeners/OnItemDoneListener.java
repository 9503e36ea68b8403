/*
 * Callback that reports a DBItemModel together with its new done flag.
 */
package com.taldaza.flexibee.listeners;

import com.taldaza.flexibee.storage.dbmodel.DBItemModel;

public interface OnItemDoneListener {

    public void onItemDone(DBItemModel item, boolean done);
}
