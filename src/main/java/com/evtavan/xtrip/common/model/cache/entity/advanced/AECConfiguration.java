/*
 * Holds the handlers, keyed by class, that decide which entity types, index classes, index
 * properties and captions count as cached, and answers the package's is-cached queries from them.
 * Each register overload replaces any handler already stored under the same key and then calls
 * updateIndexes. That rebuild recomputes the cached classes, their names and the entity-to-index
 * map from every handler registered so far. Registering a groups handler also binds it to each
 * index class whose indexed entity type it covers, so group lookups work by index class as well as
 * by entity type.
 */
package com.evtavan.xtrip.common.model.cache.entity.advanced;

import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.IndexType;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.meta.MetaRegistryHelper;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityIndex;
import com.evtavan.xtrip.common.model.cache.common.GroupsHandler;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AECConfiguration {
    
    private final transient Logger log = LoggerFactory.getLogger(getClass());
    
    /**
     * Entity type to container handler; a key here puts the type in cachedClasses, while the
     * handler's accept check decides per entity whether a container is cached.
     */
    private final Map<Class<?>, AECEntityHandler<?>> entityHandlers = new HashMap<Class<?>, AECEntityHandler<?>>();
    /**
     * Entity type to caption handler; only isCaptionCached reads it, and updateIndexes does not
     * add these types to cachedClasses.
     */
    private final Map<Class<?>, AECCaptionHandler<?>> captionHandlers = new HashMap<Class<?>, AECCaptionHandler<?>>();
    /**
     * Index class to property name to handler, so each property of an index class has at most one
     * simple search handler.
     */
    private final Map<Class<?>, Map<String, AECSimpleSearchHandler<?, ?>>> simpleSearchHandlers = new HashMap<Class<?>, Map<String, AECSimpleSearchHandler<?, ?>>>();
    private final Map<Class<?>, AECSearchHandler<?, ?>> searchHandlers = new HashMap<Class<?>, AECSearchHandler<?, ?>>();
    /**
     * Groups handlers by entity type; their keys go straight into cachedClasses on each rebuild.
     */
    private final ConcurrentMap<Class<?>, GroupsHandler<?>> groupsHandlers = new ConcurrentHashMap<Class<?>, GroupsHandler<?>>();
    /**
     * Index class to the groups handler that covers it, filled by register(GroupsHandler) and used
     * both for lookups of index classes and as a source of index classes in updateIndexes.
     */
    private final ConcurrentMap<Class<?>, GroupsHandler<?>> groupsHandlerIndexes = new ConcurrentHashMap<Class<?>, GroupsHandler<?>>();
    /**
     * Derived by updateIndexes: concrete root entity class to the set of index classes that cover
     * it.
     */
    private final Map<Class<?>, Set<Class<?>>> indexes = new HashMap<Class<?>, Set<Class<?>>>();
    private final Set<Class<?>> cachedClasses = new HashSet<Class<?>>();
    /**
     * Cleared and refilled in place on each rebuild, never replaced, so the unmodifiable view from
     * getCachedClassesNames keeps tracking later registrations.
     */
    private final Set<String> cachedClassesNames = new HashSet<String>();
    /**
     * Defaults to 0 until setUpdatePeriodInSeconds is called; this class only stores and returns
     * it.
     */
    private int updatePeriodInSeconds;

    <E extends BaseEntity> boolean isCaptionCached(Class<E> cls) {
        return captionHandlers.containsKey(cls);
    }

    <E extends BaseEntity> boolean isContainerCached(Class<E> cls) {
        return entityHandlers.containsKey(cls);
    }

    <E extends BaseEntity> boolean isContainerCached(EntityContainer<E> ctr) {
        // True only when a handler exists for the container's entity type and that handler accepts
        // the contained entity; the raw cast lets the wildcard-typed handler receive the entity.
        return entityHandlers.containsKey(ctr.getEntityType())
                && ((AECEntityHandler) entityHandlers.get(ctr.getEntityType())).accept(ctr.getEntity());
    }

    <E extends BaseEntity, I extends EntityIndex<E>> boolean isPropertyCached(Class<I> cls, String propertyName) {
        Map<String, AECSimpleSearchHandler<?, ?>> handlers = simpleSearchHandlers.get(cls);
        // An index class with no simple search handlers has no inner map, so it answers false
        // before any property lookup.
        if (handlers == null) {
            return false;
        }
        return handlers.containsKey(propertyName);
    }

    <E extends BaseEntity, I extends EntityIndex<E>> boolean isSearchQueryCached(Class<I> cls) {
        // An index class counts as cached when it has a full search handler or is bound to a
        // groups handler.
        return searchHandlers.containsKey(cls) || groupsHandlerIndexes.containsKey(cls);
    }

    public <E> GroupsHandler<E> getGroupsHandler(Class<E> clazz) {
        // Index classes are looked up among the groups handlers bound by index and any other class
        // among those registered by entity type; a missing entry yields null.
        if (EntityIndex.class.isAssignableFrom(clazz)) {
            return (GroupsHandler<E>) groupsHandlerIndexes.get(clazz);
        }
        return (GroupsHandler<E>) groupsHandlers.get(clazz);
    }

    <E extends BaseEntity> Collection<Class<?>> getRelatedIndexes(Class<E> cls) {
        Set<Class<?>> c = indexes.get(cls);
        // Classes covered by no index get an empty set; otherwise the stored set itself is
        // returned, not a copy.
        return c == null ? Collections.<Class<?>>emptySet() : c;
    }

    public <E> boolean isCached(Class<E> cls) {
        // Holds entity handler types, groups handler types and every concrete root type reached by
        // a registered index, as of the last rebuild.
        return cachedClasses.contains(cls);
    }

    public Collection<String> getCachedClassesNames() {
        return Collections.unmodifiableCollection(cachedClassesNames);
    }

    public <E extends BaseEntity> void register(AECEntityHandler<E> handler) {
        AECEntityHandler<?> existingHandler = entityHandlers.get(handler.getEntityType());
        if (existingHandler != null) {
            log.debug("entity handler {} for type {} is automatically unregistered",
                    existingHandler, handler.getEntityType());
        }
        // Replaces any earlier handler for the same type; the following rebuild puts the type in
        // cachedClasses.
        entityHandlers.put(handler.getEntityType(), handler);
        updateIndexes();
        log.debug("entity handler {} for type {} is registered",
                handler, handler.getEntityType());
    }

    public <E extends BaseEntity> void register(AECCaptionHandler<E> handler) {
        AECCaptionHandler<?> existingHandler = captionHandlers.get(handler.getEntityType());
        if (existingHandler != null) {
            log.debug("caption handler {} for type {} is automatically unregistered",
                    existingHandler, handler.getEntityType());
        }
        captionHandlers.put(handler.getEntityType(), handler);
        updateIndexes();
        log.debug("caption handler {} for type {} is registered",
                handler, handler.getEntityType());
    }

    public <E extends BaseEntity, I extends EntityIndex<E>> void register(AECSimpleSearchHandler<E, I> handler) {
        Map<String, AECSimpleSearchHandler<?, ?>> handlers = simpleSearchHandlers.get(handler.getIndexClass());
        // The first handler for an index class creates that class's property map.
        if (handlers == null) {
            handlers = new HashMap<String, AECSimpleSearchHandler<?, ?>>();
            simpleSearchHandlers.put(handler.getIndexClass(), handlers);
        }
        AECSimpleSearchHandler<?, ?> existingHandler = handlers.get(handler.getPropertyName());
        if (existingHandler != null) {
            log.debug("simple search handler {} for index {} for property {} is automatically unregistered",
                    existingHandler, handler.getIndexClass(), handler.getPropertyName());
        }
        // Replaces only the handler for this index and property, leaving the index's other
        // properties as they were.
        handlers.put(handler.getPropertyName(), handler);
        log.debug("simple search handler {} for index {} for property {} is registered",
                handler, handler.getIndexClass(), handler.getPropertyName());
        updateIndexes();
    }

    public <E extends BaseEntity> void register(GroupsHandler<E> handler) {
        GroupsHandler<?> existingHandler = groupsHandlers.get(handler.getType());
        if (existingHandler != null) {
            log.debug("groups handler {} for type {} is automatically unregistered",
                    existingHandler, handler.getType());
        }
        groupsHandlers.put(handler.getType(), handler);
        MetaRegistry metaRegistry = MetaRegistry.get();
        EntityType entityType = MetaRegistryHelper.getEntityType(handler.getType().getName());
        // Binds this handler to each registry index for which isAssignableFrom(indexed entity
        // type, handler type) holds, keyed by the loaded index class; classes that cannot be
        // loaded are logged and skipped without stopping the loop.
        for (IndexType index : metaRegistry.getIndexes().values()) {
            EntityType indexedEntityType = metaRegistry.getEntities().get(metaRegistry.getIndexes().get(index.getId()).getEntityId());
            if (MetaRegistryHelper.isAssignableFrom(indexedEntityType, entityType)) {
                try {
                    Class<?> cls = XHelper.getClass(index.getId());
                    if (cls == null) {
                        log.error("unable to load class " + index.getId());
                        continue;
                    }
                    // A later groups handler that covers the same index class overwrites this
                    // binding.
                    groupsHandlerIndexes.put(cls, handler);
                } catch (ClassNotFoundException e) {
                    log.error("unable to load class " + index.getId(), e);
                }
            }
        }
        updateIndexes();
        log.debug("groups handler {} for type {} is registered",
                handler, handler.getType());
    }

    public <E extends BaseEntity, I extends EntityIndex<E>> void register(AECSearchHandler<E, I> handler) {
        AECSearchHandler<?, ?> existingHandler = searchHandlers.get(handler.getIndexClass());
        if (existingHandler != null) {
            log.debug("search handler {} for index {} is automatically unregistered",
                    existingHandler, handler.getIndexClass());
        }
        searchHandlers.put(handler.getIndexClass(), handler);
        log.debug("search handler {} for index {} is registered",
                handler, handler.getIndexClass());
        updateIndexes();
    }

    // Rebuilds the entity-to-index mapping and the set of cached classes from all registered handlers.
    private void updateIndexes() {
        // The derived collections are emptied first, so a class stays cached only while some
        // current handler still leads to it.
        indexes.clear();
        cachedClasses.clear();
        cachedClassesNames.clear();

        cachedClasses.addAll(entityHandlers.keySet());
        cachedClasses.addAll(groupsHandlers.keySet());

        MetaRegistry metaRegistry = MetaRegistry.get();
        // Index classes from simple search, full search and groups bindings are merged into one
        // set, so an index reached by several handler kinds is expanded only once.
        Set<Class<?>> indexesClasses = new HashSet<Class<?>>(simpleSearchHandlers.keySet());
        indexesClasses.addAll(searchHandlers.keySet());
        indexesClasses.addAll(groupsHandlerIndexes.keySet());
        for (Class<?> item : indexesClasses) {
            // Expects each index class name to be a key of the registry's index map; the index's
            // entity id then gives the type whose concrete root types are collected.
            EntityType indexedEntityType = metaRegistry.getEntities().get(metaRegistry.getIndexes().get(item.getName()).getEntityId());
            Set<Class<?>> classes = new HashSet<Class<?>>();
            for (EntityType et : metaRegistry.getEntities().values()) {
                // Example: an index over an abstract type A, where isAssignableFrom(A, t) holds
                // for the non-abstract root types B and C, yields classes {B, C}; B and C become
                // cached and indexes maps each of them to a set holding that index class.
                if (MetaRegistryHelper.isRoot(et) && !et.isAbstract()
                        && MetaRegistryHelper.isAssignableFrom(indexedEntityType, et)) {
                    try {
                        Class<?> cls = XHelper.getClass(et.getId());
                        if (cls == null) {
                            log.error("unable to load class " + et.getId());
                            continue;
                        }
                        classes.add(cls);
                    } catch (ClassNotFoundException e) {
                        log.error("unable to load class " + et.getId(), e);
                    }
                }
            }
            cachedClasses.addAll(classes);
            for (Class<?> cls : classes) {
                // A set is created on first use, so an entity covered by several indexes collects
                // all of them.
                Set<Class<?>> set = indexes.get(cls);
                if (set == null) {
                    set = new HashSet<Class<?>>();
                    indexes.put(cls, set);
                }
                set.add(item);
            }
        }

        // Names are derived last, after every source has added its classes.
        for (Class<?> cls : cachedClasses) {
            cachedClassesNames.add(cls.getName());
        }
    }

    public int getUpdatePeriodInSeconds() {
        return updatePeriodInSeconds;
    }

    public void setUpdatePeriodInSeconds(int updatePeriodInSecondsValue) {
        this.updatePeriodInSeconds = updatePeriodInSecondsValue;
    }

}
