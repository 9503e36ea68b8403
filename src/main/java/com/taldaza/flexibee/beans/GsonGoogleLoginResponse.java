/*
 * Gson fills these fields from a Google user-profile JSON object by their serialized names,
 * putting given_name into firstName and family_name into familyName. Any field absent from the
 * JSON stays null.
 */
package com.taldaza.flexibee.beans;

import com.google.gson.annotations.SerializedName;

public class GsonGoogleLoginResponse {
	@SerializedName("id")
	public String id;
	@SerializedName("name")
	public String name;
	@SerializedName("family_name")
	public String familyName;
	@SerializedName("given_name")
	public String firstName;
	@SerializedName("gender")
	public String gender;
	@SerializedName("locale")
	public String locale;
	@SerializedName("link")
	public String link;
	@SerializedName("picture")
	public String picture;
	@SerializedName("birthday")
	public String birthday;
	
	/**
	 * Joins name, gender and birthday with colons, so a missing value prints as "null", e.g.
	 * "Ann:null:null".
	 */
	public String toString() {
		return name + ":" + gender + ":" + birthday;
	}
}
