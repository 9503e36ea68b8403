/*
 * Mutable record of one folder row whose fields follow PROJECTION_FOLDER; the empty constructor
 * uses -1 for unknown remote and owner ids and an empty name.
 */
package com.taldaza.flexibee.storage.dbmodel;

public class DBFolderModel {
    public int _id;
    public int remoteId;
    public String name;
    public int ownerId;
    public long dateCreated;
    public long dateModified;
    public boolean isSynced;

    public DBFolderModel() {
        remoteId = -1;
        name = "";
        ownerId = -1;
        dateCreated = 0;
        dateModified = 0;
        isSynced = false;
    }

    /**
     * This constructor does not set _id, so it stays 0 until the caller assigns the local row id.
     */
    public DBFolderModel(int remoteId, String name, int ownerId, long dateCreated, long dateModified, boolean isSynced) {
        this.remoteId = remoteId;
        this.name = name;
        this.ownerId = ownerId;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.isSynced = isSynced;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints _id, name, remoteId, ownerId and both dates in brackets and leaves out isSynced,
        // for example [3, Home, -1, 7, 0, 0].
        sb.append("[" + _id)
                .append(", " + name)
                .append(", " + remoteId)
                .append(", " + ownerId)
                .append(", " + dateCreated)
                .append(", " + dateModified + "]");
        return sb.toString();
    }
}
