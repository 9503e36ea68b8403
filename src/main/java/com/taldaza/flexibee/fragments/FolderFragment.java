/*
 * Shows the lists of one folder as ViewPager pages mirrored by action bar tabs, and lets the user
 * add a list or share the current list or the whole folder. updateAdapter queries the folder's
 * lists that the current user belongs to and swaps that cursor into the pager adapter. initViews
 * then rebuilds the tabs and the empty-state view. Tab taps and page swipes keep each other in
 * step through selectedPosition, which also tells the share actions which list is current. Each
 * share action opens a member picker and raises one of two flags. onMembersChosen reads that flag
 * to replace the folder's or list's members, marks the record unsynced and triggers a sync.
 */
package com.taldaza.flexibee.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.MainActivity;
import com.taldaza.flexibee.adapters.ListsPagerAdapter;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.listeners.OnMembersChosenListener;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbcontroller.DBListMembersController;
import com.taldaza.flexibee.storage.dbmodel.DBFolderModel;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;
import com.taldaza.flexibee.sync.SyncUtils;
import com.taldaza.flexibee.ui.AddListDialog;
import com.taldaza.flexibee.ui.ChooseMembersDialog;
import com.taldaza.flexibee.utility.AnalyticsUtil;
import com.taldaza.flexibee.utility.DialogsManager;
import com.taldaza.flexibee.utility.FolderUtils;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.ListUtils;
import com.taldaza.flexibee.utility.Log;
import com.taldaza.flexibee.utility.StringUtil;

import java.util.ArrayList;

