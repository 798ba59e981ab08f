/*
 * Plain holder of the statistics computed for one entry id: average timing, its deviation, rate,
 * timing per minute, and lists of its slowest and fastest operations. The two lists are final and
 * returned directly, so callers fill them through the getters instead of setters. Unlike the model
 * classes it summarizes, it has no serialization of its own.
 */
package com.evtavan.xtrip.common.model.profiling;

import java.util.ArrayList;

public class EntryProfilingStatistics {

	private double averageTiming;

	private double timingDeviation;

	private double rate;

	private double timingPerMinute;

	/**
	 * Live list: additions made through getSlowestOperations change this object.
	 */
	private final ArrayList<OperationProfilingStatistics> slowestOperations = new ArrayList<OperationProfilingStatistics>();

	private final ArrayList<OperationProfilingStatistics> fastestOperations = new ArrayList<OperationProfilingStatistics>();

	private String entryId;

	public double getAverageTiming() {
		return averageTiming;
	}

	public void setAverageTiming(double value) {
		this.averageTiming = value;
	}

	public double getTimingDeviation() {
		return timingDeviation;
	}

	/**
	 * @param value
	 *            the timingDeviation to set
	 */
	public void setTimingDeviation(double value) {
		this.timingDeviation = value;
	}

	public double getRate() {
		return rate;
	}

	/**
	 * @param value
	 *            the rate to set
	 */
	public void setRate(double value) {
		this.rate = value;
	}

	public ArrayList<OperationProfilingStatistics> getSlowestOperations() {
		return slowestOperations;
	}

	public ArrayList<OperationProfilingStatistics> getFastestOperations() {
		return fastestOperations;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String value) {
		this.entryId = value;
	}

	public double getTimingPerMinute() {
		return timingPerMinute;
	}

	/**
	 * @param value
	 *            the timingPerMinute to set
	 */
	public void setTimingPerMinute(double value) {
		this.timingPerMinute = value;
	}
}
