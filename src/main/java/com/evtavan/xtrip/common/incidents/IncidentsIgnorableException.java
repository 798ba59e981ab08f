package com.evtavan.xtrip.common.incidents;

/**
 * Ignore-mark interface for IncidentsLog<br>
 * Exception implementing this interface is not logged when isIgnoreIncidents() returns true<br>
 * 
 */
public interface IncidentsIgnorableException
{
	/**
	 * Returns true if this exception should be ignored
	 * 
	 * @return true if this exception should be ignored
	 */
	boolean isIgnoreIncidents();
}
