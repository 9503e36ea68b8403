/*
 * Lets the user choose which folder a newly placed home-screen widget shows. onCreate first sets a
 * canceled result, reads the widget id from the launching intent, and fills the list with the
 * current user's folders that are not marked deleted. Tapping a folder stores its _id under a
 * per-widget preference key, then asks WidgetProvider to redraw every one of its widgets. It then
 * returns OK with the widget id.
 */
package com.taldaza.flexibee.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.adapters.FoldersMenuAdapter;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.utility.FolderUtils;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.StringUtil;

public class WidgetConfigurationActivity extends SherlockActivity implements
		LNTConstants {

	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries a widget id; setFolderId
	 * builds both the preference key and the result extra from it.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private ListView mListview;
	private FoldersMenuAdapter mFoldersAdapter;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else, so backing out or finishing early reports the configuration as
		// cancelled to the widget host.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.activity_widget_configuration);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		// get views
		initViews();

		// init listView
		initListView();

	}

	/**
	 * take references to all views from layout
	 */
	private void initViews() {
		mListview = (ListView) findViewById(R.id.listView);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mListview.setOnItemClickListener(mOnItemClickListener);
		// set folders adapter
		mFoldersAdapter = new FoldersMenuAdapter(this);
		mListview.setAdapter(mFoldersAdapter);
	}

	/**
	 * changes view's visibility
	 * setup method for loading folders method
	 * 
	 * @param show
	 *            if true then the progress bar is visible while the folders
	 *            disappear, false otherwise
	 * 
	 */
	private void changeVisibility(boolean show) {
		if (show) {
			mProgressBar.setVisibility(View.VISIBLE);
			mListview.setVisibility(View.GONE);
		} else {
			mProgressBar.setVisibility(View.GONE);
			mListview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * save changes of widget's folderId variable
	 * call update widget method from manager
	 * end this activity
	 * 
	 * @param folderId
	 */
	private void setFolderId(int folderId) {
		PreferenceFactory pref = new PreferenceFactory(getApplicationContext());
		// The value is stored per user and per widget: for widget 7 the key is "widgetFolderId_7",
		// which WidgetProvider.onUpdate reads back as that widget's folder.
		pref.putInteger(pref.getCurrentUser().user.localId, "widgetFolderId_" + mAppWidgetId, folderId);

		// update widget
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Every id of this provider is sent, not only the new one, so each widget is redrawn from
		// the folder stored for it.
		int[] ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);

		// set result to OK and end this activity
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// Only a RESULT_OK carrying the same widget id tells the host that configuration
		// succeeded.
		setResult(RESULT_OK, resultValue);
		finish();
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked item is read as a Cursor at the tapped row, and its _id column is the
			// folder id passed to setFolderId.
			Cursor mCursor = (Cursor) parent.getItemAtPosition(position);
			setFolderId(mCursor.getInt(mCursor.getColumnIndex(BaseColumns._ID)));
		}
	};

	private void initListView() {
		PreferenceFactory pref = new PreferenceFactory(this);
		AppUser cUser = pref.getCurrentUser();
		// The user's folder ids are joined into the SQL IN list; rows whose date_modified is -1
		// are left out as deleted.
		String foldersIDs = StringUtil.formatIntArrayList(FolderUtils.getFolderIds(this, cUser.user.localId));
		String where = "date_modified <> -1 AND _id IN ("
				+ foldersIDs + ")";
		Cursor c = DBFolderController.get(this, where);
		mFoldersAdapter.changeCursor(c);
		mFoldersAdapter.notifyDataSetChanged();
		// The query runs synchronously above, so the progress bar is hidden as soon as the cursor
		// is set.
		changeVisibility(false);
	}

}
