package com.taldaza.flexibee.storage.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.storage.dbmodel.DBFolderModel;
import com.taldaza.flexibee.utility.Log;

import java.util.ArrayList;

/**
 * The Class Controller of Folders  Table 
 */
public class DBFolderController implements DBConstants {

	private static final String TAG = "DBFolderController";
	/**
	 * The content uri of the folders table.
	 */
	public static Uri folderUri = Uri.parse(DBFolderController.CONTENT_URI.toString()+"/"+"folder");
	/**
	 * Insert folder into database, this method take DBFolderModel as parameter
	 * 
	 * @param context Application Context
	 * @param folderModel The {@link DBFolderModel}
	 * @return the uri of inserted data or null if failed
	 */
	public static Uri insert(Context context, DBFolderModel folderModel) {
		// _id is not put, so the row id comes from the insert and the model's _id is ignored.
		ContentValues values = new ContentValues();
		values.put("remote_id", folderModel.remoteId);
		values.put("name", folderModel.name);
		values.put("owner_id", folderModel.ownerId);
		values.put("date_created", folderModel.dateCreated);
		values.put("date_modified", folderModel.dateModified);
		values.put("is_synced", folderModel.isSynced);
		Uri result = context.getContentResolver().insert(folderUri, values);
		if (result != null)
			Log.i(TAG, "insertFolder " + result);
		else {
			Log.e(TAG, "insertFolder failed");
			result = null;
		}
		return result;
	}
	
	/**
	 * This method called to get number Rows of a speicific selection 
	 * This method is the same of {@link #get(Context, String)} and returns the result as integer
	 * and closing the cursor immediately.
	 * 
	 * @param context Application context
	 * @param where The selection
	 * @return {@code int} of Number of rows, 0 if the query failed
	 */
	public static int count(Context context, String where) {
		int count = 0;
		// An empty selection defaults to "date_modified <> -1", so rows whose date_modified is -1
		// are left out unless the caller's own where selects them.
		if (TextUtils.isEmpty(where))
			where = "date_modified <> -1";
		// The query runs only to count its rows. The cursor is closed right away, and 0 is
		// returned both on failure and when there are no rows.
		Cursor c = context.getContentResolver().query(folderUri, null,
				where, null, "_id ASC");
		if (c != null) {
			Log.i(TAG, "count succeed");
			count = c.getCount();
			c.close();
		} else {
			Log.e(TAG, "count failed");
		}
		return count;
	}

	/**
	 * Get {@link android.database.Cursor} by the selection, this method is the same of calling {@link #get(Context, String, String, int, int)} with default parameters
	 *
	 * @param context the context
	 * @param where the where
	 * @return the {@link android.database.Cursor} contains data as {@link DBFolderModel}
	 */
	public static Cursor get(Context context, String where)
	{
		// An empty orderBy and a zero limit mean sorting by _id ascending with no limit.
		return get(context, where,"",0,0);
	}

	/**
	 * Get {@link android.database.Cursor} Object as {@link DBFolderModel}
	 * from selection query.
	 * <br><b>Note : </b>this method returns null when the query fails
	 * or has no rows
	 *
	 * @param context the application context
	 * @param where the where statement of selection
	 * @param orderBy the order by expression, if empty it will be set to "_id ASC"
	 * @param offset the row no to start with
	 * @param limit the limit of the results, ignored if not positive
	 * @return the cursor
	 */
	public static Cursor get(Context context, String where,String orderBy,int offset,int limit) {
		Cursor c = null;
		if (TextUtils.isEmpty(where))
			where = "date_modified <> -1";
		if(TextUtils.isEmpty(orderBy))
			orderBy = "_id ASC";
		// Limit and offset are appended to the sort order string. For example, limit 20 and offset
		// 40 give "_id ASC limit 20 offset 40". The offset has no effect when limit is not
		// positive.
		if(limit > 0)
			orderBy=orderBy+" limit "+limit+" offset "+offset;
		c = context.getContentResolver().query(folderUri, null,
				where, null, orderBy);
		// A failed query and a query with no rows both return null, so callers must check for null
		// before using the cursor.
		if (c != null && c.getCount() > 0) {
			Log.i(TAG, "getFolders succeed");
		} else {
			Log.e(TAG, "getFolders failed");
			if (c != null)
				c.close();
			c = null;
		}
		return c;
	}

