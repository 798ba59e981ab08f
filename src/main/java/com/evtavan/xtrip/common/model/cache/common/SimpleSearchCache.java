/*
 * Caches search results in three layers: class, then field name, then searched value, mapped to a
 * result reference. Results known to be empty are recorded separately and reported as the marker
 * object given to the constructor. A plain miss, by contrast, returns null. The outer maps are
 * concurrent and created on first `putReference`. Each per-field entry guards its own maps with
 * `synchronized`. An inverse map from reference to value lets `invalidateByReference` find what to
 * drop.
 */
package com.evtavan.xtrip.common.model.cache.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleSearchCache<I, T> {

    /**
     * Used both as the key for null search values and as the marker for empty results; it must be
     * non-null because `put` calls `equals` on it.
     */
    private final Object nullItem;

    protected SimpleSearchCache(Object fakeNullItem) {
        this.nullItem = fakeNullItem;
    }

    private final ConcurrentHashMap<Class<?>, ConcurrentHashMap<String, SimpleSearchCacheEntry<T>>> data = new ConcurrentHashMap<>();

    /**
     * Three outcomes: null when nothing is cached, the marker when the search is cached as empty,
     * otherwise the stored reference.
     */
    public T getReference(Class<I> cls, String fieldName, Object value) {
        ConcurrentHashMap<String, SimpleSearchCacheEntry<T>> indexCache = data.get(cls);
        if (indexCache == null) return null;
        SimpleSearchCacheEntry<T> fieldCache = indexCache.get(fieldName);
        if (fieldCache == null) return null;
        return fieldCache.get(value);
    }

    /**
     * Checks only stored references, so a value cached as empty returns false here even though
     * `getReference` returns the marker.
     */
    public boolean containsValue(Class<I> cls, String fieldName, Object value) {
        ConcurrentHashMap<String, SimpleSearchCacheEntry<T>> indexCache = data.get(cls);
        if (indexCache == null) return false;
        SimpleSearchCacheEntry<T> fieldCache = indexCache.get(fieldName);
        if (fieldCache == null) return false;
        return fieldCache.contains(value);
    }

    public void putReference(Class<I> cls, String fieldName, Object value, T reference) {
        ConcurrentHashMap<String, SimpleSearchCacheEntry<T>> indexCache = data.get(cls);
        if (indexCache == null) {
            // Calling computeIfAbsent makes concurrent callers share one map, whichever
            // of them created it.
            indexCache = data.computeIfAbsent(cls, k -> new ConcurrentHashMap<>());
        }
        // The same computeIfAbsent pattern ensures concurrent callers end up with a single entry
        // per field.
        SimpleSearchCacheEntry<T> fieldCache = indexCache.get(fieldName);
        if (fieldCache == null) {
            fieldCache = indexCache.computeIfAbsent(fieldName, k -> new SimpleSearchCacheEntry<>(nullItem));
        }
        fieldCache.put(value, reference);
    }

    public void invalidateByValue(Class<I> cls, String fieldName, Object value) {
        ConcurrentHashMap<String, SimpleSearchCacheEntry<T>> indexCache = data.get(cls);
        if (indexCache == null) return;
        SimpleSearchCacheEntry<T> fieldCache = indexCache.get(fieldName);
        if (fieldCache == null) return;
        fieldCache.invalidate(value);
    }

    /**
     * The reference is dropped from every field cached for the class, and each field's empty
     * results are dropped with it.
     */
    public void invalidateByReference(Class<I> cls, T ref) {
        ConcurrentHashMap<String, SimpleSearchCacheEntry<T>> indexCache = data.get(cls);
        if (indexCache == null) return;
        for (SimpleSearchCacheEntry<T> fieldCache : indexCache.values()) {
            fieldCache.invalidateByReference(ref);
        }
    }

    /**
     * Drops whole class buckets; classes with nothing cached are ignored.
     */
    public void invalidate(Class<?>... indexClasses) {
        for (Class<?> cacheName : indexClasses) {
            data.remove(cacheName);
        }
    }

    public void invalidateByFieldNames(Class<I> cls, String... fieldNames) {
        ConcurrentHashMap<String, SimpleSearchCacheEntry<T>> indexCache = data.get(cls);
        if (indexCache == null) return;
        for (String fieldName : fieldNames) {
            indexCache.remove(fieldName);
        }
    }

    public void invalidateAll() {
        data.clear();
    }


    /**
     * Per-field state: `data` maps searched value to reference, `inverseData` maps reference back
     * to value, and `emptyResults` holds values whose search found nothing.
     */
    static class SimpleSearchCacheEntry<T> {

        private final Object nullItem;

        SimpleSearchCacheEntry(Object fakeNullItem) {
            this.nullItem = fakeNullItem;
        }

        private final ConcurrentHashMap<Object, T> data = new ConcurrentHashMap<>();
        /**
         * One value per reference: after put(a, R) and then put(b, R), the inverse holds R→b, so
         * invalidating R later removes only b.
         */
        private final Map<T, Object> inverseData = new HashMap<>();
        private final Set<T> emptyResults = new HashSet<>();

        T get(Object value) {
            synchronized (this) {
                // A null search value is looked up under the marker. Empty results are checked
                // first, so they win over any stored reference for the same value.
                T correctedValue = (T) getNotNullValue(value);
                return emptyResults.contains(correctedValue) ? (T)nullItem : data.get(correctedValue);
            }
        }

        void put(Object value, T ref) {
            synchronized (this) {
                T correctedValue = (T) getNotNullValue(value);
                // A null or marker result only records the value as empty; any older reference
                // stays in `data` but is hidden by the empty check in `get`.
                if (ref == null || nullItem.equals(ref)) {
                    emptyResults.add(correctedValue);
                    return;
                }

                // A real result clears the empty flag. The reference it replaces is removed from
                // the inverse map so that later invalidation does not act on a stale link.
                emptyResults.remove(correctedValue);
                T oldRef = data.put(correctedValue, ref);
                if (oldRef != null) {
                    inverseData.remove(oldRef);
                }

                inverseData.put(ref, correctedValue);
            }
        }

        boolean contains(Object value) {
            // Not synchronized; it relies on `data` being a ConcurrentHashMap.
            return data.containsKey(getNotNullValue(value));
        }

        void invalidate(Object value) {
            synchronized (this) {
                T correctedValue = (T) getNotNullValue(value);
                emptyResults.remove(correctedValue);
                T reference = data.remove(correctedValue);
                if (reference != null) {
                    inverseData.remove(reference);
                }
            }
        }

        /**
         * Every empty result in this field is dropped, whatever `ref` is, along with any stored
         * references under those values.
         */
        void invalidateByReference(T ref) {
            synchronized (this) {
                for (T correctedValue : emptyResults) {
                    T reference = data.remove(correctedValue);
                    if (reference != null) {
                        inverseData.remove(reference);
                    }
                }
                emptyResults.clear();

                // Null and marker references are never stored in the inverse map, so there is
                // nothing more to remove.
                if (ref == null || nullItem.equals(ref)) return;

                Object obj = inverseData.remove(ref);
                if (obj != null) {
                    data.remove(obj);
                }
            }
        }

        void invalidateAll() {
            synchronized (this) {
                data.clear();
                inverseData.clear();
                emptyResults.clear();
            }
        }

        /**
         * Null becomes the marker because ConcurrentHashMap rejects null keys.
         */
        private Object getNotNullValue(Object value) {
            return value == null ? nullItem : value;
        }
    }
}
