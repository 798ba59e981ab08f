/*
 * Implements every usage statistic hook as a no-op and reports statistics as disabled, so callers
 * can skip collecting them.
 */
package com.evtavan.xtrip.common.usage;

public class FakeIndexUsageHandler extends IndexUsageHandler {

	@Override
	public void statRetrieving(String indexId, String uid) {
	}

	@Override
	public void statSorting(String indexId, String uid) {
	}

	@Override
	public void statFiltering(String indexId, String uid) {
	}

	@Override
	public boolean isStatEnabled() {
		return false;
	}

}
