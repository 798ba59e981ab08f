/*
 * A callback that receives an AssetsCacheConfiguration to fill in.
 */
package com.evtavan.xtrip.common.model.cache.asset;

public interface AssetsCacheConfigurator {
	void configure(AssetsCacheConfiguration cfg);
}
