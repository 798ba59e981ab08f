/*
 * Lets an object report whether it is predefined.
 */
package com.evtavan.xtrip.common.model.dict;

public interface Predefinable {

	public boolean isPredefined();
	
}
