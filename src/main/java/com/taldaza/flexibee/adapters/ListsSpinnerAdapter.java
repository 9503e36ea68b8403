/*
 * Fills a spinner's drop-down with the names of the given ListBean objects, reusing recycled rows
 * of the item_spinner layout.
 */
package com.taldaza.flexibee.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldaza.flexibee.R;
import com.taldaza.flexibee.beans.ListBean;

import java.util.ArrayList;

public class ListsSpinnerAdapter extends ArrayAdapter<ListBean> {

	ArrayList<ListBean> mList;		
	LayoutInflater mInflater;
	
	public ListsSpinnerAdapter(Context context, int resource, ArrayList<ListBean> objects) {
		super(context, resource, objects);
		mList  = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
	   // A recycled row keeps its layout; only its text is replaced below.
	   if (convertView == null) 
	       convertView = mInflater.inflate(R.layout.item_spinner, parent, false);	   
	     
	   // The position indexes the list passed to the constructor, the same list the superclass was
	   // given.
	   ListBean item = mList.get(position);	   	   
	   TextView textview = (TextView) convertView.findViewById(R.id.textview);
	   textview.setText(item.getName());	   
	    
	   return convertView;
	}
	
	
}
