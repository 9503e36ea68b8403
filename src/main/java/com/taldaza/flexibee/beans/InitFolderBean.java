package com.taldaza.flexibee.beans;

/**
 * A starter folder from initial/lists/.
 */
public class InitFolderBean {
	private String name;

	public String getName() {
		return name;
	}
}
