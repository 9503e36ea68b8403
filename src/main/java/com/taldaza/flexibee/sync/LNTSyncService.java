package com.taldaza.flexibee.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound by the sync framework. It hands out the binder of one adapter instance.
 */
public class LNTSyncService extends Service {


    /**
     * Lock guarding creation of the sync adapter
     */
    private static final Object sSyncAdapterLock = new Object();
    /**
     * Storage for an instance of the sync adapter
     */
    private LNTSyncAdapter mSyncAdapter = null;
    public final static String SYNC_FINISHED = "sync_finished";

    /**
     * Instantiate the sync adapter object.
     */
    @Override
    public void onCreate() {

		/*
         * Create the sync adapter only once, guarded by the lock.
		 */
        synchronized (sSyncAdapterLock) {
            // onBind relies on this having run. The lock is static, so creation is serialised
            // across service instances.
            if (mSyncAdapter == null) {
                mSyncAdapter = new LNTSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    /**
     * Return an object that allows the system to invoke the sync adapter.
     */
    @Override
    public IBinder onBind(Intent intent) {
		/*
		 * Get the object that allows external processes to call onPerformSync().
		 * The object is created in the base class code when the SyncAdapter
		 * constructors call super()
		 */
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
