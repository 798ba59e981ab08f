/*
 * Caches search results per indexed class and per query, and drops them when objects of that class
 * change. The outer Guava cache maps a class to a ResolveCache, which maps a query key to the
 * result plus the groups that query was built from. putValue creates the class entry on demand and
 * getValue only reads. invalidate either drops a whole class or, for classes cached by groups,
 * removes only the entries whose recorded groups match the changed object's groups.
 */
package com.evtavan.xtrip.common.model.cache.advanced;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheStats;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.evtavan.xtrip.common.model.cache.common.CacheHelper;
import com.evtavan.xtrip.common.model.cache.common.GroupsBuilder;
import com.evtavan.xtrip.common.model.cache.common.ResolveCache;
import com.evtavan.xtrip.common.search.StorageQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchQueryCache<I> {
    private final static Logger log = LoggerFactory.getLogger(SearchQueryCache.class);
    /**
     * Compile-time switch; debug logging happens only when it is true and the logger has debug
     * enabled.
     */
    private final static boolean DEBUG = true;

    /**
     * Outer level, one entry per class; dropping a class entry discards all of its cached query
     * results at once.
     */
    private final Cache<Class<I>, ResolveCache<DataInfo>> data;

    /**
     * Also passed to every ResolveCache, together with the default duration and unit below.
     */
    private static final String PROPERTY_KEY = "com.evtavan.xtrip.server.search-query-cache";
    private static final long DEFAULT_DURATION = 30;
    private static final TimeUnit DEFAULT_UNIT = TimeUnit.MINUTES;

    public SearchQueryCache() {

        // can be configured on startup with VM: -Dcom.evtavan.xtrip.server.search-query-cache=maximumSize=50,expireAfterAccess=30m,recordStats
        String spec = System.getProperty(PROPERTY_KEY);
        // A spec from the system property replaces the defaults completely (soft values, 30
        // minutes after last access), while recordStats is applied in both cases.
        data = (spec != null ? CacheBuilder.from(spec) : CacheBuilder.newBuilder()
                .softValues()
                .expireAfterAccess(DEFAULT_DURATION, DEFAULT_UNIT))
                .recordStats()
                .build();
    }

    /**
     * One cached query result with the groups of its query; groups is null when the class had no
     * groups handler at put time.
     */
    private static class DataInfo {
        private final Object result;
        private final Collection<String> groups;

        public DataInfo(Object result, Collection<String> groups, StorageQuery query) {
            this.result = result;
            this.groups = groups;
        }

        public Object getResult() {
            return result;
        }

        public Collection<String> getGroups() {
            return groups;
        }
    }

    /**
     * A miss at either level and a cached null result both return null, so callers cannot tell
     * them apart; reading never creates the class entry.
     */
    public Object getValue(Class<I> cls, StorageQuery query) {
        ResolveCache<DataInfo> indexCache = data.getIfPresent(cls);
        if (indexCache == null)
            return null;
        // Queries that map to the same CacheHelper key share one entry.
        DataInfo info = indexCache.get(CacheHelper.toKey(query));
        return info != null ? info.getResult() : null;
    }

    public void putValue(Class<I> cls, StorageQuery query, Object result) {
        ResolveCache<DataInfo> indexCache;
        try {
            // Guava runs the loader once for an absent class even under concurrent calls; a
            // failure in it arrives wrapped in ExecutionException and is rethrown unchecked with
            // the original cause.
            indexCache = data.get(
                    cls,
                    () -> new ResolveCache<>(PROPERTY_KEY, DEFAULT_DURATION, DEFAULT_UNIT));
        } catch (ExecutionException e) {
            throw new UncheckedExecutionException(e.getCause());
        }

        boolean isCachedByGroups = GroupsHandlerManager.isCachedByGroups(cls);
        String key = CacheHelper.toKey(query);
        // Groups are recorded only for classes with a groups handler; for the others invalidate
        // never reads them, since it drops the whole class.
        Collection<String> groups = isCachedByGroups ? GroupsHandlerManager.getQueryGroups(query) : null;
        if (DEBUG && log.isDebugEnabled()) {
            log.debug(String.format("put value into cache class=%s, groups=%s",
                    cls.getName(),
                    groups != null ? Arrays.toString(groups.toArray(new String[groups.size()])) : "null"
            ));
        }
        indexCache.putValue(key, new DataInfo(result, groups, query));
    }

    /**
     * groups describe the changed object, each in key=value form as parsed by getGroupMap. Classes
     * without a groups handler, and calls with null or empty groups, lose the whole class entry;
     * otherwise each cached entry is tested and removed on a match.
     */
    public void invalidate(Class<I> indexClass, String[] groups) {
        if (!GroupsHandlerManager.isCachedByGroups(indexClass)) {
            if (DEBUG && log.isDebugEnabled()) {
                log.debug(String.format("invalidate all values into cache (groups not support) class=%s, groups=%s",
                        indexClass.getName(),
                        groups != null ? Arrays.toString(groups) : "null"
                ));
            }
            data.invalidate(indexClass);
        } else {
            if (groups != null && groups.length != 0) {
                // getIfPresent rather than get, so invalidating does not create an empty class
                // entry.
                ResolveCache<DataInfo> resolveCache = data.getIfPresent(indexClass);
                if (resolveCache == null) {
                    if (DEBUG && log.isDebugEnabled()) {
                        log.debug(String.format("skip invalidate values into cache (cache is empty) class=%s, groups=%s",
                                indexClass.getName(),
                                Arrays.toString(groups)
                        ));
                    }
                    return;
                }
                int affected = 0;
                // Example: groups {"a=1", "a=2", "b"} give a -> [1, 2] and b -> [""].
                Map<String, Collection<String>> groupMap = getGroupMap(Arrays.asList(groups));
                // Iterates over a copy so entries can be removed from the cache inside the loop.
                for (Map.Entry<String, DataInfo> entry : new ArrayList<>(resolveCache.getData().entrySet())) {
                    DataInfo info = entry.getValue();
                    // An entry stored with no groups cannot be narrowed down, so any change
                    // removes it.
                    boolean removeIt = info.getGroups().isEmpty();
                    if (!removeIt) {
                        // OR pass over the entry's groups that start with "|": the entry is
                        // removed if the object lacks any of those keys, or if some cached
                        // condition on a key holds for some object value of that key.
                        Map<String, Collection<String>> cachedOrGroupMap = getOrGroupMap(info.getGroups());
                        l1:
                        for (Map.Entry<String, Collection<String>> entry2 : cachedOrGroupMap.entrySet()) {
                            String key = entry2.getKey();
                            Collection<String> objectValues = groupMap.get(key);
                            if (objectValues == null) {
                                removeIt = true;
                                break;
                            }
                            Collection<String> cachedValues = entry2.getValue();
                            for (String cachedValue : cachedValues) {
                                for (String objectValue : objectValues) {
                                    if (compareValues(objectValue, cachedValue)) {
                                        removeIt = true;
                                        break l1;
                                    }
                                }
                            }
                        }
                    }
                    // AND pass over the other groups: a key the object lacks removes the entry;
                    // otherwise it is removed only if every key has a cached condition that some
                    // object value satisfies. Example: conditions on a and b, the object satisfies
                    // a but not b, so ignoreIt is set and the entry stays.
                    if (!removeIt) {
                        Map<String, Collection<String>> cachedAndGroupMap = getAndGroupMap(info.getGroups());
                        if (cachedAndGroupMap.size() > 0) {
                            boolean ignoreIt = false;
                            for (Map.Entry<String, Collection<String>> entry2 : cachedAndGroupMap.entrySet()) {
                                String key = entry2.getKey();
                                Collection<String> objectValues = groupMap.get(key);
                                if (objectValues == null) {
                                    removeIt = true;
                                    break;
                                }
                                Collection<String> cachedValues = entry2.getValue();
                                boolean equals = false;
                                l2:
                                for (String cachedValue : cachedValues) {
                                    for (String objectValue : objectValues) {
                                        if (compareValues(objectValue, cachedValue)) {
                                            equals = true;
                                            break l2;
                                        }
                                    }
                                }
                                if (!equals) {
                                    ignoreIt = true;
                                    break;
                                }
                            }
                            if (!ignoreIt) {
                                removeIt = true;
                            }
                        }
                    }
                    if (removeIt) {
                        resolveCache.remove(entry.getKey());
                        affected++;
                    }
                }
                if (DEBUG && log.isDebugEnabled()) {
                    log.debug(String.format("invalidate some values into cache affected=%d, class=%s, groups=%s",
                            affected,
                            indexClass.getName(),
                            Arrays.toString(groups)
                    ));
                }
            } else {
                if (DEBUG && log.isDebugEnabled()) {
                    log.debug(String.format("invalidate all values into cache class=%s, groups=%s",
                            indexClass.getName(),
                            groups != null ? Arrays.toString(groups) : "null"
                    ));
                }
                // Null or empty groups give no way to choose entries, so the whole class goes.
                data.invalidate(indexClass);
            }
        }
    }

    /**
     * Takes the first Operation, in declaration order, whose text prefixes the cached value, so if
     * one operation's text begins another's the earlier constant wins; values with no known prefix
     * never match.
     */
    private boolean compareValues(String objectValue, String valueWithOperation) {
        GroupsBuilder.Operation operation = Arrays.stream(GroupsBuilder.Operation.values())
                .filter(o -> valueWithOperation.startsWith(o.getText()))
                .findFirst().orElse(null);
        if (null == operation)
            return false;
        String value = valueWithOperation.substring(operation.getText().length());
        switch (operation) {
            case EQ:
                return Objects.equals(objectValue, value);
            case NE:
                return !Objects.equals(objectValue, value);
            case GT:
                // Ordering tests compare strings, not numbers: with GT, object "10" against cached
                // "9" is false because "10".compareTo("9") is negative. The literal text "null" on
                // either side fails every ordering test.
                return !"null".equals(objectValue) && !"null".equals(value) && objectValue.compareTo(value) > 0;
            case GE:
                return !"null".equals(objectValue) && !"null".equals(value) && objectValue.compareTo(value) >= 0;
            case LT:
                return !"null".equals(objectValue) && !"null".equals(value) && objectValue.compareTo(value) < 0;
            case LE:
                return !"null".equals(objectValue) && !"null".equals(value) && objectValue.compareTo(value) <= 0;
            default:
                throw new UnsupportedOperationException(operation.name());
        }
    }

    /**
     * Splits each group at its first '=', so "k=a=b" gives key k and value "a=b"; a group without
     * '=' gets an empty value, and repeated keys collect all their values.
     */
    private Map<String, Collection<String>> getGroupMap(Iterable<String> groups) {
        if (groups == null)
            return null;
        Map<String, Collection<String>> result = new HashMap<>();
        for (String group : groups) {
            int p = group.indexOf('=');
            String key;
            String value;
            if (p == -1) {
                key = group;
                value = "";
            } else {
                key = group.substring(0, p);
                value = group.substring(p + 1);
            }
            Collection<String> values = result.computeIfAbsent(key, k -> new ArrayList<>());
            values.add(value);
        }
        return result;
    }

    /**
     * Keeps groups not starting with "|", strips a leading "&" from the key, and leaves the
     * operator text at the front of the value so compareValues can parse it.
     */
    private Map<String, Collection<String>> getAndGroupMap(Iterable<String> groups) {
        if (groups == null)
            return null;
        Map<String, Collection<String>> result = new HashMap<>();
        for (String group : groups) {
            if (group.startsWith("|"))
                continue;

            // p is where the first Operation in declaration order occurs anywhere in the group,
            // not the leftmost operator in the text.
            int p = Arrays.stream(GroupsBuilder.Operation.values())
                    .map(o -> group.indexOf(o.getText()))
                    .filter(i -> i >= 0)
                    .findFirst()
                    .orElse(-1);
            String key;
            String value;
            if (p == -1) {
                key = group.startsWith("&") ? group.substring(1) : group;
                value = "(unsupported)";
            } else {
                key = group.substring(group.startsWith("&") ? 1 : 0, p);
                value = group.substring(p);
            }
            Collection<String> values = result.computeIfAbsent(key, k -> new ArrayList<>());
            values.add(value);
        }
        return result;
    }

    /**
     * Same parsing as getAndGroupMap, but for groups starting with "|", whose first character is
     * always dropped from the key.
     */
    private Map<String, Collection<String>> getOrGroupMap(Iterable<String> groups) {
        if (groups == null)
            return null;
        Map<String, Collection<String>> result = new HashMap<>();
        for (String group : groups) {
            if (!group.startsWith("|"))
                continue;

            int p = Arrays.stream(GroupsBuilder.Operation.values())
                    .map(o -> group.indexOf(o.getText()))
                    .filter(i -> i >= 0)
                    .findFirst()
                    .orElse(-1);
            String key;
            String value;
            if (p == -1) {
                key = group.substring(1);
                value = "(unsupported)";
            } else {
                key = group.substring(1, p);
                value = group.substring(p);
            }
            Collection<String> values = result.computeIfAbsent(key, k -> new ArrayList<>());
            values.add(value);
        }
        return result;
    }


    /**
     * Drops every class and so every cached result.
     */
    public void invalidateAll() {
        data.invalidateAll();
    }

    /**
     * cleanUp runs the evictions Guava has pending on the outer cache; then each remaining
     * ResolveCache gets its own maintenance, iterated over a copy of the values.
     */
    public void maintenance() {
        data.cleanUp();
        for (ResolveCache<DataInfo> entry : new ArrayList<>(data.asMap().values()))
            entry.maintenance();
    }

    /**
     * Counts only per-class lookups and loads on the outer cache, not hits or misses on individual
     * queries inside a ResolveCache.
     */
    public CacheStats getStats() {
        return data.stats();
    }
}
