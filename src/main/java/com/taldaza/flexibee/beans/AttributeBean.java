/*
 * Holds one key-value attribute with a numeric id; both strings start empty rather than null.
 */
package com.taldaza.flexibee.beans;

public class AttributeBean {
	public int id = 0;
	public String key = "", value = "";
}
