/*
 * Stand-in for Google Cloud Messaging's client library (not served by any registry here; the push
 * service is not rebuilt). register() makes a registration id, keeps it in the app's preferences
 * and broadcasts it to GCMBroadcastReceiver, as the push service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Both checks are empty; the library throws if the device or manifest cannot use GCM.
     */
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        // senderIds is ignored, and no push service is asked.
        String regId = "gcm-" + UUID.randomUUID();
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
        context.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setPackage(context.getPackageName())
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId));
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
