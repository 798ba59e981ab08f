/*
 * Exposes statistics of the search and projection result cache over JMX under the name
 * searchQueryCache. The static function F selects that cache from AECData, while the base class
 * finds the storage, registers the bean and serves each figure.
 */
package com.evtavan.xtrip.common.model.cache.entity.advanced;

import com.google.common.cache.CacheStats;

import java.util.function.Function;

public class AdvancedCachedEntityStorageSearchQueryCacheJmxBean extends AbstractAdvancedCachedEntityStorageCacheStatsJmxBean {

    public AdvancedCachedEntityStorageSearchQueryCacheJmxBean() {
    }

    public AdvancedCachedEntityStorageSearchQueryCacheJmxBean(String application) {
        super(application);
    }

    @Override
    protected String getName() {
        return "searchQueryCache";
    }

    private static final Function<AECData, CacheStats> F = d -> d
            .getSearchQueryCache()
            .getStats();

    @Override
    protected Function<AECData, CacheStats> getCacheStatsFunction() {
        return F;
    }

}
