package com.taldaza.flexibee.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.taldaza.flexibee.R;

/**
 * The settings screen: res/xml/settings.xml, kept in the default shared preferences where the
 * items lists, the reminders and the sync read them.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
