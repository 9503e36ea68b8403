package com.taldaza.flexibee.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.RemoteViews;

import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.ItemDetailsActivity;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.fragments.ItemDetailsFragment;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemLogController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbmodel.DBItemLogModel;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.utility.ItemUtils;
import com.taldaza.flexibee.utility.ListUtils;
import com.taldaza.flexibee.utility.StringUtil;
import com.taldaza.flexibee.utility.Utils;

import java.util.ArrayList;

/**
 * Shows one list per widget, chosen from the widget's stored folder; the prev and next buttons
 * cycle through the lists in that folder.
 */
public class WidgetProvider extends AppWidgetProvider{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		// get current user
		PreferenceFactory pref = new PreferenceFactory(context);
		AppUser cUser = pref.getCurrentUser();
		
		ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
		
		// This walks every widget of this provider, not just the ids passed in.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for(int widgetId: allWidgetIds){
			int currentFolderId = pref.getInteger(cUser.user.localId, "widgetFolderId_"+widgetId);
			// The list key is the folder key plus "_listId", e.g. "widgetFolderId_12_listId"; a
			// stored 0 counts as no list yet.
			int currentListId = pref.getInteger(cUser.user.localId, "widgetFolderId_"+widgetId+"_listId");
			DBListModel dbList = null;
			if(currentListId!=0){
				dbList = getList(context,currentListId);
			}
			// Falls back to the folder's first list and saves it, so later updates keep showing
			// that list.
			if(dbList==null){
				ArrayList<DBListModel> lists = getListsInFolder(context,currentFolderId, cUser.user.localId);
				if(lists!=null && lists.size()>0){
					dbList = lists.get(0);
					pref.putInteger(cUser.user.localId, "widgetFolderId_"+widgetId+"_listId", dbList._id);
				}
			}
			// A folder with no lists yet gives a null list, which getView shows as an empty one.
			RemoteViews views = getView(context, widgetId, currentFolderId, dbList);
			appWidgetManager.updateAppWidget(widgetId, views);
		}
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);

	}

	protected RemoteViews getView(Context context, int widgetId, int folderId, DBListModel dbList) {
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		int listId = dbList == null ? 0 : dbList._id;
		Intent viewIntent = new Intent(context, WidgetService.class);
		viewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// WidgetViewsFactory reads this "listId" extra to pick which items to show.
		viewIntent.putExtra("listId", listId);
		// Extras are ignored when intents are compared, so the data URI made from the widget and
		// list ids keeps each widget's service intent, and each list's, distinct.
		viewIntent.setData(Uri.parse(viewIntent.toUri(Intent.URI_INTENT_SCHEME)));
		views.setRemoteAdapter(R.id.listView, viewIntent);
		// The rows' fill-in extras ("action", "itemId") come back to onReceive through this template.
		views.setPendingIntentTemplate(R.id.listView, getPendingSelfIntent(context, widgetId, folderId, listId, null));
		if (dbList == null) {
			// no list to step to: the folder's name over its empty list
			views.setTextViewText(R.id.tvListTitle, getFolderName(context, folderId));
			return views;
		}
		
		views.setOnClickPendingIntent(R.id.btnNext, getPendingSelfIntent(context, widgetId, folderId, dbList._id, "next"));
		views.setOnClickPendingIntent(R.id.btnPrevious, getPendingSelfIntent(context, widgetId, folderId,dbList._id, "prev"));
		views.setTextViewText(R.id.tvListTitle, dbList.name);
		return views;
	}

	protected String getFolderName(Context context, int folderId) {
		Cursor c = context.getContentResolver().query(DBFolderController.folderUri, null, "_id = ?",
				new String[] {String.valueOf(folderId)}, null);
		String name = c != null && c.moveToFirst() ? DBFolderController.getItemFromCursor(c).name : "";
		if (c != null)
			c.close();
		return name;
	}
	
	/** Builds a broadcast PendingIntent back to this provider */
	protected PendingIntent getPendingSelfIntent(Context context, int widgetId, int folderId, int listId, String action) {
	    Intent intent = new Intent(context, getClass());
	    intent.setAction(action);
	    intent.putExtra("listId", listId);
	    intent.putExtra("folderId", folderId);
	    intent.putExtra("widgetId", widgetId);
	    // An intent that differs only in extras matches an existing PendingIntent of the same
	    // request code, so each widget has its own and the newest extras replace the old.
	    return PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// super dispatches the standard widget broadcasts; the custom "prev" and "next" actions and
		// the rows' "markDone" and "viewItem" are handled below.
		super.onReceive(context, intent);
		// get current user
		PreferenceFactory pref = new PreferenceFactory(context);
		AppUser cUser = pref.getCurrentUser();
		int widgetId = intent.getIntExtra("widgetId", -1);
		if("prev".equals(intent.getAction())){
			int folderId = intent.getIntExtra("folderId", 0);
			int listId = intent.getIntExtra("listId", 0);
			DBListModel dbList = getPreviousList(context, folderId, listId, cUser.user.localId);
			// Saving the new list id makes the next onUpdate reopen this list; an empty folder saves 0.
			pref.putInteger(cUser.user.localId, "widgetFolderId_"+widgetId+"_listId", dbList == null ? 0 : dbList._id);
			RemoteViews views = getView(context, widgetId, folderId, dbList);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(widgetId, views);
		}else if("next".equals(intent.getAction())){
			int folderId = intent.getIntExtra("folderId", 0);
			int listId = intent.getIntExtra("listId", 0);
			DBListModel dbList = getNextList(context, folderId, listId, cUser.user.localId);
			pref.putInteger(cUser.user.localId, "widgetFolderId_"+widgetId+"_listId", dbList == null ? 0 : dbList._id);
			RemoteViews views = getView(context, widgetId, folderId, dbList);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(widgetId, views);
		}else if("markDone".equals(intent.getStringExtra("action"))){
			// As ItemsFragment.onItemDone marks an item done.
			Cursor c = context.getContentResolver().query(DBItemController.uri, null, "_id = ?",
					new String[] {String.valueOf(intent.getIntExtra("itemId", 0))}, null);
			DBItemModel item = DBItemController.getItemFromCursor(c);
			c.close();
			item.status = DBItemModel.ItemStatus.DONE;
			ItemUtils.removeItemNotification(context, item);
			item.dateModified = System.currentTimeMillis();
			item.isSynced = false;
			if(DBItemController.update(context, item)){
				DBItemLogModel itemLog = new DBItemLogModel();
				itemLog.action = DBItemLogModel.ItemLogAction.COMPLETED;
				itemLog.actorId = cUser.user.localId;
				itemLog.changes = "";
				itemLog.comments = "";
				itemLog.dateCreated = System.currentTimeMillis();
				itemLog.deviceId = Utils.getDeviceId(context);
				itemLog.itemId = item._id;
				itemLog.remoteId = 0;
				DBItemLogController.insert(context, itemLog);
			}
			AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.listView);
		}else if("viewItem".equals(intent.getStringExtra("action"))){
			Intent viewIntent = new Intent(context, ItemDetailsActivity.class);
			viewIntent.putExtra(ItemDetailsFragment.KEY_TASK_ID, intent.getIntExtra("itemId", 0));
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(viewIntent);
		}
	}

	protected ArrayList<DBListModel> getListsInFolder(Context context, int folderId, int userId) {
		String listsIDs = StringUtil.formatIntArrayList(ListUtils.getListIds(context, userId));
		// For folder 4 this ends in "AND folder_id = 4", limited to the user's list ids and to
		// rows whose date_modified is not -1.
		String where = "date_modified <> -1 AND _id IN ("
				+ listsIDs + ") AND folder_id = " + folderId;

		Cursor c = DBListController.get(context, where);
		return (c != null) ? DBListController.getListFromCursor(c) : null;
	}
	
	protected DBListModel getList(Context context, int listId) {
		String where = "date_modified <> -1 AND _id = "+listId;

		Cursor c = DBListController.get(context, where);
		// Takes the row of this _id unless it is marked deleted; a list deleted since gives null.
		return (c != null) ? DBListController.getListFromCursor(c).get(0) : null;
	}

	protected DBListModel getPreviousList(Context context, int folderId,	int listId, int userId) {
		ArrayList<DBListModel> lists = getListsInFolder(context, folderId, userId);
		if(lists!=null){
			int cnt = lists.size();
			for(int index=0;index<cnt;index++)
				if(lists.get(index)._id==listId){
					// Wraps around: with 3 lists, index 0 goes to 2. When listId is no longer in
					// the folder, its first list is given, as onUpdate falls back to.
					int previous = index-1;
					if(previous<0) previous = cnt-1;
					return lists.get(previous);
				}
			return lists.get(0);
		}
		return null;
	}

	protected DBListModel getNextList(Context context, int folderId, int listId, int userId) {
		ArrayList<DBListModel> lists = getListsInFolder(context, folderId, userId);
		if(lists!=null){
			int cnt = lists.size();
			for(int index=0;index<cnt;index++)
				if(lists.get(index)._id==listId){
					int next = index+1;
					// Wraps around: with 3 lists, index 2 goes to 0.
					if(next==cnt) next = 0;
					return lists.get(next);
				}
			return lists.get(0);
		}
		return null;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
}
