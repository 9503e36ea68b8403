package com.taldaza.flexibee.storage.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.storage.dbmodel.DBFolderMemberModel;
import com.taldaza.flexibee.utility.Log;

import java.util.ArrayList;

/**
 * Controller class which supposed to Update - Insert - Delete - Get data from FolderMembers Table
 */
public class DBFolderMembersController implements DBConstants {

	private static final String TAG = "DBFolderMembersController";
	/**
	 * The content uri of the folder members table.
	 */
	public static Uri folderMembersUri = Uri.parse(DBFolderMembersController.CONTENT_URI.toString()+"/"+"folder_members");
	/**
	 * Insert folder member into database, this method take DBFolderMemberModel as parameter
	 *
	 * @param context Application Context
	 * @param folderMemberModel the DBFolderMemberModel
	 * @return the uri of inserted data or null if failed
	 * @throws SQLiteConstraintException  when trying to insert a record that conflict with the UNIQUE constraint
	 */
	public static Uri insert(Context context, DBFolderMemberModel folderMemberModel) throws SQLiteConstraintException {
		// Only folder_id and user_id are written; _id comes from the insert.
		ContentValues values = new ContentValues();
		values.put("folder_id", folderMemberModel.folderId);
		values.put("user_id", folderMemberModel.userId);
		Uri result = context.getContentResolver().insert(folderMembersUri, values);
		if (result != null)
			Log.i(TAG, "insertFolderMember " + result);
		else {
			Log.e(TAG, "insertFolderMember failed");
			result = null;
		}
		return result;
	}

	/**
	 * Get {@link android.database.Cursor} Object as {@link DBFolderMemberModel} 
	 * from selection query.
	 * <br><b>Note : </b>this method returns null when the query fails
	 * or has no rows
	 * 
	 * @param context Application Context
	 * @param where the where statement of selection
	 * @return the {@link android.database.Cursor} contains data as {@link DBFolderMemberModel}
	 */
	public static Cursor get(Context context, String where) {
		Cursor c = null;
		// Unlike the folder controller, there is no default selection or sort order here; the
		// where clause is passed through unchanged.
		c = context.getContentResolver().query(folderMembersUri, null, where, null,
				null);
		// A failed query and a query with no rows both return null, so callers must check for null
		// before use.
		if (c != null && c.getCount() > 0) {
			Log.i(TAG, "getFolderMembers succeed");
		} else {
			Log.e(TAG, "getFolderMembers failed");
			if (c != null)
				c.close();
			c = null;
		}
		return c;
	}

	/**
	 * Delete FolderMemberModel from database with the given id (the primary key)
	 *
	 * @param context
	 * @param id
	 * @return true if any row was deleted
	 */
	public static boolean delete(Context context, int id) {
		boolean result = false;
		int res = 0;
		res = context.getContentResolver().delete(folderMembersUri,
				"_id" + " = " + id, null);
		if (res > 0) {
			result = true;
			Log.i(TAG, String.format("deleteFolderMember id = %d succeed",id));
		} else {
			Log.e(TAG, String.format("deleteFolderMember id = %d failed",id));
		}
		return result;
	}

	/**
	 * Delete FolderMemberModel from database with the given selection
	 *
	 * @param context
	 * @param where
	 * @return true if any row was deleted
	 */
	public static boolean delete(Context context, String where) {
		boolean result = false;
		// The selection is handed to the provider as given, and the method returns true only if at
		// least one row was removed.
		int res = context.getContentResolver().delete(folderMembersUri, where,
				null);
		if (res > 0) {
			result = true;
			Log.i(TAG, String.format("deleteFolderMember condition = %s succeed",where));
		} else {
			Log.e(TAG, String.format("deleteFolderMember condition = %s failed",where));
		}
		return result;
	}

	/**
	 * update folder member from database
	 *
	 * @param context
	 * @param folderMemberModel
	 * @return true if any row was updated
	 */
	public static boolean update(Context context, DBFolderMemberModel folderMemberModel) {
		boolean result = false;
		if(folderMemberModel != null)
		{
			ContentValues values = new ContentValues();
			values.put("folder_id", folderMemberModel.folderId);
			values.put("user_id", folderMemberModel.userId);
			// The row is matched by the model's _id, so _id must hold the stored row id.
			int res = context.getContentResolver().update(
					folderMembersUri, values, "_id" + " = " + folderMemberModel._id, null);
			if (res > 0) {
				result = true;
				Log.i(TAG, String.format("updateFolderMember id = %d succeed",folderMemberModel._id));
			} else {
				Log.e(TAG, String.format("updateFolderMember id = %d failed",folderMemberModel._id));
			}
		}
		return result;
	}

	/**
	 * method to get a DBFolderMemberModel object from database cursor
	 * @param cursor
	 * @return the {@link DBFolderMemberModel}
	 */
	public static DBFolderMemberModel getItemFromCursor(Cursor cursor)
	{
		// A fresh cursor is moved to row 0; otherwise the current row is read. The cursor must not
		// be null.
		if(cursor.getPosition() == -1)
			cursor.moveToPosition(0);
		DBFolderMemberModel item = new DBFolderMemberModel();
		item._id = cursor.getInt(cursor.getColumnIndex("_id"));
		item.folderId = cursor.getInt(cursor.getColumnIndex("folder_id"));
		item.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
		return item;
	}

	/**
	 * method to get all DBFolderMemberModel list from database cursor
	 * @param cursor
	 * @return list of {@link DBFolderMemberModel}, or null if the cursor is null or empty
	 */
	public static ArrayList<DBFolderMemberModel> getListFromCursor(Cursor cursor) {
		ArrayList<DBFolderMemberModel> result = null;
		// Returns null rather than an empty list for a null or empty cursor, unlike
		// DBFolderController.getListFromCursor.
		if (cursor != null && cursor.getCount() >= 1) {
			cursor.moveToFirst();
			result = new ArrayList<DBFolderMemberModel>();
			cursor.moveToFirst();
			// The cursor is left after the last row and is not closed here; the caller keeps
			// ownership of it.
			while (!cursor.isAfterLast()) {
				DBFolderMemberModel item = new DBFolderMemberModel();
				item._id = cursor.getInt(cursor
						.getColumnIndex("_id"));
				item.folderId = cursor.getInt(cursor
						.getColumnIndex("folder_id"));
				item.userId = cursor.getInt(cursor
						.getColumnIndex("user_id"));
				result.add(item);
				cursor.moveToNext();
			}
		}
		return result;
	}
}
