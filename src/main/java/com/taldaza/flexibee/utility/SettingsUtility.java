package com.taldaza.flexibee.utility;

import android.content.Context;
import android.preference.PreferenceManager;

public class SettingsUtility {


    /**
     * This method is used to determine whether the background sync of app is enable or not
     *
     * @param context Application context
     * @return true if background sync is enable, otherwise false
     */
    public static boolean isSyncEnabled(Context context) {
        // Both settings default to true, so sync is on until the user turns it off.
        boolean enabled = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_key_sync_enable", true));
        Log.d("SettingsUtility", "isSyncEnabled() " + enabled);
        return enabled;
    }

    /**
     * This method is used to determine whether the notification of app is enable or not
     *
     * @param context Application context
     * @return true if notification is enable, otherwise false
     */
    public static boolean isNotificationEnabled(Context context) {
        // Defaults to true when the user has never changed the setting.
        boolean enabled = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_key_notification_enable", true));
        Log.d("SettingsUtility", "isNotificationEnabled() " + enabled);
        return enabled;
    }


}
