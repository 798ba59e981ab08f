/*
 * Exposes statistics of the entity container cache over JMX under the name entitiesCache. The
 * static function F selects that cache from AECData, while the base class finds the storage,
 * registers the bean and serves each figure.
 */
package com.evtavan.xtrip.common.model.cache.entity.advanced;

import com.google.common.cache.CacheStats;

import java.util.function.Function;

public class AdvancedCachedEntityStorageEntitiesCacheJmxBean extends AbstractAdvancedCachedEntityStorageCacheStatsJmxBean {

    public AdvancedCachedEntityStorageEntitiesCacheJmxBean() {
    }

    public AdvancedCachedEntityStorageEntitiesCacheJmxBean(String application) {
        super(application);
    }

    @Override
    protected String getName() {
        return "entitiesCache";
    }

    private static final Function<AECData, CacheStats> F = d -> d
            .getEntitiesCache()
            .getStats();

    @Override
    protected Function<AECData, CacheStats> getCacheStatsFunction() {
        return F;
    }

}
