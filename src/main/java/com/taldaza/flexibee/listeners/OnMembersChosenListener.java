/*
 * Callback that receives the whole ArrayList of chosen DBUserModel entries in one call.
 */
package com.taldaza.flexibee.listeners;

import com.taldaza.flexibee.storage.dbmodel.DBUserModel;

import java.util.ArrayList;

public interface OnMembersChosenListener {

    public void onMembersChosen(ArrayList<DBUserModel> result);
}
