/*
 * Holds one item row with priority, status and repeat mode as enums, converts those enums to
 * integer ids and display strings, and builds a JSON object for the item. toJson needs an Android
 * Context because it turns the owner, assignee and list local ids into remote ids and loads custom
 * attributes through the utility classes. Those lookups run again on every call.
 */
package com.taldaza.flexibee.storage.dbmodel;

import android.content.Context;

import com.taldaza.flexibee.utility.ItemAttributeUtils;
import com.taldaza.flexibee.utility.ListUtils;
import com.taldaza.flexibee.utility.UsersUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DBItemModel {

    public enum ItemStatus {
        PENDING,
        DONE
    }

    public enum ItemPriority {
        LOW,
        NORMAL,
        URGENT
    }

    /**
     * Each constant carries a display label, and toString returns that label, so string
     * concatenation prints Weekly rather than WEEKLY.
     */
    public enum ItemRepeatMode {
        NONE("None"),
        HOURLY("Hourly"),
        DAILY("Daily"),
        WEEKLY("Weekly"),
        MONTHLY("Monthly"),
        YEARLY("Yearly");

        private String value;

        private ItemRepeatMode(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * _id has no initializer and starts at 0, while listId, ownerId and assigneeId start at -1 to
     * mark no link yet.
     */
    public int _id;
    public int remoteId = 0;
    public int listId = -1;
    public String summary = "";
    public ItemPriority priority = ItemPriority.LOW;
    public long deadline = 0;
    public int ownerId = -1;
    public int assigneeId = -1;
    public ItemRepeatMode repeatMode = ItemRepeatMode.NONE;
    public String notes = "";
    public ItemStatus status = ItemStatus.PENDING;
    public long dateCreated = 0;
    public long dateModified = 0;
    public boolean isSynced = false;
    /**
     * repeatDescription has no default, so it is null on a new item until it is set.
     */
    public String repeatDescription;

    /**
     * Returns LOW 0, NORMAL 1 and URGENT 2; a null priority throws NullPointerException at the
     * switch.
     */
    public int getItemPriority(){
        int priorityId = 0;
        switch (priority) {
            case LOW:
                priorityId = 0;
                break;
            case NORMAL:
                priorityId = 1;
                break;
            case URGENT:
                priorityId = 2;
                break;
            default:
                break;
        }
        return priorityId;
    }

    /**
     * Stored repeat mode id, from NONE 0 through YEARLY 5. A null mode throws
     * NullPointerException.
     */
    public int getItemRepeateMode(){
        int repeatModeId = 0;
        switch (repeatMode) {
            case NONE:
                repeatModeId = 0;
                break;
            case HOURLY:
                repeatModeId = 1;
                break;
            case DAILY:
                repeatModeId = 2;
                break;
            case WEEKLY:
                repeatModeId = 3;
                break;
            case MONTHLY:
                repeatModeId = 4;
                break;
            case YEARLY:
                repeatModeId = 5;
                break;
            default:
                break;
        }
        return repeatModeId;
    }

    /**
     * Returns PENDING 0 and DONE 1; a null status throws NullPointerException.
     */
    public int getItemStatus(){
        int statusId = 0;

        switch (status) {
            case PENDING:
                statusId = 0;
                break;
            case DONE:
                statusId = 1;
                break;
            default:
                break;
        }
        return statusId;
    }

    /**
     * The default branch returns Low but no current constant reaches it; a null argument throws at
     * the switch.
     */
    public String getPriorityString(ItemPriority priority) {
        switch (priority) {
            case LOW:
                return "Low";
            case NORMAL:
                return "Normal";
            case URGENT:
                return "Urgent";
            default:
                return "Low";
        }
    }
    /**
     * Maps 1 to LOW, 2 to NORMAL and 3 to URGENT; any other id, 0 included, gives LOW.
     */
    public ItemPriority getPriority(int priorityId) {
        switch (priorityId) {
            case 1:
                return ItemPriority.LOW;
            case 2:
                return ItemPriority.NORMAL;
            case 3:
                return ItemPriority.URGENT;
            default:
                return ItemPriority.LOW;
        }
    }

    public String getStatusString(ItemStatus status) {
        switch (status) {
            case PENDING:
                return "Pending";
            case DONE:
                return "Done";
            default:
                return "Pending";
        }
    }
    /**
     * Maps 1 to PENDING and 2 to DONE; any other id, 0 included, gives PENDING.
     */
    public ItemStatus getStatus(int statusId) {
        switch (statusId) {
            case 1:
                return ItemStatus.PENDING;
            case 2:
                return ItemStatus.DONE;
            default:
                return ItemStatus.PENDING;
        }
    }

    /**
     * Returns the same labels as ItemRepeatMode.toString, with None for the unreached default
     * branch.
     */
    public String getRepeatModeString(ItemRepeatMode mode) {
        switch (mode) {
            case NONE:
                return "None";
            case HOURLY:
                return "Hourly";
            case DAILY:
                return "Daily";
            case WEEKLY:
                return "Weekly";
            case MONTHLY:
                return "Monthly";
            case YEARLY:
                return "Yearly";
            default:
                return "None";
        }
    }

    public JSONObject toJson(Context context) throws JSONException {
        JSONObject obj = new JSONObject();

        // Writes both ids so the object carries the remote id as id and the local row id as
        // local_id.
        obj.put("id", remoteId);
        obj.put("local_id", _id);
        obj.put("summary", summary);
        obj.put("notes", notes);
        obj.put("priority", getPriorityString(priority));
        obj.put("status", getStatusString(status));
        obj.put("deadline", deadline);
        obj.put("repeat_mode", getRepeatModeString(repeatMode));
        // With org.json, putting a null value removes the key, so repeat_description is left out
        // of the object while repeatDescription is null.
        obj.put("repeat_description", repeatDescription);
        // Owner, assignee and list are sent as remote ids that the utility classes resolve from
        // the local ids at call time.
        obj.put("owner_remote_id", UsersUtils.getRemoteId(context, ownerId));
        obj.put("assignee_remote_id", UsersUtils.getRemoteId(context, assigneeId));
        obj.put("list_remote_id", ListUtils.getRemoteId(context, listId));
        obj.put("date_created", dateCreated);
        obj.put("last_updated", dateModified);

        // Custom attributes are loaded by this item's local _id, so an unsaved item with _id 0
        // looks them up under 0.
        obj.put("custom_attributes", ItemAttributeUtils.getCustomAttributes(context, _id));

        return obj;
    }
}
