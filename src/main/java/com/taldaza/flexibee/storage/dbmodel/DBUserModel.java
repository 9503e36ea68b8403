/*
 * Holds one user, and uses Gson's SerializedName to map the JSON keys id, email, first_name,
 * last_name and is_registered onto fields; _id has no annotation, so Gson reads it under its own
 * field name.
 */
package com.taldaza.flexibee.storage.dbmodel;

import com.google.gson.annotations.SerializedName;

public class DBUserModel {
    @SerializedName("id")
    public int remoteId;
    public int _id;
    @SerializedName("email")
    public String email;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("is_registered")
    public boolean isRegistred = false;

    /**
     * Turns the flag into 1 or 0 for the is_registered column.
     */
    public static int isUserRegistered(boolean is){
        return is ? 1 : 0;
    }

    /**
     * Falls back to email when firstName is null or empty; otherwise it joins the first and last
     * names with one space.
     */
    public String getName() {
        if(null == firstName || firstName.equals(""))
            return email;

        return firstName + " " + lastName;
    }
}
