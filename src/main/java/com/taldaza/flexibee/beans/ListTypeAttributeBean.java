package com.taldaza.flexibee.beans;

import com.google.gson.annotations.SerializedName;

/**
 * A custom field of a list type; required is 1 for a field that must be filled.
 */
public class ListTypeAttributeBean {
	@SerializedName("name")
	private String name;
	@SerializedName("key")
	private String key;
	@SerializedName("type")
	private String type;
	@SerializedName("required")
	private short required;

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public String getType() {
		return type;
	}

	public short getRequired() {
		return required;
	}
}
