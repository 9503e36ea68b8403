/*
 * Base for paged API lists: previous and next page strings, a total count, and one page of results
 * of type T.
 */
package com.taldaza.flexibee.beans.api;

import java.util.ArrayList;

public abstract class BaseApiResultsBean<T> {
	public String previous;
	public String next;
	public int    count;
	
	public ArrayList<T> results;
}
