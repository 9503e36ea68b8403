/*
 * Gson target for one page of folder sync results, with the JSON results array filling folders.
 * The paging fields match those of the other sync responses.
 */
package com.taldaza.flexibee.beans.api;

import com.google.gson.annotations.SerializedName;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;

public class FolderSyncResponse {
	@SerializedName("previous")
	public String previous;
	@SerializedName("next")
	public String next;
	@SerializedName("count")
	public int count;
	@SerializedName("results")
	public FolderSyncItemResponse[] folders;
	
	/**
	 * Describes one folder. Members and owner deserialize directly into DBUserModel objects, and
	 * both dates are read as long numbers that stay 0 when absent.
	 */
	public class FolderSyncItemResponse {
		@SerializedName("id")
		public int id;
		@SerializedName("name")
		public String name;
		@SerializedName("display_status")
		public int displayStatus;
		@SerializedName("members")
		public DBUserModel[] members;
		@SerializedName("owner")
		public DBUserModel owner;
		@SerializedName("date_created")
		public long dateCreated;
		@SerializedName("date_modified")
		public long dateModified;
	}
}
