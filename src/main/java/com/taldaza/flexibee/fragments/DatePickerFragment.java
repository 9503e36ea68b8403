/*
 * Dialog that edits an item deadline: a date chosen as today, tomorrow or a custom date, a time, a
 * repeat mode and, for weekly repeats, days of the week. The caller sets an ItemDeadlineBean and a
 * listener before showing it. onCreateView builds the views and then copies the bean's values into
 * them. Radio and spinner listeners show or hide the date picker and the weekday checkboxes. Save
 * writes the widget values back into the same bean, hands it to the listener and dismisses the
 * dialog.
 */
package com.taldaza.flexibee.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.beans.CalendarBean;
import com.taldaza.flexibee.beans.ItemDeadlineBean;
import com.taldaza.flexibee.listeners.OnItemDeadlineSelectedListener;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Task Deadline fragment
 *
 */
public class DatePickerFragment extends SherlockDialogFragment {

    /**
     * Time picker
     */
    TimePicker timePicker;

    /**
     * Date picker
     */
    DatePicker datePicker;

    /**
     * Save button
     */
    Button btnSave;

    /**
     * Cancel button
     */
    Button btnCancel;

    /**
     * Recurrence Days Text label
     */
    TextView tvRepeatDays;

    /**
     * Recurrence mode spinner
     */
    Spinner lstRepeatMode;

    /**
     * Recurrence days view
     */
    LinearLayout repeatDaysContainer;

    /**
     * Radio buttons
     */
    RadioGroup radioGroupDate;

    /**
     * Calendar listener
     */
    OnItemDeadlineSelectedListener mItemDeadlineSelectedListener;

    /**
     * These radio choices are read by getDate: today and tomorrow take their date from the current
     * clock, and custom takes it from datePicker.
     */
    RadioButton radDateToday;
    RadioButton radDateTomorrow;
    RadioButton radDateCustom;

    /**
     * The bean being edited. save fills it and passes it to the listener, so a bean given through
     * setItemDeadlineBean is changed in place.
     */
    private ItemDeadlineBean mItemDeadlineBean;

    public static final String KEY_CALENDAR = "KEY_CALENDAR";

    /**
     * Set only by the repeat spinner listener and read by save; it holds the spinner's current
     * enum value.
     */
    DBItemModel.ItemRepeatMode mItemRepeatMode;

