/*
 * Holds one folder_members row linking a user to a folder; the empty constructor marks both ids
 * unset with -1.
 */
package com.taldaza.flexibee.storage.dbmodel;

public class DBFolderMemberModel {
    public int _id;
    public int userId;
    public int folderId;

    public DBFolderMemberModel() {
        folderId = userId = -1;
    }

    public DBFolderMemberModel(int folderId, int userId) {
        this.folderId = folderId;
        this.userId = userId;
    }
}
