/*
 * Accepts an object when Objects.equals holds against the stored value, so a null value accepts
 * only null.
 */
package com.evtavan.xtrip.common.util;

/**
 * Accepts the objects equal to the given value.
 */
public class EqualsObjectFilter<T> implements ObjectFilter<T> {

	private final T value;

	public EqualsObjectFilter(T value) {
		this.value = value;
	}

	@Override
	public boolean accept(T object) {
		return MiscUtil.equals(value, object);
	}
}
