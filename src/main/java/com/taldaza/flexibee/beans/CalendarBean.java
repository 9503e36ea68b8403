package com.taldaza.flexibee.beans;

import java.io.Serializable;

/**
 * The argument DatePickerFragment keeps in its bundle.
 */
public class CalendarBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
