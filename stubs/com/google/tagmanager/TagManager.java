/*
 * Stand-in for Google Tag Manager v3 (not served by any registry here; an analytics service is not
 * rebuilt). It keeps one data layer per process and sends nothing.
 */
package com.google.tagmanager;

import android.content.Context;

public class TagManager {
    private static TagManager instance;
    private final DataLayer dataLayer = new DataLayer();

    public static synchronized TagManager getInstance(Context context) {
        // The context is neither used nor kept.
        if (instance == null) instance = new TagManager();
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}
