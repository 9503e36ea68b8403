/*
 * Keeps SQLite table and column names as string constants, one nested class per table, so that
 * schema code and query code share one spelling of each name. Nothing here creates tables or holds
 * data.
 */
package com.taldaza.flexibee.beans;

import android.provider.BaseColumns;

public class TablesBean {
	
	public static final class FoldersTable {
		public static final String  TABLE_NAME = "folders";
		/**
		 * BaseColumns._ID is "_id", the id column name that Android cursor adapters expect, and
		 * every table here reuses it.
		 */
		public static final String  ID         = BaseColumns._ID;
		public static final String  NAME       = "name";
		public static final String  TYPE       = "type";
	}
	
	/**
	 * Both this table and the tasks table define a column named folder_id.
	 */
	public static final class ListsTable {
		public static final String  TABLE_NAME = "lists";
		public static final String  ID         = BaseColumns._ID;
		public static final String  FOLDER_ID  = "folder_id";
		public static final String  NAME       = "name";
	}
	
	/**
	 * TaskBean has one field for each column here. The done column pairs with isDone and
	 * repeated_mode with repeatMode.
	 */
	public static final class TasksTable {
		public static final String TABLE_NAME    = "tasks";
		public static final String ID            = BaseColumns._ID;
		public static final String SUMMARY       = "summary";
		public static final String PRIORITY      = "priority";
		public static final String DEADLINE      = "deadline";
		public static final String ASSIGNEE_ID   = "assignee_id";
		public static final String LIST_ID       = "list_id";
		public static final String NOTES         = "notes";
		public static final String CREATION_DATE = "creation_date";
		public static final String AUTHOR        = "author";
		public static final String QUANTITY      = "quantity";
		public static final String FOLDER_ID     = "folder_id";
		public static final String DONE          = "done";
		public static final String REPEATED_MODE = "repeated_mode";
	}
	
	/**
	 * Besides its task_id and list_id columns, this table also stores a task_title column.
	 */
	public static final class ListTasksTable {
		public static final String TABLE_NAME = "list_tasks";
		public static final String ID         = BaseColumns._ID;
		public static final String TASK_ID    = "task_id";
		public static final String LIST_ID    = "list_id";
		public static final String TASK_TITLE = "task_title";
	}
	
	public static final class AssigneeTable {
		public static final String TABLE_NAME = "assignee";
		public static final String ID         = BaseColumns._ID;
		public static final String NAME       = "name";
		public static final String EMAIL      = "email";
	}
	
	/**
	 * Unlike its siblings, this class name has no Table suffix, so refer to it as
	 * TablesBean.TaskHistory.
	 */
	public static final class TaskHistory {
		public static final String TABLE_NAME = "task_history";
		public static final String ID         = BaseColumns._ID;
		public static final String TASK_ID    = "task_id";
		public static final String MESSAGE    = "message";
		public static final String DATE       = "date";
	}
}
