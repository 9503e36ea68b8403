/*
 * Supplies the rows of the widget's item list to a RemoteViews collection. The constructor takes
 * the list id from the intent's "listId" extra, or -1 if it is absent. onCreate and each
 * onDataSetChanged reload that list's items from the database, filtered by the user's settings.
 * getViewAt builds one row per item with its summary and a deadline label. It also attaches
 * fill-in intents whose "markDone" and "viewItem" actions WidgetProvider.onReceive handles.
 */
package com.taldaza.flexibee.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.taldaza.flexibee.R;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.beans.ItemDeadlineBean;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.utility.ItemUtils;
import com.taldaza.flexibee.utility.LNTConstants;

import java.util.ArrayList;
import java.util.Date;

public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory, LNTConstants{

	private Context context = null;

	private int listId;

	/**
	 * Null until onDataSetChanged runs; getCount treats null as zero rows.
	 */
	ArrayList<DBItemModel> items;

	public WidgetViewsFactory(Context context, Intent intent) {
		this.context = context;

		// get the list id from intent
		this.listId = intent.getIntExtra("listId", -1);
	}

	@Override
	public void onCreate() {
		// Loads the items at once, so the first getCount already sees the list.
		onDataSetChanged();
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public int getCount() {
		return (items!=null)?items.size():0;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		DBItemModel item = items.get(position);
		ItemDeadlineBean mItemDeadlineBean = new ItemDeadlineBean();
		// deadline is in epoch milliseconds; 0 or less means no deadline, and the label then stays
		// hidden.
		mItemDeadlineBean.setDate(new Date(item.deadline));
		mItemDeadlineBean.setRepeatMode(item.repeatMode);
		ArrayList<Integer> intRepeatDays = ItemUtils.getRepeatDays(item.repeatDescription);
		mItemDeadlineBean.setRepeatDays(intRepeatDays);
		String deadline = "";
		boolean deadlineVisibility = false;
		// At most one label is shown, checked in order: today, then tomorrow, then past due. A
		// deadline further ahead shows none.
		if (mItemDeadlineBean.getDate().getTime() > 0) {
			if (ItemUtils.isToday(mItemDeadlineBean)) {
				deadline = context.getString(R.string.today);
				deadlineVisibility = true;
			} else if (ItemUtils.isTomorrow(mItemDeadlineBean)) {
				deadline = context.getString(R.string.tomorrow);
				deadlineVisibility = true;
			} else if (ItemUtils.isPastDue(mItemDeadlineBean)) {
				deadline = context.getString(R.string.pastDue);
				deadlineVisibility = true;
			}
		}
		RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
		row.setTextViewText(R.id.tvListItem, item.summary);
		// GONE also removes the label's space from rows with no deadline.
		row.setViewVisibility(R.id.tvItemDeadline, (deadlineVisibility)?View.VISIBLE:View.GONE);
		row.setTextViewText(R.id.tvItemDeadline, deadline);
		// These extras are merged into the pending-intent template that WidgetProvider sets on the
		// list, so onReceive reads "action" and "itemId" from them. The checkbox marks the item
		// done; the summary opens its details.
		Intent chkIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("action", "markDone");
		bundle.putInt("itemId", item._id);
		chkIntent.putExtras(bundle);
		row.setOnClickFillInIntent(R.id.chkMarkAsDone, chkIntent);
        Intent viewIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("action", "viewItem");
        extras.putInt("itemId", item._id);
        viewIntent.putExtras(extras);
        row.setOnClickFillInIntent(R.id.tvListItem, viewIntent);
		return row;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null makes the host use its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, which is why hasStableIds reports false: after a reload the
		// same position may hold another item.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onDataSetChanged() {
	    PreferenceFactory preferencesFactory = new PreferenceFactory(context);
	    AppUser cUser = preferencesFactory.getCurrentUser();
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Filter mode "1" limits rows to items assigned to the current user; any other value,
        // including the default "", keeps every assignee.
        String taskFilterMode = settings.getString(context.getString(R.string.settings_key_items_filter), "");
        boolean showCompletedTasks = settings.getBoolean(context.getString(R.string.settings_key_completed_items), false);
        String allUser = "";
        if(taskFilterMode.equals("1"))
            allUser = " AND assignee = "+cUser.user.localId;

        String itemsWhereStatement = "";
        // With listId 12 and completed items hidden, the clause reads "date_modified<> -1 AND
        // status <> " plus the DONE ordinal plus " AND list_id = 12", and allUser is appended
        // after it.
        if (showCompletedTasks) {
            itemsWhereStatement = "date_modified<> -1 "
                    + " AND list_id = " + listId;
        } else {
            itemsWhereStatement = "date_modified<> -1"
                    + " AND status <> " + DBItemModel.ItemStatus.DONE.ordinal()
                    + " AND "
                    + "list_id = " + listId;
        }
		String where = itemsWhereStatement + allUser;
		Cursor c = DBItemController.get(context, where);
		// Replaces the whole item list. After markDone, WidgetProvider's
		// notifyAppWidgetViewDataChanged brings the host back here, so a done item drops out when
		// completed items are hidden.
		items = DBItemController.getListFromCursor(c);
	}

}
