package com.evtavan.xtrip.common.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Search result
 */
public class SearchResult<T> implements Serializable {
	private final static long serialVersionUID = -4230654147479099678L;
	private final ArrayList<T> data = new ArrayList<T>();
	private final LinkedHashMap<String, List<Object>> filters = new LinkedHashMap<String, List<Object>>();
	private Date timestamp;
	/**
	 * Set separately from data and not tied to data.size(), so it can exceed the rows held.
	 */
	private int totalCount;

	/**
	 * Returns data
	 *
	 * @return data
	 */
	public List<T> getData() {
		return data;
	}

	/**
	 * Returns first element of data or null if data is empty
	 *
	 * @return first element of data
	 */
	public T unique() {
		// Null both when data is empty and when the first element is itself null.
		return data.size() != 0 ? data.get(0) : null;
	}

	/**
	 * Returns filter items
	 *
	 * @param property property of filter
	 * @return filter items
	 */
	public List<Object> getFilter(final String property) {
		// A missing property gets an empty list that is stored before return, so callers can fill
		// it in place; even a plain lookup adds the key.
		List<Object> result = filters.get(property);
		if (result == null) {
			result = new ArrayList<Object>();
			filters.put(property, result);
		}
		return result;
	}

	/**
	 * Returns query timestamp
	 *
	 * @return query timestamp
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * Sets query timestamp
	 *
	 * @param value query timestamp
	 */
	public void setTimestamp(final Date value) {
		this.timestamp = value;
	}

	/**
	 * Returns total count of elements
	 *
	 * @return total count of elements
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * Sets total count of elements
	 *
	 * @param value total count of elements
	 */
	public void setTotalCount(final int value) {
		this.totalCount = value;
	}

	@Override
	public String toString() {
		return "SearchResult: count = " + totalCount + ", timestamp =" + timestamp;
	}
}
