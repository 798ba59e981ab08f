/*
 * One recorded request kept in a ProfiledEntry's slowest or fastest list: its details text, its
 * timing, and its date in epoch milliseconds. toXML writes the date as a raw long rather than as a
 * date, and fromXML reads a missing timing or date as 0.
 */
package com.evtavan.xtrip.common.model.profiling;

import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;

import java.io.Serializable;

import org.w3c.dom.Element;

public class ProfiledOperation implements Serializable, XSerializable {

	private static final long serialVersionUID = 5908586971649218794L;

	private String details;
	public void setDetails(String value){
		details = value;
	}
	public String getDetails(){
		return details;
	}
	
	/**
	 * Same value that was passed as timing to ProfiledEntry.update, and the key the
	 * extreme-operation lists are ranked on.
	 */
	private long timing;
	public void setTiming(long value){
		timing = value;
	}
	public long getTiming(){
		return timing;
	}	
	
	private long date;
	public long getDate(){
		return date;
	}
	public void setDate(long value){
		date = value;
	}
	
	@Override
	public void toXML(Element elm) throws Exception {
		XHelper.writeString(elm, "details", details, true);
		XHelper.writeLong(elm, "timing", timing);
		XHelper.writeLong(elm, "date", date);
	}
	@Override
	public void fromXML(Element elm) throws Exception {
		details = XHelper.readString(elm, "details");
		timing = XHelper.readLong(elm, "timing", 0L);
		date = XHelper.readLong(elm, "date", 0L);
	}
	
}
