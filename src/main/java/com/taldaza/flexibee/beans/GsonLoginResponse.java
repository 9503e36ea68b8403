/*
 * Gson target for a login reply: userID goes into id, alongside token and error.
 */
package com.taldaza.flexibee.beans;

import com.google.gson.annotations.SerializedName;

public class GsonLoginResponse {
	@SerializedName("userID")
	public int id;
	@SerializedName("token")
	public String token;
	@SerializedName("error")
	public String error;
	
	/**
	 * Prints only id and token; error is left out.
	 */
	public String toString() {
		return id + " , " + token;
	}
}
