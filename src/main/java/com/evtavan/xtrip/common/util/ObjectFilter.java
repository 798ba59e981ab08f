package com.evtavan.xtrip.common.util;

/**
 * Yes/no test on an object; ObjectTrace uses it to choose printable properties.
 */
public interface ObjectFilter<T> {
	boolean accept(T object);
}
