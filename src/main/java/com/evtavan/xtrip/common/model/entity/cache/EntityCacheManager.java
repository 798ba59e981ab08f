/*
 * Abstract cache manager looked up through Environment.getPublished; callers ask whether an entity
 * type is cached, fetch its groups handler, and register listeners for reset and invalidation
 * events.
 */
package com.evtavan.xtrip.common.model.entity.cache;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.model.cache.common.GroupsHandler;

public abstract class EntityCacheManager {

	public static EntityCacheManager get() {
		return Environment.getPublished(EntityCacheManager.class);
	}
	
	public abstract boolean check() throws Exception;
	

	public abstract <E> boolean isCached(Class<E> type);

	public abstract <E> GroupsHandler<E> getGroupsHandler(Class<E> type);

	public abstract void registerCacheListener(EntityCacheListener listener);

}
