/*
 * Holds a list type's local id, remote id and name; the empty constructor uses -1 and an empty
 * name for unknown values.
 */
package com.taldaza.flexibee.storage.dbmodel;

public class DBListTypeModel {
    public int _id;
    public int remoteId;
    public String name;

    public DBListTypeModel() {
        remoteId = -1;
        name = "";
    }

    public DBListTypeModel(int remoteId, String name) {
        this.remoteId = remoteId;
        this.name = name;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints _id, name and remoteId, for example 2, to-do, 5.
        sb.append(_id)
                .append(", "+name)
                .append(", "+remoteId);
        return sb.toString();
    }
}
