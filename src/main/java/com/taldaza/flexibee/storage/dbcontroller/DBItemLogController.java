package com.taldaza.flexibee.storage.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.storage.dbmodel.DBItemLogModel;
import com.taldaza.flexibee.utility.Log;

import java.util.ArrayList;

/**
 * Static helpers that map DBItemLogModel to and from the item_log table through the
 * ContentResolver. Cursors returned by get are owned by the caller.
 */
public class DBItemLogController implements DBConstants {

	private static final String TAG = "DBItemLogController";
	
	public static Uri uri = Uri
			.parse(CONTENT_URI.toString() 
					+ "/" + "item_log");

	/**
	 * Insert item action item into ItemsLog.
	 *
	 * @param context
	 *            the context
	 * @param item
	 *            the item
	 * @return the uri
	 */
	public static Uri insert(Context context, DBItemLogModel item) {
		ContentValues values = new ContentValues();
		values.put("remote_id", item.remoteId);
		values.put("item_id", item.itemId);
		values.put("actor_id", item.actorId);
		values.put("date_created", item.dateCreated);
		values.put("comments", item.comments);
		values.put("changes", item.changes);
		values.put("device_id", item.deviceId);
		// The action is stored as the id from getActionId and read back through getActionFromId,
		// so those two mappings must stay inverse of each other.
		values.put("action_id", item.getActionId(item.action));
		values.put("is_synced", item.isSynced);

		Uri nUri = context.getContentResolver()
				.insert(uri, values);
		
		if (nUri == null)
			return null;

		return nUri;
	}

