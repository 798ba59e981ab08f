/*
 * Holds a value whose setter may fail with any Exception.
 */
package com.evtavan.xtrip.common.util;

public interface IValueHolder<T> {

	public T getValue();

	public void setValue(T val)throws Exception;
}
