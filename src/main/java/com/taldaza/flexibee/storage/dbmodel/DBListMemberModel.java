/*
 * Plain row holder linking one user to one list; the empty constructor sets both ids to -1 to mean
 * unset.
 */
package com.taldaza.flexibee.storage.dbmodel;

public class DBListMemberModel {
    public int _id;
    public int listId;
    public int userId;

    public DBListMemberModel() {
        listId = userId = -1;
    }

    public DBListMemberModel(int listId, int userId) {
        this.listId = listId;
        this.userId = userId;
    }
}
