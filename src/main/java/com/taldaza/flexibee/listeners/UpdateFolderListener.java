/*
 * Single no-argument callback; nothing about the edit is passed to the implementer.
 */
package com.taldaza.flexibee.listeners;

public interface UpdateFolderListener {

	/**
	 * Call back for a folder edit result to be handled.
	 */
	public void onSave();
}
