/*
 * Runs the app's background sync: the system calls onPerformSync, which checks connectivity and
 * the sync setting, guards against overlap with a "syncing" flag in default shared preferences,
 * and picks a step from the bundle's SyncType. Folder, list and item steps each start their
 * adapter's fetch. Any other value, including SYNC_ALL, first fetches list types; getInitData then
 * either seeds an account with no local folders from the server's initial data or goes straight to
 * syncAll, which begins with the folder fetch. The flag is cleared again by
 * BaseSyncAdapter.finishSync.
 */
package com.taldaza.flexibee.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.beans.api.InitDataBean;
import com.taldaza.flexibee.beans.api.ListTypesBean;
import com.taldaza.flexibee.network.requests.SyncInitDataRequest;
import com.taldaza.flexibee.network.requests.SyncListTypesRequest;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.sync.adapters.FolderSyncAdapter;
import com.taldaza.flexibee.sync.adapters.InitDataSyncAdapter;
import com.taldaza.flexibee.sync.adapters.ItemsSyncAdapter;
import com.taldaza.flexibee.sync.adapters.ListSyncAdapter;
import com.taldaza.flexibee.sync.adapters.ListTypeSyncAdapter;
import com.taldaza.flexibee.utility.ConnectionDetector;
import com.taldaza.flexibee.utility.Log;
import com.taldaza.flexibee.utility.SettingsUtility;

public class LNTSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "SyncAdapter";

    public LNTSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        init();
    }

    private void init() {
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle,
                              String authority, ContentProviderClient contentProviderClient,
                              SyncResult syncResult) {
        // Without a connection the run returns before touching the syncing flag, so nothing is
        // left set.
        if (!ConnectionDetector.isInternetAvailable(getContext())) return;
        if (!SettingsUtility.isSyncEnabled(getContext())) {
            Log.e(TAG, "sync disabled");
            return;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The flag is read first, then set to true with commit, which writes synchronously, before
        // any step starts.
        boolean isSyncing = sharedPref.getBoolean("syncing", false);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("syncing", true);
        editor.commit();
        // If the flag was already true, this call clears it and returns without syncing, so only
        // the following request goes ahead; a flag left true by a run that never reached
        // finishSync is reset this way.
        if (isSyncing) {
            editor.putBoolean("syncing", false);
            editor.commit();
            return;
        }
        Log.i("LNTSyncAdapter", "onPerformSync");
        // Bundle.getInt returns 0 when SyncType is missing, so a request without it falls to the
        // default branch, as do SYNC_ALL and SYNC_LISTTYPES.
        int syncType = bundle.getInt("SyncType");
        try {
            switch (syncType) {
                case SyncConstants.SYNC_FOLDERS: {
                    FolderSyncAdapter adapter = new FolderSyncAdapter(getContext());
                    adapter.fetch();
                    break;
                }
                case SyncConstants.SYNC_LISTS: {
                    ListSyncAdapter adapter = new ListSyncAdapter(getContext());
                    adapter.fetch();
                    break;
                }
                case SyncConstants.SYNC_LIST_ITEMS: {
                    ItemsSyncAdapter adapter = new ItemsSyncAdapter(getContext());
                    adapter.fetch();
                    break;
                }
                case SyncConstants.SYNC_INIT_DATA: {
                    getInitData();
                    break;
                }
                default: {
                    getListTypes();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the full chain at the folder fetch; the folder adapter moves on to lists once its own
     * fetch and dispatch are done.
     */
    private void syncAll(Context context) {
        FolderSyncAdapter folderSyncAdapter = new FolderSyncAdapter(context);
        folderSyncAdapter.fetch();
    }

    /**
     * Fetches list types and continues to getInitData whatever the status: a 200 response is
     * stored first, and any other status skips the storing.
     */
    private void getListTypes() {
        SyncListTypesRequest request = new SyncListTypesRequest(getContext()) {
            @Override
            public void onCallBack(String url, ListTypesBean data, int result) {
                Log.d(TAG, "Status: " + result);
                if (result == 200) {
                    ListTypeSyncAdapter adapter = new ListTypeSyncAdapter(context);
                    adapter.store(data);
                    LNTSyncAdapter.this.getInitData();
                } else {
                    LNTSyncAdapter.this.getInitData();
                }
            }
        };
        request.get();
    }

    /**
     * Looks up the current user's local folders by owner_id. No cursor or an empty one means the
     * account has never been seeded, so the server's initial data is stored before syncAll; a
     * status other than 200 ends the run with nothing further started.
     */
    private void getInitData() {
        PreferenceFactory mPreferences = new PreferenceFactory(getContext());
        AppUser appUser = mPreferences.getCurrentUser();
        Cursor folderCursor = DBFolderController.get(getContext(), "owner_id"
                + "=" + appUser.user.localId);
        if (folderCursor == null || folderCursor.getCount() == 0) {
            // no local folders yet, get initial data
            SyncInitDataRequest initDataRequest = new SyncInitDataRequest(getContext()) {
                @Override
                public void onCallBack(String url, InitDataBean data, int result) {
                    Log.d(TAG, "Status: " + result);
                    if (result == 200) {
                        InitDataSyncAdapter initDataSyncAdapter = new InitDataSyncAdapter(context);
                        initDataSyncAdapter.store(data);
                        // sync normally
                        LNTSyncAdapter.this.syncAll(getContext());
                    }
                }
            };
            initDataRequest.get();
        } else {
            // The cursor is only used for its count, so it is closed before the sync continues.
            folderCursor.close();
            syncAll(getContext());
        }
    }
}
