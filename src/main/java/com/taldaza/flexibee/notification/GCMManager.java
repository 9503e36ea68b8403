/*
 * Registers the device with GCM and sends the registration id to the server together with the
 * current user's token. start() checks the device and manifest. If GCMRegistrar already holds an
 * id, start() posts it at once when the user has a token; otherwise it asks GCM to register. A new
 * id arrives later as an ACTION_ON_REGISTERED broadcast, which GCMReceiver handles only between
 * onResume and onPause. The receiver stores the id under the user's local id, replaces mAppUser
 * with that user and posts the id through updateRegID.
 */
package com.taldaza.flexibee.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.network.requests.UpdateGCMRequest;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.utility.LNTConstants;

public class GCMManager implements LNTConstants {
    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private GCMReceiver mGCMReceiver;
    private IntentFilter mOnRegisteredFilter;
    private PreferenceFactory mSharedPrefManager;
    private AppUser mAppUser;

    public GCMManager(Context context) {
        mContext = context;
        mGCMReceiver = new GCMReceiver();
        mOnRegisteredFilter = new IntentFilter();
        mOnRegisteredFilter.addAction(NotificationConstants.ACTION_ON_REGISTERED);
        mSharedPrefManager = new PreferenceFactory(mContext);
        // This user is read once, so start() sees the token as it stood at construction; only
        // GCMReceiver replaces it.
        mAppUser = mSharedPrefManager.getCurrentUser();
    }

    public void start() {
        GCMRegistrar.checkDevice(mContext);
        GCMRegistrar.checkManifest(mContext);
        String regId = GCMRegistrar.getRegistrationId(mContext);
        Log.d(TAG, "regId = " + regId);
        // A stored id is posted right away. Without one, register() returns at once and the id
        // comes back by broadcast, not as a return value.
        if (!TextUtils.isEmpty(regId)) {
            if (!TextUtils.isEmpty(mAppUser.token))
                updateRegID(regId);
            else
                Log.d(TAG, "Token empty");
        } else {
            Log.d(TAG, "regId is Empty, GCMRegistrar.register");
            GCMRegistrar.register(mContext, NotificationConstants.SENDER_ID);
        }
    }

    /**
     * The token is checked here as well because the receiver calls this directly. An empty token
     * logs an error and sends nothing. The server status is only logged and never retried.
     */
    private void updateRegID(String regId) {
        if (!TextUtils.isEmpty(mAppUser.token)) {
            new UpdateGCMRequest(mContext, mAppUser.token, regId) {
                @Override
                public void onCallBack(String url, String result, int status) {
                    Log.i(TAG, "updateRegID " + status);
                }
            }.postJson();
        } else Log.e(TAG, "updateRegID(): auth key is null");
    }

    public void onResume() {
        Log.d(TAG, "register receiver");
        // Must be paired with onPause. Registering the same receiver again without unregistering
        // it leaves it registered twice with the context.
        mContext.registerReceiver(mGCMReceiver, mOnRegisteredFilter);
    }

    public void onPause() {
        Log.d(TAG, "register unreceiver");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so onPause must only follow onResume.
        mContext.unregisterReceiver(mGCMReceiver);
    }

    private class GCMReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PreferenceFactory preferences = new PreferenceFactory(context);
            AppUser user = preferences.getCurrentUser();

            String regId = intent.getStringExtra(NotificationConstants.FIELD_REGISTRATION_ID);
            Log.d(TAG, "onReceive " + regId);

            String registeredId = GCMRegistrar.getRegistrationId(context);
            // Drops broadcasts whose id is empty or differs from the id GCMRegistrar now holds,
            // such as a stale id from an earlier registration.
            if (TextUtils.isEmpty(regId) || !regId.equals(registeredId)) {
                Log.w(TAG, "onReceive: regId does not match GCMRegistrar registration, ignored");
                return;
            }

            // The id is stored under the user read fresh from preferences, and updateRegID uses
            // that user's token too, so a login after construction is seen.
            mSharedPrefManager.putString(user.user.localId, "registration_id", regId);
            mAppUser = user;
            updateRegID(regId);
        }
    }

}
