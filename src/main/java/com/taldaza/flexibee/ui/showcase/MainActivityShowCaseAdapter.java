/*
 * Defines the main screen's tour as three highlighted steps with animated gestures, then adds two
 * folder steps after the third acknowledgement opens the menu.
 */
package com.taldaza.flexibee.ui.showcase;

import android.app.Activity;

import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.ShowcaseViews;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.MainActivity;

public class MainActivityShowCaseAdapter extends BaseShowcaseAdapter {
	String showCaseViewKey = "main_activity_showcase";
	/**
	 * Counts acknowledged steps from zero, so 2 means the third step was just acknowledged.
	 */
	int showCaseIndex = 0;
	public MainActivityShowCaseAdapter(Activity activity) {
		super(activity);
	}
	@Override
	public void addViews() {
		try {
			showCaseViews.addView(new ShowcaseViews.ItemViewProperties(android.R.id.home, R.string.title_click_here_to_show_menu, R.string.body_click_here_to_show_menu, 0.5f));
			showCaseViews.addView(new ShowcaseViews.ItemViewProperties(R.id.action_add_list, R.string.title_click_here_to_add_list, R.string.body_click_here_to_add_list, 0.5f));
			showCaseViews.addView(new ShowcaseViews.ItemViewProperties(R.id.btnAddTask, R.string.title_click_here_to_add_item, R.string.body_click_here_to_add_item, 0.7f));
			// The first arguments 0, 1 and 2 line up with the three steps added above, in order.
			showCaseViews.addAnimatedGestureToView(0, 150, 150, 50, 150, true);
			showCaseViews.addAnimatedGestureToView(1, 50, 50, 20, 20, false);
			showCaseViews.addAnimatedGestureToView(2, 50, 50, 20, 20, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onShowCaseAcknowledged(ShowcaseView showcaseView) {
		// After the third step (add task) is acknowledged, the menu opens. A second later, without
		// holding the UI thread meanwhile, the two folder steps are appended and shown.
		if (showCaseIndex==2) {
			((MainActivity) currentActivity).toggle();
			// The cast requires the host activity to be a MainActivity, whose toggle opens the
			// menu that holds the folder buttons.
			currentActivity.getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					showCaseViews.addView(new ShowcaseViews.ItemViewProperties(R.id.btnAddFolder, R.string.title_click_here_to_add_folder, R.string.body_click_here_to_add_folder, 0.7f));
					showCaseViews.addView(new ShowcaseViews.ItemViewProperties(R.id.btnManagerFolders, R.string.title_click_here_to_manage_folders, R.string.body_click_here_to_manage_folders, 0.7f));
					// show is called again so the two newly appended steps are displayed.
					showCaseViews.show();
				}
			}, 1000);
		}
		// Increments on every acknowledgement, so the menu branch runs just once.
		showCaseIndex++;
	}
}
