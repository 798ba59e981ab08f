/*
 * Tells where index usage was recorded: from a generated report, or elsewhere.
 */
package com.evtavan.xtrip.common.usage;

public enum IndexUsageSource {
	
	/**
	 * report was generated
	 */
	REPORT,

	/**
	 * something else in a developer`s mind
	 */
	OTHER

}
