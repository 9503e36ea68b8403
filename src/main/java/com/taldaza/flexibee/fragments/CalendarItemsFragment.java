/*
 * Shows, in a dialog, the items whose deadline falls on the calendar day of a given timestamp.
 * newInstance stores the timestamp in the arguments, and onCreate starts a loader with them.
 * onCreateLoader turns the timestamp into a query over one day, and the loader callbacks swap the
 * resulting cursor into the list adapter. Tapping a row opens that item's details.
 */
package com.taldaza.flexibee.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.ItemDetailsActivity;
import com.taldaza.flexibee.adapters.ItemsAdapter;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.utility.AnalyticsUtil;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * All Task according to specified date
 *
 */
public class CalendarItemsFragment extends SherlockDialogFragment implements
        LNTConstants, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Tasks list
     */
    private ListView mListView;

    /**
     * Tasks adapter
     */
    private ItemsAdapter mItemsAdapter;

    /**
     * The date is in epoch milliseconds and is read back in onCreateLoader under EXTRA_DATE.
     */
    public static CalendarItemsFragment newInstance(long date) {
        CalendarItemsFragment calendarItemsFragment = new CalendarItemsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_DATE, date);
        calendarItemsFragment.setArguments(bundle);
        return calendarItemsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments no loader starts and the list stays empty, because onCreateLoader
        // reads the date from the bundle passed here.
        if (getArguments() != null) {
            getLoaderManager().initLoader(LOADER_ITEMS, getArguments(), this);
        } else {
            Log.e("CalendarItemsFragment", "getArguments null");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtil.trackScreenDisplay("ItemsCalendar");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().setTitle("Items");
        View view = inflater.inflate(R.layout.layout_listview, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        this.mListView = (ListView) view.findViewById(R.id.listView);
        // Results arrive through the loader callbacks, so the layout's progress bar is hidden at
        // once and is not tied to loading.
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);

        mItemsAdapter = new ItemsAdapter(getActivity());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Open task details activity
                Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
                // The adapter's items are cursor rows. The _id column is read as an int and passed
                // on as the task id.
                startTaskDetailsActivity(cursor.getInt(cursor
                        .getColumnIndex("_id")));
            }
        });

        mListView.setAdapter(mItemsAdapter);
    }

    /**
     * Start task details activity with item id
     */
    private void startTaskDetailsActivity(int taskId) {
        Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
        intent.putExtra(ItemDetailsFragment.KEY_TASK_ID, taskId);
        startActivity(intent);
    }

    /**
     * Builds a range from 00:00:00 to 23:59:59 of the timestamp's day in the default time zone. A
     * timestamp at 14:30 gives bounds at midnight and at one second before the next midnight of
     * that same day. The six-argument Calendar.set leaves the millisecond field unchanged, so both
     * bounds carry the input's milliseconds.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        Date clickedHeader = new Date(bundle.getLong(EXTRA_DATE));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(clickedHeader);
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        Date fromDate = calendar.getTime();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        Date toDate = calendar.getTime();

        // The bounds are long values concatenated into the string, so no selection arguments are
        // needed. BETWEEN includes both ends, and rows whose date_modified is -1 are left out.
        String selection = "date_modified <> -1 AND deadline BETWEEN "
                + fromDate.getTime() + " AND " + toDate.getTime();
        return new CursorLoader(getActivity(), DBItemController.uri,
                DBConstants.PROJECTION_ITEM, selection, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each delivery from the loader, including later ones for the same loader, replaces the
        // rows the list shows.
        mItemsAdapter.swapCursor(cursor);
        mItemsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor before the loader releases the cursor it
        // last delivered.
        mItemsAdapter.swapCursor(null);
        mItemsAdapter.notifyDataSetChanged();
    }
}
