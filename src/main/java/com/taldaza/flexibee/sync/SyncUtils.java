package com.taldaza.flexibee.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Account and sync registration for CONTENT_AUTHORITY.
 */
public class SyncUtils {

    private static final String PREF_SETUP_COMPLETE = "setup_complete";
    private static final String CONTENT_AUTHORITY = "com.taldaza.flexibee";

    /**
     * Create a new dummy account for the sync adapter
     *
     * @param context The application context
     */
    public static boolean CreateSyncAccount(Context context) {
        // Create account, if it's needed
        boolean newAccount = false;
        // Returns true when the account was just added or the setup flag was not yet stored.
        // Clearing app data resets the flag but keeps the account.
        boolean setupComplete = PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean(
                        PREF_SETUP_COMPLETE, false);

        // Create a new dummy account for sync
        Account account = LNTAccountService.GetAccount();

        // Get an instance of the Android account manager
        AccountManager accountManager = (AccountManager) context
                .getSystemService(Context.ACCOUNT_SERVICE);

        /*
         * Add the account and account type, no password or user data. If
		 * successful, make it syncable and schedule periodic syncs.
		 */
        if (accountManager.addAccountExplicitly(account, null, null)) {
            // addAccountExplicitly returns false when the account already exists. Syncability and
            // the periodic sync are therefore set up only on first creation, and a later change of
            // the interval preference is not applied here.
            ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY,
                    true);

            // The interval is in seconds, as addPeriodicSync expects, so the default 300 means
            // every five minutes.
            int syncInterval = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                    "settings_key_sync_interval",
                    300);
            ContentResolver.addPeriodicSync(account, CONTENT_AUTHORITY,
                    new Bundle(), syncInterval);

            newAccount = true;

        }
        // Report that setup was needed if the account is new or our local
        // data has been deleted. (Note that it's possible to clear app data
        // WITHOUT affecting the account list, so we need to check both.)
        if (newAccount || !setupComplete) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(PREF_SETUP_COMPLETE, true).commit();
            return true;
        }
        return false;
    }


    /**
     * Trigger an immediate refresh.
     */
    public static void TriggerRefresh() {
        Bundle b = new Bundle();
        // Disable sync backoff and ignore sync preferences. In other words...perform sync NOW!
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        // SYNC_ALL routes to the default branch: list types, init data, then folders and lists.
        b.putInt("SyncType", SyncConstants.SYNC_ALL);
        ContentResolver.requestSync(
                LNTAccountService.GetAccount(),
                CONTENT_AUTHORITY,
                b);
    }
}
