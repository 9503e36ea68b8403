package com.taldaza.flexibee.storage.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.utility.Log;

import java.util.ArrayList;

/**
 * DB list getter setter.
 */
public class DBListController implements DBConstants {
	
	private static final String TAG = "DBListController";
	
	public static Uri uri = Uri
			.parse(CONTENT_URI.toString() 
					+ "/" + "list");
	
	/**
	 * Insert item list into Lists table.
	 *
	 * @param context
	 *            the context
	 * @param list
	 *            the list
	 * @return the uri
	 */
	public static Uri insert(Context context, DBListModel list) {
		ContentValues values = new ContentValues();
		values.put("remote_id", list.remoteId);
		values.put("name", list.name);
		values.put("owner_id", list.ownerId);
		values.put("date_created", list.dateCreated);
		values.put("date_modified", list.dateModified);
		values.put("folder_id", list.folderId);
		values.put("list_type_id", list.listTypeId);
		values.put("is_synced", list.isSynced);

		Uri nUri = context.getContentResolver()
				.insert(uri, values);
		
		if (nUri == null)
			return null;

		return nUri;
	}
	
	/**
	 * Gets item list count.
	 *
	 * @param context
	 *            the context
	 * @param selection
	 *            the selection
	 * @return the list count
	 */
	public static int count(Context context, String selection) {
		
		// An empty or null selection falls back to rows whose date_modified is not -1. In SQL this
		// also excludes rows where date_modified is NULL.
		if(TextUtils.isEmpty(selection))
			selection = "date_modified <> -1";
		
		Cursor cursor = context.getContentResolver()
				.query(uri, 
						null, 
						selection, 
						null, 
						"_id ASC");
		
		// Any non-null cursor counts as success, so zero matches still logs "count succeed" and
		// returns 0. The cursor is closed before returning.
		if(cursor != null) {
			
			Log.i(TAG, "count succeed");
			
			int count = cursor.getCount();
			
			cursor.close();
			
			return count;
		}
		
		Log.e(TAG, "count failed");
		return 0;
	}
	
	/**
	 * Gets item lists.
	 *
	 * @param context
	 *            the context
	 * @param selection
	 *            the selection
	 * @return the lists
	 */
	public static Cursor get(Context context, String selection) {
		// An empty sort order later defaults to "_id ASC", and a limit of 0 means no paging.
		return DBListController.get(context, selection, "", 0, 0);
	}
	
	/**
	 * Gets item lists as Cursor.
	 *
	 * @param context
	 *            the context
	 * @param selection
	 *            the selection
	 * @param sortOrder
	 *            the sort order
	 * @param offset
	 *            the offset
	 * @param limit
	 *            the limit
	 * @return the lists
	 */
	public static Cursor get(Context context, 
							String selection, 
							String sortOrder, 
							int offset, 
							int limit) {

		if(TextUtils.isEmpty(selection))
			selection = "date_modified <> -1";
		
		if (TextUtils.isEmpty(sortOrder)) 
	         sortOrder = "_id ASC";

		if(limit > 0) {
			// The resolver's query has no limit argument, so paging is added to the sort clause.
			// For example, limit 5 and offset 10 give "_id ASC limit 5 offset 10". Offset is
			// ignored unless limit is positive.
			sortOrder += " limit " + limit + " offset " + offset;
		}

		Cursor cursor = context.getContentResolver()
				.query(uri, 
						null, 
						selection, 
						null,
						sortOrder);

		if (cursor != null && cursor.getCount() > 0) 
			Log.i(TAG, "getLists succeed");
		else {
			Log.e(TAG, "getLists failed");
			// An empty result is returned as null, so callers must check for null rather than rely
			// on getCount.
			if (cursor != null)
				cursor.close();
			cursor = null;
		}
		
		return cursor;
	}
	
