/*
 * Builds and fronts an asset cache: publish assembles the parts from a factory and registers them
 * in Environment, and the manager then hands each operation to one of its collaborators. A single
 * AssetsCacheData instance is shared by the cached storage, the updater and the manager, so reset
 * and invalidate here act on the same data the storage and updater use. Questions of cache policy
 * go to the configuration, and check goes to the updater.
 */
package com.evtavan.xtrip.common.model.cache.asset;

import com.evtavan.xtrip.common.Disposable;
import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.asset.AssetsStorage;
import com.evtavan.xtrip.common.model.asset.cache.AssetsCacheManager;
import com.evtavan.xtrip.common.model.cache.common.AssetReference;
import com.evtavan.xtrip.common.model.cache.common.CacheDataModificationProvider;
import com.evtavan.xtrip.common.model.cache.common.CacheState;
import com.evtavan.xtrip.common.model.cache.common.GroupsHandler;
import com.evtavan.xtrip.common.model.cache.common.ModificationData;

import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardAssetsCacheManager extends AssetsCacheManager implements Disposable {

	private final CachedAssetsStorage storage;
	private final AssetsCacheUpdater updater;
	private final AssetsCacheData cache;
	private final AssetsCacheConfiguration config;
	private final transient Logger log = LoggerFactory.getLogger(getClass());
	
	public StandardAssetsCacheManager(CachedAssetsStorage cachedStorage, AssetsCacheUpdater cacheUpdater,
			AssetsCacheData cacheData, AssetsCacheConfiguration configuration) {
		storage = cachedStorage;
		updater = cacheUpdater;
		cache = cacheData;
		config = configuration;
	}
	
	/**
	 * Does nothing if an AssetsStorage is already published, so repeated calls keep the first
	 * setup. Otherwise one CacheState is given to both storage and updater, and the cached storage
	 * wrapping the factory's actual storage is published before the manager, which is published
	 * last.
	 */
	public static void publish(AssetsCacheFactory factory, AssetsCacheConfiguration configuration){
		if (Environment.isPublished(AssetsStorage.class)){
			return;
		}
		AssetsCacheData cache = new AssetsCacheData();
		CacheState state = factory.createState();
		CachedAssetsStorage storage = new CachedAssetsStorage(factory.createActualStorage(), configuration, cache, state);
		Environment.publish(AssetsStorage.class, storage);		
		CacheDataModificationProvider<AssetReference<?>> modProvider = factory.createModificationProvider();		
		StandardAssetsCacheManager manager = new StandardAssetsCacheManager(storage, factory.createUpdater(modProvider, configuration, state, cache), cache, configuration);
		Environment.publish(AssetsCacheManager.class, manager);
	}
	
	@Override
	public void dispose() {
		storage.dispose();
		updater.dispose();
	}

	@Override
	public void check() throws Exception {
		updater.check();
	}

	@Override
	public void reset() {
		cache.reset();
	}

	/**
	 * Wraps one reference and its groups in a ModificationData inside a one-element list, so every
	 * overload ends in the collection version.
	 */
	public void invalidate(final AssetReference<?> ref, final Collection<String> groups) {
		invalidate(Arrays.asList(new ModificationData<AssetReference<?>>(ref, groups)));
	}

	public void invalidate(final ModificationData<AssetReference<?>> ref) {
		invalidate(Arrays.asList(ref));
	}
	
	/**
	 * Each item is logged at debug level before the whole collection goes to the cache in one
	 * call; an empty collection logs nothing but still reaches the cache.
	 */
	public void invalidate(final Collection<ModificationData<AssetReference<?>>> refs) {
		for (ModificationData<AssetReference<?>> ref: refs)
			log.debug("request for invalidation of "+ref.getItem()+", group "+Arrays.toString(ref.getGroups()));
		cache.invalidate(refs);
	}

	@Override
	public <A extends BaseAsset> boolean isCached(Class<A> cls) {
		return config.isCached(cls);
	}

	@Override
	public <A extends BaseAsset> GroupsHandler<A> getGroupsHandler(Class<A> clazz) {
		return config.getGroupsHandler(clazz);
	}

	/**
	 * Supplies the four parts publish needs; the modification provider it creates is passed only
	 * to createUpdater.
	 */
	public interface AssetsCacheFactory{
		public AssetsCacheActualStorage createActualStorage();
		public AssetsCacheUpdater createUpdater(CacheDataModificationProvider<AssetReference<?>> modProvider,
				AssetsCacheConfiguration configuration, CacheState state, AssetsCacheData cache);
		public CacheDataModificationProvider<AssetReference<?>> createModificationProvider();
		public CacheState createState();
	}
}
