package com.evtavan.xtrip.common.helper;

/**
 * Interface to configure UniqueSettingsRegistry
 * 
 */
public interface UniqueSettingsRegistryConfigurator {

	/**
	 * Configure registry
	 */
	void configure(UniqueSettingsRegistry registry);
}
