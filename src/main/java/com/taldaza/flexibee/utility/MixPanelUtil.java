/*
 * A lazily created singleton holding one MixpanelAPI client. registerUser attaches the user's
 * email to later events and identifies the user by remote id. The tracking methods send
 * "screenDisplay" or "actionPerformed" events and bump matching people counters; flush pushes
 * queued events.
 */
package com.taldaza.flexibee.utility;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.taldaza.flexibee.beans.AppUser;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelUtil {

    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    /**
     * Created on the first getInstance call, and the Context given then is the one the client is
     * built with.
     */
    private static MixPanelUtil mInstance = null;

    MixpanelAPI mMixPanelApi;

    public static MixPanelUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MixPanelUtil(context);
        }

        return mInstance;
    }

    private MixPanelUtil(Context context) {
        mMixPanelApi = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
    }

    public void registerUser(AppUser currentUser) {
        JSONObject userProperties = new JSONObject();
        try {
            userProperties.put("userEmail", currentUser.user.email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Super properties are attached to every later event; identify ties events to the user's
        // server id.
        mMixPanelApi.registerSuperProperties(userProperties);
        mMixPanelApi.identify(String.valueOf(currentUser.user.remoteId));
    }

    public void track(String eventName, JSONObject params) {
        mMixPanelApi.track(eventName, params);
    }

    public void trackScreenDisplay(String screenName) {
        JSONObject params = new JSONObject();

        try {
            params.put("screenName", screenName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mMixPanelApi.track("screenDisplay", params);
        // Adds one to the user's running count of screens shown.
        mMixPanelApi.getPeople().increment("screensDisplayed", 1);
    }

    public void trackAction(String actionName) {
        JSONObject params = new JSONObject();

        try {
            params.put("actionName", actionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mMixPanelApi.track("actionPerformed", params);
        // Each action has its own counter, for example "share" increments "shareCount".
        mMixPanelApi.getPeople().increment(actionName + "Count", 1);
    }

    public void trackAction(String actionName, JSONObject additionalParams) {
        JSONObject params = new JSONObject();

        try {
            params.put("actionName", actionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Copies every extra key into the event; an extra key named "actionName" overwrites the
        // action name set above.
        Iterator<String> iter = additionalParams.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                params.put(key, additionalParams.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mMixPanelApi.track("actionPerformed", params);
        mMixPanelApi.getPeople().increment(actionName + "Count", 1);
    }

    public void flush() {
        mMixPanelApi.flush();
    }


}
