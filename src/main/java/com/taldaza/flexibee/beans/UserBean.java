/*
 * Plain holder of user account fields, all public, defaulting to zero or null.
 */
package com.taldaza.flexibee.beans;

public class UserBean {
	public int id, cityId, zipCode;
	public String name, email, password, birthdate, gender, token;
}
