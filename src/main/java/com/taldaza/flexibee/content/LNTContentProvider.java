package com.taldaza.flexibee.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.taldaza.flexibee.storage.DBHelper;
import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.utility.Log;

/**
 * Content provider that maps each registered path under the "com.taldaza.flexibee" authority to
 * the SQLite table of the same name. The numeric codes from the static block select the table in
 * all four operations.
 */
public class LNTContentProvider extends ContentProvider implements DBConstants {
    private static final String TAG = "ContentProviderHelper";
    private SQLiteDatabase mDatabase;

    /**
     * Shared by every instance. A path that isn't registered matches NO_MATCH, which no switch
     * handles. For such a path, query and insert return null, and update and delete return 0.
     */
    private static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each switch below matches these codes by number. Adding or renumbering a path means
        // editing every operation.
        mUriMatcher.addURI("com.taldaza.flexibee", "folder", 10);
        mUriMatcher.addURI("com.taldaza.flexibee", "list", 20);
        mUriMatcher.addURI("com.taldaza.flexibee", "list_types", 22);
        mUriMatcher.addURI("com.taldaza.flexibee", "list_type_attributes", 23);
        mUriMatcher.addURI("com.taldaza.flexibee", "item", 30);
        mUriMatcher.addURI("com.taldaza.flexibee", "item_log", 60);
        mUriMatcher.addURI("com.taldaza.flexibee", "item_custom_attributes", 31);
        mUriMatcher.addURI("com.taldaza.flexibee", "user", 70);
        mUriMatcher.addURI("com.taldaza.flexibee", "folder_members", 12);
        mUriMatcher.addURI("com.taldaza.flexibee", "list_members", 24);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        DBHelper dbHelper = new DBHelper(context);
        // Opened once when the provider is created and kept for its lifetime. Every operation
        // below uses this one handle.
        mDatabase = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.i(TAG, "query: uri code " + mUriMatcher.match(uri));
        Cursor cursor = null;

