/*
 * Exposes one accessor that returns a String short name.
 */
package com.evtavan.xtrip.common.rest.util;

public interface ShortName {

	String getShortName();

}