    /**
     * Stores the CalendarBean as a serializable argument under KEY_CALENDAR. The values the dialog
     * shows come from mItemDeadlineBean, which is set separately through setItemDeadlineBean.
     */
    public static DatePickerFragment newInstance(CalendarBean calendar) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_CALENDAR, calendar);
        datePickerFragment.setArguments(bundle);
        return datePickerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date_picker,
                container, false);
        // Removes the dialog title. requestWindowFeature takes effect only before the dialog's
        // content is set, which is why it is called while the view is being created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps a bean supplied earlier; otherwise it creates one so that initDeadlineInfo and
        // save have an object to read and fill.
        if(mItemDeadlineBean == null) mItemDeadlineBean = new ItemDeadlineBean();

        initViews(view);

        // Must come after initViews, because it writes into the widgets and checks radio buttons
        // whose listener initViews registers.
        initDeadlineInfo(view);
        return view;
    }

    private void initViews(View view) {
        timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        radioGroupDate = (RadioGroup) view.findViewById(R.id.radioGroupTaskDate);
        radDateToday = (RadioButton) view.findViewById(R.id.radDateToday);
        radDateTomorrow = (RadioButton) view.findViewById(R.id.radDateTomorrow);
        radDateCustom = (RadioButton) view.findViewById(R.id.radDateCustom);

        // Repeat
        lstRepeatMode = (Spinner) view.findViewById(R.id.lstRepeatMode);
        tvRepeatDays = (TextView) view.findViewById(R.id.tvFragmentRepeatDays);
        repeatDaysContainer = (LinearLayout) view.findViewById(R.id.daysRepetitionContainer);

        // Save button
        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(mOnClickListener);
        // Cancel button
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(mOnClickListener);

        radioGroupDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Today and tomorrow need no date picker, because getDate takes their date from
                // the current clock; only custom shows it.
                switch (checkedId) {
                    case R.id.radDateToday:
                        hideDateComponent();
                        break;
                    case R.id.radDateTomorrow:
                        hideDateComponent();
                        break;
                    case R.id.radDateCustom:
                        showDateComponent();
                        break;
                }
            }
        });

        /*
         * Set update repeat days spinner for recurrence
         */
        ArrayAdapter<DBItemModel.ItemRepeatMode> adapter =
                new ArrayAdapter<DBItemModel.ItemRepeatMode>(getActivity(),
                        android.R.layout.simple_list_item_1, DBItemModel.ItemRepeatMode.values());

        // The adapter's positions follow ItemRepeatMode.values(), so a position equals the enum
        // ordinal, which initDeadlineInfo relies on when it selects a mode.
        lstRepeatMode.setAdapter(adapter);

        /**
         * Listener for recurrence mode spinner
         */
        lstRepeatMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Runs for user choices and also for the setSelection call in initDeadlineInfo, so
                // mItemRepeatMode follows the bean's mode without user action. Only WEEKLY shows
                // the weekday checkboxes.
                if (parent.getId() == lstRepeatMode.getId()) {
                    mItemRepeatMode = (DBItemModel.ItemRepeatMode) lstRepeatMode
                            .getSelectedItem();
                    if (mItemRepeatMode == DBItemModel.ItemRepeatMode.WEEKLY) {
                        showRepeatDaysComponent();
                    } else {
                        hideRepeatDaysComponent();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Copies the bean into the widgets. The date and time pickers get the stored deadline, the
     * radio group gets today, tomorrow or custom, and the spinner and weekday checkboxes get the
     * repeat settings.
     */
    public void initDeadlineInfo(View view) {
        if (mItemDeadlineBean != null) {
            Calendar calendar = Calendar.getInstance();

            // A date at or before time 0 counts as unset, so the pickers start at the current date
            // and time instead.
            if (mItemDeadlineBean.getDate().getTime() > 0) {
                calendar.setTime(mItemDeadlineBean.getDate());
            } else {
                calendar.setTime(new Date());
            }

            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            datePicker.updateDate(year, month, day);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            /*
             * Check date
             */
            calendar.setTime(new Date());
            // Compares the deadline's day with the current date. The same day checks Today, a day
            // of month one greater in the same month and year checks Tomorrow, and anything else
            // checks Custom. If today is the 10th, a deadline on the 11th of the same month checks
            // Tomorrow. A deadline on the 12th checks Custom, which also shows the date picker
            // through the group listener.
            if (calendar.get(Calendar.DAY_OF_MONTH) == day
                    && calendar.get(Calendar.MONTH) == month
                    && calendar.get(Calendar.YEAR) == year) {
                radDateToday.setChecked(true);
            } else if (calendar.get(Calendar.DAY_OF_MONTH) + 1 == day
                    && calendar.get(Calendar.MONTH) == month
                    && calendar.get(Calendar.YEAR) == year) {
                radDateTomorrow.setChecked(true);
            } else {
                radDateCustom.setChecked(true);
            }

            // Selecting by ordinal relies on the adapter being built from values() in declaration
            // order.
            lstRepeatMode.setSelection(mItemDeadlineBean.getRepeatMode().ordinal());
            ArrayList<Integer> repeatDays = mItemDeadlineBean.getRepeatDays();
            int size = repeatDays.size();
            int resId = 0;
            // Each stored day number n, expected from 1 to 7, becomes the resource id
            // repeats_days_n, and that checkbox is ticked. getRepeatDays reads the same ids back.
            for (int i = 0; i < size; i++) {
                int repeatDay = repeatDays.get(i);
                resId = getResources().getIdentifier("repeats_days_" + repeatDay,
                        "id", getActivity().getPackageName());
                CheckBox chk = (CheckBox) view.findViewById(resId);
                chk.setChecked(true);
            }
        }
    }

    /**
     * Without a listener the dialog throws instead of saving. The bean is filled before the
     * listener is called, and the dialog is dismissed only after the listener returns.
     */
    private void save() {
        if (mItemDeadlineSelectedListener == null) {
            throw new IllegalArgumentException("set calendar listener");
        }

        mItemDeadlineBean.setDate(getDate());
        mItemDeadlineBean.setRepeatMode(mItemRepeatMode);
        mItemDeadlineBean.setRepeatDays(getRepeatDays());
        mItemDeadlineSelectedListener.onSelectDate(mItemDeadlineBean);

        dismiss();
    }

    /**
     * Set item calendar listener
     */
    public void setOnItemDeadlineSelectedListener(
            OnItemDeadlineSelectedListener listener) {
        this.mItemDeadlineSelectedListener = listener;
    }

    /**
     * Builds the deadline from the widgets. The date part is the current date for today, the
     * current date plus one day for tomorrow, and the datePicker values for custom; with nothing
     * checked it stays the current date. Hour and minute then come from timePicker, while seconds
     * and milliseconds keep the current clock's values. For example, choosing Tomorrow with 09:15
     * gives the next calendar day at 09:15.
     */
    private Date getDate() {
        Calendar calendar = Calendar.getInstance();
        switch (radioGroupDate.getCheckedRadioButtonId()) {
            case R.id.radDateToday:
                calendar.setTime(new Date());
                break;
            case R.id.radDateTomorrow:
                calendar.setTime(new Date());
                // add carries over into the month and year, so tomorrow on the last day of a month
                // is the first day of the next month.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case R.id.radDateCustom:
                calendar.set(Calendar.YEAR, datePicker.getYear());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                break;

            default:
                break;
        }

        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        return calendar.getTime();
    }

    /**
     * Get repeat days from checkboxes
     */
    private ArrayList<Integer> getRepeatDays() {
        // Checks days 1 to 7 in order, so the list is ascending and holds only ticked days. If no
        // box is ticked, the list is empty.
        ArrayList<Integer> repeatDays = new ArrayList<Integer>();
        CheckBox chk;
        int resId;

        for (int i = 1; i <= 7; i++) {
            resId = getResources().getIdentifier("repeats_days_" + i,
                    "id", getActivity().getPackageName());
            chk = (CheckBox) getView().findViewById(resId);

            if (chk.isChecked()) {
                repeatDays.add(i);
            }
        }

        return repeatDays;
    }

    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnSave) {
                save();
            } else if (view.getId() == R.id.btnCancel) {
                dismiss();
            }
        }
    };

    /**
     * GONE also removes the picker's space from the layout.
     */
    public void hideDateComponent() {
        datePicker.setVisibility(View.GONE);
    }

    public void showDateComponent() {
        datePicker.setVisibility(View.VISIBLE);
    }

    /**
     * The label and the weekday checkbox row are always shown and hidden together.
     */
    public void showRepeatDaysComponent() {
        tvRepeatDays.setVisibility(View.VISIBLE);
        repeatDaysContainer.setVisibility(View.VISIBLE);
    }

    public void hideRepeatDaysComponent() {
        tvRepeatDays.setVisibility(View.GONE);
        repeatDaysContainer.setVisibility(View.GONE);
    }

    /**
     * Set intern calendar bean with task deadline info
     */
    public void setItemDeadlineBean(ItemDeadlineBean itemDeadlineBean) {
        // Call this before the view is created so that onCreateView uses this bean. The same
        // object is later filled by save and handed to the listener.
        this.mItemDeadlineBean = itemDeadlineBean;
    }
}
