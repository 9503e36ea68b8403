package com.taldaza.flexibee.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.fragments.AddItemFragment;
import com.taldaza.flexibee.fragments.ItemDetailsFragment;
import com.taldaza.flexibee.fragments.ItemsFragment;
import com.taldaza.flexibee.ui.ChooseMembersDialog;

/**
 * Adds an item to the list of extra KEY_LIST_ID, or edits the item of extra KEY_TASK_ID. Save is
 * in the menu; AddItemFragment handles it.
 */
public class AddItemActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            int listId = getIntent().getIntExtra(ItemsFragment.KEY_LIST_ID, -1);
            int taskId = getIntent().getIntExtra(ItemDetailsFragment.KEY_TASK_ID, 0);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, AddItemFragment.newInstance(listId, taskId)).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.add_item, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the assignee picked from the phone's contacts
        if (requestCode == ChooseMembersDialog.CONTACT_PICKER_RESULT && resultCode == RESULT_OK) {
            ChooseMembersDialog.getInstance(this).getContactFromResult(data);
        }
    }
}
