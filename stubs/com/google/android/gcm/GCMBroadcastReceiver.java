/*
 * Stand-in for GCM's broadcast receiver (Google Cloud Messaging's client library is not served by
 * any registry here). It hands the push service's broadcasts to the app's intent service, named by
 * GCM's convention: <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // No wake lock is taken, unlike the library's receiver.
        context.startService(intent);
    }
}
