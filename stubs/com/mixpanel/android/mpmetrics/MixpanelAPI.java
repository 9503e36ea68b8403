/*
 * Stand-in for the Mixpanel client (an analytics service that would send to a public server; not
 * rebuilt). Events are logged and nothing is sent.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class MixpanelAPI {
    private static final String TAG = "MixpanelAPI";
    private static MixpanelAPI instance;
    private final People people = new People();

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        // Both arguments are ignored, so every token shares one instance; the library keeps one
        // per token.
        if (instance == null) instance = new MixpanelAPI();
        return instance;
    }

    public void registerSuperProperties(JSONObject properties) {
        Log.d(TAG, "super properties " + properties);
    }

    public void identify(String distinctId) {
        Log.d(TAG, "identify " + distinctId);
    }

    public void track(String eventName, JSONObject properties) {
        Log.d(TAG, "track " + eventName + " " + properties);
    }

    public People getPeople() {
        return people;
    }

    public void flush() {
    }

    public class People {
        public void increment(String property, double value) {
            Log.d(TAG, "increment " + property + " by " + value);
        }
    }
}
