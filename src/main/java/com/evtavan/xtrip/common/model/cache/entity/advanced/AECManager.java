/*
 * Wires up and runs the advanced entity cache. publish asks the factory for the cache state, the
 * backing storage, the modification provider and the updater. It then builds one AECData and one
 * cached storage over the backing storage and publishes the storage as EntityStorage, then a
 * manager as EntityCacheManager; all parts share the same state, data and configuration.
 * Afterwards the manager forwards checks and disposal to the updater, and invalidation, reset and
 * listener registration to the data.
 */
package com.evtavan.xtrip.common.model.cache.entity.advanced;

import com.evtavan.xtrip.common.Disposable;
import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.cache.common.CacheDataModificationProvider;
import com.evtavan.xtrip.common.model.cache.common.CacheState;
import com.evtavan.xtrip.common.model.cache.common.GroupsHandler;
import com.evtavan.xtrip.common.model.cache.common.ModificationData;
import com.evtavan.xtrip.common.model.entity.EntityStorage;
import com.evtavan.xtrip.common.model.entity.cache.EntityCacheListener;
import com.evtavan.xtrip.common.model.entity.cache.EntityCacheManager;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Управление кэшированием сущностей.
 */
public class AECManager extends EntityCacheManager implements Disposable {

    private final AECUpdater updater;
    private final AECData data;
    private final AdvancedCachedEntityStorage storage;
    private final CacheState state;
    private final AECConfiguration config;
    private final transient Logger log = LoggerFactory.getLogger(getClass());

    public interface AECFactory {
        CacheState createState();

        AECActualStorage createActualStorage();

        CacheDataModificationProvider<EntityReference<?>> createModificationProvider();

        AECUpdater createUpdater(CacheDataModificationProvider<EntityReference<?>> dataProvider, AECData data, CacheState state, AECConfiguration configuration);
    }

    public AECManager(AECUpdater updater, AECData data,
                      AdvancedCachedEntityStorage storage, CacheState state, AECConfiguration config) {
        this.updater = updater;

        this.data = data;
        this.storage = storage;
        this.state = state;
        this.config = config;
    }

    public static void publish(AECFactory factory, AECConfiguration config) {

        CacheState state = factory.createState();

        AECActualStorage actualStorage = factory.createActualStorage();

        AECData cacheData = new AECData(config);
        AdvancedCachedEntityStorage cachedStorage = new AdvancedCachedEntityStorage(
                cacheData, actualStorage, state, config);

        CacheDataModificationProvider<EntityReference<?>> modificationProvider = factory.createModificationProvider();

        // The updater receives the same AECData and state instances the cached storage was built
        // with, so both work on one set of caches.
        AECUpdater updater = factory.createUpdater(modificationProvider, cacheData, state, config);

        // The storage is published before the manager is created.
        Environment.publish(EntityStorage.class, cachedStorage);

        EntityCacheManager cm = new AECManager(updater, cacheData, cachedStorage, state, config);

        Environment.publish(EntityCacheManager.class, cm);
    }

    @Override
    public boolean check() throws Exception {
        log.debug("check requested");
        // Returns true whenever it returns; a failure inside the updater's check surfaces as an
        // exception instead.
        updater.check();
        return true;
    }

    @Override
    public <E> boolean isCached(Class<E> cl) {
        // For entity types either kind of caching counts: a type configured only for caption
        // caching still reports true. Other classes are checked with config.isCached alone.
        return BaseEntity.class.isAssignableFrom(cl) ? config.isCached((Class) cl) || config.isCaptionCached((Class) cl) : config.isCached(cl);
    }

    @Override
    public <E> GroupsHandler<E> getGroupsHandler(Class<E> cl) {
        return config.getGroupsHandler(cl);
    }

    public void invalidate(ModificationData<EntityReference<?>> ref) {
        log.debug("request for invalidation of " + ref.getItem() + ", groups " + Arrays.toString(ref.getGroups()));
        data.invalidate(ref);
    }

    @Override
    public void dispose() {
        // The updater is stopped first, then the storage is flagged as disposed.
        updater.dispose();
        storage.setDisposed(true);
        log.info("disposed");
    }

    public void reset() {
        data.reset();
        // When built by publish, this state is the instance the updater also holds, so the cleared
        // timestamp is visible to it.
        state.setTimeStamp(null);
        log.info("reset completed");
    }

    @Override
    public void registerCacheListener(EntityCacheListener cacheListener) {
        data.registerListener(cacheListener);
    }
}
