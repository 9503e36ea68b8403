/*
 * Stand-in for the base class of the app's GCM intent service (Google Cloud Messaging's client
 * library is not served by any registry here). GCMBroadcastReceiver starts the service with the
 * push service's broadcasts: a registration goes to onRegistered, a message to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        // Only these two actions are handled; the library also calls onError, onUnregistered and
        // onDeletedMessages.
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent);
        }
    }
}
