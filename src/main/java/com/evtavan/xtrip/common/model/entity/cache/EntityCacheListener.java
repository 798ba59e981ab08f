/*
 * Callback contract for an entity cache being reset or one reference invalidated.
 */
package com.evtavan.xtrip.common.model.entity.cache;

import com.evtavan.xtrip.common.model.EntityReference;

public interface EntityCacheListener {

    void onReset();

    void onInvalidate(EntityReference<?> ref);
}
