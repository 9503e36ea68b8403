/*
 * Pairs a contact's name and email, which the constructor sets together; both fields stay public
 * and can be changed later.
 */
package com.taldaza.flexibee.beans;

public class ContactBean{
	public String name,email;
	
	public ContactBean(String name, String email) {
		this.name = name;
		this.email = email;
	}
}
