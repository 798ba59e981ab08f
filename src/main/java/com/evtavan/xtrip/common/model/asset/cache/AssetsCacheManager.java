/*
 * Abstract cache manager for assets, taken from Environment's published objects, that reports
 * whether an asset class is cached and supplies its groups handler.
 */
package com.evtavan.xtrip.common.model.asset.cache;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.cache.common.GroupsHandler;

public abstract class AssetsCacheManager {

	/**
	 * No holder here: every call repeats the lookup.
	 */
	public static AssetsCacheManager get() {
		return Environment.getPublished(AssetsCacheManager.class);
	}

	public abstract void check() throws Exception;

	public abstract void reset();

	public abstract <A extends BaseAsset> boolean isCached(Class<A> cls);

	public abstract <A extends BaseAsset> GroupsHandler<A> getGroupsHandler(Class<A> cls);
	
}
