/*
 * Stores app settings in one private SharedPreferences file. Most values are scoped per user:
 * getKey prefixes each name with the user id, so different users can use the same name without
 * clashing. Objects are turned into JSON with Gson on write and parsed back on read. The current
 * user is stored under a fixed key outside that scheme. Every write uses commit, so it is saved
 * synchronously before the method returns.
 */
package com.taldaza.flexibee.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.Log;

/**
 * Getting and Putting data to SharedPreference.
 */
public class PreferenceFactory implements LNTConstants{
	SharedPreferences pref;

	Editor editor;

	Context context;



	public PreferenceFactory(Context context) {
		// Context
		this.context = context;

		// Sharedpref file name
		pref = context.getSharedPreferences(
				"LISTNTIPS", 
				Context.MODE_PRIVATE);
	}

	public AppUser getCurrentUser(){
		AppUser user = null;
		// Null means no user was stored, or putCurrentUser(null) cleared it.
		String userStr = pref.getString("KEY_USER", null);
		if(userStr != null){
			user = new Gson().fromJson(userStr, AppUser.class);
		}
		return user;
	}

	public void putCurrentUser(AppUser userObj){
		Editor editor = pref.edit();
		if(userObj == null){
			// Putting a null string in SharedPreferences removes the key, so getCurrentUser then
			// returns null.
			editor.putString("KEY_USER", null);
			editor.commit();
		}else{
			editor.putString("KEY_USER", new Gson().toJson(userObj));
			editor.commit();
		}
	}
	
	/**
	 * Putting JSON data to shared preference
	 * @param userId
	 * @param key
	 * @param o
	 */
	public void putObject(int userId, String key,Object o){
		Editor editor = pref.edit();
		if(o == null){
			editor.putString(getKey(userId, key), null);
			editor.commit();
		}else{
			editor.putString(getKey(userId, key), new Gson().toJson(o));
			editor.commit();
		}
	}

	/**
	 * Getting JSON data from shared preference
	 * 
	 * @param userId
	 * @param key
	 * @param cl
	 * @return the stored object, or null if none
	 */
	public <T> T getObject(int userId, String key,Class<T> cl){
		T object = null;
		String pickup = pref.getString(getKey(userId, key), null);
		if(pickup != null){
			// The raw stored JSON is written to the log before Gson parses it into the requested
			// class.
			Log.e("getObject", pickup);
			object = new Gson().fromJson(pickup, cl);
		}
		return object;
	}

	public void putBoolean(int userId, String name,boolean val){
		Editor editor = pref.edit();
		editor.putBoolean(getKey(userId, name), val);
		editor.commit();
	}

	public boolean getBoolean(int userId, String name){
		// A missing key reads as false, so an unset flag and a stored false cannot be told apart.
		return pref.getBoolean(getKey(userId, name),false);
	}

	public void putString(int userId, String name,String val){
		Editor editor = pref.edit();
		editor.putString(getKey(userId, name), val);
		editor.commit();
	}

	public String getString(int userId, String name){
		return pref.getString(getKey(userId, name),null);
	}

	public void putInteger(int userId, String name,int val){
		Editor editor = pref.edit();
		editor.putInt(getKey(userId, name), val);
		editor.commit();
	}

	public int getInteger(int userId, String name){
		// A missing key reads as 0, the same as a stored 0; getLong works the same way.
		return pref.getInt(getKey(userId, name), 0);
	}

	public void putLong(int userId, String name,long val){
		Editor editor = pref.edit();
		editor.putLong(getKey(userId, name), val);
		editor.commit();
	}

	public long getLong(int userId, String name){
		return pref.getLong(getKey(userId, name), 0);
	}

	/**
	 * Clearing all SharedPreference data
	 */
	public void clearAll() {
		// Removes every entry, including the current user and the values of all users.
		pref.edit().clear().commit();
	}

	/**
	 * Clearing the data stored under the given user and key
	 * @param userId
	 * @param key
	 */
	public void clearByKey(int userId, String key) {
		Editor editor = pref.edit();
		// Only the prefixed key is removed; the current user under KEY_USER cannot be cleared
		// here.
		editor.remove(getKey(userId, key));
		editor.commit();
	}

	private String getKey(int userId, String key){
		// For example, user 7 and name "lang" give the key "7_lang".
		return userId + "_" + key;
	}
}
