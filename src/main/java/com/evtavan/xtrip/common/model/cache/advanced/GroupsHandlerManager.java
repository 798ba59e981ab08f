/*
 * Routes group lookups to the right cache manager: asset classes go to AssetsCacheManager, all
 * other classes to EntityCacheManager. A class counts as cached by groups exactly when that
 * manager returns a handler for it.
 */
package com.evtavan.xtrip.common.model.cache.advanced;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.asset.cache.AssetsCacheManager;
import com.evtavan.xtrip.common.model.cache.common.GroupsBuilder;
import com.evtavan.xtrip.common.model.cache.common.GroupsHandler;
import com.evtavan.xtrip.common.model.entity.cache.EntityCacheManager;
import com.evtavan.xtrip.common.search.StorageQuery;

import java.util.Collection;

public class GroupsHandlerManager {
    public static <T> boolean isCachedByGroups(Class<T> clazz) {
        GroupsHandler<T> handler = getGroupsHandler(clazz);
        return handler != null;
    }

    /**
     * Query groups come from GroupsBuilder alone, so they do not depend on the class or its
     * handler.
     */
    public static <T> Collection<String> getQueryGroups(StorageQuery query) {
        return GroupsBuilder.builder()
                .groups(query)
                .build();
    }

    /**
     * Returns null when the object's runtime class has no handler; obj must not be null.
     */
    public static <T> Collection<String> getGroups(T obj) {
        GroupsHandler<T> handler = getGroupsHandler((Class<T>) obj.getClass());
        return handler != null ? handler.getGroups(obj) : null;
    }

    private static <T> GroupsHandler<T> getGroupsHandler(Class<T> clazz) {
        if (BaseAsset.class.isAssignableFrom(clazz)) {
            GroupsHandler<T> handler = (GroupsHandler<T>) AssetsCacheManager.get().getGroupsHandler((Class<BaseAsset>) clazz);
            return handler;
        } else {
            return EntityCacheManager.get().getGroupsHandler(clazz);
        }
    }
}
