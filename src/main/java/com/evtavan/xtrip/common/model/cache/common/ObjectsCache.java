/*
 * Two-level object cache: the outer cache maps a class to a `ResolveCache`, and that cache maps
 * uid to object. Per-class caches are created lazily by `putObject`. Reads and invalidations never
 * create them. Without the system property, both levels use soft values that expire 8 hours after
 * last access; otherwise both are built from the property's spec string. Only the outer level
 * records statistics, which `getStats` exposes.
 */
package com.evtavan.xtrip.common.model.cache.common;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheStats;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class ObjectsCache<C, E> {

    private final Cache<Class<C>, ResolveCache<E>> objectsCache;

    private static final String PROPERTY_KEY = "com.evtavan.xtrip.server.cache";

    private static final long DEFAULT_DURATION = 8;

    private static final TimeUnit DEFAULT_UNIT = TimeUnit.HOURS;

    private final String property;

    private final long duration;

    private final TimeUnit unit;

    public ObjectsCache(){
        this(PROPERTY_KEY, DEFAULT_DURATION, DEFAULT_UNIT);
    }

    public ObjectsCache(String property, long duration, TimeUnit unit){
        this.property = property;
        this.duration = duration;
        this.unit = unit;
        String spec = System.getProperty(property);
        // When the property is set, its Guava spec string replaces the default
        // soft-value/expire-after-access setup entirely; stats recording is added in both cases.
        objectsCache = (spec != null ? CacheBuilder.from(spec)
                : CacheBuilder.newBuilder().softValues().expireAfterAccess(duration, unit))
                .recordStats()
                .build();
    }

    /**
     * A class with no cache and a uid with no entry both return null.
     */
    public E getObject(Class<C> cls, String uid){
        ResolveCache<?> cache = objectsCache.getIfPresent(cls);
        return cache != null ? (E)cache.get(uid) : null;
    }

    public void putObject(Class<C> cls, String uid, E ctr){
        try {
            // The loader runs only if no cache exists for the class yet, and the inner cache gets
            // the same property and timing as this one.
            objectsCache.get(cls, () -> new ResolveCache<>(property, duration, unit)).putValue(uid, ctr);
        } catch (ExecutionException e) {
            // Failures while loading the inner cache surface as an unchecked exception carrying
            // the original cause.
            throw new UncheckedExecutionException(e.getCause());
        }
    }

    public void invalidateObject(Class<C> cls, String uid){
        ResolveCache<E> cache = objectsCache.getIfPresent(cls);
        if(cache == null) return;
        cache.remove(uid);
    }

    public void invalidateAll(){
        objectsCache.invalidateAll();
    }

    public CacheStats getStats(){
        return objectsCache.stats();
    }

}
