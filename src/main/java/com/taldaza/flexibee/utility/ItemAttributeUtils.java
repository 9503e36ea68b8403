/*
 * Stores an item's custom attributes as key/value rows tied to the item id, and converts them to a
 * flat JSON object or from a string map. Reading builds the object from all rows; saving replaces
 * all of the item's rows at once.
 */
package com.taldaza.flexibee.utility;

import android.content.Context;
import android.database.Cursor;

import com.taldaza.flexibee.storage.dbcontroller.DBItemAttributesController;
import com.taldaza.flexibee.storage.dbmodel.DBItemAttributeModel;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemAttributeUtils {

    /**
     * Returns an empty object when the item has no rows. If two rows share a key, the later one
     * overwrites the earlier in the JSON. A JSONException on one row is logged and only that row
     * is skipped.
     */
    public static JSONObject getCustomAttributes(Context context, int id) {
        JSONObject json = new JSONObject();
        Cursor cursor = DBItemAttributesController.get(context, "item_id = " + id);
        if (cursor != null) {
            ArrayList<DBItemAttributeModel> attributes = DBItemAttributesController.getListFromCursor(cursor);
            cursor.close();
            for (DBItemAttributeModel item : attributes) {
                try {
                    json.put(item.attributeKey, item.value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * Replaces the item's attribute rows with these values, each under its attribute key. Null
     * leaves the rows as they are.
     */
    public static void saveCustomAttributes(Context context, int id, Map<String, String> attributes) {
        if (attributes == null) {
            return;
        }
        // This delete goes through the content resolver with a bound argument instead of a joined
        // selection. An empty map therefore clears every attribute of the item.
        context.getContentResolver().delete(DBItemAttributesController.uri, "item_id = ?", new String[] {String.valueOf(id)});
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            DBItemAttributeModel model = new DBItemAttributeModel();
            model.itemId = id;
            model.attributeKey = attribute.getKey();
            model.value = attribute.getValue();
            DBItemAttributesController.insert(context, model);
        }
    }
}
