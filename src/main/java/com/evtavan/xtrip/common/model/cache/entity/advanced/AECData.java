/*
 * Holds the four caches behind the cached entity storage and spreads invalidation across them.
 * Entity containers and per-locale captions are keyed by entity type and uid, while simple
 * property-value lookups and search or projection results are keyed by index class. A single
 * modification clears the entity and caption entries for its reference. Then, for each index class
 * the configuration relates to that entity type, it clears the lookups that resolve to the
 * reference and the query results of its groups, and finally notifies every registered listener.
 * Reset empties all caches before notifying listeners. The updater and manager drive these calls,
 * while the JMX beans read statistics through the package-private getters.
 */
package com.evtavan.xtrip.common.model.cache.entity.advanced;

import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityIndex;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.cache.common.CacheHelper;
import com.evtavan.xtrip.common.model.cache.common.ModificationData;
import com.evtavan.xtrip.common.model.cache.common.ObjectsCache;
import com.evtavan.xtrip.common.model.entity.cache.EntityCacheListener;
import com.evtavan.xtrip.common.search.ProjectionQuery;
import com.evtavan.xtrip.common.search.ProjectionResult;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.search.SearchResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Данные кэша EntityStorage.
 */
public class AECData {

    private final EntityContainersCache entitiesCache = new EntityContainersCache();
    private final CaptionsCache captionsCache = new CaptionsCache();
    private final SimpleSearchCache simpleSearchCache = new SimpleSearchCache();
    private final SearchQueryCache searchQueryCache = new SearchQueryCache();

    /**
     * Read on each invalidation to find the index classes related to a modified entity type.
     */
    final AECConfiguration config;

    /**
     * Listeners are called in registration order; the list accepts duplicates, and a listener
     * registered twice is notified twice.
     */
    private final List<EntityCacheListener> listeners = new ArrayList<>();

    public AECData(AECConfiguration config) {
        this.config = config;
    }

    EntityContainersCache getEntitiesCache() {
        return entitiesCache;
    }

    SimpleSearchCache getSimpleSearchCache() {
        return simpleSearchCache;
    }

    SearchQueryCache getSearchQueryCache() {
        return searchQueryCache;
    }

    CaptionsCache getCaptionsCache() {
        return captionsCache;
    }

    /**
     * Сброс кэша.
     */
    void reset() {
        // All four caches are emptied before any listener runs, so a listener that reads back
        // finds nothing left from before the reset.
        entitiesCache.invalidateAll();
        simpleSearchCache.invalidateAll();
        searchQueryCache.invalidateAll();
        captionsCache.invalidateAll();
        for (EntityCacheListener listener : listeners)
            listener.onReset();
    }

    void invalidate(ModificationData<EntityReference<?>> modificationData) {
        EntityReference<?> ref = modificationData.getItem();
        // Entity and caption entries are keyed by the reference's type and uid, so only that one
        // entity's entries are dropped here.
        entitiesCache.invalidate(ref.getType(), ref.getUid());
        captionsCache.invalidate(ref.getType(), ref.getUid());
        // Simple lookups are dropped by the reference they resolve to, and query results by the
        // modification's groups. An entity type with no related indexes touches neither search
        // cache.
        for (Class<?> index : config.getRelatedIndexes(ref.getType())) {
            simpleSearchCache.invalidate((Class) index, ref);
            searchQueryCache.invalidate((Class<EntityIndex<BaseEntity>>) index,
                    modificationData.getGroups());
        }
        // Listeners run once per modified reference, only after every cache has been cleared for
        // it.
        for (EntityCacheListener listener : listeners)
            listener.onInvalidate(ref);
    }

    /**
     * Удаление ненужных данных из кэша.
     */
    void invalidate(Collection<ModificationData<EntityReference<?>>> references) {
        // Each item goes through the single-item path, so listeners get one onInvalidate per
        // reference; an empty collection changes nothing.
        for (ModificationData reference : references)
            invalidate(reference);
    }

    void registerListener(EntityCacheListener listener) {
        listeners.add(listener);
    }

    /**
     * Typed wrapper over ObjectsCache. The generic methods accept any BaseEntity subtype and cast
     * to raw types, because the base cache is declared only for BaseEntity and
     * EntityContainer<BaseEntity>.
     */
    static class EntityContainersCache extends ObjectsCache<BaseEntity, EntityContainer<BaseEntity>> {

        <E extends BaseEntity> EntityContainer<E> get(Class<E> cl, String uid) {
            EntityContainer<?> res;
            res = getObject((Class) cl, uid);
            // The unchecked cast holds as long as put stored the container under the same class
            // and uid.
            return (EntityContainer<E>) res;
        }

        <E extends BaseEntity> void put(Class<E> cl, String uid, EntityContainer<E> ctr) {
            putObject((Class) cl, uid, (EntityContainer) ctr);
        }

