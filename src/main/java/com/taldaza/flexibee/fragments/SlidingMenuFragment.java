/*
 * Drives MainActivity's side menu, which has fixed entries for the task lists, the calendar and
 * folder management, plus a list of the current user's folders read from a content provider. The
 * host must be a MainActivity, cast in onAttach. Each click is forwarded to it, and then the menu
 * is closed with toggle(). The folder list is filled by a CursorLoader started in
 * onActivityCreated. Its query keeps only the user's folder ids whose date_modified is not -1, and
 * resetLoader reruns it after folders change.
 */
package com.taldaza.flexibee.fragments;

import android.app.Activity;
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

import com.actionbarsherlock.app.SherlockFragment;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.MainActivity;
import com.taldaza.flexibee.adapters.FoldersMenuAdapter;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.storage.dbmodel.DBFolderModel;
import com.taldaza.flexibee.utility.AnalyticsUtil;
import com.taldaza.flexibee.utility.FolderUtils;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.StringUtil;

public class SlidingMenuFragment extends SherlockFragment implements LNTConstants, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * This is set in onAttach, which runs before onCreateView, so initViews can already hand it to
     * the adapter.
     */
    private MainActivity mActivity;
    private ListView mListView;
    private FoldersMenuAdapter mFoldersAdapter;

    public static SlidingMenuFragment newInstance() {
        return new SlidingMenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts only after onCreateView has created mFoldersAdapter, so onLoadFinished
        // always has an adapter to fill.
        getLoaderManager().initLoader(LOADER_FOLDERS, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sliding_menu2, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        view.findViewById(R.id.tvMyItems).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.tvUrgent).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.tvToday).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.tvCalendar).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.btnManagerFolders).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.btnAddFolder).setOnClickListener(mOnClickListener);

        mListView = (ListView) view.findViewById(R.id.listViewFolders);
        mListView.setOnItemClickListener(mOnFolderItemClickListener);
        mFoldersAdapter = new FoldersMenuAdapter(mActivity);
        mListView.setAdapter(mFoldersAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than MainActivity.
        mActivity = (MainActivity) activity;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.tvMyItems:
                    mActivity.showTasks(MY_ITEMS_POSITION);
                    break;

                case R.id.tvUrgent:
                    mActivity.showTasks(URGENT_ITEMS_POSITION);
                    break;

                case R.id.tvToday:
                    mActivity.showTasks(TODAY_ITEMS_POSITION);
                    break;

                case R.id.tvCalendar:
                    mActivity.showTasks(CALENDAR_POSITION);
                    break;

                case R.id.btnManagerFolders:
                    AnalyticsUtil.trackAction("ManageFoldersClick");
                    mActivity.manageFolders();
                    break;

                case R.id.btnAddFolder:
                    AnalyticsUtil.trackAction("AddFolderFromDrawer");
                    mActivity.addNewFolder();
                    break;

                default:
                    break;
            }

            // toggle runs after every click, including ids that reach the default case.
            mActivity.toggle();
        }
    };

    private AdapterView.OnItemClickListener mOnFolderItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row is read as a Cursor and converted into a folder model before the
            // activity is asked to show it.
            Cursor c = (Cursor) parent.getItemAtPosition(position);
            DBFolderModel bean = DBFolderController.getItemFromCursor(c);

            mActivity.showFolder(bean);
            mActivity.toggle();
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        System.out.println("onCreate loader");
        AppUser appUser = new PreferenceFactory(mActivity).getCurrentUser();
        // The ids come from the current user's local id, as stored by registration or login, and
        // are joined into the text placed inside IN (...).
        String ids = StringUtil.formatIntArrayList(FolderUtils.getFolderIds(mActivity, appUser.user.localId));

        // For example, if the user's ids include 7 but row 7 has date_modified -1, that folder is
        // left out of the menu. The ids go straight into the SQL text, so no selection args are
        // passed.
        String selection = "date_modified <> -1 AND _id IN (" + ids + ")";
        return new CursorLoader(mActivity, DBFolderController.folderUri, DBConstants.PROJECTION_FOLDER, selection, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        System.out.println("onLoadFinished");
        // Only the folder loader is started here; a null cursor or another loader id leaves the
        // adapter unchanged.
        if (data != null && loader.getId() == LOADER_FOLDERS) {
            mFoldersAdapter.swapCursor(data);
            mFoldersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        System.out.println("onLoaderReset");
        // Dropping the cursor stops the adapter from reading one the loader is about to close.
        mFoldersAdapter.swapCursor(null);
        mFoldersAdapter.notifyDataSetChanged();
    }

    public void resetLoader() {
        System.out.println("reseting loader");
        // restartLoader discards the running query and calls onCreateLoader again, so the current
        // user and their folder ids are read afresh.
        getLoaderManager().restartLoader(LOADER_FOLDERS, null, this);
    }

}
