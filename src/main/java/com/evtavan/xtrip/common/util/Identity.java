/*
 * Gives an object a string uid that can be read and set.
 */
package com.evtavan.xtrip.common.util;

public interface Identity{

	public String getUid();

	public void setUid(String val);
}
