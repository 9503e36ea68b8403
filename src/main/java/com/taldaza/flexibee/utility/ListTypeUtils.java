/*
 * Maps a local list type id to its server id by loading the row with that _id through
 * DBListTypeController and returning its remoteId.
 */
package com.taldaza.flexibee.utility;

import android.content.Context;
import android.database.Cursor;

import com.taldaza.flexibee.storage.dbcontroller.DBListTypeController;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeModel;

public class ListTypeUtils 
{	
	public static int getRemoteId (Context context, int listTypeId)
	{
		Cursor data = DBListTypeController.get(context, "_id = " + listTypeId);
		DBListTypeModel listType = DBListTypeController.getItemFromCursor(data);
		
		return listType.remoteId;
	}
}
