/*
 * Constants shared through interface inheritance: ItemUtils and other implementers use them
 * without qualification. They cover the SharedPreferences file name and keys, last-sync timestamp
 * keys for each entity type, GCM sender and registration values, an intent extra, loader ids and
 * navigation positions.
 */
package com.taldaza.flexibee.utility;

/**
 * Shared app constants; classes implement this interface
 * to access these variables directly
 */
public interface LNTConstants
{
	/* KEY's */
	public static final String	KEY_EMAIL	= "email";
	public static final String	KEY_PASSWORD	= "password";
	public static final String	KEY_NAME	= "name";
	public static final String	KEY_IS_LOGIN	= "isLoggedIn";
	public static final String	KEY_TOKEN	= "token";
	public static final String	KEY_ID	= "id";
	public static final String	KEY_USER	= "KEY_USER";
	public static final String	KEY_IS_SYNCING	= "KEY_IS_SYNCING";
	public static final String	KEY_NOTIFICATION_TASK_ID	= "KEY_NOTIFICATION_TASK_ID";
	
	/* App's Shared Preferences */
	public static final String	PREF_NAME	= "LISTNTIPS";
		
	// All Shared Preferences Keys
	public static final String	SPLASH_SHOWN = "splash_shown";

	// Sync timestamps
	public static final String	FIRST_SYNC = "first_sync";
	/**
	 * Each entity type has its own last-sync key, so their sync times are tracked separately.
	 */
	public static final String	LAST_SYNC_TIME_LISTS	= "LAST_SYNC_TIME_LISTS";
	public static final String	LAST_SYNC_TIME_USERS	= "LAST_SYNC_TIME_USERS";
	public static final String	LAST_SYNC_TIME_FOLDERS	= "LAST_SYNC_TIME_FOLDERS";
	public static final String	LAST_SYNC_TIME_ITEMS	= "LAST_SYNC_TIME_ITEMS";
	public static final String	LAST_SYNC_TIME_ITEMS_LOG	= "LAST_SYNC_TIME_ITEMS_LOG";
		
	///////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////// GOOGLE CLOUD MESSAGING (GCM) //////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	
	/** GoogleCloudMessaging sender id */
	public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/** GCM InteneReceiver Action Constants **/
	public final static String	GCM_ACTION_ON_REGISTERED = "com.taldaza.flexibee.gcm.ON_REGISTERED";
	/** Extra Variable for registration intent with GoogleCloudMessaging ID **/
	public final static String GCM_KEY_REGISTRATION_ID = "registration_id";
	
	///////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////// ALL OTHER VARIABLES /////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	
	// Extras
	public static final String EXTRA_DATE = "EXTRA_DATE";
	
	// Loader ID's
	public static final int LOADER_FOLDERS = 1001;
	/**
	 * The loader ids are distinct (1001 to 1004), so each loader keeps its own slot in a
	 * LoaderManager.
	 */
	public static final int LOADER_LISTS = 1002;
	public static final int LOADER_ITEMS = 1003;
	public static final int LOADER_ITEMS_HISTORY = 1004;
	
	// Navigation
	public static final int MY_ITEMS_POSITION = 1;
	/**
	 * Positions 1 to 4 are distinct, so each value selects one navigation entry.
	 */
	public static final int URGENT_ITEMS_POSITION = 2;
	public static final int TODAY_ITEMS_POSITION = 3;
	public static final int CALENDAR_POSITION = 4;
	
	
}
