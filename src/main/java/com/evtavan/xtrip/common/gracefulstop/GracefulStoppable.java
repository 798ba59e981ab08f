package com.evtavan.xtrip.common.gracefulstop;

/**
 * GracefulStoppable is interface for code that supports graceful stop
 * 
 */
public interface GracefulStoppable {

	/**
	 * Initiate shutdown
	 * @throws Exception
	 */
	public void initiateShutdown() throws Exception;

	/**
	 * @return true if stop can be performed
	 */
	public boolean canStop();

}
