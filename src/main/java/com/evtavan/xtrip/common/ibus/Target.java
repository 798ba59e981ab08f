package com.evtavan.xtrip.common.ibus;

/**
 * Class-marker denoting a messageBus recipient
 * 
 */
public interface Target
{
	/**
	 * method returning Target name
	 * 
	 * @return Target name
	 */
	String getTargetName();
}
