/*
 * Exposes a numeric priority; the shared comparator orders instances ascending through
 * Double.compare, so NaN sorts after every number.
 */
package com.evtavan.xtrip.common.util.interceptors;

import java.util.Comparator;

public interface HasPriority {
	
	public static final Comparator<HasPriority> INTERCEPTORS_COMPARATOR = new Comparator<HasPriority>() {
		@Override
		public int compare(final HasPriority o1, final HasPriority o2) {
			return Double.compare(o1.getPriority(), o2.getPriority());
		}
	};
	
	double getPriority();

}
