/*
 * Lists the items of one list through a CursorLoader and lets the user open, edit, delete or
 * complete them. The query's where clause is built from the list id argument and from two shared
 * preferences settings. A normal click opens the details screen, and a long click offers Edit or
 * Delete. The adapter reports done toggles back through onItemDone. Delete and status changes both
 * update the item row, mark it unsynced, write a log row through addItemLogAction and adjust the
 * item's notification. The host must be a MainActivity: onAttach casts it, and onCreate builds the
 * preference factory from it.
 */
package com.taldaza.flexibee.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.AddItemActivity;
import com.taldaza.flexibee.activities.ItemDetailsActivity;
import com.taldaza.flexibee.activities.MainActivity;
import com.taldaza.flexibee.adapters.ItemsAdapter;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.listeners.OnItemDoneListener;
import com.taldaza.flexibee.notification.NotificationsManager;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemLogController;
import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.storage.dbmodel.DBItemLogModel;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.ui.showcase.MainActivityShowCaseAdapter;
import com.taldaza.flexibee.utility.DialogsManager;
import com.taldaza.flexibee.utility.ItemUtils;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.Utils;

public class ItemsFragment extends SherlockFragment implements LNTConstants,
		LoaderManager.LoaderCallbacks<Cursor>, OnItemDoneListener {

	public static final String KEY_LIST_ID = "KEY_LIST_ID";
	private static final String TAG = ItemsFragment.class.getSimpleName();
	private Button btnAddTask;
	private ListView mListView;
	private ItemsAdapter mTasksAdapter;
	private PreferenceFactory mPreferenceFactory;
	private AppUser mAppUser;
	private MainActivity mActivity;
	/**
	 * Stays false until the first load finishes; after that, every onResume restarts the loader so
	 * changes made on the add or edit screens appear.
	 */
	private boolean restartLoader = false;
	/**
	 * The value -1 stays until the argument is read; it is used in the where clause and is passed
	 * on to the add screen.
	 */
	private int mListId = -1;
	MainActivityShowCaseAdapter showCaseManager;
	
	public static ItemsFragment newInstance(int listId) {
		ItemsFragment fragment = new ItemsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_LIST_ID, listId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity is already set here, because the fragment lifecycle calls onAttach before
		// onCreate.
		mPreferenceFactory = new PreferenceFactory(mActivity);
		mAppUser = mPreferenceFactory.getCurrentUser();
		if (getArguments() != null) {
			mListId = getArguments().getInt(KEY_LIST_ID);
		}
		mTasksAdapter = new ItemsAdapter(getSherlockActivity());
        // The adapter is created on the line before, so onLoadFinished can swap into it even
        // before initViews attaches it to the list.
        getLoaderManager().initLoader(LOADER_ITEMS, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView listId " + mListId);
		View view = inflater.inflate(R.layout.fragment_items, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume is skipped because initLoader in onCreate has already queried.
		if(restartLoader) {
			getLoaderManager().restartLoader(LOADER_ITEMS, null, this);
		}
		
		// Every resume schedules the showcase for 2000 ms later; the Handler is bound to the main
		// looper, since onResume runs on the main thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// the screen was left or rotated meanwhile; its next resume posts again
				if (!isResumed())
					return;
				showCaseManager= new MainActivityShowCaseAdapter(getActivity());
				showCaseManager.show();
			}
		}, 2000);
		
		
		
	}

	private void initViews(View view) {
		 mListView = (ListView) view.findViewById(R.id.listView);
		btnAddTask = (Button) view.findViewById(R.id.btnAddTask);
		btnAddTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startAddTaskActivity();
			}
		});
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);
		// Registers this fragment so that the adapter's done toggles reach onItemDone.
		mTasksAdapter.setOnItemDoneListener(this);
		setListAdapter();

	}

	private void setListAdapter() {
		mListView.setAdapter(mTasksAdapter);
	}

	/**
	 * Shows dialog containing all available options for the long clicked task
	 * 
	 * @param item
	 */
	private void showTaskOptionsDialog(final DBItemModel item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The array positions match the switch cases below, 0 for Edit and 1 for Delete, so
		// reordering the array means changing the cases too.
		String[] options = { "Edit", "Delete" };
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					editTask(item);
					break;

				case 1:
					deleteTask(item);
					break;

				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	private void showTaskDetails(int taskId) {
		Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
		intent.putExtra(ItemDetailsFragment.KEY_TASK_ID, taskId);
		startActivity(intent);
	}

	private void deleteTask(DBItemModel item) {
		// The delete is soft: dateModified -1 is the marker that the "date_modified<> -1" clause
		// filters out, and isSynced false flags the row for syncing.
		item.dateModified = -1;
		item.isSynced = false;
		boolean isDeleted = DBItemController.update(getActivity(), item);
		if (isDeleted) {
			DialogsManager.showToast(getActivity(), "Deleted");
			addItemLogAction(item._id, DBItemLogModel.ItemLogAction.DELETED);
			NotificationsManager.changeTaskNotification(getActivity(), false, item._id, item.deadline);
		} else {
			DialogsManager.showToast(getActivity(), "Failed to delete");
		}

	}

	/**
	 * Opens the edit screen for the given item, passing its id.
	 * 
	 * @param item
	 */
	private void editTask(DBItemModel item) {
		Intent intent = new Intent(getActivity(), AddItemActivity.class);
		// The edit screen receives the item id under the same key the details screen uses.
		intent.putExtra(ItemDetailsFragment.KEY_TASK_ID, item._id);
		startActivity(intent);
	}

	public void refresh() {
		if (mTasksAdapter != null) {
			mTasksAdapter.notifyDataSetChanged();
		}
	}

	private void startAddTaskActivity() {
		Intent intent = new Intent(getActivity(), AddItemActivity.class);
		intent.putExtra(KEY_LIST_ID, mListId);
		// The activity starts the add screen with request code 171, so the result arrives in the
		// activity's onActivityResult and not in this fragment.
		getActivity().startActivityForResult(intent, 171);
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// getItem returns the adapter's cursor positioned at the clicked row, and the row's
			// _id column is read from it.
			Cursor cursor = (Cursor) mTasksAdapter.getItem(position);
			showTaskDetails(cursor.getInt(cursor
					.getColumnIndex("_id")));
		}
	};

	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Cursor cursor = (Cursor) mTasksAdapter.getItem(position);
			final DBItemModel item = DBItemController.getItemFromCursor(cursor);
			showTaskOptionsDialog(item);
			// Returning true consumes the long click, so the normal click handler does not fire as
			// well.
			return true;
		}
	};

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Build where statement depending on preferences
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String taskFilterMode = preferences.getString(
				getString(R.string.settings_key_items_filter), "");
		boolean showCompletedTasks = preferences.getBoolean(
				getString(R.string.settings_key_completed_items), true);
		String allUser = "";
		// Only the value "1" adds the assignee filter; any other value, including the "" default,
		// shows items of all users.
		if (taskFilterMode.equals("1")) {
			// Only user items
			allUser = " AND assignee = "
					+ mAppUser.user.localId;
		}

		// For example, with completed items hidden, list 3, filter "1" and user 5, the clause
		// becomes "date_modified<> -1  AND status <> N AND list_id = 3 AND assignee = 5", where N
		// is the DONE ordinal. Rows sort by status ascending, then by higher _id first.
		String itemsWhereStatement = "date_modified<> -1 ";

		if (showCompletedTasks) {
			itemsWhereStatement += " AND list_id = " + mListId;
		} else {
			// This assumes the status column stores the enum ordinal.
			itemsWhereStatement += " AND status <> "
					+ DBItemModel.ItemStatus.DONE.ordinal() + " AND "
					+ "list_id" + " = " + mListId;
		}

		String where = itemsWhereStatement + allUser;
		String sortOrder = "status ASC, _id DESC";
		Log.d(TAG, where);
		return new CursorLoader(getActivity(), DBItemController.uri,
				DBConstants.PROJECTION_ITEM, where, null, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor != null && loader.getId() == LOADER_ITEMS) {
			mTasksAdapter.swapCursor(cursor);
			mTasksAdapter.notifyDataSetChanged();
			// From now on, onResume restarts the loader.
			restartLoader = true;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mTasksAdapter.swapCursor(null);
		mTasksAdapter.notifyDataSetChanged();

	}

	/**
	 * Compares the item's owner id with the current user's local id, reading the user again from
	 * preferences on each call instead of using mAppUser.
	 */
	public boolean isAllowedToChange(DBItemModel itemModel) {
		AppUser appUser = new PreferenceFactory(getActivity()).getCurrentUser();
		return itemModel.ownerId == appUser.user.localId;
	}

	@Override
	public void onItemDone(DBItemModel itemModel, boolean isDone) {
		// Marking an item done removes its notification; marking it pending again re-adds one from
		// its id, deadline and assignee.
		if (isDone) {
			itemModel.status = DBItemModel.ItemStatus.DONE;
			ItemUtils.removeItemNotification(getActivity(), itemModel);
		} else {
			itemModel.status = DBItemModel.ItemStatus.PENDING;
			ItemUtils.addItemNotification(getActivity(), itemModel._id,
					itemModel.deadline, itemModel.assigneeId);
		}
		// The new timestamp and the cleared isSynced flag mark the change for syncing.
		itemModel.dateModified = System.currentTimeMillis();
		itemModel.isSynced = false;
		boolean isUpdated = DBItemController.update(getActivity(), itemModel);
		if (isUpdated) {
			// The log row is written only when the database update succeeded.
			addItemLogAction(itemModel._id, DBItemLogModel.ItemLogAction.COMPLETED);
		}
		// The restarted query moves the item according to the status sort, or drops it if
		// completed items are hidden.
		getLoaderManager().restartLoader(LOADER_ITEMS, null , this);
		mTasksAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is any other activity.
		mActivity = (MainActivity) activity;
	}

	/**
	 * Builds a log row attributed to the current user, with local-only values: remoteId 0,
	 * isSynced false, and empty changes and comments.
	 */
	private void addItemLogAction(int itemId, DBItemLogModel.ItemLogAction action) {
		DBItemLogModel itemLog = new DBItemLogModel();
		itemLog.action = action;
		itemLog.actorId = mAppUser.user.localId;
		itemLog.changes = "";
		itemLog.comments = "";
		itemLog.dateCreated = System.currentTimeMillis();
		itemLog.deviceId = Utils.getDeviceId(mActivity);
		itemLog.itemId = itemId;
		itemLog.remoteId = 0;
		itemLog.isSynced = false;
		DBItemLogController.insert(mActivity, itemLog);
	}
}
