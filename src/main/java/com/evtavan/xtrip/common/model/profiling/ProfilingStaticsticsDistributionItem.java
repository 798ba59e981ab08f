/*
 * Plain value holder for one time slice of a distribution: average timing, timing deviation and
 * rate, with the slice's start and end dates; Profiler returns lists of these from
 * ProfilingStatistics.
 */
package com.evtavan.xtrip.common.model.profiling;

import java.util.Date;

public class ProfilingStaticsticsDistributionItem {

	private double averageTiming;

	private double timingDeviation;

	private double rate;


	/**
	 * Null until set; the getters return the stored Date object itself.
	 */
	private Date startDate;
	private Date endDate;

	public double getAverageTiming() {
		return averageTiming;
	}

	public void setAverageTiming(double value) {
		averageTiming = value;
	}

	public double getTimingDeviation() {
		return timingDeviation;
	}

	public void setTimingDeviation(double value) {
		timingDeviation = value;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double value) {
		rate = value;
	}

    public void setStartDate(Date value) { startDate=value; }
    public void setEndDate(Date value) { endDate=value; }
    public Date getStartDate(){ return startDate; }
    public Date getEndDate(){ return endDate; }
}
