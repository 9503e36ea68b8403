/*
 * Lists items for one of three modes (today, urgent, mine) through a CursorLoader over the item
 * content URI, and offers open, edit and delete on them. newInstance stores the mode's ordinal.
 * onCreate restores the mode and reads the current user, and onCreateView starts the one loader
 * whose id matches the mode. onCreateLoader builds a selection from the filter and completed-items
 * preferences plus the mode's own condition, and onLoadFinished swaps the resulting cursor into
 * the adapter. A tap opens the details screen, and a long press offers Edit or Delete. Delete
 * marks the row with a modification date of -1, logs a DELETED action and updates the item's
 * notification.
 */
package com.taldaza.flexibee.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.AddItemActivity;
import com.taldaza.flexibee.activities.ItemDetailsActivity;
import com.taldaza.flexibee.adapters.ItemsAdapter;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.notification.NotificationsManager;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemLogController;
import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.storage.dbmodel.DBItemLogModel;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.utility.AnalyticsUtil;
import com.taldaza.flexibee.utility.DialogsManager;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.Utils;

import java.util.Calendar;
import java.util.Date;

public class ItemDialogFragment extends SherlockFragment implements
		LNTConstants, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Carried through the arguments as its ordinal, so reordering the constants changes which mode
	 * a saved fragment restores.
	 */
	public enum DisplayMode {
		ITEMS_TODAY, ITEMS_URGENT, ITEMS_MINE;
	}

	private AppUser mAppUser;
	private PreferenceFactory mPreferenceFactory;
	private DisplayMode displayMode;

	/**
	 * Loader ids. Each instance starts only the one that matches its display mode.
	 */
	int LOADER_TODAY = 101;
	int LOADER_URGENT = 102;
	int LOADER_MINE = 103;

	private ProgressBar progressBar;
	private ListView mListView;
	private TextView tvEmpty;
	private ItemsAdapter mItemsAdapter;

	/**
	 * Returning true consumes the long press, so the regular click listener does not also fire.
	 */
	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Cursor cursor = (Cursor) mItemsAdapter.getItem(position);
			final DBItemModel item = DBItemController.getItemFromCursor(cursor);

			showTaskOptionsDialog(item);
			return true;
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The adapter item is the cursor moved to the tapped row; its _id column identifies
			// the item.
			Cursor cursor = (Cursor) parent.getAdapter().getItem(
					position);
			startTaskDetailsActivity(cursor.getInt(cursor
					.getColumnIndex("_id")));
		}
	};

	public static ItemDialogFragment newInstance(DisplayMode dm) {
		ItemDialogFragment f = new ItemDialogFragment();
		Bundle b = new Bundle();
		b.putInt("display", dm.ordinal());

		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// Without arguments displayMode stays null. onStart switches on it, and a switch on a
			// null enum throws a NullPointerException, so instances should come from newInstance.
			displayMode = DisplayMode.values()[getArguments().getInt("display")];
		}

		mPreferenceFactory = new PreferenceFactory(getActivity());
		mAppUser = mPreferenceFactory.getCurrentUser();
	}

	@Override
	public void onStart() {
		super.onStart();
		String trackingStr = "";
		switch (displayMode) {
		case ITEMS_TODAY:
			trackingStr = "TodaysItems";
			break;
		case ITEMS_URGENT:
			trackingStr = "UrgentItems";
			break;
		case ITEMS_MINE:
			trackingStr = "MyItems";
			break;
		}
		AnalyticsUtil.trackScreenDisplay(trackingStr);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_listview, container,
				false);
		initViews(view);

		// initLoader reuses an existing loader with the same id when the view is rebuilt, instead
		// of querying again.
		if (displayMode == DisplayMode.ITEMS_MINE) {
			getLoaderManager().initLoader(LOADER_MINE, null, this);
		} else if (displayMode == DisplayMode.ITEMS_URGENT) {
			getLoaderManager().initLoader(LOADER_URGENT, null, this);
		} else if (displayMode == DisplayMode.ITEMS_TODAY) {
			getLoaderManager().initLoader(LOADER_TODAY, null, this);
		}

		return view;
	}

	private void initViews(View view) {

		mListView = (ListView) view.findViewById(R.id.listView);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mItemsAdapter = new ItemsAdapter(getActivity());
		mListView.setAdapter(mItemsAdapter);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
		// setEmptyView makes the list show tvEmpty whenever the adapter has no rows.
		tvEmpty.setText("No Items");
		mListView.setEmptyView(tvEmpty);

		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);
	}

	private void changeVisibility(boolean progressbar, boolean listview) {
		if (progressbar) {
			progressBar.setVisibility(View.VISIBLE);
		} else
			progressBar.setVisibility(View.GONE);

		if (listview) {
			mListView.setVisibility(View.VISIBLE);
		} else
			mListView.setVisibility(View.GONE);
	}

	private void startTaskDetailsActivity(int itemId) {
		Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
		intent.putExtra(ItemDetailsFragment.KEY_TASK_ID, itemId);
		startActivity(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Shows the progress bar and hides the list until onLoadFinished reverses this.
		changeVisibility(true, false);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// A filter value of "1" limits rows to items assigned to the current user's local id. Any
		// other value, including the default "", shows every assignee.
		String taskFilterMode = preferences.getString(
				getString(R.string.settings_key_items_filter), "");
		boolean showCompletedTasks = preferences.getBoolean(
				getString(R.string.settings_key_completed_items), true);

		String allUser = "";
		if (taskFilterMode.equals("1")) {
			allUser = " AND assignee = " + mAppUser.user.localId;
		}
		String itemsWhereStatement;
		if (showCompletedTasks) {
			// Rows with a date_modified of -1 were deleted through deleteTask, so they are always
			// excluded.
			itemsWhereStatement = "date_modified<> -1 ";
		} else {
			itemsWhereStatement = "date_modified<> -1 AND status <> "
					+ DBItemModel.ItemStatus.DONE.ordinal();
		}
		String where = itemsWhereStatement + allUser;
		// Open statuses (lower ordinals) come first, then the newest items by id within each
		// status.
		String sortOrder = "status ASC, _id DESC";

		CursorLoader loader = null;
		if (id == LOADER_MINE) {
			// The Mine list adds owner_id equal to the current user's local id.
			AppUser appUser = new PreferenceFactory(getActivity())
					.getCurrentUser();
			where += " AND owner_id = " + appUser.user.localId;
			loader = new CursorLoader(getActivity(), DBItemController.uri,
					DBConstants.PROJECTION_ITEM, where, null, sortOrder);
		} else if (id == LOADER_URGENT) {
			where += " AND priority = "
					+ DBItemModel.ItemPriority.URGENT.ordinal();
			loader = new CursorLoader(getActivity(), DBItemController.uri,
					DBConstants.PROJECTION_ITEM, where, null, sortOrder);
		} else if (id == LOADER_TODAY) {
			changeVisibility(false, true);
			Date startDate;
			Date endDate;
			// Builds local-time bounds from today 00:00:00.000 to 23:59:59.000 in epoch
			// milliseconds. SQL BETWEEN includes both ends.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.MILLISECOND, 0);
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			startDate = c.getTime();
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
			endDate = c.getTime();

			where += " AND deadline BETWEEN " + startDate.getTime() + " AND "
					+ endDate.getTime();
			loader = new CursorLoader(getActivity(), DBItemController.uri,
					DBConstants.PROJECTION_ITEM, where, null, sortOrder);
		}
		// Stays null for an id that matches none of the three loaders.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		changeVisibility(false, true);

		/* swap old cursor with new loaded one */
		mItemsAdapter.swapCursor(cursor);
		mItemsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor, because the loader is about to release it.
		mItemsAdapter.swapCursor(null);
		mItemsAdapter.notifyDataSetChanged();
	}

	private void showTaskOptionsDialog(final DBItemModel item) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The position of each option must match the switch cases below: 0 edits and 1 deletes.
		String[] options = new String[] { "Edit", "Delete" };
		builder.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					editTask(item);
					break;
				case 1:
					deleteTask(item);
					break;
				}
			}
		});
		builder.create().show();
	}

	private void deleteTask(DBItemModel item) {
		// a modification date of -1 marks the item as deleted
		item.dateModified = -1L;
		// The flag is cleared so that the change is recorded as not yet synced.
		item.isSynced = false;
		// The log entry and the notification change only happen when the update reports success.
		boolean isDeleted = DBItemController.update(getActivity(), item);
		if (isDeleted) {
			DialogsManager.showToast(getActivity(), "Deleted");
			addItemLogAction(item._id, DBItemLogModel.ItemLogAction.DELETED);
			// Called with false, the item's id and its deadline to change the notification tied to
			// this item.
			NotificationsManager.changeTaskNotification(getActivity(), false, item._id, item.deadline);
		} else {
			DialogsManager.showToast(getActivity(), "Failed to delete");
		}
	}

	private void editTask(DBItemModel item) {
		Intent intent = new Intent(getActivity(), AddItemActivity.class);
		// The same key as the details screen, so the edit screen receives the item id.
		intent.putExtra(ItemDetailsFragment.KEY_TASK_ID, item._id);
		startActivity(intent);
	}

	/**
	 * Records the action with the current user as actor, the current time, this device's id, a
	 * remote id of 0 and synced set to false.
	 */
	private void addItemLogAction(int itemId,
			DBItemLogModel.ItemLogAction action) {
		DBItemLogModel itemLog = new DBItemLogModel();
		itemLog.action = action;
		itemLog.actorId = mAppUser.user.localId;
		itemLog.changes = "";
		itemLog.comments = "";
		itemLog.dateCreated = System.currentTimeMillis();
		itemLog.deviceId = Utils.getDeviceId(getActivity());
		itemLog.itemId = itemId;
		itemLog.remoteId = 0;
		itemLog.isSynced = false;
		DBItemLogController.insert(getActivity(), itemLog);
	}
}
