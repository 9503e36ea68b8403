/*
 * Maps DBItemModel objects to and from rows that a content provider serves at the "item" path
 * under CONTENT_URI. Writes copy the model's fields into ContentValues under the same column names
 * that the two cursor readers fetch. Enum fields are written as ints through the model's getters
 * and read back by indexing the enum's values(). The query methods replace an empty selection with
 * a date_modified filter and hand back null instead of an empty cursor. Callers must null-check a
 * cursor before passing it to the readers, and must close it themselves.
 */
package com.taldaza.flexibee.storage.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.utility.Log;

import java.util.ArrayList;

public class DBItemController implements DBConstants {

	private static final String TAG = "DBItemController";
	
	/**
	 * Built once when the class loads by appending "/item" to CONTENT_URI; every method in this
	 * class queries or writes through it.
	 */
	public static Uri uri = Uri
			.parse(CONTENT_URI.toString() 
					+ "/" + "item");

	/**
	 * Insert item.
	 *
	 * @param context
	 *            the context
	 * @param item
	 *            the item
	 * @return the uri
	 */
	public static Uri insert(Context context, DBItemModel item) {
		// Each key must match a column name read in getItemFromCursor and getListFromCursor. Those
		// readers treat the stored priority, repeat mode and status ints as positions in the
		// enum's values(), so the getters' values must line up with those positions.
		ContentValues values = new ContentValues();
		values.put("remote_id", item.remoteId);
		values.put("list_id", item.listId);
		values.put("summary", item.summary);
		values.put("priority", item.getItemPriority());
		values.put("deadline", item.deadline);
		values.put("owner_id", item.ownerId);
		values.put("assignee", item.assigneeId);
		values.put("repeat_mode", item.getItemRepeateMode());
		values.put("repeat_description", item.repeatDescription);
		values.put("notes", item.notes);
		values.put("status", item.getItemStatus());
		values.put("date_created", item.dateCreated);
		values.put("date_modified", item.dateModified);
		values.put("is_synced", item.isSynced);

		Uri nUri = context.getContentResolver()
				.insert(uri, values);
		
		if (nUri == null)
			return null;

		return nUri;
	}

	/**
	 * Gets item count.
	 *
	 * @param context
	 *            the context
	 * @param selection
	 *            the selection
	 * @return the item count
	 */
	public static int count(Context context, String selection) {
		
		// A null or empty selection becomes a filter that leaves out rows whose date_modified is
		// -1. Such rows are counted only if the caller supplies its own selection.
		if(TextUtils.isEmpty(selection))
			selection = "date_modified <> -1";

		Cursor cursor = context.getContentResolver()
				.query(uri, 
						null, 
						selection, 
						null, 
						"_id ASC");
		
		// A null cursor and an empty result both return 0. "count failed" is logged even when the
		// query ran and simply matched nothing.
		if(cursor != null && cursor.getCount() > 0) {
			
			Log.i(TAG, "count succeed");
			
			int count = cursor.getCount();
			
			cursor.close();
			
			return count;
		}
		
		Log.e(TAG, "count failed");
		if (cursor != null)
			cursor.close();
		return 0;
	}

	/**
	 * Gets items.
	 *
	 * @param context
	 *            the context
	 * @param selection
	 *            the selection
	 * @return the items
	 */
	public static Cursor get(Context context, String selection) {
		// An empty sort order and a limit of 0 make the full method use "_id ASC" with no paging.
		return DBItemController.get(context, 
				selection, "", 0, 0);
	}

	/**
	 * Gets items.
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
	 * @return the items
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
		
		// Paging rides on the sort-order string because the resolver query takes no separate limit
		// argument. For example, "_id ASC" with limit 20 and offset 40 becomes "_id ASC limit 20
		// offset 40". When limit is 0 or negative, offset is ignored.
		if(limit > 0) {
			sortOrder += " limit " + limit + " offset " + offset;
		}

		Cursor cursor = context.getContentResolver()
				.query(uri, 
						null, 
						selection, 
						null,
						sortOrder);

		// An empty result is closed and turned into null. A non-null return is an open cursor that
		// the caller owns and must close.
		if (cursor != null && cursor.getCount() > 0) 
			Log.i(TAG, "getItems succeed");
		else {
			Log.e(TAG, "getItems failed");
			if (cursor != null)
				cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Delete item from Items.
	 *
	 * @param context
	 *            the context
	 * @param selection
	 *            the selection
	 * @return true, if delete successful
	 */
	public static boolean delete(Context context,
			String selection) {

		// Unlike count and get, the selection is passed through without a default. The method
		// returns true only when at least one row was removed.
		int deleted = context.getContentResolver().delete(
				uri, selection, null);

		return deleted > 0 ? true : false;
	}