        try {
            // The caller's projection argument is ignored. Each table always returns its fixed
            // column set from DBConstants.
            switch (mUriMatcher.match(uri)) {
                case 10:
                    cursor = mDatabase.query("folder", PROJECTION_FOLDER,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case 20:
                    cursor = mDatabase.query("list", PROJECTION_LIST, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 22:
                    cursor = mDatabase.query("list_types", PROJECTION_LIST_TYPE, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 23:
                    cursor = mDatabase.query("list_type_attributes", PROJECTION_LIST_TYPE_ATTRIBUTE, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 30:
                    cursor = mDatabase.query("item", PROJECTION_ITEM, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 60:
                    cursor = mDatabase.query("item_log", PROJECTION_ITEM_LOG, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 31:
                    cursor = mDatabase.query("item_custom_attributes", PROJECTION_ITEM_ATTRIBUTES, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 70:
                    cursor = mDatabase.query("user", PROJECTION_USER, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 12:
                    cursor = mDatabase.query("folder_members", PROJECTION_FOLDER_MEMBERS, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 24:
                    cursor = mDatabase.query("list_members", PROJECTION_LIST_MEMBERS, selection, selectionArgs, null, null, sortOrder);
                    break;
            }
            // Registering the request URI lets a CursorLoader re-query when notifyChange fires for
            // that URI after a write.
            if (cursor != null) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
            // Any database error is logged and not rethrown; the caller gets a null cursor.
            Log.e(TAG, uri.getPath(), e);
            return null;
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) throws SQLiteConstraintException {
        Uri returnUri = null;
        // id stays 0 when the path doesn't match or the insert throws. SQLiteDatabase.insert
        // returns -1 when it fails.
        long id = 0;

        try {
            switch (mUriMatcher.match(uri)) {
                case 10:
                    id = mDatabase.insert("folder", null, values);
                    break;
                case 20:
                    id = mDatabase.insert("list", null, values);
                    break;
                case 22:
                    id = mDatabase.insert("list_types", null, values);
                    break;
                case 23:
                    id = mDatabase.insert("list_type_attributes", null, values);
                    break;
                case 30:
                    id = mDatabase.insert("item", null, values);
                    break;
                case 60:
                    id = mDatabase.insert("item_log", null, values);
                    break;
                case 31:
                    id = mDatabase.insert("item_custom_attributes", null, values);
                    break;
                case 70:
                    id = mDatabase.insert("user", null, values);
                    break;
                case 12:
                    id = mDatabase.insert("folder_members", null, values);
                    break;
                case 24:
                    id = mDatabase.insert("list_members", null, values);
                    break;
            }
        } catch (Exception e) {
            // Errors, constraint violations included, are logged and swallowed here, so the caller
            // sees a null return.
            Log.e(TAG, "Insert: " + uri.getPath(), e);
        }
        if (id > 0) {
            notifyChange(uri);
            returnUri = ContentUris.withAppendedId(uri, id);
        }
        return returnUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // A null selection updates every row of the table. Errors leave rows at 0.
        int rows = 0;
        try {
            switch (mUriMatcher.match(uri)) {
                case 70:
                    rows = mDatabase.update("user", values, selection, selectionArgs);
                    break;
                case 20:
                    rows = mDatabase.update("list", values, selection, selectionArgs);
                    break;
                case 22:
                    rows = mDatabase.update("list_types", values, selection, selectionArgs);
                    break;
                case 23:
                    rows = mDatabase.update("list_type_attributes", values, selection, selectionArgs);
                    break;
                case 10:
                    rows = mDatabase.update("folder", values, selection, selectionArgs);
                    break;
                case 30:
                    rows = mDatabase.update("item", values, selection, selectionArgs);
                    break;
                case 31:
                    rows = mDatabase.update("item_custom_attributes", values, selection, selectionArgs);
                    break;
                case 60:
                    rows = mDatabase.update("item_log", values, selection, selectionArgs);
                    break;
                case 12:
                    rows = mDatabase.update("folder_members", values, selection, selectionArgs);
                    break;
                case 24:
                    rows = mDatabase.update("list_members", values, selection, selectionArgs);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Update: " + uri.getPath(), e);
        }

        // Observers are woken only when rows actually changed.
        if (rows > 0)
            notifyChange(uri);
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table. Errors leave rows at 0.
        int rows = 0;
        try {
            switch (mUriMatcher.match(uri)) {
                case 10:
                    rows = mDatabase.delete("folder", selection, selectionArgs);
                    break;
                case 20:
                    rows = mDatabase.delete("list", selection, selectionArgs);
                    break;
                case 22:
                    rows = mDatabase.delete("list_types", selection, selectionArgs);
                    break;
                case 23:
                    rows = mDatabase.delete("list_type_attributes", selection, selectionArgs);
                    break;
                case 30:
                    rows = mDatabase.delete("item", selection, selectionArgs);
                    break;
                case 60:
                    rows = mDatabase.delete("item_log", selection, selectionArgs);
                    break;
                case 31:
                    rows = mDatabase.delete("item_custom_attributes", selection, selectionArgs);
                    break;
                case 70:
                    rows = mDatabase.delete("user", selection, selectionArgs);
                    break;
                case 12:
                    rows = mDatabase.delete("folder_members", selection, selectionArgs);
                    break;
                case 24:
                    rows = mDatabase.delete("list_members", selection, selectionArgs);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Delete: " + uri.getPath(), e);
        }

        if (rows > 0)
            notifyChange(uri);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // No path has a MIME type of its own; asking the resolver would call this method again.
        return null;
    }

    /**
     * A null observer means every observer registered for this URI is told, including loaders
     * whose cursor was bound to it in query.
     */
    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private String getTableName(int uriCode) {
        String tableName = null;

        switch (uriCode) {
            case 10:
                tableName = "folder";
                break;
            case 20:
                tableName = "list";
                break;
            case 30:
                tableName = "item";
                break;
            case 31:
                tableName = "item_custom_attributes";
                break;
            case 60:
                tableName = "item_log";
                break;
            case 70:
                tableName = "user";
                break;
            case 80:
                tableName = "members";
                break;
        }
        return tableName;
    }
}
