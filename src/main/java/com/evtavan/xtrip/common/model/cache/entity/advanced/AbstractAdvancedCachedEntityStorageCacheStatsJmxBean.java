/*
 * Publishes Guava statistics for one AECData cache as a JMX bean. Registration looks up the
 * current EntityStorage and unwraps IrrelevanceTolerantEntityStorage delegates until it finds an
 * AdvancedCachedEntityStorage, and it succeeds only then. Subclasses supply the bean's name and
 * the function that selects which cache's stats to read. Every managed getter passes one
 * CacheStats accessor to getValue.
 */
package com.evtavan.xtrip.common.model.cache.entity.advanced;

import com.google.common.cache.CacheStats;
import com.evtavan.xtrip.common.jmx.AbstractAnnotatedJmxBean;
import com.evtavan.xtrip.common.model.entity.EntityStorage;
import com.evtavan.xtrip.common.model.entity.misc.IrrelevanceTolerantEntityStorage;
import com.evtavan.xtrip.common.util.TextUtil;

import java.util.Optional;
import java.util.function.Function;

import org.weakref.jmx.Managed;

public abstract class AbstractAdvancedCachedEntityStorageCacheStatsJmxBean extends AbstractAnnotatedJmxBean {

    private static final String DEFAULT_APP_NAME = "Midoffice";

    private final String appName;
    private AdvancedCachedEntityStorage aces;

    public AbstractAdvancedCachedEntityStorageCacheStatsJmxBean() {
        appName = DEFAULT_APP_NAME;
    }

    public AbstractAdvancedCachedEntityStorageCacheStatsJmxBean(String application) {
        // A null or blank application name falls back to the default, which becomes the domain
        // part of the object name.
        appName = !TextUtil.isBlank(application) ? application : DEFAULT_APP_NAME;
    }

    @Override
    protected boolean doRegister() {

        initAdvancedCachedEntityStorage();

        // Registration is reported as failed when the published storage is neither the cached
        // storage nor a wrapper around it.
        return aces != null;
    }

    private void initAdvancedCachedEntityStorage() {

        EntityStorage storage = EntityStorage.get();

        findAdvancedCachedEntityStorage(storage);
    }

    /**
     * Recurses through nested wrappers; any other storage type ends the search and leaves the
     * field unset.
     */
    private void findAdvancedCachedEntityStorage(EntityStorage storage) {

        if (storage instanceof AdvancedCachedEntityStorage) {
            aces = (AdvancedCachedEntityStorage) storage;
            return;
        }

        if (storage instanceof IrrelevanceTolerantEntityStorage) {
            IrrelevanceTolerantEntityStorage ites = (IrrelevanceTolerantEntityStorage) storage;
            findAdvancedCachedEntityStorage(ites.getDelegateStorage());
            return;
        }
    }

    @Override
    protected String getOname() {
        // Example: application "Midoffice" and name "captionsCache" give
        // "Midoffice:00=AdvancedCachedEntityStorage,name=captionsCache".
        return appName + ":00=AdvancedCachedEntityStorage,name=" + getName();
    }

    protected abstract String getName();

    protected abstract Function<AECData, CacheStats> getCacheStatsFunction();

    protected <T> T getValue(Function<CacheStats, T> valueFunction) {

        // Reads fresh stats on each call: the subclass function picks the cache from the storage's
        // data, then valueFunction extracts one figure. Optional.of needs the storage to have been
        // found, so the getters assume registration succeeded.
        return Optional.of(aces.data)
                .map(getCacheStatsFunction())
                .map(valueFunction)
                .get();

    }

    @Managed
    public long getRequestCount() {
        return getValue(CacheStats::requestCount);
    }

    @Managed
    public long getHitCount() {
        return getValue(CacheStats::hitCount);
    }

    @Managed
    public double getHitRate() {
        return getValue(CacheStats::hitRate);
    }

    @Managed
    public long getMissCount() {
        return getValue(CacheStats::missCount);
    }

    @Managed
    public double getMissRate() {
        return getValue(CacheStats::missRate);
    }

    @Managed
    public long getLoadCount() {
        return getValue(CacheStats::loadCount);
    }

    @Managed
    public long getLoadSuccessCount() {
        return getValue(CacheStats::loadSuccessCount);
    }

    @Managed
    public long getLoadExceptionCount() {
        return getValue(CacheStats::loadExceptionCount);
    }

    @Managed
    public double getLoadExceptionRate() {
        return getValue(CacheStats::loadExceptionRate);
    }

    @Managed
    public long getTotalLoadTime() {
        return getValue(CacheStats::totalLoadTime);
    }

    @Managed
    public double getAverageLoadPenalty() {
        return getValue(CacheStats::averageLoadPenalty);
    }

    @Managed
    public long getEvictionCount() {
        return getValue(CacheStats::evictionCount);
    }

}