        public <E extends BaseEntity> void invalidate(Class<E> cl, String uid) {
            invalidateObject((Class) cl, uid);
        }
    }

    /**
     * Wrapper over the common SimpleSearchCache that maps an index class, property name and value
     * to one entity reference. The raw casts let any index and entity subtype share one cache
     * declared for EntityIndex<BaseEntity>.
     */
    static class SimpleSearchCache extends com.evtavan.xtrip.common.model.cache.common.SimpleSearchCache<EntityIndex<BaseEntity>, EntityReference<BaseEntity>> {

        SimpleSearchCache() {
            super(CacheHelper.NULL_REFERENCE);
        }

        <E extends BaseEntity, I extends EntityIndex<E>> EntityReference<E> get(Class<I> indexClass, String propertyName, Object value) {
            return super.getReference((Class) indexClass, propertyName, value);
        }

        <E extends BaseEntity, I extends EntityIndex<E>> boolean contains(Class<I> indexClass, String propertyName, Object value) {
            return super.containsValue((Class) indexClass, propertyName, value);
        }

        <E extends BaseEntity, I extends EntityIndex<E>> void put(Class<I> indexClass, String propertyName, Object value, EntityReference<E> reference) {
            super.putReference((Class) indexClass, propertyName, value, (EntityReference) reference);
        }

        <E extends BaseEntity, I extends EntityIndex<E>> void invalidate(Class<I> indexClass, String propertyName, Object value) {
            super.invalidateByValue((Class) indexClass, propertyName, value);
        }

        <E extends BaseEntity, I extends EntityIndex<E>> void invalidate(Class<I> indexClass, EntityReference<?> reference) {
            // Used by AECData.invalidate: drops entries of this index that resolve to the given
            // reference, whatever property and value led to it.
            super.invalidateByReference((Class) indexClass, (EntityReference) reference);
        }

        <E extends BaseEntity, I extends EntityIndex<E>> void invalidate(Class<I> indexClass, String... propertyNames) {
            super.invalidateByFieldNames((Class) indexClass, propertyNames);
        }
    }

    /**
     * Stores one map from locale to caption for each entity, so captions for several locales sit
     * side by side under the same type and uid. The constructor passes a cache name and a
     * three-day period to ObjectsCache.
     */
    static class CaptionsCache extends ObjectsCache<BaseEntity, Map<Locale, String>> {
        public CaptionsCache() {
            super("com.evtavan.xtrip.server.captions-cache", 3, TimeUnit.DAYS);
        }

        <E extends BaseEntity> String get(Class<E> cl, String uid) {
            Map<Locale, String> map = (Map<Locale, String>) getObject((Class) cl, uid);
            if (Objects.isNull(map)) {
                return null;
            }
            // Returns null both when the entity has no map and when the current locale has no
            // entry yet. A stored empty caption comes back as an empty string, not null.
            return map.get(LocaleManager.get().getCurrentLocale());
        }

        <E extends BaseEntity> void put(Class<E> cl, String uid, String chaption) {
            // A null caption is stored as an empty string, so a later get for this locale yields
            // "" instead of null.
            if (Objects.isNull(chaption))
                chaption = "";
            // Read-modify-write. The existing map is extended, not replaced: storing a caption
            // under one locale and then another leaves both entries. The map is put back
            // afterwards so that a newly created map reaches the cache.
            Map<Locale, String> map = (Map<Locale, String>) getObject((Class) cl, uid);
            if (Objects.isNull(map)) {
                map = new ConcurrentHashMap<>();
            }
            map.put(LocaleManager.get().getCurrentLocale(), chaption);
            putObject((Class) cl, uid, map);
        }

        <E extends BaseEntity> void invalidate(Class<E> cl, String uid) {
            invalidateObject((Class) cl, uid);
        }
    }

    /**
     * Keeps search and projection results in one base cache keyed by index class and query. The
     * overloaded get and put choose the result type from the query's static type and cast the
     * stored value back to it.
     */
    static class SearchQueryCache extends com.evtavan.xtrip.common.model.cache.advanced.SearchQueryCache<EntityIndex<BaseEntity>> {

        <E extends BaseEntity, I extends EntityIndex<E>> SearchResult<I> get(Class<I> indexClass, SearchQuery query) {
            return (SearchResult<I>) super.getValue((Class) indexClass, query);
        }

        <E extends BaseEntity, I extends EntityIndex<E>> void put(Class<I> indexClass, SearchQuery query, SearchResult<I> result) {
            super.putValue((Class) indexClass, query, result);
        }

        <E extends BaseEntity, I extends EntityIndex<E>> ProjectionResult get(Class<I> indexClass, ProjectionQuery query) {
            return (ProjectionResult) super.getValue((Class) indexClass, query);
        }

        <E extends BaseEntity, I extends EntityIndex<E>> void put(Class<I> indexClass, ProjectionQuery query, ProjectionResult result) {
            super.putValue((Class) indexClass, query, result);
        }

    }
}
