package com.taldaza.flexibee.storage.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.storage.dbmodel.DBItemAttributeModel;

import java.util.ArrayList;

/**
 * Controller class which supposed to Update - Insert - Delete - Get data from ItemAttributes Table
 */
public class DBItemAttributesController implements DBConstants {

	private static final String TAG = "DBItemAttributeController";
	/**
	 * All attribute operations go through the content resolver at the shared content URI plus
	 * "/item_custom_attributes".
	 */
	public static Uri uri =Uri.parse( DBItemAttributesController.CONTENT_URI.toString() + "/" + "item_custom_attributes");

	/**
	 * Insert item custom attribute into database, this method take DBItemAttributeModel as parameter
	 *
	 * @param context Application Context
	 * @param itemAttribute the DBItemAttributeModel
	 * @return the uri of inserted data or null if failed
	 */
	public static Uri insert(Context context, DBItemAttributeModel itemAttribute) {
		ContentValues values = new ContentValues();
		values.put("attribute_key", itemAttribute.attributeKey);
		values.put("value", itemAttribute.value);
		values.put("item_id", itemAttribute.itemId);
		// This controller does not log, so a failed insert shows up only as a null return.
		Uri result = context.getContentResolver().insert(uri, values);
		if (result == null)
		{
			result = null;
		}
		return result;
	}

	/**
	 * Get {@link android.database.Cursor} Object as {@link DBItemAttributeModel}
	 * from selection query.
	 * <br><b>Note : </b>this method returns null when the query fails
	 * or has no rows
	 *
	 * @param context Application Context
	 * @param where the where statement of selection
	 * @return the {@link android.database.Cursor} contains data as {@link DBItemAttributeModel}
	 */
	public static Cursor get(Context context, String where) {
		Cursor c = null;
		c = context.getContentResolver().query(uri, null,
				where, null, null);
		// A failed query and a query with no rows both return null, so callers must check for null
		// before use.
		if (c == null || c.getCount() <= 0)
		{
			if (c != null)
				c.close();
			c = null;
		}
		return c;
	}

	/**
	 * Delete Items Attribute from database with the given selection
	 *
	 * @param context the Application Context
	 * @param where the selection 
	 * @return true if any rows were deleted
	 */
	public static boolean delete(Context context, String where) {
		boolean result = false;
		int res = 0;
		// The selection is passed through unchanged, and the method returns true only if at least
		// one row was removed.
		res = context.getContentResolver().delete(uri, where, null);
		if (res > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Update item attribute to database
	 *
	 * @param context the Application Context
	 * @param itemAttribute the DBItemAttributeModel
	 * @return true if any row was updated
	 */
	public static boolean update(Context context, DBItemAttributeModel itemAttribute) {
		boolean result = false;
		// A null model, or one whose id is below 1, returns false without running any update.
		if(itemAttribute != null && itemAttribute.id >= 1)
		{
			ContentValues values = new ContentValues();
			values.put("attribute_key", itemAttribute.attributeKey);
			values.put("value", itemAttribute.value);
			values.put("item_id", itemAttribute.itemId);
			int res = context.getContentResolver().update(uri, values, "_id" + " = " + itemAttribute.id, null);
			if (res > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * method to get a {@link DBItemAttributeModel} object from database cursor
	 * @param cursor
	 * @return {@link DBItemAttributeModel}
	 */
	public static DBItemAttributeModel getItemFromCursor(Cursor cursor)
	{
		// A fresh cursor is moved to row 0; otherwise the current row is read. The cursor must not
		// be null.
		if(cursor.getPosition() == -1)
			cursor.moveToPosition(0);
		DBItemAttributeModel item = new DBItemAttributeModel();
		item.id = cursor.getInt(cursor.getColumnIndex("_id"));
		item.attributeKey = cursor.getString(cursor.getColumnIndex("attribute_key"));
		item.value = cursor.getString(cursor.getColumnIndex("value"));
		item.itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
		return item;
	}

	/**
	 * method to get all {@link DBItemAttributeModel} list from database cursor
	 * @param cursor the database cursor
	 * @return list of {@link DBItemAttributeModel}, or null if the cursor is null or empty
	 */
	public static ArrayList<DBItemAttributeModel> getListFromCursor(Cursor cursor) {
		ArrayList<DBItemAttributeModel> result = null;
		// Returns null rather than an empty list for a null or empty cursor. The cursor is left
		// after the last row and is not closed.
		if (cursor != null && cursor.getCount() >= 1) {
			cursor.moveToFirst();
			result = new ArrayList<DBItemAttributeModel>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DBItemAttributeModel itemAttribute = new DBItemAttributeModel();
				itemAttribute.id = cursor.getInt(cursor.getColumnIndex("_id"));
				itemAttribute.attributeKey = cursor.getString(cursor.getColumnIndex("attribute_key"));
				itemAttribute.value = cursor.getString(cursor.getColumnIndex("value"));
				itemAttribute.itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
				result.add(itemAttribute);
				cursor.moveToNext();
			}
		}
		return result;
	}
}
