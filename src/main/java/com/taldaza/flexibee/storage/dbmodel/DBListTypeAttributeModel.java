/*
 * Describes one attribute that a list type defines: its display name, key, value type and a
 * required flag kept as a short.
 */
package com.taldaza.flexibee.storage.dbmodel;

public class DBListTypeAttributeModel {

    public int listTypeId;
    public String name = "";
    public String key;
    public String type;
    public short required;

    public DBListTypeAttributeModel() {
    }

    public DBListTypeAttributeModel(int listTypeId, String name, String key, String type, short required) {
        this.listTypeId = listTypeId;
        this.name = name;
        this.key = key;
        this.type = type;
        this.required = required;
    }

    /**
     * The output starts with a separator and leaves out listTypeId, for example , Author, author,
     * text, 1.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(", "+this.name)
                .append(", "+this.key)
                .append(", "+this.type)
                .append(", "+this.required);
        return sb.toString();
    }
}
