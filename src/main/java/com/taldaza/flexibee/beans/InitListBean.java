/*
 * Mutable list descriptor that holds a name, its folder and its list type, each read and written
 * through a plain getter and setter.
 */
package com.taldaza.flexibee.beans;

public class InitListBean {
	private String name;
	private InitFolderBean folder;
	private ListTypeBean type;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public InitFolderBean getFolder() {
		return folder;
	}
	
	public void setFolder(InitFolderBean folder) {
		this.folder = folder;
	}
	
	public ListTypeBean getType() {
		return type;
	}
	
	public void setType(ListTypeBean type) {
		this.type = type;
	}
	
	/**
	 * Returns only the name, which is null until setName is called.
	 */
	public String toString() {
		return name;
	}
}
