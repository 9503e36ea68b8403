package com.taldaza.flexibee;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.taldaza.flexibee.activities.MainActivity;
import com.taldaza.flexibee.notification.NotificationConstants;
import com.taldaza.flexibee.notification.NotificationFactory;

/**
 * GCM's callbacks: a new registration id goes to GCMManager's receiver, which sends it to the
 * server; a pushed message (extras title and message) shows as a notification that opens the app.
 */
public class GCMIntentService extends GCMBaseIntentService {

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Intent intent = new Intent(NotificationConstants.ACTION_ON_REGISTERED);
        intent.putExtra(NotificationConstants.FIELD_REGISTRATION_ID, registrationId);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        NotificationFactory.showNotification(context, new Intent(context, MainActivity.class).putExtras(intent));
    }
}
