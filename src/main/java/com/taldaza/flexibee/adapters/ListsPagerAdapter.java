/*
 * Pages through a cursor of lists, one ItemsFragment per row, built from the row's "_id", with the
 * row's "name" as the page title. A cursor is handed in through swapCursor. Until one is set,
 * getCount reports no pages. Every row-reading method first moves the one shared cursor to the
 * requested position, so calls between them must not rely on where the cursor was left.
 */
package com.taldaza.flexibee.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.taldaza.flexibee.fragments.ItemsFragment;
import com.taldaza.flexibee.utility.Log;

public class ListsPagerAdapter extends FragmentStatePagerAdapter {

	private Cursor mCursor = null;
	
	public ListsPagerAdapter(FragmentManager fm) {
		super(fm);		
	}

	@Override
	public Fragment getItem(int position) {		
		mCursor.moveToPosition(position);
		// The folder id is read only for the log line below; the fragment gets just the list id.
		int folderId = mCursor.getInt(mCursor.getColumnIndex("folder_id"));
		int listId = mCursor.getInt(mCursor.getColumnIndex("_id"));
		Log.d("ListsPagerAdapter", "getItem: list id " + listId + "folder id " + folderId);
		return ItemsFragment.newInstance(listId);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The pages' pending transaction runs first: a page shown before it is added would start
		// outside the fragment manager, with a loader manager that every such page shares.
		finishUpdate(container);
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public int getCount() {
		return mCursor==null ? 0 : mCursor.getCount();		
	}

	public void swapCursor(Cursor cursor) {
		// Passing the cursor already held does not refresh the pager. Passing null empties it,
		// because getCount then returns 0.
		if(mCursor != cursor) {
			mCursor = cursor;
			notifyDataSetChanged();
		}
	}
	
	public Cursor getCursor() {
		return mCursor;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		if(mCursor != null) {
			mCursor.moveToPosition(position);
			title = mCursor.getString(mCursor.getColumnIndex("name"));
		}
		return title;
	}
	
	
	public int getListId(int position) {
		// Without a cursor the result is -1, which callers can check for.
		int id = -1;
		if(mCursor != null) {
			mCursor.moveToPosition(position);
			id =mCursor.getInt(mCursor.getColumnIndex("_id")); 
		}
		return id;
	}
}
