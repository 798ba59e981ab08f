/*
 * Connects AssetsCacheData to the generic CacheUpdater. The configuration supplies the cached
 * class names and the check period. The callback forwards CacheUpdater's reset and invalidate
 * calls to the cache data.
 */
package com.evtavan.xtrip.common.model.cache.asset;

import com.evtavan.xtrip.common.model.cache.common.AssetReference;
import com.evtavan.xtrip.common.model.cache.common.CacheDataModificationProvider;
import com.evtavan.xtrip.common.model.cache.common.CacheState;
import com.evtavan.xtrip.common.model.cache.common.CacheUpdater;
import com.evtavan.xtrip.common.model.cache.common.ModificationData;

import java.util.Collection;

public class AssetsCacheUpdater extends CacheUpdater<AssetReference<?>> {

	public AssetsCacheUpdater(CacheDataModificationProvider<AssetReference<?>> dataProvider, final AssetsCacheData cacheData, CacheState state, AssetsCacheConfiguration configuration) {
		super(dataProvider, state, configuration.getCachedClassesNames(), new CacheUpdater.CacheUpdaterCallback<AssetReference<?>>() {

			@Override
			public void reset() {
				// Clears all three local caches at once.
				cacheData.reset();
			}

			@Override
			public void invalidate(Collection<ModificationData<AssetReference<?>>> values) {
				// For each modification, this drops the asset, its find entries and its type's
				// query results for the reported groups.
				cacheData.invalidate(values);
			}
		}, configuration.getUpdatePeriodInSeconds(), "ASCUT", "assets-cache.check");
	}

}
