/*
 * Marks an asset class for caching. Registering one adds getType() to the cached classes.
 */
package com.evtavan.xtrip.common.model.cache.asset;

import com.evtavan.xtrip.common.model.BaseAsset;

public interface AssetsCacheConfigurationResolveHandler<A extends BaseAsset> {
	public Class<A> getType();
}
