/*
 * Shows a dialog to create a list inside a folder, or edit one loaded by id, with a name, a list
 * type from a spinner and optional members. A constructor sets the folder id, the model and the
 * members, and showAddListDialog binds the views and fills the spinner from the list-type table.
 * Save goes through isValid, which caches the name and type id, and then addNewList. addNewList
 * writes the list row, the owner, the chosen members and the folder's members. It may log an
 * analytics event, show a toast, trigger a sync and refresh MainActivity's folder view, then
 * dismisses the dialog and notifies the ListSavedListener.
 */
package com.taldaza.flexibee.ui;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.MainActivity;
import com.taldaza.flexibee.adapters.ListTypeCursorAdapter;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.listeners.OnMembersChosenListener;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbcontroller.DBListMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBListTypeController;
import com.taldaza.flexibee.storage.dbmodel.DBFolderModel;
import com.taldaza.flexibee.storage.dbmodel.DBListMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeModel;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;
import com.taldaza.flexibee.sync.SyncUtils;
import com.taldaza.flexibee.utility.AnalyticsUtil;
import com.taldaza.flexibee.utility.DialogsManager;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.ListUtils;
import com.taldaza.flexibee.utility.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddListDialog implements LNTConstants,
        OnMembersChosenListener {

    /**
     * Self-reference for the anonymous click listener, where `this` would mean the listener.
     */
    private final AddListDialog addListDialog = this;
    Activity mActivity;
    ListTypeCursorAdapter listTypeAdapter;
    Cursor listTypesCursor;
    private Dialog dialog;
    private EditText etName;
    private ListSavedListener listSavedListener;
    private Spinner lstListType;
    private ArrayList<DBUserModel> mListMembers;
    private DBListModel mListModel;
    private int mFolderId;
    private String mName;
    /**
     * Set by isValid and read by addNewList, so Save must validate before writing.
     */
    private int listTypeId;
    /**
     * Same rows and order as the spinner's cursor, so index i here matches spinner position i.
     */
    private ArrayList<DBListTypeModel> mListTypes;

    public AddListDialog(Activity activity, int folderId) {
        mFolderId = folderId;
        mActivity = activity;
        mListMembers = new ArrayList<>();
        mListModel = new DBListModel();
    }

    /**
     * Edit mode loads the list row and its members by id, while the folder id comes from the
     * caller. With no cursor, it keeps the empty model from the other constructor.
     */
    public AddListDialog(Activity activity, int folderId, int listId) {
        this(activity, folderId);
        Cursor c = DBListController.get(activity, "_id=" + listId);

        if (c != null) {
            mListModel = DBListController.getItemFromCursor(c);
            mListMembers = ListUtils.getListMembers(activity, mListModel._id);
        }
    }

    public void showAddListDialog() {
        dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_list);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(mOnClickListener);
        Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(mOnClickListener);
        Button btnShareList = (Button) dialog.findViewById(R.id.btnSharingOptions);
        btnShareList.setOnClickListener(mOnClickListener);

        etName = (EditText) dialog.findViewById(R.id.etName);

        lstListType = (Spinner) dialog.findViewById(R.id.listType);

        Cursor listTypesCursor = DBListTypeController.get(mActivity, "");
        // The same cursor feeds both mListTypes and the adapter, which keeps the positions aligned
        // for getSelectedListTypePosition.
        mListTypes = DBListTypeController.getListFromCursor(listTypesCursor);

        listTypeAdapter = new ListTypeCursorAdapter(mActivity);
        lstListType.setAdapter(listTypeAdapter);
        listTypeAdapter.swapCursor(listTypesCursor);

        dialog.show();
        // Runs after the spinner has its cursor, so setSelection has rows to choose from.
        initListData();
    }

    private void initListData() {

        // A non-zero _id, as set when a list was loaded by id, restores the name and the spinner
        // position of the stored type.
        if (mListModel._id != 0) {
            etName.setText(mListModel.name);
            lstListType.setSelection(getSelectedListTypePosition(mListModel.listTypeId));
        }
    }

    /**
     * Linear search of mListTypes by type id. If no type matches, it falls back to position 0. For
     * example, types with ids [3, 5, 8] and listTypeId 5 give 1.
     */
    private int getSelectedListTypePosition(int listTypeId) {
        int pos = 0;

        for (int i = 0; i < mListTypes.size(); i++) {
            if (mListTypes.get(i)._id == listTypeId) {
                pos = i;
                break;
            }
        }

        return pos;

    }

    /**
     * The name is checked first, so at most one error toast shows per tap. A type id of 0 counts
     * as no type chosen.
     */
    private boolean isValid() {
        boolean valid = true;

        mName = getName();
        listTypeId = getListTypeId();
        if (TextUtils.isEmpty(mName)) {
            valid = false;
            DialogsManager.showToast(mActivity,
                    mActivity.getString(R.string.error_not_valid_name));
        } else if (listTypeId == 0) {
            valid = false;
            DialogsManager.showToast(mActivity,
                    mActivity.getString(R.string.error_not_valid_list_type));
        }

        return valid;
    }


    private String getName() {
        return etName.getText().toString();
    }

    /**
     * The spinner returns its selected item as a Cursor on that row, and this reads the row's _id
     * column.
     */
    private int getListTypeId() {
        Cursor c = (Cursor) lstListType.getSelectedItem();
        return c.getInt(c.getColumnIndex("_id"));
    }

    /**
     * Called only after isValid, so mName and listTypeId hold the values from this Save tap.
     */
    private void addNewList() {
        PreferenceFactory prefs = new PreferenceFactory(mActivity);
        AppUser appUser = prefs.getCurrentUser();
        int listId = 0;
        if (mName == null || mFolderId == -1 || listTypeId == 0) {
            DialogsManager.showToast(mActivity,
                    mActivity.getString(R.string.error_unknown));
        }

        int ownerId = appUser.user.localId;
        mListModel.name = getName();
        mListModel.dateModified = System.currentTimeMillis();
        mListModel.isSynced = false;

        // Existing list. The name, the chosen list type, the modified date and the sync flag
        // change; folderId keeps the loaded value. Member rows are deleted first and rebuilt below
        // from mListMembers plus the folder's members.
        if (mListModel._id > 0) {
            DBListMembersController.delete(mActivity, "list_id=" + mListModel._id);
            listId = mListModel._id;
            mListModel.listTypeId = listTypeId;
            DBListController.update(mActivity, mListModel);

        } else {
            mListModel.folderId = mFolderId;
            mListModel.name = mName;
            mListModel.listTypeId = listTypeId;
            mListModel.ownerId = ownerId;
            mListModel.dateCreated = System.currentTimeMillis();

            Uri uri = DBListController.insert(mActivity, mListModel);
            if (uri != null) {
                // The new list id is the second URI path segment; a path /x/7 has segments [x, 7],
                // giving 7.
                listId = Integer.parseInt(uri.getPathSegments().get(1));

                //add owner to list members/users
                DBListMemberModel member = new DBListMemberModel();
                member.listId = listId;
                member.userId = appUser.user.localId;
                DBListMembersController.insert(mActivity, member);

                AnalyticsUtil.trackAction("AddList");
                Log.i("AddListDialog", "list inserted " + uri.toString());
            } else {
                Log.e("AddListDialog", "list insertion failed");
                DialogsManager.showToast(mActivity, mActivity.getString(R.string.error_unknown));
                // On a failed insert the dialog stays open, and no members are written and no
                // listener is called.
                return;
            }
        }

        // Chosen members are written first, then the folder's members are added to the same list.
        ListUtils.addMembersToList(mActivity, listId, mListMembers);

        ListUtils.addFolderMembersToList(mActivity, mFolderId, listId);

        // Sharing side effects need at least two chosen members; with one or none there is no
        // invite event, no toast and no sync.
        if (mListMembers != null && mListMembers.size() > 1) {

            JSONObject params = new JSONObject();
            try {
                params.put("Count", mListMembers.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AnalyticsUtil.trackAction("InviteListUsers", params);
            Toast.makeText(mActivity, mActivity.getString(R.string.list_shared), Toast.LENGTH_LONG).show();
            SyncUtils.TriggerRefresh();
        }

        // When hosted by MainActivity, the parent folder is reloaded from the database and shown
        // again, so the new or changed list is visible.
        if (mActivity instanceof MainActivity) {
            String where = "_id=" + mFolderId;
            Cursor cursor = DBFolderController.get(mActivity, where);
            DBFolderModel folderModel = DBFolderController.getItemFromCursor(cursor);

            ((MainActivity) mActivity).showFolder(folderModel);
        }
        // The dialog closes before the listener receives the saved model.
        dialog.dismiss();
        if (listSavedListener != null)
            listSavedListener.onListSaved(mListModel);
    }

    /**
     * One listener serves Cancel, Save and the sharing button, and dispatches on the view id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btnCancel:
                    dialog.dismiss();

                    break;
                case R.id.btnSave:
                    if (isValid()) {
                        addNewList();
                    }
                    break;
                case R.id.btnSharingOptions:
                    AnalyticsUtil.trackAction("ShareListFromDialog");

                    // Ids already chosen are passed in so the picker opens with them selected. The
                    // result arrives through onMembersChosen.
                    final ChooseMembersDialog contactsDialog = ChooseMembersDialog.getInstance(mActivity);
                    contactsDialog.setSelectionMode(ChooseMembersDialog.SelectionMode.SELECT_MULTIPLE);
                    contactsDialog.setOnMembersChosenListener(addListDialog);
                    if (mListMembers.size() > 0) {
                        ArrayList<Integer> ids = new ArrayList<Integer>();
                        for (DBUserModel user : mListMembers) {
                            ids.add(user._id);
                        }
                        contactsDialog.setSelectedMembers(ids);
                    }
                    contactsDialog.showDialog();

                    break;

                default:
                    break;
            }

        }
    };

    @Override
    public void onMembersChosen(ArrayList<DBUserModel> members) {
        // Replaces the whole selection; nothing is stored until Save.
        mListMembers = members;
    }

    public void setOnListSavedListener(ListSavedListener listener) {
        listSavedListener = listener;
    }

    public interface ListSavedListener {
        public void onListSaved(DBListModel listModel);
    }
}