	/**
	 * Update item in Items.
	 *
	 * @param context
	 *            the context
	 * @param item
	 *            the item
	 * @return true, if update successful
	 */
	public static boolean update(Context context,
			DBItemModel item) {

		// An _id below 1 marks a model that has no stored local row. The update matches the row by
		// local _id, not by remote_id.
		if (item == null || item._id < 1)
			return false;

		ContentValues values = new ContentValues();
		values.put("remote_id", item.remoteId);
		values.put("list_id", item.listId);
		values.put("summary", item.summary);
		values.put("priority", item.getItemPriority());
		values.put("deadline", item.deadline);
		values.put("owner_id", item.ownerId);
		values.put("assignee", item.assigneeId);
		values.put("repeat_mode", item.getItemRepeateMode());
		values.put("repeat_description", item.repeatDescription);
		values.put("notes", item.notes);
		values.put("status", item.getItemStatus());
		values.put("date_created", item.dateCreated);
		values.put("date_modified", item.dateModified);
		values.put("is_synced", item.isSynced);

		int updated = context.getContentResolver()
				.update(uri,
						values,
						"_id = " + item._id,
						null);

		return updated > 0 ? true : false;
	}

	/**
	 * Gets item from cursor.
	 *
	 * @param cursor
	 *            the cursor
	 * @return the item
	 */
	public static DBItemModel getItemFromCursor(Cursor cursor) {

		if (cursor == null)
			return null;

		// Position -1 means the cursor has never been moved, so it is placed on the first row.
		// Otherwise the current row is read, which lets a caller walk the cursor itself and
		// convert one row at a time.
		if (cursor.getPosition() == -1)
			cursor.moveToFirst();

		DBItemModel item = new DBItemModel();
		item._id = cursor.getInt(cursor.getColumnIndex("_id"));
		item.remoteId = cursor.getInt(cursor
				.getColumnIndex("remote_id"));
		item.listId = cursor.getInt(cursor
				.getColumnIndex("list_id"));
		item.summary = cursor.getString(cursor
				.getColumnIndex("summary"));
		// The stored int is used as an index into values(). A value outside the enum's range
		// throws ArrayIndexOutOfBoundsException.
		item.priority = DBItemModel.ItemPriority.values()[cursor.
		                                             getInt(cursor.getColumnIndex("priority"))];
		item.deadline = cursor.getLong(cursor
				.getColumnIndex("deadline"));
		item.ownerId = cursor.getInt(cursor
				.getColumnIndex("owner_id"));
		item.assigneeId = cursor.getInt(cursor
				.getColumnIndex("assignee"));
		item.repeatMode = DBItemModel.ItemRepeatMode.values()[cursor.
				getInt(cursor.getColumnIndex("repeat_mode"))];
		item.repeatDescription = cursor.getString(cursor
				.getColumnIndex("repeat_description"));
		item.notes = cursor.getString(cursor
				.getColumnIndex("notes"));
		item.status = DBItemModel.ItemStatus.values()[cursor.getInt(cursor
				.getColumnIndex("status"))];
		item.dateCreated = cursor.getLong(cursor
				.getColumnIndex("date_created"));
		item.dateModified = cursor.getLong(cursor
				.getColumnIndex("date_modified"));
		// is_synced is stored as an int; only 1 maps to true, and any other value maps to false.
		item.isSynced = cursor.getInt(cursor
				.getColumnIndex("is_synced")) == 1;

		return item;
	}

	/**
	 * Gets item list from cursor.
	 *
	 * @param cursor
	 *            the cursor
	 * @return the item list
	 */
	public static ArrayList<DBItemModel> getListFromCursor(Cursor cursor) {

		if (cursor == null)
			return null;

		ArrayList<DBItemModel> items = new ArrayList<DBItemModel>();

		// Reading always restarts from the first row, whatever the cursor's current position. The
		// loop leaves the cursor after the last row and does not close it.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {

			DBItemModel item = new DBItemModel();
			item._id = cursor.getInt(cursor.getColumnIndex("_id"));
			item.remoteId = cursor.getInt(cursor
					.getColumnIndex("remote_id"));
			item.listId = cursor.getInt(cursor
					.getColumnIndex("list_id"));
			item.summary = cursor.getString(cursor
					.getColumnIndex("summary"));
			item.priority = DBItemModel.ItemPriority.values()[cursor.
			                                             getInt(cursor.getColumnIndex("priority"))];
			item.deadline = cursor.getLong(cursor
					.getColumnIndex("deadline"));
			item.ownerId = cursor.getInt(cursor
					.getColumnIndex("owner_id"));
			item.assigneeId = cursor.getInt(cursor
					.getColumnIndex("assignee"));
			item.repeatMode = DBItemModel.ItemRepeatMode.values()[cursor.
					getInt(cursor.getColumnIndex("repeat_mode"))];
			item.repeatDescription = cursor.getString(cursor
					.getColumnIndex("repeat_description"));
			item.notes = cursor.getString(cursor
					.getColumnIndex("notes"));
			item.status = DBItemModel.ItemStatus.values()[cursor.getInt(cursor
					.getColumnIndex("status"))];
			item.dateCreated = cursor.getLong(cursor
					.getColumnIndex("date_created"));
			item.dateModified = cursor.getLong(cursor
					.getColumnIndex("date_modified"));
			item.isSynced = cursor.getInt(cursor
					.getColumnIndex("is_synced")) == 1;

			items.add(item);
			cursor.moveToNext();
		}

		return items;
	}
}
