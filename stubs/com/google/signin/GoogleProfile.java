/*
 * Stand-in for Google sign-in (the account's token and its profile service; not rebuilt). fetch()
 * answers the profile of a Google account on the device as the profile service's JSON
 * (given_name, family_name), taking the names from the account's AccountManager user data under
 * the same keys, where a run puts them; a name that is not there is empty.
 */
package com.google.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleProfile {

    private GoogleProfile() {
    }

    public static String fetch(Context context, Account account) {
        AccountManager accounts = AccountManager.get(context);
        JSONObject profile = new JSONObject();
        try {
            for (String key : new String[]{"given_name", "family_name"}) {
                String value = accounts.getUserData(account, key);
                profile.put(key, value == null ? "" : value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return profile.toString();
    }
}
