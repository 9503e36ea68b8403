/*
 * Stand-in for Google Tag Manager v3's data layer: pushed events are logged, nothing is sent.
 */
package com.google.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The library throws on odd counts or non-string keys.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        return map;
    }

    public void push(Map<String, Object> update) {
        Log.d("DataLayer", "push " + update);
    }
}
