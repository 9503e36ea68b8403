/*
 * Shows a dialog to create a new folder or edit one loaded by id, then saves it to the local
 * database. A constructor prepares mFolderModel and mFolderMembers, showAddFolderDialog builds the
 * views, and one shared click listener sends Save through isValid and then addNewFolder. The
 * sharing button opens ChooseMembersDialog, and its result comes back through onMembersChosen,
 * which replaces mFolderMembers. Saving writes the folder row, the owner and member rows, and
 * sometimes an analytics event, a toast and a sync. It then dismisses the dialog and passes the
 * saved model to the FolderSavedListener, if one is set.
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
import android.widget.TextView;
import android.widget.Toast;

import com.taldaza.flexibee.R;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.listeners.OnMembersChosenListener;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderMembersController;
import com.taldaza.flexibee.storage.dbmodel.DBFolderMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBFolderModel;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;
import com.taldaza.flexibee.sync.SyncUtils;
import com.taldaza.flexibee.utility.AnalyticsUtil;
import com.taldaza.flexibee.utility.DialogsManager;
import com.taldaza.flexibee.utility.FolderUtils;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFolderDialog implements LNTConstants,
        OnMembersChosenListener {

    Activity mActivity;
    private EditText etName;
    /**
     * Self-reference for the anonymous click listener, where `this` would mean the listener rather
     * than the dialog.
     */
    private final AddFolderDialog addFolderDialog = this;
    Dialog dialog;
    private String mName;
    private TextView tvTitle;
    private FolderSavedListener folderSavedListener;
    private ArrayList<DBUserModel> mFolderMembers;
    private DBFolderModel mFolderModel;

    public interface FolderSavedListener {
        public void onFolderSaved(DBFolderModel folderModel);
    }

    public AddFolderDialog(Activity activity) {
        mActivity = activity;
        mFolderModel = new DBFolderModel();
        mFolderMembers = new ArrayList<DBUserModel>();
    }

    /**
     * Edit mode loads the folder row by id and its current members. If the query returns no
     * cursor, it keeps an empty model and an empty member list.
     */
    public AddFolderDialog(Activity activity, int folderId) {
        this(activity);
        Cursor c = DBFolderController.get(activity, "_id=" + folderId);

        if (c != null) {
            mFolderModel = DBFolderController.getItemFromCursor(c);
            c.close();
            mFolderMembers = FolderUtils.getFolderMembers(activity, mFolderModel._id);
        } else {
            mFolderModel = new DBFolderModel();
        }
    }

    /**
     * Views are looked up only after setContentView, so etName and tvTitle are null until this
     * runs. Call it before anything that reads the name field.
     */
    public void showAddFolderDialog() {
        dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_folder);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(mOnClickListener);
        Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(mOnClickListener);
        Button btnShareFolder = (Button) dialog.findViewById(R.id.btnSharingOptions);
        btnShareFolder.setOnClickListener(mOnClickListener);

        etName = (EditText) dialog.findViewById(R.id.etName);
        etName.setHint(mActivity.getString(R.string.folder_name));

        tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(mActivity.getString(R.string.add_folder));

        dialog.show();

        // Runs after the views are bound, because it writes into etName.
        initFolderData();
    }

    private void initFolderData() {

        // A non-zero _id, as set when a folder was loaded by id, fills the name field with the
        // stored name.
        if (mFolderModel._id != 0) {
            etName.setText(mFolderModel.name);
        }
    }

    /**
     * Also caches the trimmed-free text in mName. Any empty text, including no text, fails with a
     * toast, and the dialog stays open.
     */
    private boolean isValid() {
        boolean valid = true;

        mName = getName();
        if (TextUtils.isEmpty(mName)) {
            valid = false;
            DialogsManager.showToast(mActivity,
                    mActivity.getString(R.string.error_not_valid_name));
        }

        return valid;
    }


    private String getName() {
        return etName.getText().toString();
    }

    /**
     * Only reached from Save after isValid passed. It branches on _id: a positive id updates the
     * existing row, anything else inserts a new row and records the current user as the owner.
     */
    private void addNewFolder() {
        PreferenceFactory prefs = new PreferenceFactory(mActivity);
        AppUser appUser = prefs.getCurrentUser();
        int folderId = 0;

        if (appUser == null) {
            // Saving needs a logged-in user, whose local id becomes the folder owner.
            throw new IllegalArgumentException("user is null, you have to login");
        } else {
            int ownerId = appUser.user.localId;
            mFolderModel.name = getName();
            mFolderModel.dateModified = System.currentTimeMillis();
            mFolderModel.isSynced = false;

            if (mFolderModel._id > 0) {
                // Existing member rows are cleared first, so the rows written by
                // addMembersToFolder below match the current selection instead of adding to the
                // old set.
                DBFolderMembersController.delete(mActivity, "folder_id=" + mFolderModel._id);
                folderId = mFolderModel._id;
                DBFolderController.update(mActivity, mFolderModel);
                AnalyticsUtil.trackAction("UpdateFolder");

            } else {
                mFolderModel.ownerId = ownerId;
                mFolderModel.dateCreated = System.currentTimeMillis();

                Uri uri = DBFolderController.insert(mActivity, mFolderModel);
                if (uri != null) {
                    // The new row id is the second path segment of the returned URI; a path /x/12
                    // has segments [x, 12], giving 12. It is stored back on the model so the
                    // listener gets the id.
                    folderId = Integer.parseInt(uri.getPathSegments().get(1));
                    mFolderModel._id = folderId;

                    //add owner to folder members
                    DBFolderMemberModel member = new DBFolderMemberModel();
                    member.folderId = folderId;
                    member.userId = appUser.user.localId;
                    DBFolderMembersController.insert(mActivity, member);

                    AnalyticsUtil.trackAction("AddFolder");

                    Log.i("AddFolderDialog", "folder inserted " + uri.toString());
                } else {
                    Log.e("AddFolderDialog", "folder insertion failed");
                }
            }

            // Runs for both the insert and the update path, using whatever selection
            // onMembersChosen last delivered.
            FolderUtils.addMembersToFolder(mActivity, folderId, mFolderMembers);

            // Sharing side effects happen only with two or more members. With one or none there is
            // no invite event, no toast and no sync trigger.
            if (mFolderMembers != null && mFolderMembers.size() > 1) {

                JSONObject params = new JSONObject();
                try {
                    params.put("Count", mFolderMembers.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AnalyticsUtil.trackAction("InviteFolderUsers", params);

                Toast.makeText(mActivity, mActivity.getString(R.string.folder_shared), Toast.LENGTH_LONG).show();

                SyncUtils.TriggerRefresh();
            }

            // The dialog closes before the listener is told, and the listener receives the model
            // with its id set.
            dialog.dismiss();
            if (folderSavedListener != null)
                folderSavedListener.onFolderSaved(mFolderModel);
        }
    }

    /**
     * One listener serves all three buttons and dispatches on the view id.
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
                        addNewFolder();
                    }

                    break;

                case R.id.btnSharingOptions:
                    AnalyticsUtil.trackAction("ShareFolderFromDialog");

                    // Any ids already chosen are passed in so the picker opens with them selected.
                    // The new choice arrives through onMembersChosen.
                    final ChooseMembersDialog contactsDialog = ChooseMembersDialog.getInstance(mActivity);
                    contactsDialog.setSelectionMode(ChooseMembersDialog.SelectionMode.SELECT_MULTIPLE);
                    contactsDialog.setOnMembersChosenListener(addFolderDialog);
                    if (mFolderMembers.size() > 0) {
                        ArrayList<Integer> ids = new ArrayList<Integer>();
                        for (DBUserModel user : mFolderMembers) {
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
        // Replaces the whole selection; nothing is written to the database until Save.
        mFolderMembers = members;
    }

    public void setOnFolderSavedListener(FolderSavedListener listener) {
        folderSavedListener = listener;
    }
}