	/**
	 * Gets item action item count.
	 *
	 * @param context
	 *            the context
	 * @param selection
	 *            the selection
	 * @return the item action item count
	 */
	public static int count(Context context, String selection) {

		// Unlike the item and list controllers, no default selection is applied here. A null
		// selection counts every row.
		Cursor cursor = context.getContentResolver()
				.query(uri, 
						null, 
						selection, 
						null, 
						"_id ASC");
		
		// Returns 0 both for a null cursor and for no matches.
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
	 * Gets item action items.
	 *
	 * @param context
	 *            the context
	 * @param selection
	 *            the selection
	 * @return the item action items
	 */
	public static Cursor get(Context context, String selection) {
		return DBItemLogController.get(context, 
				selection, "", 0, 0);
	}

	/**
	 * Gets item action items.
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
	 * @return the item action items
	 */
	public static Cursor get(Context context, 
			String selection, 
			String sortOrder, 
			int offset, 
			int limit) {
		
		// The selection is passed as given; only the sort order gets a default.
		if (TextUtils.isEmpty(sortOrder)) 
	         sortOrder = "_id ASC";
		
		if(limit > 0) {
			// Paging is added to the sort clause because query has no limit argument. For example,
			// limit 10 and offset 30 give "_id ASC limit 10 offset 30". Offset is ignored unless
			// limit is positive.
			sortOrder += " limit " + limit + " offset " + offset;
		}

		Cursor cursor = context.getContentResolver()
				.query(uri, 
						null, 
						selection, 
						null,
						sortOrder);

		if (cursor != null && cursor.getCount() > 0) 
			Log.i(TAG, "getItemLog succeed");
		else {
			Log.e(TAG, "getItemLog failed");
			// An empty result comes back as null, not as an empty cursor.
			if (cursor != null)
				cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Delete item action item from ItemsLog.
	 *
	 * @param context
	 *            the context
	 * @param selection
	 *            the selection
	 * @return true, if delete successful
	 */
	public static boolean delete(Context context,
			String selection) {

		// The selection reaches the provider unchanged, with no default filter.
		int deleted = context.getContentResolver().delete(
				uri, selection, null);

		return deleted > 0 ? true : false;
	}

	/**
	 * Update item action item in ItemsLog.
	 *
	 * @param context
	 *            the context
	 * @param item
	 *            the item
	 * @return true, if update successful
	 */
	public static boolean update(Context context,
			DBItemLogModel item) {

		// Rows with _id below 1 are not stored, so this returns false without calling the
		// provider.
		if (item == null || item._id < 1) {
			new IllegalArgumentException("ItemLog is null or id is invalid");
			return false;
		}

		// All columns are rewritten, date_created included.
		ContentValues values = new ContentValues();
		values.put("remote_id", item.remoteId);
		values.put("item_id", item.itemId);
		values.put("actor_id", item.actorId);
		values.put("date_created", item.dateCreated);
		values.put("comments", item.comments);
		values.put("changes", item.changes);
		values.put("device_id", item.deviceId);
		values.put("action_id", item.getActionId(item.action));
		values.put("is_synced", item.isSynced);

		int updated = context.getContentResolver()
				.update(uri,
						values,
						"_id = " + item._id,
						null);

		return updated > 0 ? true : false;
	}

	/**
	 * Gets item action item from cursor.
	 *
	 * @param cursor
	 *            the cursor
	 * @return the item
	 */
	public static DBItemLogModel getItemFromCursor(Cursor cursor) {

		// Returns null for an empty cursor. A cursor still before its first row is moved there;
		// otherwise the current row is read.
		if (cursor == null || cursor.getCount() < 1)
			return null;

		if (cursor.getPosition() == -1)
			cursor.moveToFirst();

		DBItemLogModel item = new DBItemLogModel();
		item._id = cursor.getInt(cursor.getColumnIndex("_id"));
		item.remoteId = cursor.getInt(cursor
				.getColumnIndex("remote_id"));
		item.itemId = cursor.getInt(cursor
				.getColumnIndex("item_id"));
		item.actorId = cursor.getInt(cursor
				.getColumnIndex("actor_id"));
		item.changes = cursor.getString(cursor
				.getColumnIndex("changes"));
		item.dateCreated = cursor.getLong(cursor
				.getColumnIndex("date_created"));
		item.comments = cursor.getString(cursor
				.getColumnIndex("comments"));
		item.deviceId = cursor.getString(cursor
				.getColumnIndex("device_id"));
		item.action = item.getActionFromId(cursor.getInt(cursor
				.getColumnIndex("action_id")));
		// True only when the stored value is 1.
		item.isSynced = cursor.getInt(cursor
				.getColumnIndex("is_synced")) == 1;

		return item;
	}

	/**
	 * Gets item action item list from cursor.
	 *
	 * @param cursor
	 *            the cursor
	 * @return the item list
	 */
	public static ArrayList<DBItemLogModel> getListFromCursor(Cursor cursor) {

		// An empty cursor gives null here, not an empty list. Reading starts from the first row,
		// and the cursor is left after the last row, still open.
		if (cursor == null || cursor.getCount() < 1)
			return null;

		ArrayList<DBItemLogModel> items = new ArrayList<DBItemLogModel>();

		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {

			DBItemLogModel item = new DBItemLogModel();
			item._id = cursor.getInt(cursor.getColumnIndex("_id"));
			item.remoteId = cursor.getInt(cursor
					.getColumnIndex("remote_id"));
			item.itemId = cursor.getInt(cursor
					.getColumnIndex("item_id"));
			item.actorId = cursor.getInt(cursor
					.getColumnIndex("actor_id"));
			item.changes = cursor.getString(cursor
					.getColumnIndex("changes"));
			item.dateCreated = cursor.getLong(cursor
					.getColumnIndex("date_created"));
			item.comments = cursor.getString(cursor
					.getColumnIndex("comments"));
			item.deviceId = cursor.getString(cursor
					.getColumnIndex("device_id"));
			item.action = item.getActionFromId(cursor.getInt(cursor
					.getColumnIndex("action_id")));
			item.isSynced = cursor.getInt(cursor
					.getColumnIndex("is_synced")) == 1;

			items.add(item);
			cursor.moveToNext();
		}

		return items;
	}
}
