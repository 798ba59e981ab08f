/*
 * Connects the generic CacheUpdater to AECData. The base updater follows modifications from the
 * provider for the configured cached class names and reports back through a callback, which clears
 * all data on reset and invalidates only the affected entries otherwise.
 */
package com.evtavan.xtrip.common.model.cache.entity.advanced;

import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.cache.common.CacheDataModificationProvider;
import com.evtavan.xtrip.common.model.cache.common.CacheState;
import com.evtavan.xtrip.common.model.cache.common.CacheUpdater;
import com.evtavan.xtrip.common.model.cache.common.ModificationData;

import java.util.Collection;

public class AECUpdater extends CacheUpdater<EntityReference<?>> {

    public AECUpdater(CacheDataModificationProvider<EntityReference<?>> dataProvider,
                      AECData cacheData, CacheState cacheState, AECConfiguration config) {
        // The callback captures cacheData directly; the period comes from the configuration in
        // seconds, followed by two fixed labels.
        super(dataProvider, cacheState, config.getCachedClassesNames(), new CacheUpdaterCallback<EntityReference<?>>() {
            @Override
            public void reset() {
                cacheData.reset();
            }

            @Override
            public void invalidate(Collection<ModificationData<EntityReference<?>>> data) {
                cacheData.invalidate(data);
            }
        }, config.getUpdatePeriodInSeconds(), "AECUT", "advanced-cache.entity.check");
    }

}
