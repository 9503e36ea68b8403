package com.taldaza.flexibee.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.fragments.ItemDetailsFragment;
import com.taldaza.flexibee.fragments.ItemHistoryFragment;

/**
 * The item of extra KEY_TASK_ID in two tabs: its details and its history.
 */
public class ItemDetailsActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

    private int mTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTaskId = getIntent().getIntExtra(ItemDetailsFragment.KEY_TASK_ID, -1);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.addTab(actionBar.newTab().setText(R.string.details).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.history).setTabListener(this));
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        if (tab.getPosition() == 0) {
            fragmentTransaction.replace(android.R.id.content, ItemDetailsFragment.newInstance(mTaskId));
        } else {
            fragmentTransaction.replace(android.R.id.content, ItemHistoryFragment.newInstance(mTaskId));
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }
}
