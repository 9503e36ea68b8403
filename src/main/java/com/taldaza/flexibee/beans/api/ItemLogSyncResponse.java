/*
 * Gson target for one page of item log entries, filled into itemLogs from the results array. Each
 * entry records an action taken by an actor from a device on an item.
 */
package com.taldaza.flexibee.beans.api;

import com.google.gson.annotations.SerializedName;
import com.taldaza.flexibee.beans.UserDeviceBean;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;

public class ItemLogSyncResponse {
	@SerializedName("previous")
	public String                 previous;
	@SerializedName("next")
	public String                 next;
	@SerializedName("count")
	public int                    count;
	@SerializedName("results")
	public ItemLogSyncItemResponse[] itemLogs;
	
	/**
	 * Reads the JSON id into remoteId. The item reuses the shape from ItemSyncResponse, while
	 * actor and device map to DBUserModel and UserDeviceBean.
	 */
	public class ItemLogSyncItemResponse {
		@SerializedName("id")
		public int                 remoteId;
		@SerializedName("item")
		public ItemSyncResponse.ItemSyncItemResponse item;
		@SerializedName("actor")
		public DBUserModel         actor;
		@SerializedName("device")
		public UserDeviceBean      device;
		/**
		 * The action stays a bare int, and comments and changes are kept as plain strings.
		 */
		@SerializedName("action")
		public int                 action;
		@SerializedName("comments")
		public String              comments;
		@SerializedName("changes")
		public String              changes;
		@SerializedName("date_created")
		public long                dateCreated;
	}
}
