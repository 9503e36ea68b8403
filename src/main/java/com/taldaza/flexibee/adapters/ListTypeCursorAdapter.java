package com.taldaza.flexibee.adapters;

import android.content.Context;
import android.support.v4.widget.SimpleCursorAdapter;

/**
 * Spinner of list types (list_types rows), each shown by its name.
 */
public class ListTypeCursorAdapter extends SimpleCursorAdapter {

	public ListTypeCursorAdapter(Context context) {
		super(context, android.R.layout.simple_spinner_item, null, new String[] {"name"},
				new int[] {android.R.id.text1}, 0);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
