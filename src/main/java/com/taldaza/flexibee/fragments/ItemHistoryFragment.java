/*
 * Shows the log rows of one item, chosen by an item id passed in the fragment arguments. onCreate
 * reads the id, onCreateView builds the list, empty view and adapter, and onActivityCreated starts
 * the loader. onCreateLoader then filters the item log URI by that id, and the resulting cursor is
 * swapped into the adapter. When the id is not usable, no query is built and the empty view shows
 * either its normal text or an error text.
 */
package com.taldaza.flexibee.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.adapters.ItemHistoryCursorAdapter;
import com.taldaza.flexibee.storage.dbcontroller.DBItemLogController;
import com.taldaza.flexibee.utility.AnalyticsUtil;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.Log;

public class ItemHistoryFragment extends SherlockFragment implements
		LNTConstants, LoaderManager.LoaderCallbacks<Cursor> {

	private ListView mListView;
	private ProgressBar mProgressBar;
	private TextView tvEmpty;
	private ItemHistoryCursorAdapter mAdapter;

	/**
	 * The value -1 means no arguments were supplied, and validateTaskId checks for it;
	 * onCreateLoader only queries for ids of 1 or more.
	 */
	private int mTaskId = -1;

	public static ItemHistoryFragment newInstance(int taskId) {
		ItemHistoryFragment fragment = new ItemHistoryFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("KEY_TASK_ID", taskId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsUtil.trackScreenDisplay("ItemHistory");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Bundle.getInt yields 0 when the key is absent, so mTaskId becomes 0 rather than -1
			// in that case.
			mTaskId = getArguments().getInt("KEY_TASK_ID");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loader starts here, after onCreateView, so mAdapter already exists when
		// onLoadFinished swaps a cursor into it.
		getLoaderManager().initLoader(LOADER_ITEMS_HISTORY, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_listview, container, false);
		initView(view);
		// This must run after initView, because it needs tvEmpty and mListView; for the -1 id it
		// overwrites the default empty text.
		validateTaskId();
		return view;
	}

	private void initView(View view) {
		tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
		mListView = (ListView) view.findViewById(R.id.listView);
		setEmptyViewText("No updates for this item");
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		mProgressBar.setVisibility(View.GONE);
		// The adapter starts without a cursor and gets one in onLoadFinished.
		mAdapter = new ItemHistoryCursorAdapter(getActivity(), null);
		mListView.setAdapter(mAdapter);
	}

	private void validateTaskId() {
		if (mTaskId == -1) {
			setEmptyViewText(getString(R.string.error_unknown));
		}
	}

	private void setEmptyViewText(String msg) {
		tvEmpty.setText(msg);
		// Once set as the empty view, tvEmpty is shown by the ListView whenever the adapter has no
		// rows.
		mListView.setEmptyView(tvEmpty);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// For example, an id of 7 gives the where clause "item_id = 7", while 0 or -1 returns no
		// loader at all.
		if (mTaskId >= 1) {
			String where = "item_id = " + mTaskId;
			return new CursorLoader(getActivity(), DBItemLogController.uri,
					null, where, null, null);
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor, or a callback from another loader id, only produces the error log.
		if (cursor != null && loader.getId() == LOADER_ITEMS_HISTORY) {
			mAdapter.swapCursor(cursor);
			mAdapter.notifyDataSetChanged();
		} else {
			Log.e("ItemHistoryFragment", "onLoadFinished: cursor is null");
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the cursor the loader is about to release, so the adapter keeps no reference to
		// it.
		mAdapter.swapCursor(null);
		mAdapter.notifyDataSetChanged();
	}

}
