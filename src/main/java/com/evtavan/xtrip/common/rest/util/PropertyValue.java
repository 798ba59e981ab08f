/*
 * Looks up a property value by string id, declaring IllegalArgumentException.
 */
package com.evtavan.xtrip.common.rest.util;

public interface PropertyValue {

	Object getProperty(String id) throws IllegalArgumentException;

}