	/**
	 * Delete FolderModel from database with the given id (the primary key)
	 *
	 * @param context
	 * @param id
	 * @return true if any row was deleted
	 */
	public static boolean delete(Context context, int id) {
		boolean result = false;
		int res = 0;
		res = context.getContentResolver().delete(folderUri,
				"_id" + " = " + id, null);
		if (res > 0) {
			result = true;
			Log.i(TAG, String.format("deleteFolder id = %d succeed",id));
		} else {
			Log.e(TAG, String.format("deleteFolder id = %d failed",id));
		}
		return result;
	}

	/**
	 * update folder from database
	 *
	 * @param context
	 * @param folderModel
	 * @return true if any row was updated
	 */
	public static boolean update(Context context, DBFolderModel folderModel) {
		boolean result = false;
		// A null model updates nothing and returns false. The row is matched by _id, so _id must
		// already hold the stored row id, for example one read by getItemFromCursor.
		if(folderModel != null) {
			ContentValues values = new ContentValues();
			values.put("remote_id", folderModel.remoteId);
			values.put("name", folderModel.name);
			values.put("owner_id", folderModel.ownerId);
			values.put("date_created", folderModel.dateCreated);
			values.put("date_modified", folderModel.dateModified);
			values.put("is_synced", folderModel.isSynced);
			int res = 0;
			res = context.getContentResolver()
					.update(folderUri,
							values,
							"_id" + " = "
									+ folderModel._id, null);
			if (res > 0) {
				result = true;
				Log.i(TAG, String.format("updateFolder id = %d succeed",folderModel._id));
			} else {
				Log.e(TAG, String.format("updateFolder id = %d failed",folderModel._id));
			}
		}
		return result;
	}

	/**
	 * method to return a DBFolderModel object from database cursor
	 * @param cursor the cursor
	 * @return the {@link DBFolderModel}
	 */
	public static DBFolderModel getItemFromCursor(Cursor cursor) {
		DBFolderModel folder = null;
		if (cursor == null) {
			return null;
		}
		// A fresh cursor (position -1) is moved to the first row; otherwise the current row is
		// read, so a caller can step the cursor and call this for each row.
		if (cursor.getPosition() == -1)
			cursor.moveToFirst();
		folder = new DBFolderModel();
		folder._id = cursor.getInt(cursor
				.getColumnIndex("_id"));
		folder.name = cursor.getString(cursor
				.getColumnIndex("name"));
		folder.ownerId = cursor.getInt(cursor
				.getColumnIndex("owner_id"));
		folder.dateCreated = cursor.getLong(cursor
				.getColumnIndex("date_created"));
		folder.dateModified = cursor.getLong(cursor
				.getColumnIndex("date_modified"));
		folder.remoteId = cursor.getInt(cursor
				.getColumnIndex("remote_id"));
		// is_synced reads as true only when the stored value is exactly 1.
		folder.isSynced = cursor.getInt(cursor
				.getColumnIndex("is_synced")) == 1 ? true : false;

		return folder;
	}

	/**
	 * method to get all DBFolderModel list from database cursor
	 * @param cursor
	 * @return list of {@link DBFolderModel}
	 */
	public static ArrayList<DBFolderModel> getListFromCursor(Cursor cursor) {
		if(cursor.getPosition() == -1 && !cursor.isAfterLast()) 
			cursor.moveToNext();
		ArrayList<DBFolderModel> result = new ArrayList<DBFolderModel>();
		// Always reads from the first row to the end, whatever the cursor's position. The cursor
		// must not be null, and it is left after the last row without being closed.
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			DBFolderModel folder = new DBFolderModel();
			folder._id = cursor.getInt(cursor
					.getColumnIndex("_id"));
			folder.name = cursor.getString(cursor
					.getColumnIndex("name"));
			folder.ownerId = cursor.getInt(cursor
					.getColumnIndex("owner_id"));
			folder.dateCreated = cursor.getLong(cursor
					.getColumnIndex("date_created"));
			folder.dateModified = cursor.getLong(cursor
					.getColumnIndex("date_modified"));
			folder.remoteId = cursor.getInt(cursor
					.getColumnIndex("remote_id"));
			folder.isSynced = cursor.getInt(cursor
					.getColumnIndex("is_synced")) == 1 ? true : false;
			result.add(folder);
			cursor.moveToNext();
		}
		return result;
	}
}
