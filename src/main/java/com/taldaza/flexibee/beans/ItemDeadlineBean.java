package com.taldaza.flexibee.beans;

import com.taldaza.flexibee.storage.dbmodel.DBItemModel.ItemRepeatMode;

import java.util.ArrayList;
import java.util.Date;

/**
 * An item's deadline with its repeat. A date of new Date(0) means no deadline.
 */
public class ItemDeadlineBean {
	private Date date = new Date(0);
	private ItemRepeatMode repeatMode = ItemRepeatMode.NONE;
	private ArrayList<Integer> repeatDays = new ArrayList<Integer>();

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public ItemRepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(ItemRepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public ArrayList<Integer> getRepeatDays() {
		return repeatDays;
	}

	public void setRepeatDays(ArrayList<Integer> repeatDays) {
		this.repeatDays = repeatDays;
	}
}
