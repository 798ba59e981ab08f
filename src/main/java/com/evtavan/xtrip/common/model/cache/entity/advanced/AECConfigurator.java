package com.evtavan.xtrip.common.model.cache.entity.advanced;

/**
 * Registers handlers on the config; same-key registrations replace earlier ones.
 */
public interface AECConfigurator {
    /**
     * Configures entity cache for given configuration object.
     * 
     * @param config configuration object
     */
    void configure(AECConfiguration config);
}
