/*
 * Fills an AECConfiguration with default handlers derived from the MetaRegistry metadata. Four
 * static routines scan the registry's entity or index types, pick those the metadata marks as
 * cached, load each Java class by id through XHelper and register one of the nested handler
 * classes, which only carry that class and, for simple search, a property id. A class that loads
 * as null or throws is logged and skipped, so one bad entry does not stop the scan. Each
 * registration triggers a full rebuild inside the configuration, and the routines register
 * different handler kinds, so they can be called in any order relative to each other.
 */
package com.evtavan.xtrip.common.model.cache.entity.advanced;

import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.IndexProperty;
import com.evtavan.xtrip.common.meta.IndexType;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.meta.MetaRegistryHelper;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityIndex;
import com.evtavan.xtrip.common.xml.XHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AECConfigurationHelper {

    /**
     * Default entity handler that reports the class it was built with.
     */
    static class StandardAdvancedEntityCacheEntityHandler<E extends BaseEntity>
            implements AECEntityHandler<E> {

        private final Class<E> cls;

        public StandardAdvancedEntityCacheEntityHandler(Class<E> entityType) {
            this.cls = entityType;
        }

        @Override
        public Class<E> getEntityType() {
            return cls;
        }

        @Override
        public boolean accept(E item) {
            // Compares the exact runtime class, so an instance of a subclass of the registered
            // class is not accepted.
            return cls.equals(item.getClass());
        }

    }

    /**
     * Default caption handler that reports the class it was built with.
     */
    static class StandardAdvancedEntityCacheCaptionHandler<E extends BaseEntity>
            implements AECCaptionHandler<E> {

        private final Class<E> cls;

        public StandardAdvancedEntityCacheCaptionHandler(Class<E> entityType) {
            this.cls = entityType;
        }

        @Override
        public Class<E> getEntityType() {
            return cls;
        }
    }

    /**
     * Default simple search handler for one cached property of one index class.
     */
    static class StandardAdvancedEntityCacheSimpleSearchHandler<E extends BaseEntity, I extends EntityIndex<E>>
            implements AECSimpleSearchHandler<E, I> {

        private final Class<I> cls;

        private final String property;

        public StandardAdvancedEntityCacheSimpleSearchHandler(
                Class<I> indexClass, String propertyName) {
            this.cls = indexClass;
            this.property = propertyName;
        }

        @Override
        public Class<I> getIndexClass() {
            return cls;
        }

        @Override
        public String getPropertyName() {
            return property;
        }
    }

    /**
     * Default full search handler for one index class.
     */
    static class StandardAdvancedEntityCacheSearchHandler<E extends BaseEntity, I extends EntityIndex<E>>
            implements AECSearchHandler<E, I> {

        private final Class<I> cls;

        public StandardAdvancedEntityCacheSearchHandler(Class<I> indexClass) {
            this.cls = indexClass;
        }

        @Override
        public Class<I> getIndexClass() {
            return cls;
        }
    }

    private static final Logger log = LoggerFactory.getLogger(AECConfigurationHelper.class);

    /**
     * Registers an entity handler for each non-abstract root entity type that MetaRegistryHelper
     * marks as a cached entity; the raw types and unchecked cast let the loaded class be used as a
     * concrete generic type.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void registerContainersHandlers(AECConfiguration config) {
        MetaRegistry metaRegistry = MetaRegistry.get();
        for (EntityType et : metaRegistry.getEntities().values()) {
            if (!et.isAbstract() && MetaRegistryHelper.isRoot(et)) {
                try {
                    // The class is loaded before the cached check, so load failures are logged
                    // even for types that would not be registered.
                    Class<BaseEntity> cls = (Class<BaseEntity>) XHelper.getClass(et.getId());
                    if (cls == null) {
                        log.error("unable to load class " + et.getId());
                        continue;
                    }
                    if (MetaRegistryHelper.isCachedEntity(et)) {
                        config.register(new StandardAdvancedEntityCacheEntityHandler(cls));
                    }
                } catch (Exception e) {
                    // Any exception, not only a missing class, is reported as a load failure, and
                    // the scan moves on to the next type.
                    log.error("unable to load class " + et.getId(), e);
                }
            }
        }
    }


    /**
     * Registers one simple search handler per cached property of every index type, keyed by the
     * index class and the property id.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void registerSimpleSearchHandlers(AECConfiguration config) {
        MetaRegistry metaRegistry = MetaRegistry.get();
        for (IndexType it : metaRegistry.getIndexes().values()) {
            for (IndexProperty property : it.getProperties().values()) {
                if (property.isCached()) {
                    try {
                        // The index class is loaded again for each cached property of the same
                        // index.
                        Class<EntityIndex<BaseEntity>> cls = (Class<EntityIndex<BaseEntity>>) XHelper.getClass(it.getId());
                        if (cls == null) {
                            log.error("unable to load class " + it.getId());
                            continue;
                        }
                        config.register(new StandardAdvancedEntityCacheSimpleSearchHandler(cls, property.getId()));
                    } catch (Exception e) {
                        log.error("unable to load class " + it.getId(), e);
                    }
                }
            }
        }
    }

    /**
     * Registers a full search handler for each index whose indexed entity type is a cached entity,
     * which makes isSearchQueryCached true for that index class.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void registerSearchHandlers(AECConfiguration config) {
        MetaRegistry metaRegistry = MetaRegistry.get();
        for (IndexType it : metaRegistry.getIndexes().values()) {
            if (MetaRegistryHelper.isCachedEntity(metaRegistry.getEntities().get(it.getEntityId()))) {
                try {
                    Class<EntityIndex<BaseEntity>> cls = (Class<EntityIndex<BaseEntity>>) XHelper.getClass(it.getId());
                    if (cls == null) {
                        log.error("unable to load class " + it.getId());
                        continue;
                    }
                    config.register(new StandardAdvancedEntityCacheSearchHandler(cls));
                } catch (Exception e) {
                    log.error("unable to load class " + it.getId(), e);
                }
            }
        }
    }

    /**
     * Registers caption handlers for non-abstract types that are roots or cached references, when
     * the type is a cached entity or a cached reference. A non-root cached reference type thus
     * gets a caption handler even though registerContainersHandlers gives it no entity handler.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void registerCaptionHandlers(AECConfiguration config) {
        MetaRegistry metaRegistry = MetaRegistry.get();
        for (EntityType et : metaRegistry.getEntities().values()) {
            if (!et.isAbstract() && (MetaRegistryHelper.isRoot(et) || MetaRegistryHelper.isCachedReference(et))) {
                try {
                    Class<BaseEntity> cls = (Class<BaseEntity>) XHelper.getClass(et.getId());
                    if (cls == null) {
                        log.error("unable to load class " + et.getId());
                        continue;
                    }
                    if (MetaRegistryHelper.isCachedEntity(et)||MetaRegistryHelper.isCachedReference(et)) {
                        config.register(new StandardAdvancedEntityCacheCaptionHandler(cls));
                    }
                } catch (Exception e) {
                    log.error("unable to load class " + et.getId(), e);
                }
            }
        }
    }

}
