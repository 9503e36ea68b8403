/*
 * Builds the section headers of a sectioned menu list. A header whose caption equals the localized
 * "folders" string gets add-folder and manage-folder buttons; any other header gets a plain
 * layout. A click on one of those buttons calls onNewFolder or onManageFolder on the folder
 * listener. A long click shows a toast naming the button's action.
 */
package com.taldaza.flexibee.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taldaza.flexibee.R;
import com.taldaza.flexibee.listeners.OnFolderListener;
import com.taldaza.flexibee.utility.DialogsManager;

public class MenuListAdapter extends SectionedListAdapter implements
		View.OnClickListener {

	OnFolderListener mOnFolderListener;
	Context mContext;

	public MenuListAdapter(Context context, OnFolderListener onFolderListener) {
		super(context);
		mContext = context;
		mOnFolderListener = onFolderListener;
	}

	@Override
	protected View getHeaderView(String caption, int index, View convertView,
			ViewGroup parent) {

		// A recycled header is returned as is, so its caption and buttons stay as they were set
		// when it was inflated.
		View headerView = convertView;

		if (headerView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The match is on the translated text, so it depends on the folders section being
			// captioned with that same string resource.
			if (caption.equals(context.getString(R.string.folders))) {
				headerView = layoutInflater.inflate(
						R.layout.item_menu_header_folders, null);
				headerView.setBackgroundColor(Color.BLACK);
				ImageButton btnAddFolder, btnManageFolders;

				btnAddFolder = (ImageButton) headerView
						.findViewById(R.id.btnAddFolder);
				btnManageFolders = (ImageButton) headerView
						.findViewById(R.id.btnManagerFolders);

				btnAddFolder.setOnClickListener(this);
				// Each button gets this adapter for clicks and the shared listener below for long
				// clicks.
				btnAddFolder.setOnLongClickListener(mOnLongClickListener);

				btnManageFolders.setOnClickListener(this);
				btnManageFolders.setOnLongClickListener(mOnLongClickListener);
			}

			else {
				headerView = layoutInflater.inflate(R.layout.item_menu_header,
						null);
				headerView.setBackgroundColor(Color.BLACK);
			}

			TextView header = (TextView) headerView
					.findViewById(R.id.menuHeader);

			header.setText(caption);
		}

		return headerView;
	}

	View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long click for the two folder buttons; for any other
			// view, false lets normal handling go on.
			boolean longClickHandled = true;
			switch (v.getId()) {

			case R.id.btnManagerFolders:
				DialogsManager.showToast(mContext,
						mContext.getString(R.string.manage_folders));
				break;

			case R.id.btnAddFolder:
				DialogsManager.showToast(mContext,
						mContext.getString(R.string.add_new_folder));
				break;

			default:
				longClickHandled = false;
				break;
			}

			return longClickHandled;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnManagerFolders:
			// With no listener, the buttons do nothing on click.
			if (mOnFolderListener != null) {
				mOnFolderListener.onManageFolder();
			}
			break;

		case R.id.btnAddFolder:
			if (mOnFolderListener != null) {
				mOnFolderListener.onNewFolder();
			}
			break;

		default:
			break;
		}
	}

}
