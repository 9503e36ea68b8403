/*
 * Every request gets a new factory built from the requesting intent and the application context
 * rather than the service.
 */
package com.taldaza.flexibee.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Gives the widget's list its rows: a WidgetViewsFactory for the list of the intent's "listId".
 */
public class WidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetViewsFactory(getApplicationContext(), intent);
	}
}
