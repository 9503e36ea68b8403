/*
 * Embeds a Caldroid calendar as a child fragment and marks each day of the shown month that holds
 * an item deadline. onCreateView starts a CursorLoader for the current month. Each finished load
 * records the matching days in highlightedDays and paints them grey. Once the first load has
 * finished, a month change clears those days and restarts the loader for the new month. Tapping a
 * marked day opens CalendarItemsFragment for that date, and the previously tapped day gets its
 * earlier colour back.
 */
package com.taldaza.flexibee.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.utility.LNTConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/*
 * Displays items with deadlines in a calendar
 */
public class ItemCalendarFragment extends SherlockFragment implements
		LNTConstants, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Loader id passed to initLoader and restartLoader and checked in onCreateLoader and
	 * onLoadFinished.
	 */
	int LOADER_ITEMS_DATES = 1;
	int LOADER_ITEMS_LIST = 2;
	private CaldroidFragment mCaldroidFragment;
	Date prevDate = null;
	/**
	 * Stays false until the first load finishes, so month changes reported before then do not
	 * restart the loader.
	 */
	boolean restartLoader = false;
	/**
	 * Holds day-of-year numbers only, not full dates, so a neighbouring month's day shown in the
	 * grid does not match a loaded day.
	 */
	private ArrayList<Integer> highlightedDays = new ArrayList<Integer>();
	/**
	 * Inside the anonymous listener, this means the listener, so this field supplies the fragment
	 * as the loader callbacks.
	 */
	private ItemCalendarFragment fragment = this;
	

	public static ItemCalendarFragment newInstance() {
		return new ItemCalendarFragment();
	}

	// Setup listener
	CaldroidListener mCaldroidListener = new CaldroidListener() {

		@Override
		public void onSelectDate(Date date, View view) {
			highlightSelectedDate(date);
			
			//if day is highlighted, it means, that it contains items
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// A day counts as marked only when its day of the year was among the loaded deadlines.
			if(highlightedDays.contains(c.get(Calendar.DAY_OF_YEAR))) {
				CalendarItemsFragment itemsFragment = CalendarItemsFragment.newInstance(date.getTime());
				itemsFragment.show(getChildFragmentManager(), CalendarItemsFragment.class.getSimpleName());
			}
		}

		@Override
		public void onChangeMonth(int month, int year) {
			if (restartLoader) {
				highlightedDays.clear();
				Calendar c = Calendar.getInstance();
				// start from the first day so the month does not roll over
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.YEAR, year);
				// Caldroid months start at 1 and Calendar months at 0, so month 3 becomes
				// Calendar.MONTH 2.
				c.set(Calendar.MONTH, month - 1);

				Bundle b = new Bundle();
				b.putLong("date", c.getTimeInMillis());
				getLoaderManager().restartLoader(LOADER_ITEMS_DATES, b,
						fragment);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_calendar, container,
				false);
		initViews(view);
		Bundle b = new Bundle();
		b.putLong("date", new Date().getTime());
		// initLoader reuses an existing loader with this id, for example after the view is
		// re-created.
		getLoaderManager().initLoader(LOADER_ITEMS_DATES, b, this);
		return view;
	}

	private void initViews(View view) {
		initCalDroidFragment();
	}

	private void initCalDroidFragment() {
		mCaldroidFragment = new CaldroidFragment();
		mCaldroidFragment.setCaldroidListener(mCaldroidListener);

		// Setup arguments
		Calendar cal = Calendar.getInstance();

		Bundle args = new Bundle();
		// Caldroid expects a 1-based month, so Calendar's 0-based month is shifted up by one.
		args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
		args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
		mCaldroidFragment.setArguments(args);

		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		t.replace(R.id.calendar_container, mCaldroidFragment);
		t.commit();
	}

	private void highlightSelectedDate(Date selectedDate) {
		//highlight previous date
		if (prevDate != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(prevDate);
			
			//if previous date is highlighted day, highlight it as light grey color
			if (highlightedDays.contains(c.get(Calendar.DAY_OF_YEAR))) {
				highlightDate(prevDate, R.color.light_gray, android.R.color.black);
			} else {//if date is not highlighted, paint it with white color
				highlightDate(prevDate, android.R.color.white, android.R.color.black);
			}
		}

		//highlight current date as yellow
		highlightDate(selectedDate, R.color.yellow1, android.R.color.white);
		prevDate = selectedDate;
	}
	
	private void highlightDate(Date date, int backgroundColor, int textColor) {
		mCaldroidFragment.setBackgroundDrawableForDate(new android.graphics.drawable.ColorDrawable(getResources().getColor(backgroundColor)), date);
		mCaldroidFragment.setTextColorForDate(textColor, date);
		// Each call redraws the whole calendar, so marking many days repaints it once per day.
		mCaldroidFragment.refreshView();
	}

	/**
	 * Days are appended without clearing; onChangeMonth clears the list before it restarts the
	 * loader.
	 */
	private void highlightDates(Cursor cursor) {
		if (cursor != null) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				Date d = new Date(cursor.getLong(cursor
						.getColumnIndex("deadline")));
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				highlightedDays.add(c.get(Calendar.DAY_OF_YEAR));
				highlightDate(d, R.color.light_gray, android.R.color.black);
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		if (args != null) {
			Date d = new Date(args.getLong("date"));
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			
			//load all items for particular month from database
			if (id == LOADER_ITEMS_DATES) {
				// The last day is read before the fields are reset. For a 30-day month the range
				// runs from day 1 at 00:00:00.000 to day 30 at 23:59:59.000, and BETWEEN includes
				// both ends.
				int lastMonthDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				c.set(Calendar.MILLISECOND, 0);
				c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
				Date startDate = c.getTime();
				
				c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), lastMonthDay, 23, 59, 59);
				Date endDate = c.getTime();
				
				String where = "date_modified <> -1 AND deadline BETWEEN " + startDate.getTime() + " AND "
						+ endDate.getTime();
				loader = new CursorLoader(getActivity(), DBItemController.uri,
						DBConstants.PROJECTION_ITEM, where, null, null);
			}
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == LOADER_ITEMS_DATES) {
			highlightDates(cursor);
			// After this first successful load, later month changes restart the loader.
			restartLoader = true;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
