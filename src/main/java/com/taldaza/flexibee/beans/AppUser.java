package com.taldaza.flexibee.beans;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of user/login, user/register and user/registerGoogle, also stored as the current user.
 * localId is the user's row in the local user table, set after the reply arrives.
 */
public class AppUser {
	@SerializedName("success")
	public boolean success;
	@SerializedName("error")
	public String error;
	@SerializedName("token")
	public String token;
	@SerializedName("user")
	public User user;

	public static class User {
		@SerializedName("local_id")
		public int localId;
		@SerializedName("id")
		public int remoteId;
		@SerializedName("email")
		public String email;
		@SerializedName("first_name")
		public String firstName;
		@SerializedName("last_name")
		public String lastName;
	}

	/**
	 * Falls back to the email when there is no first name.
	 */
	public String getName() {
		if (user.firstName == null || user.firstName.equals(""))
			return user.email;

		return user.firstName + " " + user.lastName;
	}
}
