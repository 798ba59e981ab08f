/*
 * Converts between Boolean and boolean with an explicit rule for null; falseAsNull keeps only true
 * and turns false into null.
 */
package com.evtavan.xtrip.common.util;

public class BooleanUtil {

	public static Boolean falseAsNull(Boolean source) {
		if (source != null && source) {
			return true;
		}
		return null;
	}
	
	public static boolean nullAsFalse(Boolean source) {
		return source != null ? source.booleanValue() : false;
	}	
	
	public static boolean nullAsTrue(Boolean source) {
		return source != null ? source.booleanValue() : true;
	}	

}
