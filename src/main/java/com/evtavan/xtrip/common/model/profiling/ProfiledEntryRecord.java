/*
 * Aggregates for one time bucket of a ProfiledEntry: the request count, total and squared timing,
 * and how long the bucket has been observed. ProfiledEntry updates the volatile fields directly.
 * The XML form stores the two times as dates and the counters as longs, and reads a missing
 * counter as 0.
 */
package com.evtavan.xtrip.common.model.profiling;

import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;

import java.io.Serializable;
import java.util.Date;

import org.w3c.dom.Element;

public class ProfiledEntryRecord implements Serializable, XSerializable {

	private static final long serialVersionUID = -9048935282253845078L;

	/**
	 * Bucket start in epoch milliseconds; ProfiledEntry matches the current bucket by comparing
	 * against this exact value.
	 */
	private volatile long startDate;

	/**
	 * Point up to which totalRegistrationTime has been accumulated; the next update adds the time
	 * elapsed since this point.
	 */
	private volatile long lastUpdateTime;

	private volatile long totalRequestCount;

	private volatile long totalTiming;

	/**
	 * Sum of the squared timing of each counted request.
	 */
	private volatile long totalSquaredTiming;

	/**
	 * Milliseconds the bucket has been observed while profiling ran; a gap bucket holds the full
	 * bucket length.
	 */
	private volatile long totalRegistrationTime;

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long value) {
		this.startDate = value;
	}

	public long getTotalRequestCount() {
		return totalRequestCount;
	}

	public void setTotalRequestCount(long value) {
		this.totalRequestCount = value;
	}

	public long getTotalTiming() {
		return totalTiming;
	}

	public void setTotalTiming(long value) {
		this.totalTiming = value;
	}

	public void setTotalSquaredTiming(long value) {
		this.totalSquaredTiming = value;
	}

	public long getTotalSquaredTiming() {
		return totalSquaredTiming;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long value) {
		this.lastUpdateTime = value;
	}

	public long getTotalRegistrationTime() {
		return totalRegistrationTime;
	}

	public void setTotalRegistrationTime(long value) {
		this.totalRegistrationTime = value;
	}

	@Override
	public void toXML(Element elm) throws Exception {
		XHelper.writeDate(elm, "startDate", new Date(startDate));
		XHelper.writeLong(elm, "totalRequestCount", totalRequestCount);
		XHelper.writeLong(elm, "totalTiming", totalTiming);
		XHelper.writeLong(elm, "totalSquaredTiming", totalSquaredTiming);
		XHelper.writeLong(elm, "totalRegistrationTime", totalRegistrationTime);
		XHelper.writeDate(elm, "lastUpdateTime", new Date(lastUpdateTime));
	}

	@Override
	public void fromXML(Element elm) throws Exception {
		startDate = XHelper.readDate(elm, "startDate").getTime();
		totalRequestCount = XHelper.readLong(elm, "totalRequestCount", 0L);
		totalTiming = XHelper.readLong(elm, "totalTiming", 0L);
		totalSquaredTiming = XHelper.readLong(elm, "totalSquaredTiming", 0L);
		totalRegistrationTime = XHelper.readLong(elm, "totalRegistrationTime", 0L);
		lastUpdateTime = XHelper.readDate(elm, "lastUpdateTime").getTime();
	}

}
