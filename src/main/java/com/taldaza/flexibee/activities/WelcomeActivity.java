package com.taldaza.flexibee.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.fragments.WelcomeFragment;
import com.taldaza.flexibee.storage.PreferenceFactory;

/**
 * The launcher: a signed-in user goes straight to MainActivity, anyone else gets the welcome
 * screen, whose login and registration screens replace it in the same container.
 */
public class WelcomeActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new PreferenceFactory(this).getCurrentUser() != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_welcome_container, WelcomeFragment.newInstance()).commit();
        }
    }
}
