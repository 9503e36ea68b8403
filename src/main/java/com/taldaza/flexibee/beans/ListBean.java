package com.taldaza.flexibee.beans;

/**
 * A list as a spinner row shows it.
 */
public class ListBean {
	private String name;

	public String getName() {
		return name;
	}
}
