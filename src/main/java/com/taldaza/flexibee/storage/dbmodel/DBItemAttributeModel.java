/*
 * Holds one custom key and value attached to an item through its local id.
 */
package com.taldaza.flexibee.storage.dbmodel;

public class DBItemAttributeModel {
    public int id;
    public int itemId;
    public String attributeKey;
    public String value;
}
