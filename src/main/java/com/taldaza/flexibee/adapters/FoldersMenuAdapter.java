package com.taldaza.flexibee.adapters;

import android.content.Context;
import android.support.v4.widget.SimpleCursorAdapter;

/**
 * Folder rows, each showing the folder's name.
 */
public class FoldersMenuAdapter extends SimpleCursorAdapter {

	public FoldersMenuAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1, null, new String[] {"name"},
				new int[] {android.R.id.text1}, 0);
	}
}
