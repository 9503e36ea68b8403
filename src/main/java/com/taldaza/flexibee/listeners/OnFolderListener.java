/*
 * Callback with two argument-less hooks, one for creating a folder and one for managing folders.
 */
package com.taldaza.flexibee.listeners;

public interface OnFolderListener {

	public void onNewFolder();

	public void onManageFolder();

}
