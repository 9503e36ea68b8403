/*
 * Wraps a Caldroid date picker shown as a dialog fragment. It starts on the current month and
 * blocks dates before now, and user actions go to the given CaldroidListener. hideCalendar and
 * moveToDate use the fragment created by showCalender, so they need it to have run first.
 */
package com.taldaza.flexibee.ui;

import android.support.v4.app.FragmentManager;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.Calendar;
import java.util.Date;

public class CalendarView {

    private static final String TAG = "CalendarView";
    CaldroidFragment mCaldroidFragment;
    FragmentManager mFragmentManager;
    CaldroidListener mCaldroidListener;

    public CalendarView(FragmentManager fragmentManager, CaldroidListener calendarListener) {
        this.mFragmentManager = fragmentManager;
        this.mCaldroidListener = calendarListener;
    }

    public void showCalender() {

        final Calendar calendar = Calendar.getInstance();

        // Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 month that Caldroid takes.
        mCaldroidFragment = CaldroidFragment.newInstance("Select a date", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
        mCaldroidFragment.show(mFragmentManager, TAG);
        mCaldroidFragment.setCaldroidListener(mCaldroidListener);

        // The current moment becomes the earliest selectable date, so past days cannot be picked.
        setMinDate(calendar.getTime());

    }

    public void hideCalendar() {
        mCaldroidFragment.dismiss();
    }

    public void moveToDate(Date date) {
        mCaldroidFragment.moveToDate(date);
    }

    private void setMinDate(Date date) {
        mCaldroidFragment.setMinDate(date);
    }
}
