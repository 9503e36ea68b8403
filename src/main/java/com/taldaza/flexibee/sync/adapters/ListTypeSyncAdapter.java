/*
 * Stores list type definitions received from the API, upserting each list type by its remote id
 * and then its attributes by key within that type. store walks the response and calls addListType
 * for each entry; addListType returns the local row id, which links the attributes to their type.
 */
package com.taldaza.flexibee.sync.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.taldaza.flexibee.beans.ListTypeAttributeBean;
import com.taldaza.flexibee.beans.ListTypeBean;
import com.taldaza.flexibee.beans.api.ListTypesBean;
import com.taldaza.flexibee.storage.dbcontroller.DBListTypeAttributeController;
import com.taldaza.flexibee.storage.dbcontroller.DBListTypeController;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeAttributeModel;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeModel;

public class ListTypeSyncAdapter extends BaseSyncAdapter {


    public ListTypeSyncAdapter(Context context) {
        super(context);
    }

    /**
     * A null response is ignored; each entry is stored in turn.
     */
    public void store(ListTypesBean listTypes) {
        if (listTypes != null) {
            for (ListTypeBean listTypeBean : listTypes.results) {
                addListType(listTypeBean);
            }
        }
    }

    public int addListType(ListTypeBean listType) {

        // The local row is matched on remote_id, so applying the same response again updates rows
        // instead of adding duplicates.
        String filter = "remote_id=" + listType.getId();

        Cursor cursor = DBListTypeController.get(mContext, filter);
        int currentListTypeId = 0;

        if (cursor == null || cursor.getCount() == 0) {
            DBListTypeModel dbListType = new DBListTypeModel(listType.getId(), listType.getName());
            // The local id of a new row comes from the returned Uri's second path segment, e.g.
            // segments list_types and 7 yield 7; if insert returns null the id stays 0.
            Uri uri = DBListTypeController.insert(mContext, dbListType);
            if (uri != null) {
                currentListTypeId = Integer.parseInt(uri.getPathSegments().get(1));
            }

        } else {
            // An existing row keeps its local _id and has only its name refreshed from the API.
            DBListTypeModel dbListType = DBListTypeController.getItemFromCursor(cursor);
            dbListType.name = listType.getName();
            DBListTypeController.update(mContext, dbListType);
            currentListTypeId = dbListType._id;
            cursor.close();

        }

        // Each attribute is inserted if no row matches its key for this type; otherwise its name,
        // key, type and required flag are overwritten.
        for (ListTypeAttributeBean listTypeAttribute : listType.getListTypeAttributes()) {
            // Attributes are matched by key within this list type, since another list type may
            // use the same key. The key is escaped because it is placed inside the SQL filter.
            String attributeFilter = "key=" + DatabaseUtils.sqlEscapeString(String.valueOf(listTypeAttribute.getKey()))
                    + " AND list_type_id=" + currentListTypeId;
            Cursor attributeCursor = DBListTypeAttributeController.get(mContext, attributeFilter);
            if (attributeCursor == null || attributeCursor.getCount() == 0) {
                DBListTypeAttributeModel dbListTypeAttribute = new DBListTypeAttributeModel(currentListTypeId,
                        listTypeAttribute.getName(),
                        listTypeAttribute.getKey(),
                        listTypeAttribute.getType(),
                        listTypeAttribute.getRequired()
                );
                DBListTypeAttributeController.insert(mContext, dbListTypeAttribute);
            } else {
                DBListTypeAttributeModel dbListTypeAttribute = DBListTypeAttributeController.getItemFromCursor(attributeCursor);
                dbListTypeAttribute.name = listTypeAttribute.getName();
                dbListTypeAttribute.key = listTypeAttribute.getKey();
                dbListTypeAttribute.type = listTypeAttribute.getType();
                dbListTypeAttribute.required = listTypeAttribute.getRequired();
                // The matching attribute row already belongs to this list type. If the list type
                // insert failed, attributes are linked to id 0.
                dbListTypeAttribute.listTypeId = currentListTypeId;
                DBListTypeAttributeController.update(mContext, dbListTypeAttribute);
                attributeCursor.close();
            }
        }

        // The returned id is the local _id, not the remote one.
        return currentListTypeId;
    }
}
