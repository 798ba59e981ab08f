/*
 * Names a property of an asset class. Registering it also marks that class as cached.
 */
package com.evtavan.xtrip.common.model.cache.asset;

import com.evtavan.xtrip.common.model.BaseAsset;

public interface AssetsCacheConfigurationSimpleSearchHandler<A extends BaseAsset> {
	public Class<A> getType();

	public String getPropertyName();
}
