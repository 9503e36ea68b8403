/*
 * Gson target for a profile-update reply: a success flag and a token.
 */
package com.taldaza.flexibee.beans;

import com.google.gson.annotations.SerializedName;

public class GsonUpdateUserProfile {
	@SerializedName("success")
	public boolean success;
	@SerializedName("token")
	public String token;
}
