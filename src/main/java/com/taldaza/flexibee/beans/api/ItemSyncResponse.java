/*
 * Gson target for one page of synced items, filled into items from the results array. Each item
 * reads its server id into remoteId, its list as a plain int, and its assignee and owner as
 * DBUserModel objects. The deadline and both dates are longs, and status and display_status are
 * ints.
 */
package com.taldaza.flexibee.beans.api;

import com.google.gson.annotations.SerializedName;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;

import java.util.HashMap;

public class ItemSyncResponse {
	@SerializedName("previous")
	public String                previous;
	@SerializedName("next")
	public String                next;
	@SerializedName("count")
	public int                   count;
	@SerializedName("results")
	public ItemSyncItemResponse[] items;
	
	public class ItemSyncItemResponse {
		/**
		 * This id goes into remoteId, not a field named id.
		 */
		@SerializedName("id")
		public               int                    remoteId;
		@SerializedName("summary")
		public               String                 summary;
		@SerializedName("assignee")
		public               DBUserModel            assignee;
		/**
		 * A deadline that is absent or null in the JSON leaves 0, because Gson skips null for
		 * primitive fields.
		 */
		@SerializedName("deadline")
		public               long                   deadline;
		@SerializedName("priority")
		public               int                    priority;
		@SerializedName("notes")
		public               String                 notes;
		/**
		 * The item carries only its list's id, not a nested list object.
		 */
		@SerializedName("list")
		public               int                    listId;
		@SerializedName("owner")
		public               DBUserModel            owner;
		@SerializedName("date_created")
		public               long                   dateCreated;
		@SerializedName("date_modified")
		public               long                   dateModified;
		@SerializedName("status")
		public               int                    status;
		@SerializedName("display_status")
		public               int                    displayStatus;
		/**
		 * The item's custom attributes, each value under its attribute key.
		 */
		@SerializedName("custom_attributes")
		public HashMap<String, String> customAttribute;
	}
}
