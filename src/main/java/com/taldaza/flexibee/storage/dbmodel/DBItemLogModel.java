/*
 * Represents one entry in an item's change log, and converts its action between the enum and the
 * integer ids 1 to 4 kept in the action_id column.
 */
package com.taldaza.flexibee.storage.dbmodel;

public class DBItemLogModel {
    public int _id;
    public int remoteId;
    public int itemId;
    public int actorId;
    public long dateCreated;
    public String comments;
    public String changes;
    public String deviceId;
    public ItemLogAction action;
    public boolean isSynced;

    public enum ItemLogAction{
        CREATED,
        COMPLETED,
        UPDATED,
        DELETED
    }

    /**
     * Only remoteId gets a default here (-1); action stays null until it is set.
     */
    public DBItemLogModel() {
        remoteId = -1;
    }
    /**
     * Maps CREATED through DELETED to 1 through 4; the default branch returns 0 and is not reached
     * by the current constants, while a null action throws NullPointerException at the switch.
     */
    public int getActionId(ItemLogAction action){
        switch (action) {
            case CREATED:
                return 1;
            case COMPLETED:
                return 2;
            case UPDATED:
                return 3;
            case DELETED:
                return 4;
            default:
                return 0;
        }
    }
    /**
     * Reverses getActionId for 1 to 4; any other id, 0 included, gives null, so callers must
     * handle a missing action.
     */
    public ItemLogAction getActionFromId(int actionId) {
        switch (actionId) {
            case 1:
                return ItemLogAction.CREATED;
            case 2:
                return ItemLogAction.COMPLETED;
            case 3:
                return ItemLogAction.UPDATED;
            case 4:
                return ItemLogAction.DELETED;
            default:
                return null;
        }
    }

    /**
     * Being static, it turns a raw action_id into a label without needing a model, for example 3
     * gives Item was updated; unknown ids give null.
     */
    public static String getActionName(int actionId) {
        switch (actionId) {
            case 1:
                return "Item was created";
            case 2:
                return "Item was completed";
            case 3:
                return "Item was updated";
            case 4:
                return "Item was deleted";
            default:
                return null;
        }
    }
}
