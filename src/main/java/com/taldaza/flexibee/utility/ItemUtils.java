/*
 * Helpers for task items: date checks and display text for deadlines, moving repeating deadlines
 * forward, merging items from sync responses into the local database, and local deletion and
 * notification upkeep. Each deadline check builds a Calendar from the deadline, reads its day,
 * month and year, and compares them against now or a given date in the default time zone. Sync
 * entries go through saveItemFromAPI or getItemId. Both look up the item by remote id and either
 * update the existing row, only when the server copy is newer, or insert a new one, then save
 * custom attributes and schedule a notification. Notification checks need the current user, which
 * checkAppUser loads once into static fields.
 */
package com.taldaza.flexibee.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.taldaza.flexibee.R;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.beans.ItemDeadlineBean;
import com.taldaza.flexibee.beans.api.ItemSyncResponse.ItemSyncItemResponse;
import com.taldaza.flexibee.notification.NotificationsManager;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemLogController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel.ItemRepeatMode;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemUtils implements LNTConstants
{
	private static final String	TAG	= "ItemUtils";

	/**
	 * Current user, filled by checkAppUser on first need and then kept; its localId is compared
	 * against an item's assignee before a notification is scheduled.
	 */
	private static AppUser	mAppUser;
	/**
	 * Preference store used to read the current user; created from the first Context that
	 * checkAppUser receives.
	 */
	private static PreferenceFactory	prefs;
	
	/**
	 * Check if this ItemDeadlineBean instance is today
	 * 
	 * @return {@code boolean} value whether this instance is today
	 */
	public static boolean isToday (ItemDeadlineBean deadlineBean)
	{	
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		
		// Matches on calendar day only, so a deadline at any time today counts, including one
		// already passed.
		return isAtDate(deadlineBean, calendar.getTime());
	}

	/**
	 * Check if this ItemDeadlineBean instance is tomorrow.
	 * 
	 * @return {@code boolean} value whether this instance is tomorrow.
	 */
	public static boolean isTomorrow (ItemDeadlineBean deadlineBean)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Adding to DAY_OF_MONTH rolls over the month and year, so on 31 December this gives 1
		// January of the next year.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		
		return isAtDate(deadlineBean, calendar.getTime());
	}
	
	/**
	 * Check if this deadline is pasted due today
	 * 
	 * @return {@code boolean} value whether this instance is pasted due today
	 */
	public static boolean isPastDue (ItemDeadlineBean deadlineBean)
	{	
		Calendar calNow = Calendar.getInstance();
		calNow.setTime(new Date());
		
		// Compares full timestamps, not days: a deadline earlier today is already past due, while
		// one later today is not.
		return calNow.getTime().compareTo(deadlineBean.getDate()) > 0;
	}
	
	/**
	 * Check if this ItemDeadlineBean instance will fire at Date {@code date}
	 * 
	 * @return {@code boolean} value whether this instance will fire at Date {@code date}
	 */
	public static boolean isAtDate (ItemDeadlineBean deadlineBean, Date date)
	{	
		Calendar calDeadline = Calendar.getInstance();
		calDeadline.setTime(deadlineBean.getDate());
		
		int deadlineDate = calDeadline.get(Calendar.DAY_OF_MONTH);
		int deadlineMonth = calDeadline.get(Calendar.MONTH);
		int deadlineYear = calDeadline.get(Calendar.YEAR);
		
		// The same Calendar is reused for the second date, after the deadline's fields have been
		// read out.
		calDeadline.setTime(date);
		
		// Both dates are split in the device's default time zone, so the result depends on that
		// zone.
		return calDeadline.get(Calendar.DAY_OF_MONTH) == deadlineDate
			&& calDeadline.get(Calendar.MONTH) == deadlineMonth
			&& calDeadline.get(Calendar.YEAR) == deadlineYear;
	}
	
	/**
	 * Returns a string shown as the deadline of this instance
	 * 
	 * @param context
	 * @return deadline represented in displayable String
	 */
	public static String getDisplayableDeadline(Context context, ItemDeadlineBean deadlineBean)
	{
		String deadline = "";
		
		Calendar cDeadline = Calendar.getInstance();
		cDeadline.setTime(deadlineBean.getDate());
		
		int deadlineDay = cDeadline.get(Calendar.DAY_OF_MONTH);
		int deadlineMonth = cDeadline.get(Calendar.MONTH);
		int deadlineYear = cDeadline.get(Calendar.YEAR);
		
		cDeadline.setTime(new Date());
		
		// The today or tomorrow label replaces the date, and any other day shows the formatted
		// date. The output is a date line, a time line and, for repeating items, a repeat mode
		// line and a weekday list.
		if (cDeadline.get(Calendar.DAY_OF_MONTH) == deadlineDay
				&& cDeadline.get(Calendar.MONTH) == deadlineMonth
				&& cDeadline.get(Calendar.YEAR) == deadlineYear)
		{
			deadline += context.getString(R.string.today) + "\n";
		}
		else if (cDeadline.get(Calendar.DAY_OF_MONTH) + 1 == deadlineDay
				&& cDeadline.get(Calendar.MONTH) == deadlineMonth
				&& cDeadline.get(Calendar.YEAR) == deadlineYear)
		{
			deadline += context.getString(R.string.tomorrow) + "\n";
		}
		else
		{
			deadline += StringUtil.convertTimestampToStringDate(deadlineBean.getDate().getTime()) + "\n";
		}

		deadline += StringUtil.convertTimestampToStringTime(deadlineBean.getDate().getTime()) + "\n";
		if (deadlineBean.getRepeatMode() != ItemRepeatMode.NONE)
		{
			// The repeat mode is appended through its string form.
			deadline += context.getString(R.string.repeats) + " " + deadlineBean.getRepeatMode() + "\n";
			DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
			
			ArrayList<Integer> repeatDays = deadlineBean.getRepeatDays();
			if (repeatDays.size() > 0)
			{
				deadline += context.getString(R.string.repeats_on_days) + " ";
				
				for (int i = 0; i < repeatDays.size(); i++)
				{
					int day = repeatDays.get(i);
					// getWeekdays() is indexed by the Calendar day constants (1 = Sunday through 7
					// = Saturday), so repeatDays must hold those values.
					String dayName = dfs.getWeekdays()[day];
					deadline += dayName + ", ";
				}
				
				// Drops the trailing ", " after the last day; for example [2, 4] gives "Monday,
				// Wednesday" in an English locale.
				deadline = deadline.substring(0, deadline.length() - 2);
			}
		}
		
		return deadline;
	}
	
	/**
	 * Moves the deadline of a repeating task to its next occurrence and saves it to the db
	 */
	public static void rescheduleTask(Context context, DBItemModel itemModel)
	{
		// Non-repeating items are left untouched and nothing is written.
		if (itemModel.repeatMode == ItemRepeatMode.NONE)
		{
			return;
		}
		
		Calendar cDeadline = Calendar.getInstance();
		cDeadline.setTimeInMillis(itemModel.deadline);
		
		if (itemModel.repeatMode == ItemRepeatMode.HOURLY)
		{
			cDeadline.add(Calendar.HOUR_OF_DAY, 1);
		}
		else if (itemModel.repeatMode == ItemRepeatMode.DAILY)
		{
			cDeadline.add(Calendar.DAY_OF_MONTH, 1);
		}
		else if (itemModel.repeatMode == ItemRepeatMode.WEEKLY)
		{
			// Moves cDeadline in place to the next listed weekday; the returned millis are not
			// used here.
			getNextDeadlineDate(cDeadline, itemModel.repeatDescription);
		}
		else if (itemModel.repeatMode == ItemRepeatMode.MONTHLY)
		{
			// Calendar clamps to the month's last day: 31 January plus one month gives 28 or 29
			// February.
			cDeadline.add(Calendar.MONTH, 1);
		}
		else if (itemModel.repeatMode == ItemRepeatMode.YEARLY)
		{
			cDeadline.add(Calendar.YEAR, 1);
		}
		
		// The new deadline keeps the original time of day for the daily, weekly, monthly and
		// yearly modes.
		itemModel.deadline = cDeadline.getTimeInMillis();
		itemModel.dateModified = System.currentTimeMillis();
		// Stamped as modified now and flagged unsynced, marking the row as a local change not yet
		// sent.
		itemModel.isSynced = false;
		
		DBItemController.update(context, itemModel);
	}
	
	/**
	 * Return the calculated Date using current day sent by parameter
	 */
	private static long getNextDeadlineDate(Calendar cDeadline, String repeatDescription)
	{
		ArrayList<Integer> repeatDays = getRepeatDays(repeatDescription);

		// Always advances at least one day, so a deadline already on a listed weekday moves to the
		// next listed one; for example a Monday deadline with "2,4" (Monday, Wednesday) lands on
		// Wednesday.
		cDeadline.add(Calendar.DAY_OF_MONTH, 1);
		// The loop ends only on a weekday present in repeatDays, so the description needs at least
		// one value from 1 to 7.
		while (!repeatDays.contains(cDeadline.get(Calendar.DAY_OF_WEEK)))
		{
			cDeadline.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		return cDeadline.getTimeInMillis();
	}
	
	/**
	 * Get the List of repeat days that this Task task has
	 * 
	 * @return an ArrayList<Integer> representing the repeat days
	 */
	public static ArrayList<Integer> getRepeatDays(String repeatDescription)
	{
		ArrayList<Integer> mIntRepeatDays = new ArrayList<Integer>();
		
		// A null or blank description gives an empty list.
		if (repeatDescription == null || repeatDescription.trim().equals(""))
		{
			return mIntRepeatDays;
		}
		
		// Expects comma-separated integers with optional spaces: " 2, 4,6" gives [2, 4, 6]. A
		// non-numeric entry throws NumberFormatException.
		String[] strRepeatDays = repeatDescription.split(",");
		for (int i = 0; i < strRepeatDays.length; i++)
		{
			int day = Integer.parseInt(strRepeatDays[i].trim());
			mIntRepeatDays.add(day);
		}
		
		return mIntRepeatDays;
	}
	
	public static JSONArray getItemsAsJson (Context context, Cursor data)
	{
		JSONArray jsonArray = null;
		// Returns null rather than an empty array for a missing or empty cursor, for an empty
		// parsed list, and when any item fails to serialise.
		if (data == null || data.getCount() < 1)
		{	
			return jsonArray;
		}
		
		// Rewinds the cursor so that reading starts from the first row wherever the cursor was
		// left.
		data.moveToPosition(0);
		ArrayList<DBItemModel> itemList = DBItemController.getListFromCursor(data);
		
		if (itemList!=null && itemList.size() > 0)
		{
			jsonArray = new JSONArray();
			try
			{
				for (DBItemModel mItem : itemList)
				{
					jsonArray.put(mItem.toJson(context));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// A single failing item discards the whole array.
				jsonArray = null;
			}
		}
		
		return jsonArray;
	}
	
	/**
	 * Store the new item data coming from the API
	 */
	public static void saveItemFromAPI(Context context, ItemSyncItemResponse apiItem)
	{
		int item_id = 0;
		// Looks up the item by server id; a non-null cursor is treated as an existing local row
		// and a null one as a new item.
		Cursor data = DBItemController.get(context, "remote_id = " + apiItem.remoteId);
		if (data != null)
		{
			Log.d(TAG, "saveItemsFromAPI(): item exists, updating!");
			item_id = updateItemApi(context, apiItem, data);
			
			data.close();
		}
		else
		{
			Log.d(TAG, "saveItemsFromAPI(): new item, creating!");
			item_id = addItemApi(context, apiItem);
		}
		
		Log.i(TAG, "saveItemsFromAPI(): item id = " + item_id);
	}
	
	/**
	 * Update a item with info that comes from API resolved Sync Operation 
	 */
	private static int updateItemApi (Context context, ItemSyncItemResponse apiItem, Cursor data)
	{
		DBItemModel item = DBItemController.getItemFromCursor(data);
		// Skips items marked deleted locally (dateModified == -1) and server copies that are not
		// newer. For example, local 2000 and server 1500 keeps the local row and only returns its
		// id.
		if (item.dateModified == -1 || apiItem.dateModified <= item.dateModified)
		{
			return item._id;
		}
		
		// Maps the server list id to the local list row, whose _id becomes the item's listId.
		data = DBListController.get(context, "remote_id = " + apiItem.listId);
		DBListModel list = DBListController.getItemFromCursor(data);
		if (data != null) data.close();
		
		item.summary = apiItem.summary;
		item.listId = list._id;
		item.priority = item.getPriority(apiItem.priority);
		item.deadline = apiItem.deadline;
		item.ownerId = UsersUtils.getUserId(context, apiItem.owner);
		item.assigneeId = UsersUtils.getUserId(context, apiItem.assignee);
		item.notes = apiItem.notes;
		item.status = item.getStatus(apiItem.status);
		item.dateCreated = apiItem.dateCreated;
		// Marked synced because the fields now hold the server's values.
		item.isSynced = true;
		
		boolean updateStatus = DBItemController.update(context, item);
		ItemAttributeUtils.saveCustomAttributes(context, item._id, apiItem.customAttribute);
		// Schedules the alarm for the new deadline; addItemNotification decides whether it applies
		// to this user.
		addItemNotification(context, item._id, item.deadline, item.assigneeId);
		
		Log.i(TAG, "updateItemApi(): " + updateStatus);
		return item._id;
	}
	
	/**
	 * Add a new item with info that comes from API Sync operation.
	 */
	private static int addItemApi (Context context, ItemSyncItemResponse apiItem)
	{
		DBItemModel item;
		Cursor data = DBListController.get(context, "remote_id = " + apiItem.listId);
		
		// Without a local list for the server list id, the item is not stored and 0 is returned.
		if (data == null)
		{	
			return 0;
		}
		
		DBListModel list = DBListController.getItemFromCursor(data);
		data.close();
		
		item = new DBItemModel();
		item.remoteId = apiItem.remoteId;
		item.listId = list._id;
		item.summary = apiItem.summary;
		item.priority = item.getPriority(apiItem.priority);
		item.deadline = apiItem.deadline;
		item.ownerId = UsersUtils.getUserId(context, apiItem.owner);
		item.assigneeId = UsersUtils.getUserId(context, apiItem.assignee);
		item.notes = apiItem.notes;
		item.status = item.getStatus(apiItem.status);
		item.dateCreated = apiItem.dateCreated;
		item.dateModified = apiItem.dateModified;
		item.isSynced = true;
		
		Uri uri = DBItemController.insert(context, item);
		// The new row id is read from the second path segment of the returned URI; for example a
		// path of /items/42 yields 42.
		int item_id = Integer.parseInt(uri.getPathSegments().get(1));
		ItemAttributeUtils.saveCustomAttributes(context, item_id, apiItem.customAttribute);
		
		addItemNotification(context, item_id, item.deadline, item.assigneeId);
		return item_id;
	}
	
	/**
	 * Verifies if the item is of the current user and its deadline is after today, in which case
	 * register an item notification (alarm)
	 */
	public static void addItemNotification(Context context, int itemId, long deadline, int assigneeId)
	{
		checkAppUser(context);
		
		Calendar calTime = Calendar.getInstance();
		calTime.setTimeInMillis(deadline);
		
		Calendar calNow = Calendar.getInstance();
		calNow.setTimeInMillis(System.currentTimeMillis());
		
		// A notification is set only when the deadline is still in the future and the item is
		// assigned to the current user.
		if (calTime.after(calNow) && assigneeId == mAppUser.user.localId)
		{
			NotificationsManager.changeTaskNotification(context, true, itemId, deadline);
		}
	}
	
	/** removes the task notification */
	public static void removeItemNotification(Context context, DBItemModel item)
	{
		checkAppUser(context);
		// Only non-repeating items have their notification cancelled.
		if (item.repeatMode == ItemRepeatMode.NONE)
		{
			NotificationsManager.changeTaskNotification(context, false, item._id, System.currentTimeMillis());
		}
	}
	
	private static void checkAppUser (Context context)
	{
		// Both fields are filled once and then reused; later calls do not reload the user.
		if (prefs == null) {
			prefs = new PreferenceFactory(context);
		}
		
		if (mAppUser == null) {
			mAppUser = prefs.getCurrentUser();
		}
	}
	
	public static void deleteItemByList (Context context, int itemListId)
	{
		Cursor data = DBItemController.get(context, "list_id = " + itemListId);
		if (data != null)
		{
			ArrayList<DBItemModel> itemsList = DBItemController.getListFromCursor(data);
			data.close();
			for (DBItemModel item : itemsList)
			{
				// Log rows are deleted first, then the item row, and then the item's notification
				// is cancelled.
				DBItemLogController.delete(context, "item_id = " + item._id);
				DBItemController.delete(context, "_id = " + item._id);
				NotificationsManager.changeTaskNotification(context, false, item._id, item.deadline);
			}
		}
	}
	
	/**
	 * Deletes an item that was never synced. A synced item is only marked as deleted
	 * (dateModified = -1) so the record still exists in the local DB and the deletion can be synced
	 * 
	 * @param mItem
	 */
	public static boolean deleteItemLocally (Context context, DBItemModel mItem)
	{
		boolean result;
		// A remoteId below 1 means the server never received the item, so the row can be removed
		// outright.
		if (mItem.remoteId < 1)
		{
			result = deleteItemById(context, mItem._id);
		}
		else
		{	
			mItem.dateModified = -1;
			mItem.isSynced = false;
			
			result = DBItemController.update(context, mItem);
		}
		
		return result;
	}
	
	public static boolean deleteItemById(Context context, int itemId)
	{
		boolean status = false;
		Cursor data = DBItemController.get(context, "_id = " + itemId);
		
		if (data != null)
		{
			DBItemModel mItem = DBItemController.getItemFromCursor(data);
			data.close();
			
			status = DBItemController.delete(context, "_id = " + mItem._id);
		}
		
		return status;
	}
	
	public static boolean deleteItemByRemoteId(Context context, int remoteId)
	{
		boolean status = false;
		Cursor data = DBItemController.get(context, "remote_id = " + remoteId);
		
		if (data != null)
		{
			DBItemModel mItem = DBItemController.getItemFromCursor(data);
			// Log rows are deleted while the loaded item is at hand, before the item row itself.
			DBItemLogController.delete(context, "item_id = " + mItem._id);
			data.close();
			
			status = DBItemController.delete(context, "_id = " + mItem._id);
			NotificationsManager.changeTaskNotification(context, false, mItem._id, mItem.deadline);
		}
		
		return status;
	}
	
	/**
	 * Returns the item id associated to the local api item
	 */
	public static int getItemId (Context context, ItemSyncItemResponse apiItem)
	{
		int item_id = 0;
		Cursor data = DBItemController.get(context, "remote_id = " + apiItem.remoteId);
		// A missing local row is created from the API data, so a local id is returned unless the
		// item's list is unknown, in which case the result is 0.
		if (data == null)
		{
			item_id = addItemApi(context, apiItem);
		}
		else
		{
			DBItemModel item = DBItemController.getItemFromCursor(data);
			data.close();
			item_id = item._id;
		}
		
		return item_id;
	}
	
	/**
	 * Returns the remote id associated to the local item id
	 */
	public static int getRemoteId (Context context, int itemId)
	{
		// Stays 0 when no row is found.
		int remoteId = 0;
		DBItemModel item;
		Cursor data = DBItemController.get(context, "_id = " + itemId);
		if (data != null)
		{
			item = DBItemController.getItemFromCursor(data);
			data.close();
			remoteId = item.remoteId;
		}
		
		return remoteId;
	}
	
	
}
