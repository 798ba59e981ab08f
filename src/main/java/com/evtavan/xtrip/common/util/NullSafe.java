/*
 * Returns an enum constant's name, or null for a null constant.
 */
package com.evtavan.xtrip.common.util;

public class NullSafe {
	
	 public static String enumName(Enum<? extends Enum<?>> e){
		 return e!=null ? e.name() : null;
	 }
	
}
