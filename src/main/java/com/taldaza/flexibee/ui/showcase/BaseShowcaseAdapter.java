/*
 * Runs a showcase tour once: the constructor reads a flag from the default shared preferences and
 * sets it at once. Only on the first run does it ask the subclass to add its steps, which show
 * then displays.
 */
package com.taldaza.flexibee.ui.showcase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.espian.showcaseview.ShowcaseViews;

public abstract class BaseShowcaseAdapter implements ShowcaseViews.OnShowcaseAcknowledged {
	String showCaseViewKey = "base";
	boolean isShownBefore = false;
	ShowcaseViews showCaseViews;
	SharedPreferences preferences;
	Activity currentActivity;
	public BaseShowcaseAdapter(Activity activity) {
		showCaseViews = new ShowcaseViews(activity, this);
		currentActivity = activity;
		try {
			preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			isShownBefore = preferences.getBoolean(showCaseViewKey, false);
			// The flag is written before the tour is shown, so a later construction skips it even
			// if this tour never appears.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(showCaseViewKey, true);
			editor.commit();
			if(!isShownBefore) {
				addViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void show() {
		if(!isShownBefore) {
			try {
				showCaseViews.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	protected abstract void addViews();
}