	/**
	 * Delete item list from Lists.
	 *
	 * @param context
	 *            the context
	 * @param selection
	 *            the selection
	 * @return true, if delete successful
	 */
	public static boolean delete(Context context,
							String selection) {

		// No default selection applies; the selection reaches the provider unchanged.
		int deleted = context.getContentResolver().delete(
				uri, selection, null);

		return deleted > 0 ? true : false;
	}
	
	/**
	 * Update item list in Lists.
	 *
	 * @param context
	 *            the context
	 * @param list
	 *            the list
	 * @return true, if update successful
	 */
	public static boolean update(Context context,
							DBListModel list) {

        // Only null is rejected; _id is not checked. The result is false whenever no row has
        // list._id.
        if (list == null) {
           return false;
        }
        
		// Every column is rewritten, so the model must hold all current values, date_created
		// included.
		ContentValues values = new ContentValues();
		values.put("remote_id", list.remoteId);
		values.put("name", list.name);
		values.put("owner_id", list.ownerId);
		values.put("date_created", list.dateCreated);
		values.put("date_modified", list.dateModified);
		values.put("folder_id", list.folderId);
		values.put("list_type_id", list.listTypeId);
		values.put("is_synced", list.isSynced);

		int updated = context.getContentResolver()
				.update(uri,
						values,
						"_id = " + list._id, 
						null);

		return updated > 0 ? true : false;
	}
	
	/**
	 * Gets item list from cursor.
	 *
	 * @param cursor
	 *            the cursor
	 * @return the list
	 */
	public static DBListModel getItemFromCursor(Cursor cursor) {

		// Returns null for an empty cursor. A cursor still before its first row is moved there;
		// otherwise the current row is read.
		if (cursor == null || cursor.getCount() < 1) 
			return null;

		if(cursor.getPosition() == -1)
		  cursor.moveToFirst();

		DBListModel list = new DBListModel();
		list._id = cursor.getInt(cursor.getColumnIndex("_id"));
		list.name = cursor.getString(cursor.getColumnIndex("name"));
		list.ownerId = cursor.getInt(cursor.getColumnIndex("owner_id"));
		list.dateCreated = cursor.getLong(cursor.getColumnIndex("date_created"));
		list.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
		list.remoteId = cursor.getInt(cursor.getColumnIndex("remote_id"));
		list.folderId = cursor.getInt(cursor.getColumnIndex("folder_id"));
		list.listTypeId = cursor.getInt(cursor.getColumnIndex("list_type_id"));
		// True only when the stored value is 1.
		list.isSynced = cursor.getInt(cursor.getColumnIndex("is_synced")) == 1;
		
		return list;
	}
	
	/**
	 * Gets item list from cursor.
	 *
	 * @param cursor
	 *            the cursor
	 * @return the item list
	 */
	public static ArrayList<DBListModel> getListFromCursor(Cursor cursor) {

		if (cursor == null || cursor.getCount() < 1)
			return null;

		cursor.moveToFirst();
		
		ArrayList<DBListModel> items = new ArrayList<DBListModel>();
		
		// Reading starts from the first row. The cursor is left after the last row and is not
		// closed; the caller still owns it.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			
			DBListModel item = new DBListModel();
			item._id = cursor.getInt(cursor.getColumnIndex("_id"));
			item.name = cursor.getString(cursor.getColumnIndex("name"));
			item.ownerId = cursor.getInt(cursor.getColumnIndex("owner_id"));
			item.dateCreated = cursor.getLong(cursor.getColumnIndex("date_created"));
			item.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
			item.remoteId = cursor.getInt(cursor.getColumnIndex("remote_id"));
			item.folderId = cursor.getInt(cursor.getColumnIndex("folder_id"));
			item.listTypeId = cursor.getInt(cursor.getColumnIndex("list_type_id"));
			item.isSynced = cursor.getInt(cursor.getColumnIndex("is_synced")) == 1;

			items.add(item);
			
			cursor.moveToNext();
		}
		
		return items;
	}
}
