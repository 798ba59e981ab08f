package com.evtavan.xtrip.common.search;

/**
 * Order type
 */
public enum SortOrder {
	/**
	 * The constant names appear verbatim after the property in the ORDER BY text of
	 * SearchCriteria.
	 */
	ASC, DESC
}
