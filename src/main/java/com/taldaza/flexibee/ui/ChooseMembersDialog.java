/*
 * Shows a searchable list of stored users in a dialog and passes the chosen ones, as user models,
 * to an OnMembersChosenListener, either on a single tap or, in multiple mode, when Save is
 * pressed. The search text and the selection mode become a where clause that initList runs through
 * DBUserController. The resulting cursor feeds both the adapter and the position-to-id lookup in
 * onMemberSelected. Contacts can also be imported: launchContactPicker starts the system picker,
 * the result goes to getContactFromResult, and saveContact finds or creates a user for the chosen
 * email before selecting it. Selected ids collect in mSelectedMembers until returnMembers turns
 * them into one IN query and clears them.
 */
package com.taldaza.flexibee.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaza.flexibee.R;
import com.taldaza.flexibee.adapters.MembersAdapter;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.listeners.OnMemberSelectedListener;
import com.taldaza.flexibee.listeners.OnMembersChosenListener;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBUserController;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;
import com.taldaza.flexibee.utility.AnalyticsUtil;
import com.taldaza.flexibee.utility.LNTConstants;

import java.util.ArrayList;

public class ChooseMembersDialog implements LNTConstants, TextWatcher, OnMemberSelectedListener {
	private Dialog dialog;
	private ListView lstMembers;
	/**
	 * Static and compared by getInstance to tell whether the cached instance belongs to the
	 * calling activity.
	 */
	private static Activity mContext;
	/**
	 * Reused across showDialog calls on the same activity, so the mode, title, listener and
	 * selected ids set on it carry over between showings.
	 */
	private static ChooseMembersDialog instance;
	private MembersAdapter mMembersAdapter;
	EditText txtSearch;
	private Cursor mCursor;
	/**
	 * Local user ids picked so far; addMemberId keeps duplicates out and returnMembers empties the
	 * list after reporting.
	 */
	private ArrayList<Integer> mSelectedMembers;
	private SelectionMode mSelectionMode = SelectionMode.SELECT_SINGLE;
	private OnMembersChosenListener mOnMembersChosenListener;
	private String mDialogTitle;
	/**
	 * Request code passed to startActivityForResult, so the contact picker's result comes back to
	 * the activity under this code.
	 */
	public static final int CONTACT_PICKER_RESULT = 1001;
	public enum SelectionMode {
		SELECT_SINGLE, SELECT_MULTIPLE
	}
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Save is hidden in single mode, so this path only serves multiple selection.
			case R.id.btnSave:
				returnMembers();
				// falls through to close the dialog
			case R.id.btnCancel:
				AnalyticsUtil.trackAction("CancelChooseFromContacts");
				dialog.dismiss();
				break;
			case R.id.btnChooseFromContacts:
				AnalyticsUtil.trackAction("ChooseFromContacts");
				launchContactPicker();
				break;
			default:
				break;
			}
		}
	};
	private ChooseMembersDialog(Activity context) {
		mContext = context;
		mSelectedMembers = new ArrayList<Integer>();
	}
	public static ChooseMembersDialog getInstance(Activity context) {
		// A different activity gets a fresh instance, which starts with an empty selection, single
		// mode, no title and no listener.
		if (instance==null || mContext != context) {
			instance = new ChooseMembersDialog(context);
		}
		return instance;
	}
	public void showDialog() {
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_choose_member);
		if (!TextUtils.isEmpty(mDialogTitle)) {
			TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
			tvTitle.setText(mDialogTitle);
		}
		Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(mOnClickListener);
		Button btnSave = (Button)dialog.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(mOnClickListener);
		ImageButton btnChooseFromContacts = (ImageButton)dialog.findViewById(R.id.btnChooseFromContacts);
		btnChooseFromContacts.setOnClickListener(mOnClickListener);
		txtSearch = (EditText)dialog.findViewById(R.id.txtSearch);
		txtSearch.addTextChangedListener(this);
		TextView tvEmpty = (TextView)dialog.findViewById(R.id.tvEmpty);
		tvEmpty.setText(mContext.getString(R.string.empty_members));
		tvEmpty.setTextColor(mContext.getResources().getColor(R.color.yellow1));
		tvEmpty.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
		tvEmpty.setPadding(7, 7, 7, 7);
		lstMembers = (ListView)dialog.findViewById(R.id.lstMembers);
		mMembersAdapter = new MembersAdapter(mContext, this);
		mMembersAdapter.setDisableMe(false);
		lstMembers.setAdapter(mMembersAdapter);
		lstMembers.setEmptyView(dialog.findViewById(R.id.tvEmpty));
		mMembersAdapter.setOnMemberSelectedListener(this);
		// Clearing the search also runs the first query, so the list is filled before the dialog
		// shows.
		resetSearch();
		// In single mode a tap on a row returns at once, so Save has no use.
		if (mSelectionMode==SelectionMode.SELECT_SINGLE) {
			btnSave.setVisibility(View.GONE);
		}
		dialog.show();
	}
	/**
	 * In multiple mode the current user is left out of the list because returnMembers adds them
	 * anyway. With local id 7 and where "first_name LIKE '%a%'", the clause becomes "(first_name
	 * LIKE '%a%') AND _id <> 7", and an empty where becomes "_id <> 7". The parentheses keep the
	 * search's ORs from binding to the AND.
	 */
	private void initList(String where) {
		PreferenceFactory prefs = new PreferenceFactory(mContext);
		AppUser appUser = prefs.getCurrentUser();
		if (mSelectionMode==SelectionMode.SELECT_MULTIPLE) {
			if (!TextUtils.isEmpty(where)) {
				where = "(" + where + ") AND ";
			}
			where += "_id <> " + appUser.user.localId;
		}
		// onMemberSelected maps list positions through mCursor, so it must stay the cursor the
		// adapter shows. changeCursor closes the one shown before.
		mCursor = DBUserController.get(mContext, where);
		mMembersAdapter.changeCursor(mCursor);
		mMembersAdapter.notifyDataSetChanged();
	}
	public void resetSearch() {
		// Setting empty text fires onTextChanged, which already queries the full list before the
		// call below queries it again.
		txtSearch.setText("");
		initList("");
	}
	public void setSelectionMode(SelectionMode sm) {
		mSelectionMode = sm;
	}
	/**
	 * In multiple mode the current user is added because the list hides them. Ids [3, 5] build
	 * "(3,5,", and cutting the trailing comma gives "(3,5)" for the IN query, whose rows become
	 * the models sent to the listener.
	 */
	public void returnMembers() {
		if (mSelectionMode==SelectionMode.SELECT_MULTIPLE) {
			AnalyticsUtil.trackAction("SaveAfterChoosingMember");
			PreferenceFactory prefs = new PreferenceFactory(mContext);
			AppUser appUser = prefs.getCurrentUser();
			mSelectedMembers.add(appUser.user.localId);
		}
		ArrayList<DBUserModel> userModels = new ArrayList<DBUserModel>();
		String ids = "(";
		for (int id : mSelectedMembers) {
			ids += id + ",";
		}
		ids = ids.substring(0, ids.length()-1) + ")";
		Cursor c = DBUserController.get(mContext, "_id IN " + ids);
		userModels = DBUserController.getListFromCursor(c);
		if (mOnMembersChosenListener != null) {
			mOnMembersChosenListener.onMembersChosen(userModels);
		}
		// The next showing starts with no selection unless setSelectedMembers supplies one.
		mSelectedMembers.clear();
	}
	@Override
	public void afterTextChanged(Editable s) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String where = "";
		if (s.length() == 0) {
			initList(where);
		} else {
			// quotes are doubled so the search text stays inside the SQL literal
			String search = s.toString().replace("'", "''");
			where = "first_name LIKE '%" + search + "%'" + " OR " + "last_name LIKE '%" + search + "%'" + " or " + "email LIKE '%" + search + "%'";
			initList(where);
		}
	}
	public void launchContactPicker() {
        // ACTION_PICK on the contacts URI returns the chosen contact's URI as the result Intent's
        // data.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
        mContext.startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
	}
    /**
     * Handles the contact picker result that the activity hands back. Several emails open a
     * chooser, one is saved directly, and none offers to pick another contact.
     */
    public void getContactFromResult(Intent data) {
        Uri result = null;
        if (data != null) {
            result = data.getData();
            // The last path segment of the picked contact URI is used as the contact id for the
            // email query.
            String id = result.getLastPathSegment();
            Cursor c = mContext.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + "=?", new String[] {id}, null);
            c.moveToFirst();
            	// Several email rows go to the chooser, which then owns and closes the cursor.
            	// Zero or one row is handled here, and saveContact shows the no-email alert when
            	// there are none.
            	if (c.getCount()>1) {
            		showContactSelectionDialog(c);
            	} else {
            		saveContact(c, 0);
            		c.close();
            	}
        }
    }
    public void saveContact(final Cursor c, int position) {
    	c.moveToPosition(position);
        int emailIndex = c.getColumnIndex(Email.DATA);
        int nameIndex = c.getColumnIndex("display_name");
        String email = "";
        // With no rows or no email column the email stays empty, and the alert below replaces the
        // save.
        if (c.getCount()>0 && emailIndex>-1) {
        	email = c.getString(emailIndex);
        }
        if (!email.equals("")) {
        	// The display name is split on spaces: "Ann Lee Smith" gives first name Ann and last
        	// name Lee, and the rest is dropped.
        	String[] names = c.getString(nameIndex).split(" ");
            // Looks for an existing user with this email; quotes are doubled so the value stays
            // inside the SQL literal.
            Cursor emailCursor = DBUserController.get(mContext, "email='" + email.replace("'", "''") + "'");
            int userId;
            // A null cursor leads to inserting a new user; otherwise the first row's _id is used.
            if (emailCursor==null) {
            	DBUserModel userModel = new DBUserModel();
            	userModel.email = email;
            	if (names.length>0) {
            		userModel.firstName = names[0];
            	}
            	if (names.length>1) {
            		userModel.lastName = names[1];
            	}
            	Uri uri = DBUserController.insert(mContext, userModel);
            	// The new row id is read from the second path segment of the URI returned by the
            	// insert.
            	userId = Integer.parseInt(uri.getPathSegments().get(1));
            } else {
            	emailCursor.moveToPosition(0);
            	userId = emailCursor.getInt(emailCursor.getColumnIndex("_id"));
            	emailCursor.close();
            }
			// Single mode replaces the selection with this user, returns it and closes the dialog;
			// multiple mode only adds it to the selection.
			if (mSelectionMode == SelectionMode.SELECT_SINGLE) {
				mSelectedMembers = new ArrayList<Integer>();
				addMemberId(userId);
				returnMembers();
				dialog.dismiss();
			} else {
				addMemberId(userId);
			}
			// Queries the list again so a newly inserted user appears.
			resetSearch();
        } else {

        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        	alertDialogBuilder.setTitle(R.string.error);
        	alertDialogBuilder
        	.setMessage(mContext.getString(R.string.email_not_found))
        	.setCancelable(false)
        	.setPositiveButton(R.string.choose_another_contact, new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog,int id) {
        			launchContactPicker();
        		}
        	})
        	.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog,int id) {
        			// if this button is clicked, just close
        			// the dialog box and do nothing
        			dialog.dismiss();
        		}
        	});
        	AlertDialog alertDialog = alertDialogBuilder.create();
        	alertDialog.show();
        }
    }
    public void showContactSelectionDialog(final Cursor c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.select_email);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        // A checked item of -1 starts with nothing selected, and each row is labelled from the
        // cursor's email column; which is the cursor position that saveContact moves to.
        builder.setSingleChoiceItems(c, -1, c.getColumnName(c.getColumnIndex(Email.DATA)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveContact(c, which);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // the chooser reads the contact's emails until it closes
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                c.close();
            }
        });
        dialog.show();
    }
	@Override
	public void onMemberSelected(int position, boolean isSelected) {
		// Does nothing until initList has set a cursor.
		if (mCursor!=null) {
			mCursor.moveToPosition(position);
			int memberId = mCursor.getInt(mCursor.getColumnIndex("_id"));
			if (mSelectionMode == SelectionMode.SELECT_SINGLE) {
				// Single mode keeps only the tapped id, returns it and closes the dialog.
				mSelectedMembers.clear();
				addMemberId(memberId);
				returnMembers();
				dialog.dismiss();
			} else {
				mCursor.moveToPosition(position);
				// In multiple mode the row's new check state decides whether its id is added or
				// removed.
				if (isSelected) {
					addMemberId(memberId);
				} else {
					removeMemberId(memberId);
				}
			}
		}
	}
	public void addMemberId(int memberId) {
		// The list holds boxed Integers, so contains compares by value and a repeated id is
		// ignored.
		if (!mSelectedMembers.contains(memberId)) {
			mSelectedMembers.add(memberId);
		}
	}
	public void removeMemberId(int memberId) {
		for (int i=0; i<mSelectedMembers.size(); i++) {
			if (memberId == mSelectedMembers.get(i)) {
				mSelectedMembers.remove(i);
			}
		}
	}
	public void setOnMembersChosenListener(OnMembersChosenListener listener) {
		mOnMembersChosenListener = listener;
	}
	/**
	 * Returns the live list, so a caller's changes affect the selection directly.
	 */
	public ArrayList<Integer> getSelectedMembers() {
		return mSelectedMembers;
	}
	public void setSelectedMembers(ArrayList<Integer> members) {
		// Keeps the caller's list itself, so later adds, removes and the clear in returnMembers
		// change that same list.
		mSelectedMembers = members;
	}
	public void setTitle(String title) {
		mDialogTitle = title;
	}
}
