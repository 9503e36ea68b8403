package com.taldaza.flexibee;

import android.app.Application;

import com.taldaza.flexibee.utility.AnalyticsUtil;

/**
 * Gives the analytics its context before any screen tracks.
 */
public class LNTApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsUtil.init(this);
    }
}
