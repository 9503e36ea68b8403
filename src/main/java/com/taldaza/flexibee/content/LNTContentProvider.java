/*
 * Exposes one SQLite database through the content provider interface, mapping each registered path
 * to the table of the same name. Every operation matches the request URI to an integer code, runs
 * the matching SQLiteDatabase call on the single connection opened in onCreate, and logs any
 * exception instead of throwing it. Queries attach the request URI as the cursor's notification
 * URI. Successful inserts, updates and deletes call notifyChange on that same URI, so loaders
 * watching a path reload after writes to it. A path that is not registered falls through every
 * switch and yields null or zero.
 */
package com.taldaza.flexibee.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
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
    /**
     * The one writable connection, opened in onCreate and shared by all four operations; nothing
     * in this class closes it.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Static, so the table is built once per class load. A path that is not registered below
     * matches NO_MATCH and hits no case in any switch. Patterns are exact paths with no # or *
     * wildcard, so an id-suffixed URI such as the one insert returns (item/5) matches nothing.
     */
    private static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each switch below matches these codes from DBConstants. Adding a path means editing
        // every operation.
        mUriMatcher.addURI("com.taldaza.flexibee", "folder", MATCH_FOLDER);
        mUriMatcher.addURI("com.taldaza.flexibee", "list", MATCH_LIST);
        mUriMatcher.addURI("com.taldaza.flexibee", "list_types", MATCH_LIST_TYPE);
        mUriMatcher.addURI("com.taldaza.flexibee", "list_type_attributes", MATCH_LIST_TYPE_ATTRIBUTE);
        mUriMatcher.addURI("com.taldaza.flexibee", "item", MATCH_ITEM);
        mUriMatcher.addURI("com.taldaza.flexibee", "item_log", MATCH_ITEM_LOG);
        mUriMatcher.addURI("com.taldaza.flexibee", "item_custom_attributes", MATCH_ITEM_ATTRIBUTES);
        mUriMatcher.addURI("com.taldaza.flexibee", "user", MATCH_USER);
        mUriMatcher.addURI("com.taldaza.flexibee", "folder_members", MATCH_FOLDER_MEMBERS);
        mUriMatcher.addURI("com.taldaza.flexibee", "list_members", MATCH_LIST_MEMBERS);
    }

    /**
     * Opens the database eagerly so every later call can use mDatabase. A failure inside
     * getWritableDatabase is not caught here and propagates out of onCreate.
     */
    @Override
    public boolean onCreate() {
        DBHelper dbHelper = new DBHelper(getContext());
        mDatabase = dbHelper.getWritableDatabase();
        return true;
    }

    /**
     * The caller's projection is not used: each table is read with its own PROJECTION_ constant
     * from DBConstants. Selection, selection arguments and sort order pass through unchanged, with
     * no grouping or having clause.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The URI is matched once for this log line, and the switch below matches it again.
        Log.i(TAG, "query: uri code " + mUriMatcher.match(uri));
        Cursor cursor = null;

        try {
            switch (mUriMatcher.match(uri)) {
                case MATCH_FOLDER:
                    cursor = mDatabase.query("folder", PROJECTION_FOLDER,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case MATCH_LIST:
                    cursor = mDatabase.query("list", PROJECTION_LIST, selection, selectionArgs, null, null, sortOrder);
                    break;
                case MATCH_LIST_TYPE:
                    cursor = mDatabase.query("list_types", PROJECTION_LIST_TYPE, selection, selectionArgs, null, null, sortOrder);
                    break;
                case MATCH_LIST_TYPE_ATTRIBUTE:
                    cursor = mDatabase.query("list_type_attributes", PROJECTION_LIST_TYPE_ATTRIBUTE, selection, selectionArgs, null, null, sortOrder);
                    break;
                case MATCH_ITEM:
                    cursor = mDatabase.query("item", PROJECTION_ITEM, selection, selectionArgs, null, null, sortOrder);
                    break;
                case MATCH_ITEM_LOG:
                    cursor = mDatabase.query("item_log", PROJECTION_ITEM_LOG, selection, selectionArgs, null, null, sortOrder);
                    break;
                case MATCH_ITEM_ATTRIBUTES:
                    cursor = mDatabase.query("item_custom_attributes", PROJECTION_ITEM_ATTRIBUTES, selection, selectionArgs, null, null, sortOrder);
                    break;
                case MATCH_USER:
                    cursor = mDatabase.query("user", PROJECTION_USER, selection, selectionArgs, null, null, sortOrder);
                    break;
                case MATCH_FOLDER_MEMBERS:
                    cursor = mDatabase.query("folder_members", PROJECTION_FOLDER_MEMBERS, selection, selectionArgs, null, null, sortOrder);
                    break;
                case MATCH_LIST_MEMBERS:
                    cursor = mDatabase.query("list_members", PROJECTION_LIST_MEMBERS, selection, selectionArgs, null, null, sortOrder);
                    break;
            }
            // Registering the request URI lets a CursorLoader on this path reload when insert,
            // update or delete call notifyChange for the same URI. This step is skipped when no
            // case matched, so an unknown path returns null.
            if (cursor != null) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
            // Any query failure, such as an unknown column in the selection, is logged with the
            // path and turned into a null cursor instead of being thrown.
            Log.e(TAG, uri.getPath(), e);
            return null;
        }
        return cursor;
    }

    /**
     * Returns the request URI with the new row id appended, or null. SQLiteDatabase.insert catches
     * SQL errors itself and reports them as -1, so constraint violations come back as an id rather
     * than an exception. The id stays 0 for an unregistered path, and both 0 and -1 skip the
     * notification and return null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) throws SQLiteConstraintException {
        Uri returnUri = null;
        long id = 0;

        try {
            switch (mUriMatcher.match(uri)) {
                case MATCH_FOLDER:
                    // With a null nullColumnHack, an empty ContentValues produces an invalid
                    // INSERT, which insert reports as -1.
                    id = mDatabase.insert("folder", null, values);
                    break;
                case MATCH_LIST:
                    id = mDatabase.insert("list", null, values);
                    break;
                case MATCH_LIST_TYPE:
                    id = mDatabase.insert("list_types", null, values);
                    break;
                case MATCH_LIST_TYPE_ATTRIBUTE:
                    id = mDatabase.insert("list_type_attributes", null, values);
                    break;
                case MATCH_ITEM:
                    id = mDatabase.insert("item", null, values);
                    break;
                case MATCH_ITEM_LOG:
                    id = mDatabase.insert("item_log", null, values);
                    break;
                case MATCH_ITEM_ATTRIBUTES:
                    id = mDatabase.insert("item_custom_attributes", null, values);
                    break;
                case MATCH_USER:
                    id = mDatabase.insert("user", null, values);
                    break;
                case MATCH_FOLDER_MEMBERS:
                    id = mDatabase.insert("folder_members", null, values);
                    break;
                case MATCH_LIST_MEMBERS:
                    id = mDatabase.insert("list_members", null, values);
                    break;
            }
        } catch (Exception e) {
            // Only exceptions that escape SQLiteDatabase.insert reach this point, and they leave
            // id at 0.
            Log.e(TAG, "Insert: " + uri.getPath(), e);
        }
        if (id > 0) {
            notifyChange(uri);
            // withAppendedId adds the id as a final path segment: row 5 inserted through the item
            // path gives the request URI followed by /5.
            returnUri = ContentUris.withAppendedId(uri, id);
        }
        return returnUri;
    }

    /**
     * Applies values to every row in the mapped table that matches selection; a null selection
     * updates all rows. Returns the count from SQLiteDatabase.update. The count stays 0 for an
     * unregistered path or after a logged exception.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int rows = 0;
        try {
            switch (mUriMatcher.match(uri)) {
                case MATCH_USER:
                    rows = mDatabase.update("user", values, selection, selectionArgs);
                    break;
                case MATCH_LIST:
                    rows = mDatabase.update("list", values, selection, selectionArgs);
                    break;
                case MATCH_LIST_TYPE:
                    rows = mDatabase.update("list_types", values, selection, selectionArgs);
                    break;
                case MATCH_LIST_TYPE_ATTRIBUTE:
                    rows = mDatabase.update("list_type_attributes", values, selection, selectionArgs);
                    break;
                case MATCH_FOLDER:
                    rows = mDatabase.update("folder", values, selection, selectionArgs);
                    break;
                case MATCH_ITEM:
                    rows = mDatabase.update("item", values, selection, selectionArgs);
                    break;
                case MATCH_ITEM_ATTRIBUTES:
                    rows = mDatabase.update("item_custom_attributes", values, selection, selectionArgs);
                    break;
                case MATCH_ITEM_LOG:
                    rows = mDatabase.update("item_log", values, selection, selectionArgs);
                    break;
                case MATCH_FOLDER_MEMBERS:
                    rows = mDatabase.update("folder_members", values, selection, selectionArgs);
                    break;
                case MATCH_LIST_MEMBERS:
                    rows = mDatabase.update("list_members", values, selection, selectionArgs);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Update: " + uri.getPath(), e);
        }

        // Observers are woken only when at least one row changed, so a no-op update does not make
        // loaders query again.
        if (rows > 0)
            notifyChange(uri);
        return rows;
    }

    /**
     * Removes the rows matching selection from the mapped table and returns how many were removed.
     * An unregistered path, or a failure that is logged, returns 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = 0;
        try {
            switch (mUriMatcher.match(uri)) {
                case MATCH_FOLDER:
                    rows = mDatabase.delete("folder", selection, selectionArgs);
                    break;
                case MATCH_LIST:
                    rows = mDatabase.delete("list", selection, selectionArgs);
                    break;
                case MATCH_LIST_TYPE:
                    rows = mDatabase.delete("list_types", selection, selectionArgs);
                    break;
                case MATCH_LIST_TYPE_ATTRIBUTE:
                    rows = mDatabase.delete("list_type_attributes", selection, selectionArgs);
                    break;
                case MATCH_ITEM:
                    rows = mDatabase.delete("item", selection, selectionArgs);
                    break;
                case MATCH_ITEM_LOG:
                    rows = mDatabase.delete("item_log", selection, selectionArgs);
                    break;
                case MATCH_ITEM_ATTRIBUTES:
                    rows = mDatabase.delete("item_custom_attributes", selection, selectionArgs);
                    break;
                case MATCH_USER:
                    rows = mDatabase.delete("user", selection, selectionArgs);
                    break;
                case MATCH_FOLDER_MEMBERS:
                    rows = mDatabase.delete("folder_members", selection, selectionArgs);
                    break;
                case MATCH_LIST_MEMBERS:
                    rows = mDatabase.delete("list_members", selection, selectionArgs);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Delete: " + uri.getPath(), e);
        }

        // As in update, notification is sent only when the count is non-zero.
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
     * A null observer excludes no registered observer, so every cursor whose notification URI is
     * uri is told that its data changed.
     */
    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Maps seven match codes to table names and returns null for any other code.
     */
    private String getTableName(int uriCode) {
        String tableName = null;

        switch (uriCode) {
            case MATCH_FOLDER:
                tableName = "folder";
                break;
            case MATCH_LIST:
                tableName = "list";
                break;
            case MATCH_ITEM:
                tableName = "item";
                break;
            case MATCH_ITEM_ATTRIBUTES:
                tableName = "item_custom_attributes";
                break;
            case MATCH_ITEM_LOG:
                tableName = "item_log";
                break;
            case MATCH_USER:
                tableName = "user";
                break;
            case MATCH_MEMBER:
                tableName = "members";
                break;
        }
        return tableName;
    }
}