public class FolderFragment extends SherlockFragment implements
		ActionBar.TabListener, LNTConstants, OnMembersChosenListener {

	public static final String KEY_FOLDER_ID = "KEY_FOLDER_ID";
	private static final String TAG = FolderFragment.class.getSimpleName();
	/**
	 * Stays -1 until onCreate reads the argument; it is spliced into SQL where clauses and passed
	 * to the add-list dialog.
	 */
	private int mFolderId = -1;
	/**
	 * Index of the page and tab now shown; the share-list action and onMembersChosen turn it into
	 * a list id through the adapter.
	 */
	private int selectedPosition = 0;
	private int mCurrentTabIndex = 0;

	ViewPager mViewPager;
	ListsPagerAdapter mListsPagerAdapter;
	ActionBar actionBar;
	MainActivity mActivity;
	TextView tvEmpty;

	/**
	 * At most one of these is true at a time; a share menu action sets them just before the picker
	 * opens, and onMembersChosen clears the one it handled.
	 */
	private boolean sharingFolders = false;
	private boolean sharingLists = false;

	/**
	 * Keeping the id in the arguments bundle lets onCreate read it again when the system
	 * re-creates the fragment.
	 */
	public static FolderFragment newInstance(int folderId) {
		FolderFragment fragment = new FolderFragment();
		final Bundle args = new Bundle();
		args.putInt(KEY_FOLDER_ID, folderId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mFolderId = getArguments().getInt(KEY_FOLDER_ID);
		}
		// The adapter is created once per fragment instance, before any view exists; updateAdapter
		// later swaps cursors into it instead of replacing it.
		mListsPagerAdapter = new ListsPagerAdapter(getChildFragmentManager());
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_folder, container,
				false);
		// The freshly inflated view must be passed in because initViews looks up the pager and the
		// empty label inside it.
		updateAdapter(view);
		return view;
	}

	private void initViews(View view) {
		actionBar = getSherlockActivity().getSupportActionBar();
		// Tab navigation mode must be on for the tabs that addTabs adds to appear.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// prepare view pager and add lists
		if (mListsPagerAdapter == null
				|| mListsPagerAdapter.getCursor() == null
				|| mListsPagerAdapter.getCursor().getCount() <= 0) {
			DialogsManager.showToast(getActivity(), "Add new list");
			Log.d(TAG, "initViews(): list null or zero");
		} else {
			mListsPagerAdapter.notifyDataSetChanged();
		}
		tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
		tvEmpty.setText("Add your first list");
		tvEmpty.setTextColor(getResources().getColor(android.R.color.white));
		tvEmpty.setBackgroundColor(getResources().getColor(R.color.yellow1));
		tvEmpty.setPadding(7, 7, 7, 7);
		tvEmpty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddListDialog addListDialog = new AddListDialog(
						FolderFragment.this.getActivity(), mFolderId);
				addListDialog.showAddListDialog();
			}
		});

		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mViewPager.setAdapter(mListsPagerAdapter);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// When swiping between pages, select the
						// corresponding tab.
						actionBar.setSelectedNavigationItem(position);
						selectedPosition = position;

						// Allow opening the sliding menu from anywhere only
						// on the first list
						FolderFragment.this.changeSlidingMenuMode(position);
					}
				});

		addTabs();

		// With no lists, only the clickable empty label is shown, and it opens the add-list dialog
		// for this folder.
		if (mListsPagerAdapter.getCount() == 0) {
			tvEmpty.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
		} else {
			tvEmpty.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
		}

		/** If we have selected a tab earlier */
		if (mListsPagerAdapter.getCount() > 0) {
			if (selectedPosition == 0) {
				mViewPager.setCurrentItem(mCurrentTabIndex);
			} else {
				mViewPager.setCurrentItem(selectedPosition);
			}
		}

	}

	/**
	 * On the first page, a swipe anywhere may open the sliding menu; on any other page only an
	 * edge swipe does, so that swipes in the middle move between lists.
	 */
	private void changeSlidingMenuMode(int position) {
		switch (position) {
		case 0:
			// full screen touch mode
			mActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;
		default:
			// margin touch mode
			mActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			break;
		}
	}

	private void addTabs() {
		// adding the first tab selects it, which would move selectedPosition to 0
		int shownPosition = selectedPosition;
		// remove previous tabs if exist
		if (actionBar != null) {
			actionBar.removeAllTabs();
		}

		// Invalidating makes the activity call onCreateOptionsMenu again, so the folder menu is
		// inflated for the new tab set.
		ActivityCompat.invalidateOptionsMenu(getActivity());

		// add lists to tabs
		for (int i = 0; i < mListsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(mListsPagerAdapter.getPageTitle(i))
					.setTabListener(FolderFragment.this));
		}
		selectedPosition = shownPosition;
	}

	/**
	 * This mirrors onPageSelected in the other direction, so tapping a tab moves the pager and
	 * updates selectedPosition.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// When the tab is selected, switch to the
		// corresponding page in the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
		selectedPosition = tab.getPosition();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The action bar belongs to the activity, so without this the tabs would outlive the
		// fragment and keep it as their listener.
		if (actionBar != null) {
			actionBar.removeAllTabs();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.folder, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The add action returns true at once; both share actions break out and end at the super
		// call.
		switch (item.getItemId()) {

		case R.id.action_add_list:
			AnalyticsUtil.trackAction("AddListFromMenu");
			showAddListDialog();
			return true;

		case R.id.action_share_list:
			AnalyticsUtil.trackAction("ShareListFromMenu");
			// choose selected list
			int listId = mListsPagerAdapter.getListId(selectedPosition);

			// create dialog where you can add list members
			ChooseMembersDialog contactsDialog = ChooseMembersDialog
					.getInstance(getActivity());
			contactsDialog.setSelectionMode(ChooseMembersDialog.SelectionMode.SELECT_MULTIPLE);
			contactsDialog.setOnMembersChosenListener(this);

			// get users from list and set them as selected in dialog
			ArrayList<DBUserModel> listMembers = ListUtils.getListMembers(
					mActivity, listId);
			// Existing members are preselected by _id, so the picker opens showing the current
			// sharing; with no members nothing is preselected.
			if (listMembers.size() > 0) {
				ArrayList<Integer> members = new ArrayList<Integer>();
				for (DBUserModel user : listMembers) {
					members.add(user._id);
				}
				contactsDialog.setSelectedMembers(members);
			}
			contactsDialog.showDialog();

			// The dialog calls back through onMembersChosen, and these flags tell that callback it
			// is a list, not the folder, that is being shared.
			sharingFolders = false;
			sharingLists = true;
			break;

		case R.id.action_share_folder:
			AnalyticsUtil.trackAction("ShareFolderFromMenu");
			// get folder members and populate dialog with selected users
			ArrayList<DBUserModel> folderMembers = FolderUtils
					.getFolderMembers(mActivity, mFolderId);

			// create dialog where you can add folder members
			ChooseMembersDialog folderContactsDialog = ChooseMembersDialog
					.getInstance(getActivity());
			folderContactsDialog
					.setSelectionMode(ChooseMembersDialog.SelectionMode.SELECT_MULTIPLE);
			folderContactsDialog.setOnMembersChosenListener(this);

			if (folderMembers.size() > 0) {
				ArrayList<Integer> members = new ArrayList<Integer>();
				for (DBUserModel user : folderMembers) {
					members.add(user._id);
				}
				folderContactsDialog.setSelectedMembers(members);
			}
			folderContactsDialog.showDialog();

			sharingFolders = true;
			sharingLists = false;
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
	}

	private void showAddListDialog() {
		AddListDialog addListDialog = new AddListDialog(
				getActivity(), mFolderId);
		addListDialog.showAddListDialog();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to MainActivity; any other activity
		// throws ClassCastException here.
		mActivity = (MainActivity) activity;
	}

	/**
	 * The where clause skips rows with date_modified -1, keeps only ids from the user's own list
	 * ids spliced in as the IN set, and keeps only rows in this folder.
	 */
	public void updateAdapter(View view) {
		// Before onAttach, mActivity is null, so nothing is queried and no views are built.
		if (mActivity != null) {
			AppUser appUser = new PreferenceFactory(mActivity).getCurrentUser();

			String ids = StringUtil.formatIntArrayList(ListUtils.getListIds(
					mActivity, appUser.user.localId));
			String whereFolder = "date_modified <> -1 AND _id IN (" + ids
					+ ") AND folder_id = " + mFolderId;
			Cursor cursor = DBListController.get(getActivity(), whereFolder);
			mListsPagerAdapter.swapCursor(cursor);

			initViews(view);
			mListsPagerAdapter.notifyDataSetChanged();
		}
	}

	public void refreshData() {
		updateAdapter(getView());
	}

	/** Receives notification from ChooseMembersDialog */
	@Override
	public void onMembersChosen(ArrayList<DBUserModel> users) {

		if (sharingFolders) {
			// remove current members associated with folder
			DBFolderMembersController.delete(mActivity, "folder_id=" + mFolderId);

			// Add new members to folder
			System.out.println("Count: " + users.size());
			System.out.println(users.toString());
			FolderUtils.addMembersToFolder(mActivity, mFolderId, users);

			// Send info about folder's update
			Cursor cursor = DBFolderController.get(mActivity, "_id="
					+ mFolderId);
			if (cursor != null) {
				DBFolderModel folderModel = DBFolderController
						.getItemFromCursor(cursor);
				cursor.close();
				// A fresh modification time together with isSynced false marks the folder as a
				// local change for the sync that runs below.
				folderModel.dateModified = System.currentTimeMillis();
				folderModel.isSynced = false;
				DBFolderController.update(mActivity, folderModel);
			}

			Toast.makeText(mActivity, getString(R.string.folder_shared),
					Toast.LENGTH_LONG).show();
			sharingFolders = false;

		} else if (sharingLists) {
			// The list is taken from the page shown when the members were chosen.
			int listId = mListsPagerAdapter.getListId(selectedPosition);

			// remove current members associated with list
			DBListMembersController.delete(mActivity, "list_id=" + listId);

			// Add new members to list
			ListUtils.addMembersToList(mActivity, listId, users);

			// add folder members, because they also have access to folders
			ListUtils.addFolderMembersToList(mActivity, mFolderId, listId);

			// Send info about list's update
			Cursor cursor = DBListController.get(mActivity, "_id=" + listId);
			if (cursor != null) {
				DBListModel listModel = DBListController.getItemFromCursor(cursor);
				cursor.close();
				// As for the folder, the new time and the unsynced flag mark the list for upload.
				listModel.dateModified = System.currentTimeMillis();
				listModel.isSynced = false;
				DBListController.update(mActivity, listModel);
			}
			Toast.makeText(mActivity, getString(R.string.list_shared),
					Toast.LENGTH_LONG).show();
			sharingLists = false;
		}
		// trigger synchronization
		SyncUtils.TriggerRefresh();
	}
}
