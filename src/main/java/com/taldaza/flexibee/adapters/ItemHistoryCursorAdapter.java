package com.taldaza.flexibee.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldaza.flexibee.storage.dbcontroller.DBItemLogController;
import com.taldaza.flexibee.storage.dbcontroller.DBUserController;
import com.taldaza.flexibee.storage.dbmodel.DBItemLogModel;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;
import com.taldaza.flexibee.utility.StringUtil;

/**
 * item_log rows: what was done to the item and by whom, then when, and the earlier values of the
 * fields an update changed.
 */
public class ItemHistoryCursorAdapter extends CursorAdapter {

	public ItemHistoryCursorAdapter(Context context, Cursor c) {
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		DBItemLogModel itemLog = DBItemLogController.getItemFromCursor(c);
		Cursor actorCursor = DBUserController.get(context, "_id=" + itemLog.actorId);
		DBUserModel actor = DBUserController.getItemFromCursor(actorCursor);
		if (actorCursor != null)
			actorCursor.close();
		String action = DBItemLogModel.getActionName(itemLog.getActionId(itemLog.action));
		((TextView) view.findViewById(android.R.id.text1)).setText(actor == null ? action : action + " by " + actor.getName());

		String when = StringUtil.convertTimestampToStringDate(itemLog.dateCreated) + " "
				+ StringUtil.convertTimestampToStringTime(itemLog.dateCreated);
		((TextView) view.findViewById(android.R.id.text2)).setText(TextUtils.isEmpty(itemLog.changes) ? when : when + "\n" + itemLog.changes);
	}
}
