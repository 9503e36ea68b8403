/*
 * Collects the shared names of the local storage schema: table and column names, the column arrays
 * used to read each table, the content URI root, integer route codes and the built-in list type
 * names. Fields declared in an interface are implicitly public, static and final, so any class can
 * refer to them directly or by implementing the interface. Each projection is built from the
 * column constants, so renaming a column constant changes every projection that lists it.
 */
package com.taldaza.flexibee.storage.dbmodel;

import android.net.Uri;

public interface DBConstants {
    /* Columns */
    String COLUMN_ID = "_id";
    String COLUMN_NAME = "name";
    String COLUMN_REMOTE_ID = "remote_id";
    String COLUMN_OWNER_ID = "owner_id";
    String COLUMN_USER_ID = "user_id";
    String COLUMN_LIST_ID = "list_id";
    String COLUMN_FOLDER_ID = "folder_id";
    String COLUMN_DATE_CREATED = "date_created";
    String COLUMN_DATE_MODIFIED = "date_modified";
    String COLUMN_IS_SYNCED = "is_synced";
    String COLUMN_AUTHOR = "author";
    // list_type_attributes
    String COLUMN_LIST_TYPE_ATTRIBUTE_LISTTYPEID = "list_type_id";
    String COLUMN_LIST_TYPE_ATTRIBUTE_KEY = "key";
    String COLUMN_LIST_TYPE_ATTRIBUTE_TYPE = "type";
    String COLUMN_LIST_TYPE_ATTRIBUTE_REQUIRED = "required";
    // lists
    String COLUMN_TYPE = "list_type_id";
    // items
    String COLUMN_SUMMARY = "summary";
    String COLUMN_PRIORITY = "priority";
    String COLUMN_DEADLINE = "deadline";
    String COLUMN_REPEAT_MODE = "repeat_mode";
    String COLUMN_REPEAT_DESCRIPTION = "repeat_description";
    String COLUMN_NOTES = "notes";
    String COLUMN_STATUS = "status";
    // item_custom_attributes
    String COLUMN_ITEM_ID = "item_id";
    String COLUMN_ATTRIBUTE_KEY = "attribute_key";
    String COLUMN_ATTRIBUTE_VALUE = "value";
    // item_log
    String COLUMN_ACTION_ID = "action_id";
    String COLUMN_ACTOR_ID = "actor_id";
    String COLUMN_COMMENTS = "comments";
    String COLUMN_CHANGES = "changes";
    String COLUMN_DEVICE_ID = "device_id";
    // user
    String COLUMN_FIRST_NAME = "first_name";
    String COLUMN_LAST_NAME = "last_name";
    String COLUMN_EMAIL = "email";
    String COLUMN_IS_REGISTERED = "is_registered";
    // items
    String COLUMN_ASSIGNEE = "assignee";
    /* Tables */
    String TABLE_LIST = "list";
    String TABLE_LIST_TYPE = "list_types";
    String TABLE_LIST_TYPE_ATTRIBUTES = "list_type_attributes";
    String TABLE_ITEM = "item";
    String TABLE_ITEM_ATTRIBUTES = "item_custom_attributes";
    String TABLE_ITEM_LOG = "item_log";
    String TABLE_MEMBERS = "members";
    String TABLE_USER = "user";
    String TABLE_FOLDER = "folder";
    String TABLE_FOLDER_MEMBERS = "folder_members";
    String TABLE_LIST_MEMBERS = "list_members";
    /* Projections */
    String[] PROJECTION_FOLDER = new String[]{
            COLUMN_ID,
            COLUMN_REMOTE_ID,
            COLUMN_NAME,
            COLUMN_OWNER_ID,
            COLUMN_DATE_CREATED,
            COLUMN_DATE_MODIFIED,
            COLUMN_IS_SYNCED
    };

