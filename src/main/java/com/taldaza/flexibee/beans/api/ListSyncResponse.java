/*
 * Gson target for one page of list sync results, filled into lists from the results array. Each
 * list carries its owner and members as DBUserModel objects, a nested folder object, and a nested
 * type.
 */
package com.taldaza.flexibee.beans.api;

import com.google.gson.annotations.SerializedName;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;

public class ListSyncResponse {
	@SerializedName("previous")
	public String previous;
	@SerializedName("next")
	public String next;
	@SerializedName("count")
	public int count;
	@SerializedName("results")
	public ListSyncItemResponse[] lists;
	
	public class ListSyncItemResponse {
		@SerializedName("id")
		public               int                  id;
		@SerializedName("name")
		public               String               name;
		@SerializedName("owner")
		public               DBUserModel          owner;
		@SerializedName("display_status")
		public               int                  displayStatus;
		/**
		 * The whole folder object is nested here with the FolderSyncResponse item shape, whereas
		 * items refer to their list only by id.
		 */
		@SerializedName("folder")
		public               FolderSyncResponse.FolderSyncItemResponse folder;
		@SerializedName("members")
		public               DBUserModel[]        members;
		@SerializedName("date_created")
		public               long                 dateCreated;
		@SerializedName("date_modified")
		public               long                 dateModified;
		@SerializedName("type")
		public               ListType             type;
		
		/**
		 * Holds the list type's id and name, with the JSON id read into typeId.
		 */
		public class ListType {
			@SerializedName("id")
			public int    typeId;
			@SerializedName("name")
			public String name;
		}
	}
}
