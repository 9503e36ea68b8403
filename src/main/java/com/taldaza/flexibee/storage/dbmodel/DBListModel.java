/*
 * Mutable record of one list row whose fields follow PROJECTION_LIST; its numeric fields start at
 * 0 rather than -1.
 */
package com.taldaza.flexibee.storage.dbmodel;

public class DBListModel {
    public int _id;
    public int remoteId = 0;
    public String name = "";
    public int listTypeId = 0;
    public int ownerId = 0;
    public long dateCreated = 0;
    public long dateModified = 0;
    public int folderId = 0;
    // extra fields
    public boolean isSynced = false;
}