    String[] PROJECTION_LIST_TYPE = new String[]{COLUMN_ID, COLUMN_REMOTE_ID, COLUMN_NAME};
    /**
     * Unlike the other projections, this one has no _id column, so rows read through it carry no
     * local row id.
     */
    String[] PROJECTION_LIST_TYPE_ATTRIBUTE = new String[]{COLUMN_NAME, COLUMN_LIST_TYPE_ATTRIBUTE_KEY, COLUMN_LIST_TYPE_ATTRIBUTE_LISTTYPEID, COLUMN_LIST_TYPE_ATTRIBUTE_TYPE, COLUMN_LIST_TYPE_ATTRIBUTE_REQUIRED};
    /**
     * COLUMN_TYPE holds the same name, list_type_id, as COLUMN_LIST_TYPE_ATTRIBUTE_LISTTYPEID, so
     * lists and list_type_attributes both point at a list type through a column with that one
     * name.
     */
    String[] PROJECTION_LIST = new String[]{
            COLUMN_ID,
            COLUMN_REMOTE_ID,
            COLUMN_NAME,
            COLUMN_TYPE,
            COLUMN_OWNER_ID,
            COLUMN_DATE_CREATED,
            COLUMN_DATE_MODIFIED,
            COLUMN_FOLDER_ID,
            COLUMN_IS_SYNCED
    };
    /**
     * A cursor numbers its columns in the order of this array, so any code that reads by column
     * position must change whenever entries are added or moved here.
     */
    String[] PROJECTION_ITEM = new String[]{
            COLUMN_ID,
            COLUMN_REMOTE_ID,
            COLUMN_LIST_ID,
            COLUMN_SUMMARY,
            COLUMN_PRIORITY,
            COLUMN_DEADLINE,
            COLUMN_OWNER_ID,
            COLUMN_REPEAT_MODE,
            COLUMN_REPEAT_DESCRIPTION,
            COLUMN_NOTES,
            COLUMN_STATUS,
            COLUMN_DATE_CREATED,
            COLUMN_DATE_MODIFIED,
            COLUMN_ASSIGNEE,
            COLUMN_IS_SYNCED
    };
    String[] PROJECTION_ITEM_ATTRIBUTES = new String[]{
            COLUMN_ID,
            COLUMN_ITEM_ID,
            COLUMN_ATTRIBUTE_KEY,
            COLUMN_ATTRIBUTE_VALUE
    };
    /**
     * action_id holds the integer that DBItemLogModel.getActionId produces, not the enum name.
     */
    String[] PROJECTION_ITEM_LOG = new String[]{
            COLUMN_ID,
            COLUMN_REMOTE_ID,
            COLUMN_ITEM_ID,
            COLUMN_ACTOR_ID,
            COLUMN_DATE_CREATED,
            COLUMN_COMMENTS,
            COLUMN_CHANGES,
            COLUMN_DEVICE_ID,
            COLUMN_ACTION_ID,
            COLUMN_IS_SYNCED
    };
    /**
     * These six columns match the stored fields of DBUserModel, and is_registered takes the 1 or 0
     * from DBUserModel.isUserRegistered.
     */
    String[] PROJECTION_USER = new String[]{
            COLUMN_ID,
            COLUMN_REMOTE_ID,
            COLUMN_EMAIL,
            COLUMN_FIRST_NAME,
            COLUMN_LAST_NAME,
            COLUMN_IS_REGISTERED
    };
    String[] PROJECTION_FOLDER_MEMBERS = new String[]{
            COLUMN_ID,
            COLUMN_USER_ID,
            COLUMN_FOLDER_ID
    };
    String[] PROJECTION_LIST_MEMBERS = new String[]{
            COLUMN_ID,
            COLUMN_USER_ID,
            COLUMN_LIST_ID
    };

    /* Routes */
    String CONTENT_AUTHORITY = "com.taldaza.flexibee";
    Uri CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * The thirteen codes are all distinct, so each can stand for one route; they group by tens,
     * with folders from 10, lists from 20, items from 30, then logs, users and members.
     */
    int MATCH_LIST = 20;
    int MATCH_LIST_SINGLE_ROW = 21;
    int MATCH_ITEM = 30;
    int MATCH_USER = 70;
    int MATCH_ITEM_ATTRIBUTES = 31;
    int MATCH_ITEM_LOG = 60;
    int MATCH_LIST_MEMBERS = 24;
    int MATCH_FOLDER = 10;
    int MATCH_LIST_TYPE = 22;
    int MATCH_LIST_TYPE_ATTRIBUTE = 23;
    int MATCH_MEMBER = 80;
    int MATCH_FOLDER_MEMBERS = 12;
    int MATCH_FOLDER_SINGLE_ROW = 11;

    /* Types */
    String LIST_TYPE_TO_DO = "to-do";
    /**
     * These names are plain strings, so String.equals compares them by exact, case-sensitive text.
     */
    String LIST_TYPE_TO_READ = "to-read";
    String LIST_TYPE_TO_BUY = "to-buy";
}
