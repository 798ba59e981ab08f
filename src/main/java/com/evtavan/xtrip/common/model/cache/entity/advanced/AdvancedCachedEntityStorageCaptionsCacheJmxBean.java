/*
 * Exposes statistics of the captions cache over JMX under the name captionsCache. The static
 * function F selects that cache from AECData, while the base class finds the storage, registers
 * the bean and serves each figure.
 */
package com.evtavan.xtrip.common.model.cache.entity.advanced;

import com.google.common.cache.CacheStats;

import java.util.function.Function;

public class AdvancedCachedEntityStorageCaptionsCacheJmxBean extends AbstractAdvancedCachedEntityStorageCacheStatsJmxBean {

    public AdvancedCachedEntityStorageCaptionsCacheJmxBean() {
    }

    public AdvancedCachedEntityStorageCaptionsCacheJmxBean(String application) {
        super(application);
    }

    @Override
    protected String getName() {
        return "captionsCache";
    }

    private static final Function<AECData, CacheStats> F = d -> d
            .getCaptionsCache()
            .getStats();

    @Override
    protected Function<AECData, CacheStats> getCacheStatsFunction() {
        return F;
    }

}
