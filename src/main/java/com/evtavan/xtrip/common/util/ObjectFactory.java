/*
 * Callback whose single method produces an object of type E.
 */
package com.evtavan.xtrip.common.util;

public interface ObjectFactory<E>{
	E createObject();
}
