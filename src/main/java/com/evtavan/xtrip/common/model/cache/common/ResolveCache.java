/*
 * String-keyed value cache built from a Guava spec in the given system property, or from soft
 * values expiring after the given access time. Lookups return null for absent or evicted keys.
 * `maintenance` runs Guava's pending cleanup on demand instead of waiting for the next access.
 */
package com.evtavan.xtrip.common.model.cache.common;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ResolveCache<T> {

    private final Cache<String, T> data;

    public ResolveCache(String property, long duration, TimeUnit unit) {
        String spec = System.getProperty(property);
        data = (spec != null ? CacheBuilder.from(spec)
                : CacheBuilder.newBuilder().softValues().expireAfterAccess(duration, unit)).build();
    }

    public void putValue(String key, T value){
        data.put(key, value);
    }

    public T get(String key){
        return data.getIfPresent(key);
    }

    public void remove(String key){
        data.invalidate(key);
    }

    public void clear(){
        data.invalidateAll();
    }

    public void maintenance(){
        data.cleanUp();
    }

    public Map<String, T> getData() {
        // Read-only view over the live map, so it reflects later puts, removals and evictions.
        return Collections.unmodifiableMap(data.asMap());
    }
}
