/*
 * Callback that receives the one ItemDeadlineBean picked as a date.
 */
package com.taldaza.flexibee.listeners;

import com.taldaza.flexibee.beans.ItemDeadlineBean;

public interface OnItemDeadlineSelectedListener {

    public void onSelectDate(ItemDeadlineBean selectedDate);
}
