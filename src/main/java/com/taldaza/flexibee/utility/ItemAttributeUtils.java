package com.taldaza.flexibee.utility;

import android.content.Context;
import android.database.Cursor;

import com.taldaza.flexibee.storage.dbcontroller.DBItemAttributesController;
import com.taldaza.flexibee.storage.dbmodel.DBItemAttributeModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemAttributeUtils {

    /**
     * Collects the item's attributes into one JSON object keyed by attributeKey. A repeated key
     * keeps the last value, and a failing put is logged and skipped. With no attributes the object
     * is empty.
     */
    public static JSONObject getCustomAttributes(Context context, int id) {
        JSONObject json = new JSONObject();
        Cursor cursor = DBItemAttributesController.get(context, "item_id = " + id);
        if (cursor != null) {
            ArrayList<DBItemAttributeModel> attributes = DBItemAttributesController.getListFromCursor(cursor);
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
}
