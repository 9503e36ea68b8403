package com.taldaza.flexibee.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A list type from sync/list_types/fetch; id is the server's id.
 */
public class ListTypeBean {
	@SerializedName("id")
	private int id;
	@SerializedName("name")
	private String name;
	@SerializedName("attributes")
	private ArrayList<ListTypeAttributeBean> listTypeAttributes = new ArrayList<ListTypeAttributeBean>();

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<ListTypeAttributeBean> getListTypeAttributes() {
		return listTypeAttributes;
	}
}
