/*
 * Snapshot of one ProfiledOperation, tagged with its entry id, with the epoch-millisecond date
 * turned into a Date; only package code can create it.
 */
package com.evtavan.xtrip.common.model.profiling;

import java.util.Date;

public class OperationProfilingStatistics {

	OperationProfilingStatistics(ProfiledOperation op, String entry) {
		this.entryId = entry;
		this.details = op.getDetails();
		this.timing = op.getTiming();
		this.date = new Date(op.getDate());
	}

	private final String details;

	private final long timing;

	private Date date;

	private final String entryId;

	public String getDetails() {
		return details;
	}

	public long getTiming() {
		return timing;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getEntryId() {
		return entryId;
	}
}
