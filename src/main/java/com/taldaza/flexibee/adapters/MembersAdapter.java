/*
 * Lists members from a cursor, each with a checkbox. swapCursor rebuilds a checked flag per row by
 * matching each row's "_id" against the dialog's selected ids. bindView reads that flag by cursor
 * position, and a checkbox click reports the position and its new state to the listener. The
 * current user's row gets " (Me)" appended, and its name is disabled while mDisableMe is set.
 * bindView needs mCheckedMembers, which is only created when a non-null cursor is swapped in.
 */
package com.taldaza.flexibee.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldaza.flexibee.R;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.listeners.OnMemberSelectedListener;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.ui.ChooseMembersDialog;
import com.taldaza.flexibee.utility.LNTConstants;

import java.util.ArrayList;

public class MembersAdapter extends CursorAdapter implements LNTConstants,
		View.OnClickListener {

	private LayoutInflater inflater;
	private OnMemberSelectedListener mOnMemberSelectedListener;
	private ChooseMembersDialog mDialog;
	/**
	 * One flag per cursor row, indexed by cursor position.
	 */
	private boolean[] mCheckedMembers;
	private boolean mDisableMe = true;

	private class ViewHolder {
		TextView tvName, tvEmail;
		CheckBox chkContact;

	}

	public MembersAdapter(Context context,
			ChooseMembersDialog chooseMembersDialog) {
		super(context, null, 0);
		this.mDialog = chooseMembersDialog;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public void bindView(View view, Context context, Cursor c) {

		// The holder is attached in newView; a view without it is left unbound.
		ViewHolder h = (ViewHolder) view.getTag(R.string.TAG_HOLDER);

		if (h != null) {

			AppUser currUser = new PreferenceFactory(mContext).getCurrentUser();

			String email = c.getString(c.getColumnIndex("email"));
			String fName = c.getString(c
					.getColumnIndex("first_name"));
			String lName = c.getString(c
					.getColumnIndex("last_name"));

			String name;

			// With a first name, "Ann" and "Lee" become "Ann Lee" and the email shows on its own
			// line. Without one, the email becomes the name and the email line is hidden.
			if (!TextUtils.isEmpty(fName)) {
				name = fName + " " + lName;
				h.tvEmail.setVisibility(View.VISIBLE);
			} else {
				name = email;
				h.tvEmail.setVisibility(View.GONE);
			}

			// Re-enabled on every bind because views are recycled: a row reused from the "Me" row
			// would otherwise stay disabled.
			h.tvName.setEnabled(true);
			if (email.equals(currUser.user.email)) {
				name = name + " (Me)";
				if (mDisableMe) {
					h.tvName.setEnabled(false);

				}
			}

			h.tvName.setText(name);
			h.tvEmail.setText(email);

			// Positions are stored on the views so onClick can map a click back to a cursor row.
			h.tvName.setTag(R.string.TAG_POSITION, c.getPosition());
			h.chkContact.setTag(R.string.TAG_POSITION, c.getPosition());
			h.chkContact.setChecked(mCheckedMembers[c.getPosition()]);
			h.chkContact.setOnClickListener(this);

		}

	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		View v = inflater.inflate(R.layout.item_members, parent, false);

		ViewHolder holder = new ViewHolder();

		holder.chkContact = (CheckBox) v.findViewById(R.id.chkContact);
		holder.tvName = (TextView) v.findViewById(R.id.txtName);
		holder.tvEmail = (TextView) v.findViewById(R.id.txtEmail);

		v.setTag(R.string.TAG_HOLDER, holder);

		return v;
	}

	@Override
	public int getCount() {
		return getCursor() == null ? 0 : super.getCount();
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {

		// super.swapCursor returns the previous cursor; the checked states belong to the new one
		Cursor cursor = super.swapCursor(newCursor);
		// A null cursor leaves the previous checked flags untouched.
		if (newCursor != null) {
			int count = newCursor.getCount();
			mCheckedMembers = new boolean[count];

			ArrayList<Integer> selectedMembers = mDialog.getSelectedMembers();

			// Each row is checked against every selected id. With selected ids [4, 9] and row ids
			// 9, 2, the flags become [true, false].
			for (int i = 0; i < count; i++) {
				newCursor.moveToPosition(i);
				int memberId = newCursor.getInt(newCursor
						.getColumnIndex("_id"));
				for (int id : selectedMembers) {
					if (id == memberId) {

						mCheckedMembers[i] = true;
						break;
					}
				}
			}
		} else {
			return cursor;
		}

		return cursor;
	}

	public void setOnMemberSelectedListener(
			OnMemberSelectedListener onMemberSelectedListener) {
		mOnMemberSelectedListener = onMemberSelectedListener;
	}

	@Override
	public void onClick(View view) {
		if (mOnMemberSelectedListener != null) {
			CheckBox contact = (CheckBox) view;
			// The checkbox has already toggled by the time onClick runs, so isChecked gives the
			// new state.
			int position = (Integer) contact.getTag(R.string.TAG_POSITION);
			mOnMemberSelectedListener
					.onMemberSelected(position, contact.isChecked());
		}
	}

	/**
	 * Only rows bound after this call pick up the new setting.
	 */
	public void setDisableMe(boolean disableMe) {
		mDisableMe = disableMe;
	}

}
