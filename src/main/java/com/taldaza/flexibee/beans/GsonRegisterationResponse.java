/*
 * Gson target for a registration reply, carrying either a user id and token or an errors object
 * with one message per rejected field.
 */
package com.taldaza.flexibee.beans;

import com.google.gson.annotations.SerializedName;

public class GsonRegisterationResponse {
	@SerializedName("userID")
	public int userId;
	@SerializedName("token")
	public String token;
	@SerializedName("errors")
	public RegistrationErrors errors;
	
	/**
	 * Each field holds the error message for name, email or password, and stays null when that
	 * field was accepted.
	 */
	public class RegistrationErrors {
		@SerializedName("name")
		public String name;
		@SerializedName("email")
		public String email;
		@SerializedName("password")
		public String password;
		
		public String toString() {
			return email + ":" + name + ":" + password;
		}
	}
	
	/**
	 * Leaves errors out of the printed form.
	 */
	public String toString() {
		return userId + ", token: " + token;
	}
}
