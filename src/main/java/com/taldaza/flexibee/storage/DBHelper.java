package com.taldaza.flexibee.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldaza.flexibee.storage.dbmodel.DBConstants;

/**
 * Creates the tables LNTContentProvider routes to, with the columns of the DBConstants projections.
 * A user is a member of a folder or a list at most once.
 */
public class DBHelper extends SQLiteOpenHelper implements DBConstants {
    private static final String DATABASE_NAME = "flexibee.db";
    private static final int DATABASE_VERSION = 1;
    private static final String ID = COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_FOLDER + " (" + ID + "remote_id INTEGER, name TEXT, owner_id INTEGER, "
                + "date_created INTEGER, date_modified INTEGER, is_synced INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_LIST + " (" + ID + "remote_id INTEGER, name TEXT, list_type_id INTEGER, "
                + "owner_id INTEGER, date_created INTEGER, date_modified INTEGER, folder_id INTEGER, is_synced INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_LIST_TYPE + " (" + ID + "remote_id INTEGER, name TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_LIST_TYPE_ATTRIBUTES + " (" + ID + "name TEXT, key TEXT, list_type_id INTEGER, "
                + "type TEXT, required INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_ITEM + " (" + ID + "remote_id INTEGER, list_id INTEGER, summary TEXT, "
                + "priority INTEGER, deadline INTEGER, owner_id INTEGER, repeat_mode INTEGER, repeat_description TEXT, "
                + "notes TEXT, status INTEGER, date_created INTEGER, date_modified INTEGER, assignee INTEGER, is_synced INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_ITEM_ATTRIBUTES + " (" + ID + "item_id INTEGER, attribute_key TEXT, value TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ITEM_LOG + " (" + ID + "remote_id INTEGER, item_id INTEGER, actor_id INTEGER, "
                + "date_created INTEGER, comments TEXT, changes TEXT, device_id TEXT, action_id INTEGER, is_synced INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_USER + " (" + ID + "remote_id INTEGER, email TEXT, first_name TEXT, "
                + "last_name TEXT, is_registered INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_FOLDER_MEMBERS + " (" + ID + "user_id INTEGER, folder_id INTEGER, "
                + "UNIQUE (user_id, folder_id))");
        db.execSQL("CREATE TABLE " + TABLE_LIST_MEMBERS + " (" + ID + "user_id INTEGER, list_id INTEGER, "
                + "UNIQUE (user_id, list_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
