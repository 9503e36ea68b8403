/*
 * Routes app analytics to Google Tag Manager's data layer and to MixPanelUtil. Call init first: it
 * stores the context in a static field that every tracking method reads, registers the saved
 * current user with MixPanelUtil when there is one, and starts opening the Tag Manager container
 * in the background. Screen displays go to both destinations, while actions go only to
 * MixPanelUtil.
 */
package com.taldaza.flexibee.utility;

import android.content.Context;

import com.google.tagmanager.Container;
import com.google.tagmanager.ContainerOpener;
import com.google.tagmanager.DataLayer;
import com.google.tagmanager.TagManager;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.storage.PreferenceFactory;

import org.json.JSONObject;

public class AnalyticsUtil {
    /**
     * Shared by every tracking call. Until init or setContext sets it, the tracking methods pass
     * null to getInstance.
     */
    private static Context mContext;

    public static void init(Context context) {
        AnalyticsUtil.setContext(context);

        PreferenceFactory mFactory = new PreferenceFactory(context);
        AppUser user = mFactory.getCurrentUser();

        MixPanelUtil mixPanelUtil = MixPanelUtil.getInstance(context);
        if (user != null) {
            mixPanelUtil.registerUser(user);
        }

        TagManager tagManager = TagManager.getInstance(context);

        // The container opens asynchronously and the notifier only logs. Tracking calls made
        // before it loads still push their events to the data layer.
        ContainerOpener.openContainer(
                tagManager,                         // TagManager instance
                context.getString(R.string.google_tag_manager),                        // Container ID.
                ContainerOpener.OpenType.PREFER_NON_DEFAULT,  // Prefer non-default
                null,                               // Time to wait for saved container
                new ContainerOpener.Notifier() {    // Called when container loads
                    @Override
                    public void containerAvailable(Container container) {
                        android.util.Log.i("FlexiBee", "Container opened");
                    }
                });
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    public static void trackScreenDisplay(final String screenName) {
        TagManager tagManager = TagManager.getInstance(mContext);
        DataLayer dl = tagManager.getDataLayer();
        // Container triggers can match on the event value "screenVisible" and read the screenName
        // key.
        dl.push(
                DataLayer.mapOf(
                        "event", "screenVisible",
                        "screenName", screenName
                )
        );
        MixPanelUtil.getInstance(mContext).trackScreenDisplay(screenName);
    }

    /**
     * Actions skip the Tag Manager data layer, so only MixPanelUtil receives them.
     */
    public static void trackAction(final String actionName) {
        MixPanelUtil.getInstance(mContext).trackAction(actionName);
    }

    public static void trackAction(final String actionName, JSONObject params) {
        MixPanelUtil.getInstance(mContext).trackAction(actionName, params);
    }
}
