/*
 * Shared base for the sync steps: it loads the current user and the preference store on
 * construction, holds the page size used by dispatch, and ends a run through finishSync.
 */
package com.taldaza.flexibee.sync.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.sync.LNTSyncService;

public class BaseSyncAdapter {

    public final int SYNC_PAGINATION_COUNT = 5;
    protected Context mContext;
    protected PreferenceFactory mPreferences;
    protected AppUser mAppUser;
    /**
     * When this step's fetch began. Each step stores it as its timestamp, so the next fetch also
     * asks for changes made while this one ran.
     */
    protected long mFetchStarted;

    public BaseSyncAdapter(Context context) {
        mContext = context;
        mPreferences = new PreferenceFactory(mContext);
        mAppUser = mPreferences.getCurrentUser();
    }

    /**
     * Clears the syncing flag that LNTSyncAdapter sets, so the next sync request is not turned
     * away, then broadcasts SYNC_FINISHED.
     */
    public void finishSync() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("syncing", false);
        editor.commit();
        mContext.sendBroadcast(new Intent(LNTSyncService.SYNC_FINISHED));
    }

    public int calculateNumberOfPages(int count) {
        return calculateNumberOfPages(count, SYNC_PAGINATION_COUNT);
    }

    /**
     * Rounds up: count 12 with step 5 gives 12 / 5 = 2 by integer division, and the remainder 2
     * adds one page, so 3. A count of 0 gives 0 pages, and a step of 0 throws ArithmeticException.
     */
    public int calculateNumberOfPages(int count, int step) {
        int pages = (int) Math.ceil(count / step);
        if (count % step > 0) pages++;
        return pages;
    }
}
