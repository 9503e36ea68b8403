/*
 * Static helpers that convert between millisecond timestamps, date and time strings and Calendars,
 * filter tasks by calendar day, and tidy strings. Formatting and parsing use the device's default
 * time zone.
 */
package com.taldaza.flexibee.utility;

import android.text.TextUtils;
import android.widget.EditText;

import com.taldaza.flexibee.beans.TaskBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH:mm";


    /**
     * Strings not starting with "{" lose their first five characters and their last one, for
     * example "12345hello!" becomes "hello"; such a string needs at least six characters, or
     * substring throws.
     */
    public static String trimErrorString(String str) {
        if (!str.startsWith("{")) {
            return str.substring(5, str.length()-1);
        } else {
            return str;
        }
    }

    public static String convertTimestampToStringDate(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        Date date = new Date(timestamp);
        return dateFormat.format(date);
    }

    public static String convertTimestampToStringTime(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
        Date date = new Date(timestamp);
        return dateFormat.format(date);
    }

    /**
     * Returns null for a null or empty string; non-numeric text throws NumberFormatException.
     */
    public static Calendar convertTimestampToDate(String timestamp) {
        Calendar calendar;

        if (TextUtils.isEmpty(timestamp)) {
            calendar = null;
        } else {
            long time = Long.parseLong(timestamp);

            calendar = Calendar.getInstance();
            calendar.setTime(new Date(time));
        }

        return calendar;
    }


    /**
     * date must be a non-empty millisecond string, because a null Calendar here would fail at the
     * set call.
     */
    public static ArrayList<TaskBean> filterTasksByDate(ArrayList<TaskBean> tasksList, String date) {
        ArrayList<TaskBean> filteredTasksList;

        Calendar selectedDate = StringUtil.convertTimestampToDate(date); // converting date from timestamp to calendar
        filteredTasksList = new ArrayList<>();
        // Re-setting year, month and day keeps the time of day; the match below compares only
        // those three fields.
        selectedDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));

        for (TaskBean item : tasksList) {
            // Tasks with no creation date are skipped, so they never match.
            if (TextUtils.isEmpty(item.getCreation_date())) continue;
            Calendar itemDate = StringUtil.convertTimestampToDate(item.getCreation_date());
            itemDate.set(itemDate.get(Calendar.YEAR), itemDate.get(Calendar.MONTH), itemDate.get(Calendar.DAY_OF_MONTH));

            if (selectedDate.get(Calendar.YEAR) == itemDate.get(Calendar.YEAR)
                    && selectedDate.get(Calendar.MONTH) == itemDate.get(Calendar.MONTH)
                    && selectedDate.get(Calendar.DAY_OF_MONTH) == itemDate.get(Calendar.DAY_OF_MONTH)) {
                filteredTasksList.add(item);
            }
        }
        return filteredTasksList;
    }

    /**
     * Parses yyyy-MM-dd as local midnight in milliseconds, and returns -1 when parsing fails.
     */
    public static long convertDateToTimestamp(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        Date date = null;
        try {
            date = formatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }

        return date.getTime();
    }

    public static String getStringFromEditText(EditText et) {
        String str = et.getText().toString();
        if (TextUtils.isEmpty(str)) {
            str = "";
        }

        return str;
    }

    /**
     * Drops the brackets from List.toString, for example [1, 2, 3] becomes "1, 2, 3", and an empty
     * list gives "".
     */
    public static String formatIntArrayList(ArrayList<Integer> arrayList) {
        return arrayList.toString().replace("[", "").replace("]", "");
    }
}
